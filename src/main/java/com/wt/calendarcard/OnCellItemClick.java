/*
 * Callback the calendar card invokes with the tapped day view and its CardGridItem, and only when
 * a listener has been set.
 */
package com.wt.calendarcard;

import android.view.View;

public interface OnCellItemClick {
	void onCellClick(View v, CardGridItem item);
}
