/*
 * Measures itself to three item heights plus padding and draws the list scrolled by the inherited
 * offset. Two separator lines frame the middle slot. Each item near the visible area is drawn
 * centred horizontally, in the current colour when its index is the current one.
 */
package com.elvera.com.orange.ui.wheelPicker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * Vertical wheel showing three items; the middle one is the current item, drawn between two lines
 * in the current text colour.
 */
public class WheelStraightPicker extends WheelCrossPicker {
    private static final int VISIBLE_ITEMS = 3;

    public WheelStraightPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the parent's spec. Height asks for three rows plus padding, and
        // resolveSize can shrink that to fit an AT_MOST or EXACTLY spec.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = getItemHeight();
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        mPaint.setColor(0xFFDDDDDD);
        canvas.drawLine(0, cy - h / 2f, getWidth(), cy - h / 2f, mPaint);
        canvas.drawLine(0, cy + h / 2f, getWidth(), cy + h / 2f, mPaint);
        int current = getCurrentIndex();
        // ascent is negative, so this is the offset from the baseline to the text's vertical
        // middle. With ascent -30 and descent 8 it is -11, so drawing at y + 11 centres the glyphs
        // on y.
        float baseline = (mPaint.descent() + mPaint.ascent()) / 2f;
        for (int i = 0; i < mData.size(); i++) {
            // Item i sits in the middle slot when mOffset equals i * h. Rows more than one item
            // height beyond either edge are skipped.
            float y = cy + i * h - mOffset;
            if (y < -h || y > getHeight() + h) {
                continue;
            }
            mPaint.setColor(i == current ? mCurrentTextColor : mTextColor);
            canvas.drawText(mData.get(i), cx, y - baseline, mPaint);
        }
    }
}
