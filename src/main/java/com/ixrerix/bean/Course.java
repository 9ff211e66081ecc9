/*
 * Carries one course-schedule response: a result code, the current week number, a weekly salary
 * figure, and seven separate ClassList lists. The lists are told apart only by the suffix 0 to 6.
 * Every field is a plain property with a getter and setter and no checks. The setters keep the
 * list reference they are given, so later changes by the caller show through the getters. Lists
 * stay null and numbers stay zero until set.
 */
package com.ixrerix.bean;

import java.util.List;

public class Course {
	
	private int result;
	private int currWeek;
	/**
	 * A float, so amounts with decimals are stored in binary form and may not match a decimal
	 * string exactly.
	 */
	private float weekSalary;
	
	/**
	 * Declared in the order 6, 0, 1, 4, 5, 2, 3. Code must pick a list by its suffix, not by field
	 * position.
	 */
	private List<ClassList> newClassList6;
	private List<ClassList> newClassList0;
	private List<ClassList> newClassList1;
	private List<ClassList> newClassList4;
	private List<ClassList> newClassList5;
	private List<ClassList> newClassList2;
	private List<ClassList> newClassList3;
	
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
	public int getCurrWeek() {
		return currWeek;
	}
	public void setCurrWeek(int currWeek) {
		this.currWeek = currWeek;
	}
	public float getWeekSalary() {
		return weekSalary;
	}
	public void setWeekSalary(float weekSalary) {
		this.weekSalary = weekSalary;
	}
	public List<ClassList> getNewClassList6() {
		return newClassList6;
	}
	public void setNewClassList6(List<ClassList> newClassList6) {
		this.newClassList6 = newClassList6;
	}
	public List<ClassList> getNewClassList0() {
		return newClassList0;
	}
	public void setNewClassList0(List<ClassList> newClassList0) {
		this.newClassList0 = newClassList0;
	}
	public List<ClassList> getNewClassList1() {
		return newClassList1;
	}
	public void setNewClassList1(List<ClassList> newClassList1) {
		this.newClassList1 = newClassList1;
	}
	public List<ClassList> getNewClassList4() {
		return newClassList4;
	}
	public void setNewClassList4(List<ClassList> newClassList4) {
		this.newClassList4 = newClassList4;
	}
	public List<ClassList> getNewClassList5() {
		return newClassList5;
	}
	public void setNewClassList5(List<ClassList> newClassList5) {
		this.newClassList5 = newClassList5;
	}
	public List<ClassList> getNewClassList2() {
		return newClassList2;
	}
	public void setNewClassList2(List<ClassList> newClassList2) {
		this.newClassList2 = newClassList2;
	}
	public List<ClassList> getNewClassList3() {
		return newClassList3;
	}
	public void setNewClassList3(List<ClassList> newClassList3) {
		this.newClassList3 = newClassList3;
	}
	
}
