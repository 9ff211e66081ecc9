/*
 * Holds two lists of week strings and one validWeek string, each with a plain getter and setter.
 * The lists are stored by reference and stay null until set.
 */
package com.ixrerix.bean;

import java.util.List;

public class Salary {
	
	private List<String> historyWeekList;
	private List<String> supplyWeekList;
	private String validWeek;
	
	public List<String> getHistoryWeekList() {
		return historyWeekList;
	}
	public void setHistoryWeekList(List<String> historyWeekList) {
		this.historyWeekList = historyWeekList;
	}
	public List<String> getSupplyWeekList() {
		return supplyWeekList;
	}
	public void setSupplyWeekList(List<String> supplyWeekList) {
		this.supplyWeekList = supplyWeekList;
	}
	public String getValidWeek() {
		return validWeek;
	}
	public void setValidWeek(String validWeek) {
		this.validWeek = validWeek;
	}

}
