/*
 * Builds a horizontal option row in code: a left title, a right-aligned value that fills the
 * remaining width, and a fixed arrow. The row sits over a background that turns grey while
 * pressed. setTitle and setValue write into the two text views, and getValueText reads the value
 * back.
 */
package com.elvera.com.orange.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One option row: title on the left, value and an arrow on the right. The caller sets the click
 * listener and the tag on the row itself.
 */
public class ItemView extends LinearLayout {
    private TextView mTitle;
    private TextView mValue;

    public ItemView(Context context) {
        super(context);
        // Density is rounded to whole pixels per dp. At density 2.75 one dp is 3 px, so the
        // minimum height is 150 px.
        int dp = Math.round(getResources().getDisplayMetrics().density);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(50 * dp);
        setPadding(15 * dp, 8 * dp, 15 * dp, 8 * dp);
        StateListDrawable bg = new StateListDrawable();
        // The pressed state is added first because a StateListDrawable uses the first matching
        // entry. The empty state set matches every state, so it must come last or pressed would
        // never show.
        bg.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(0xFFE0E0E0));
        bg.addState(new int[0], new ColorDrawable(Color.WHITE));
        setBackground(bg);
        setClickable(true);
        mTitle = newText(0xFF333333, Gravity.LEFT);
        mValue = newText(0xFF888888, Gravity.RIGHT);
        addView(mTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Zero width with weight 1 gives the value all the space left between title and arrow,
        // keeping the arrow at the right edge.
        addView(mValue, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView arrow = newText(0xFFAAAAAA, Gravity.RIGHT);
        arrow.setText(" >");
        addView(arrow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private TextView newText(int color, int gravity) {
        TextView tv = new TextView(getContext());
        tv.setTextSize(16);
        tv.setTextColor(color);
        tv.setGravity(gravity | Gravity.CENTER_VERTICAL);
        return tv;
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setValue(String value) {
        mValue.setText(value);
    }

    public String getValueText() {
        return mValue.getText().toString();
    }
}
