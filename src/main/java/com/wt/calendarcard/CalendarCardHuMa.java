/*
 * Inflates a title, a weekday header and a grid container. notifyChanges rebuilds the grid from
 * scratch as six rows of seven cells, starting on the Sunday on or before the 1st, and fills only
 * the cells of the shown month. Coin counts come from setCalendarInfoList, keyed by yyMMdd date
 * id. selectDate, in yyyy-MM-dd and today by default, picks the highlighted day and is also the
 * last day that can be marked. setSelectDate and setDateDisplay redraw at once;
 * setCalendarInfoList does not, so notifyChanges must follow it.
 */
package com.wt.calendarcard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wt.calendar_card.R;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 月历卡片：标题、星期行和六行日期格。有金币的日子显示金币，注册日之前和未来的日子不作标记。
 */
public class CalendarCardHuMa extends LinearLayout {
	/**
	 * Sunday first, matching Calendar.DAY_OF_WEEK where Sunday is 1; the grid start in
	 * notifyChanges relies on this order.
	 */
	private static final String[] WEEK_DAYS = { "日", "一", "二", "三", "四", "五", "六" };
	private static final int[] DAY_IDS = { R.id.cardDay1, R.id.cardDay2, R.id.cardDay3, R.id.cardDay4,
			R.id.cardDay5, R.id.cardDay6, R.id.cardDay7 };

	/**
	 * The same day is formatted two ways: yyyy-MM-dd for string comparison with selectDate and
	 * registerDate, and yyMMdd as the key into the coin map.
	 */
	private final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	private final SimpleDateFormat dateIdFormat = new SimpleDateFormat("yyMMdd", Locale.getDefault());
	/**
	 * Replaced as a whole by setCalendarInfoList. With duplicate dateIds the last count wins, and
	 * an entry without a dateId is stored under the empty string.
	 */
	private final Map<String, Integer> coinsByDateId = new HashMap<String, Integer>();
	private Calendar displayMonth = Calendar.getInstance();
	private String selectDate;
	private String registerDate;
	private OnCellItemClick onCellItemClick;
	private TextView title;
	private LinearLayout grid;

	public CalendarCardHuMa(Context context) {
		this(context, null);
	}

	public CalendarCardHuMa(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.card_view, this, true);
		title = (TextView) findViewById(R.id.cardTitle);
		grid = (LinearLayout) findViewById(R.id.cardGrid);
		for (int i = 0; i < DAY_IDS.length; i++) {
			((TextView) findViewById(DAY_IDS[i])).setText(WEEK_DAYS[i]);
		}
		// The highlighted day starts as the current date in yyyy-MM-dd.
		selectDate = dayFormat.format(displayMonth.getTime());
		notifyChanges();
	}

	public void setOnCellItemClick(OnCellItemClick onCellItemClick) {
		this.onCellItemClick = onCellItemClick;
	}

	public void setSelectDate(String selectDate) {
		this.selectDate = selectDate;
		notifyChanges();
	}

	public void setDateDisplay(Calendar month) {
		// Cloned so later changes to the caller's Calendar do not move the displayed month.
		displayMonth = (Calendar) month.clone();
		notifyChanges();
	}

	/**
	 * Only stores data; the grid shows the new coins after the next notifyChanges.
	 */
	public void setCalendarInfoList(List<JSONObject> list, String registerDate) {
		coinsByDateId.clear();
		for (JSONObject day : list) {
			coinsByDateId.put(day.optString("dateId"), day.optInt("coinNum"));
		}
		this.registerDate = registerDate;
	}

	public void notifyChanges() {
		title.setText(String.format(Locale.getDefault(), "%d年%d月", displayMonth.get(Calendar.YEAR),
				displayMonth.get(Calendar.MONTH) + 1));
		grid.removeAllViews();
		Calendar day = (Calendar) displayMonth.clone();
		day.set(Calendar.DAY_OF_MONTH, 1);
		int month = day.get(Calendar.MONTH);
		// Steps back to the week's Sunday. If the 1st is a Wednesday (DAY_OF_WEEK 4) it subtracts
		// 3 days; if the 1st is a Sunday it subtracts nothing.
		day.add(Calendar.DAY_OF_MONTH, 1 - day.get(Calendar.DAY_OF_WEEK));
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Six rows always fit any month: at most 6 leading days plus 31 days make 37, within 42
		// cells.
		for (int row = 0; row < 6; row++) {
			ViewGroup rowView = (ViewGroup) inflater.inflate(R.layout.card_row, grid, false);
			for (int col = 0; col < 7; col++) {
				ViewGroup cell = (ViewGroup) inflater.inflate(R.layout.card_cell, rowView, false);
				// Days of the neighbouring months get an empty cell, so the grid keeps its shape.
				if (day.get(Calendar.MONTH) == month) {
					// Each day view gets its own clone, because day keeps advancing and the click
					// item holds on to its Calendar.
					cell.addView(dayView(inflater, cell, (Calendar) day.clone()));
				}
				rowView.addView(cell);
				day.add(Calendar.DAY_OF_MONTH, 1);
			}
			grid.addView(rowView);
		}
	}

	private View dayView(LayoutInflater inflater, ViewGroup cell, final Calendar date) {
		String dayText = String.valueOf(date.get(Calendar.DAY_OF_MONTH));
		String ymd = dayFormat.format(date.getTime());
		Integer coins = coinsByDateId.get(dateIdFormat.format(date.getTime()));
		// Means "equal to selectDate", which is today only until setSelectDate changes it.
		boolean today = ymd.equals(selectDate);
		TextView view;
		// A day with a positive coin count always shows the count under its number and is always
		// marked. Any other day is marked only when isMarkable allows it.
		if (coins != null && coins > 0) {
			view = (TextView) inflater.inflate(R.layout.card_huma_item_coin, cell, false);
			view.setText(dayText + "\n" + coins);
			view.setBackgroundResource(today ? R.drawable.huma_today_yes : R.drawable.huma_yes);
		} else {
			view = (TextView) inflater.inflate(R.layout.card_huma_item_simple, cell, false);
			view.setText(dayText);
			if (isMarkable(ymd)) {
				view.setBackgroundResource(today ? R.drawable.huma_today_no : R.drawable.huma_no);
			}
		}
		final CardGridItem item = new CardGridItem(date);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onCellItemClick != null) {
					onCellItemClick.onCellClick(v, item);
				}
			}
		});
		return view;
	}

	/** 注册日（含）到今天（含）之间的日子才标记有无记录。 */
	private boolean isMarkable(String ymd) {
		// Plain string comparison is enough because yyyy-MM-dd sorts in date order. A day after
		// selectDate is never marked.
		if (selectDate != null && ymd.compareTo(selectDate) > 0) {
			return false;
		}
		// registerDate is cut to its first 10 characters so a value with a time part compares as a
		// date. A null registerDate puts no lower bound on marking.
		return registerDate == null || ymd.compareTo(registerDate.substring(0, Math.min(10, registerDate.length()))) >= 0;
	}
}
