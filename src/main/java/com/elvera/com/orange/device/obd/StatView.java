/*
 * Custom view that draws a header of four texts above a bar chart. setTitle and setData store
 * their values and call invalidate. onDraw then lays everything out from the current size, using
 * dp values scaled by the screen density. Bars divide the width between 15 dp margins equally and
 * are scaled against the max given to setData, not against the largest value.
 */
package com.elvera.com.orange.device.obd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Bar chart with a header: title and average text on the left, total and its label on the right,
 * then one bar per label scaled to the maximum, with the labels under the bars.
 */
public class StatView extends View {
	private static final int BAR_COLOR = 0xFF2DB87D;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mDensity;
	private String mTitle = "", mAverage = "", mTotal = "", mTotalLabel = "";
	/**
	 * mLabels sets how many slots exist; mValues may be shorter, and slots past its end get no
	 * bar.
	 */
	private String[] mLabels;
	private int[] mValues;
	private int mMax;

	public StatView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = getResources().getDisplayMetrics().density;
	}

	public void setTitle(String title, String average, String total, String totalLabel) {
		mTitle = title;
		mAverage = average;
		mTotal = total;
		mTotalLabel = totalLabel;
		invalidate();
	}

	/**
	 * With max 0 or less, every bar is drawn with height 0.
	 */
	public void setData(String[] labels, int[] values, int max) {
		mLabels = labels;
		mValues = values;
		mMax = max;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width follows the parent. Height is 220 dp unless the parent sets an exact height, or a
		// limit below 220 dp, which caps it.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (220 * mDensity), heightMeasureSpec));
	}

	private void drawText(Canvas canvas, String text, float x, float y, float sp, int color, Paint.Align align) {
		mPaint.setTextSize(sp * mDensity);
		mPaint.setColor(color);
		mPaint.setTextAlign(align);
		canvas.drawText(text, x, y, mPaint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = 15 * mDensity, right = getWidth() - 15 * mDensity;
		drawText(canvas, mTitle, left, 25 * mDensity, 16, 0xFF333333, Paint.Align.LEFT);
		drawText(canvas, mAverage, left, 45 * mDensity, 12, 0xFF888888, Paint.Align.LEFT);
		drawText(canvas, mTotal, right, 27 * mDensity, 20, BAR_COLOR, Paint.Align.RIGHT);
		drawText(canvas, mTotalLabel, right, 45 * mDensity, 12, 0xFF888888, Paint.Align.RIGHT);
		// The bar area runs from 60 dp, below the header, down to 22 dp above the view's bottom,
		// which leaves room for the labels.
		float top = 60 * mDensity, bottom = getHeight() - 22 * mDensity;
		mPaint.setColor(0xFFCCCCCC);
		canvas.drawLine(left, bottom, right, bottom, mPaint);
		if (mLabels == null || mValues == null || mLabels.length == 0) {
			return;
		}
		int count = mLabels.length;
		// Each label gets an equal slot, for example 300 px across 30 labels gives 10 px slots.
		// Each bar fills 60% of its slot and is centred in it.
		float slot = (right - left) / count;
		mPaint.setTextSize(10 * mDensity);
		// Shows every step-th label so that neighbouring labels do not overlap.
		int step = (int) Math.ceil(mPaint.measureText("12月30") / slot);
		// Example: a sample label 42 px wide with 10 px slots gives step ceil(4.2) = 5, so the
		// labels at 0, 5, 10 and so on are drawn.
		for (int i = 0; i < count; i++) {
			float cx = left + slot * (i + 0.5f);
			// Example: a 100 px bar area with value 30 and max 60 gives a 50 px bar.
			float barHeight = mMax > 0 && i < mValues.length ? (bottom - top) * mValues[i] / mMax : 0;
			mPaint.setColor(BAR_COLOR);
			canvas.drawRect(cx - slot * 0.3f, bottom - barHeight, cx + slot * 0.3f, bottom, mPaint);
			// Math.max keeps the divisor at least 1, so the modulus never divides by zero.
			if (i % Math.max(step, 1) == 0) {
				drawText(canvas, mLabels[i], cx, bottom + 15 * mDensity, 10, 0xFF666666, Paint.Align.CENTER);
			}
		}
	}
}
