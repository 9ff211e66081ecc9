/*
 * Holds the Calendar of one tapped day cell. The calendar card gives each cell its own clone.
 */
package com.wt.calendarcard;

import java.util.Calendar;

public class CardGridItem {
	private final Calendar date;

	public CardGridItem(Calendar date) {
		this.date = date;
	}

	public Calendar getDate() {
		return date;
	}
}
