/*
 * Carries one response of eleven int counters, each exposed through a getter and setter with no
 * checks. There is a result code, star counts and times counts for week, month and year, and a
 * weekly target count. There are also home-task counts for week, month and year. Each field is
 * zero until set, and the setters accept any int, including negatives, so any range rules must be
 * enforced by the code that fills or reads it.
 */
package com.ixrerix.bean;

public class Honor {
	
	private int result;
	private int weekStarNum;
	private int weekTimes;
	private int monthTimes;
	
	private int weekTargetTimes;
	private int weekHomeTaskTimes;
	private int monthHomeTaskTimes;
	private int yearHomeTaskTimes;
	private int monthStarNum;
	
	private int yearTimes;
	private int yearStarNum;
 
	public int getYearStarNum() {
		return yearStarNum;
	}

	public void setYearStarNum(int yearStarNum) {
		this.yearStarNum = yearStarNum;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public int getWeekStarNum() {
		return weekStarNum;
	}

	public void setWeekStarNum(int weekStarNum) {
		this.weekStarNum = weekStarNum;
	}

	public int getWeekTimes() {
		return weekTimes;
	}

	public void setWeekTimes(int weekTimes) {
		this.weekTimes = weekTimes;
	}

	public int getMonthTimes() {
		return monthTimes;
	}

	public void setMonthTimes(int monthTimes) {
		this.monthTimes = monthTimes;
	}

	public int getWeekTargetTimes() {
		return weekTargetTimes;
	}

	public void setWeekTargetTimes(int weekTargetTimes) {
		this.weekTargetTimes = weekTargetTimes;
	}

	public int getWeekHomeTaskTimes() {
		return weekHomeTaskTimes;
	}

	public void setWeekHomeTaskTimes(int weekHomeTaskTimes) {
		this.weekHomeTaskTimes = weekHomeTaskTimes;
	}

	public int getMonthHomeTaskTimes() {
		return monthHomeTaskTimes;
	}

	public void setMonthHomeTaskTimes(int monthHomeTaskTimes) {
		this.monthHomeTaskTimes = monthHomeTaskTimes;
	}

	public int getYearHomeTaskTimes() {
		return yearHomeTaskTimes;
	}

	public void setYearHomeTaskTimes(int yearHomeTaskTimes) {
		this.yearHomeTaskTimes = yearHomeTaskTimes;
	}

	public int getMonthStarNum() {
		return monthStarNum;
	}

	public void setMonthStarNum(int monthStarNum) {
		this.monthStarNum = monthStarNum;
	}

	public int getYearTimes() {
		return yearTimes;
	}

	public void setYearTimes(int yearTimes) {
		this.yearTimes = yearTimes;
	}

}
