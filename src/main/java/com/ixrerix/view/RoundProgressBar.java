/*
 * Reads colors, stroke width, text size, max and style from XML attributes once in the
 * constructor, falling back to fixed defaults. Each onDraw paints the full base circle, the
 * unfinished arc, the progress arc clockwise from the top and, in stroke style only, a centred
 * percentage. progress is the only field that changes after construction: setProgress clamps it
 * and schedules a redraw.
 */
package com.ixrerix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.evbeno.ixrerix.R;

/**
 * 圆形进度条：底环、进度弧和百分比文字。setProgress 可在工作线程调用。
 */
public class RoundProgressBar extends View {
	/**
	 * Values the style attribute is compared against. STROKE draws the progress as a ring and
	 * shows the text. FILL draws it as a filled sector and hides the text.
	 */
	public static final int STROKE = 0;
	public static final int FILL = 1;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int roundColor;
	private int roundProgressColor;
	private int roundUnProColor;
	private float roundWidth;
	private int textColor;
	private float textSize;
	private int max;
	private boolean textIsDisplayable;
	private int style;
	/**
	 * Volatile so a value written by setProgress on a worker thread is seen by onDraw on the UI
	 * thread.
	 */
	private volatile int progress;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);
		roundUnProColor = a.getColor(R.styleable.RoundProgressBar_roundUnProColor, Color.TRANSPARENT);
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.DKGRAY);
		textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 15);
		max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Only the width is used, so the centre is (width/2, width/2) whatever the height. The
		// radius is inset by half the stroke so the ring stays inside the bounds. Example: width
		// 100 with roundWidth 5 gives centre 50 and radius 47.5.
		float centre = getWidth() / 2f;
		float radius = centre - roundWidth / 2;
		oval.set(centre - radius, centre - radius, centre + radius, centre + radius);

		paint.setStrokeWidth(roundWidth);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(roundColor);
		canvas.drawCircle(centre, centre, radius, paint);

		// Example: progress 25 with max 100 gives a sweep of 90. The unfinished arc then starts at
		// 0 degrees and spans 270, and the progress arc runs from -90, the top, for 90 degrees.
		float sweep = 360f * progress / max;
		paint.setColor(roundUnProColor);
		canvas.drawArc(oval, -90 + sweep, 360 - sweep, false, paint);
		paint.setColor(roundProgressColor);
		paint.setStyle(style == FILL ? Paint.Style.FILL : Paint.Style.STROKE);
		// In FILL style the arc is closed through the centre, which gives a pie slice instead of a
		// ring segment.
		canvas.drawArc(oval, -90, sweep, style == FILL, paint);

		if (textIsDisplayable && style == STROKE) {
			paint.setStrokeWidth(0);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			// The percentage is truncated, not rounded: progress 1 of max 3 shows 33%.
			String percent = (int) (100f * progress / max) + "%";
			// The text is centred horizontally by its measured width. Adding half the text size to
			// the centre puts the baseline so the digits sit roughly mid-height.
			canvas.drawText(percent, centre - paint.measureText(percent) / 2, centre + textSize / 2, paint);
		}
	}

	/** 线程安全：从工作线程调用时以 postInvalidate 重绘。 */
	public void setProgress(int progress) {
		// Clamped to 0..max, so with max 100 an input of 130 stores 100 and -5 stores 0.
		// postInvalidate may be called from any thread.
		this.progress = Math.max(0, Math.min(progress, max));
		postInvalidate();
	}
}
