/*
 * Builds a bottom popup of tappable text rows and rebuilds them from the given strings on each
 * show. A row tap closes the popup first, then hands the row's string and that show call's tag to
 * the callback. One window can therefore serve several menus, told apart by tag.
 */
package com.elvera.com.orange.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Bottom menu listing strings; a pick closes it and reports the string with the tag given to show.
 */
public class MenuPopupWindow {
    public interface MenuPopupCallback {
        void onItemClicked(String value, int tag);
    }

    private final Context mContext;
    private final MenuPopupCallback mCallback;
    private final LinearLayout mList;
    private final PopupWindow mPopup;

    public MenuPopupWindow(Context context, MenuPopupCallback callback) {
        mContext = context;
        mCallback = callback;
        mList = new LinearLayout(context);
        mList.setOrientation(LinearLayout.VERTICAL);
        mList.setBackgroundColor(0xFFDDDDDD);
        // Focusable popup as wide as the parent and as tall as its rows.
        mPopup = new PopupWindow(mList, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // With a background set and outside touches allowed, a touch outside the rows dismisses
        // the popup.
        mPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopup.setOutsideTouchable(true);
    }

    public void show(View anchor, String[] values, final int tag) {
        // Rows from the previous show are dropped so values are never appended twice.
        mList.removeAllViews();
        float density = mContext.getResources().getDisplayMetrics().density;
        for (final String value : values) {
            TextView tv = new TextView(mContext);
            tv.setText(value);
            tv.setTextSize(17);
            tv.setTextColor(0xFF333333);
            tv.setGravity(Gravity.CENTER);
            StateListDrawable bg = new StateListDrawable();
            // The pressed state is listed first because a StateListDrawable takes the first
            // matching entry, and the empty state set matches everything.
            bg.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(0xFFE0E0E0));
            bg.addState(new int[0], new ColorDrawable(Color.WHITE));
            tv.setBackground(bg);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                    mCallback.onItemClicked(value, tag);
                }
            });
            // Each row is 50dp high, e.g. 100 pixels at density 2.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * density));
            // Every row after the first sits 1 pixel lower, so the grey list background shows
            // between rows as a divider line.
            lp.topMargin = mList.getChildCount() > 0 ? 1 : 0;
            mList.addView(tv, lp);
        }
        mPopup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    public void hide() {
        if (mPopup.isShowing()) {
            mPopup.dismiss();
        }
    }
}
