/*
 * ScrollView whose one real child is a vertical column made of a header frame above a content
 * column; addView reroutes XML children into the content column. Zoom works only after
 * setHeaderViewSize gives a positive height. A downward drag while scrolled to the top then grows
 * the header by half the drag distance, and lifting or cancelling restores the stored height.
 */
package com.elvera.com.orange.ui.pulltozoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Scrolls a header (setHeaderView) above the content declared inside this layout in XML, which
 * is collected in mContentView. With zoom enabled, pulling down at the top stretches the header
 * until the finger lifts.
 */
public class PullToZoomLayout extends ScrollView {
    protected LinearLayout mContentView;
    protected int mScreenWidth;
    private final FrameLayout mHeaderContainer;
    private boolean mZoomEnabled = true;
    private int mHeaderHeight;
    /**
     * Y where the current pull began; -1 while no pull is in progress.
     */
    private float mPullStartY = -1;

    public PullToZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        mHeaderContainer = new FrameLayout(context);
        root.addView(mHeaderContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mContentView = new LinearLayout(context);
        mContentView.setOrientation(LinearLayout.VERTICAL);
        root.addView(mContentView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // super.addView is needed because this class's own addView sends views into the content
        // column.
        super.addView(root, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Children inflated from XML go into the content under the header. */
    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        // LayoutInflater adds XML children through this overload, so they land in the content
        // column under the header.
        mContentView.addView(child, params);
    }

    protected void setHeaderView(View header) {
        mHeaderContainer.removeAllViews();
        mHeaderContainer.addView(header, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected void setHeaderViewSize(int width, int height) {
        // Stored as the resting height that a release returns to; 0 keeps zoom off.
        mHeaderHeight = height;
        mHeaderContainer.setLayoutParams(new LinearLayout.LayoutParams(width, height));
    }

    protected void setZoomEnabled(boolean enabled) {
        mZoomEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mZoomEnabled && mHeaderHeight > 0) {
            int action = ev.getActionMasked();
            // Pulls start only at scroll position 0, and the first move there records the start
            // point.
            if (action == MotionEvent.ACTION_MOVE && getScrollY() == 0) {
                if (mPullStartY < 0) {
                    mPullStartY = ev.getY();
                }
                // Half the finger travel: a move 90 px below the start gives pull 45 and a header
                // 45 px taller. An upward move gives pull of 0 or less and falls through to normal
                // scrolling.
                int pull = (int) (ev.getY() - mPullStartY) / 2;
                if (pull > 0) {
                    mHeaderContainer.getLayoutParams().height = mHeaderHeight + pull;
                    mHeaderContainer.requestLayout();
                    // The move is consumed so the ScrollView does not scroll while the header
                    // stretches.
                    return true;
                }
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // Reset so the next pull records a fresh start.
                mPullStartY = -1;
                mHeaderContainer.getLayoutParams().height = mHeaderHeight;
                mHeaderContainer.requestLayout();
            }
        }
        return super.onTouchEvent(ev);
    }
}
