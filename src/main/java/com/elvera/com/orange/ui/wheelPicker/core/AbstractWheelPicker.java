/*
 * Keeps the wheel position in mOffset. Drags change it directly; after a release the Scroller
 * drives it through the mStep loop, and settle then snaps to a whole item and reports it.
 * Subclasses draw from mData, mOffset, mPaint and the two text colours. The listener receives
 * dragging (only past touch slop), then scrolling, then idle, followed by the selected index and
 * string.
 */
package com.elvera.com.orange.ui.wheelPicker.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of strings. mOffset is the scroll position in pixels, item i sits at i * item
 * height; a drag, fling or tap settles on the nearest item and reports it.
 */
public abstract class AbstractWheelPicker extends View {
    /**
     * Values passed to onWheelScrollStateChanged.
     */
    private static final int SCROLL_STATE_IDLE = 0;
    private static final int SCROLL_STATE_DRAGGING = 1;
    private static final int SCROLL_STATE_SCROLLING = 2;

    public interface OnWheelChangeListener {
        void onWheelScrollStateChanged(int state);

        void onWheelSelected(int index, String data);
    }

    public static class SimpleWheelChangeListener implements OnWheelChangeListener {
        @Override
        public void onWheelScrollStateChanged(int state) {
        }

        @Override
        public void onWheelSelected(int index, String data) {
        }
    }

    protected List<String> mData = new ArrayList<String>();
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected int mTextColor = Color.GRAY;
    protected int mCurrentTextColor = Color.BLACK;
    protected int mItemSpace;
    protected int mOffset;
    private final Scroller mScroller;
    /**
     * Frame loop: copies the Scroller position into mOffset about every 16 ms until the scroll
     * ends, then settles.
     */
    private final Runnable mStep = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                mOffset = mScroller.getCurrY();
                invalidate();
                postDelayed(this, 16);
            } else {
                settle();
            }
        }
    };
    private OnWheelChangeListener mListener;
    private VelocityTracker mTracker;
    private float mDownY, mLastY;
    private boolean mDragged;

    public AbstractWheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
        // 20dp between items.
        mItemSpace = (int) (20 * getResources().getDisplayMetrics().density);
    }

    public void setData(List<String> data) {
        // mData refers to the given list, and the wheel resets to its first item.
        mData = data;
        setItemIndex(0);
    }

    public void setItemIndex(int index) {
        // Any running scroll is stopped so it cannot overwrite the new position or report a
        // selection later.
        mScroller.forceFinished(true);
        removeCallbacks(mStep);
        // The index is clamped to the list; an empty list gives offset 0.
        mOffset = Math.max(0, Math.min(index, mData.size() - 1)) * getItemHeight();
        invalidate();
    }

    public void setTextColor(int color) {
        mTextColor = color;
        invalidate();
    }

    public void setCurrentTextColor(int color) {
        mCurrentTextColor = color;
        invalidate();
    }

    public void setItemSpace(int space) {
        // The index is read before the item height changes and restored after, so the same item
        // stays in place.
        int index = getCurrentIndex();
        mItemSpace = space;
        setItemIndex(index);
        requestLayout();
    }

    public void setOnWheelChangeListener(OnWheelChangeListener listener) {
        mListener = listener;
    }

    protected int getItemHeight() {
        // 18sp text at scaled density 2 is 36 px; plus 20dp spacing at density 2 (40 px), that
        // gives 76 px per item.
        return (int) mPaint.getTextSize() + mItemSpace;
    }

    protected int getCurrentIndex() {
        // Nearest item: offset 100 with height 76 gives 1.32, which rounds to 1.
        return Math.round(mOffset / (float) getItemHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no data the view takes no touches.
        if (mData.isEmpty()) {
            return false;
        }
        if (mTracker == null) {
            mTracker = VelocityTracker.obtain();
        }
        mTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops parent views, such as scroll containers, from intercepting the gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                mScroller.forceFinished(true);
                removeCallbacks(mStep);
                mDownY = mLastY = event.getY();
                mDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement within touch slop is treated as a possible tap.
                if (!mDragged && Math.abs(event.getY() - mDownY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    mDragged = true;
                    notifyState(SCROLL_STATE_DRAGGING);
                }
                if (mDragged) {
                    // Moving the finger down lowers the offset, toward earlier items. clamp keeps
                    // the offset between item 0 and the last item.
                    mOffset = clamp(mOffset - (int) (event.getY() - mLastY));
                    mLastY = event.getY();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int target;
                if (mDragged) {
                    mTracker.computeCurrentVelocity(1000);
                    int velocity = (int) mTracker.getYVelocity();
                    if (Math.abs(velocity) > ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity()) {
                        // fling only computes where a fling would stop, between 0 and the last
                        // item's offset. The velocity is negated because a downward finger means a
                        // smaller offset. The scroller is stopped right after, and startScroll
                        // below animates the snap.
                        mScroller.fling(0, mOffset, 0, -velocity, 0, 0, 0, clamp(Integer.MAX_VALUE));
                        target = mScroller.getFinalY();
                        mScroller.forceFinished(true);
                    } else {
                        target = mOffset;
                    }
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // A tap scrolls by its distance from the centre: with 76 px items, a tap 76 px
                    // below the centre picks the next item.
                    target = mOffset + (int) (event.getY() - getHeight() / 2f);
                } else {
                    target = mOffset;
                }
                // The target is rounded to a whole item and clamped, e.g. 190 with height 76
                // rounds to 2 and becomes 152.
                target = clamp(Math.round(target / (float) getItemHeight()) * getItemHeight());
                mScroller.startScroll(0, mOffset, 0, target - mOffset, 300);
                notifyState(SCROLL_STATE_SCROLLING);
                // This also runs when the target equals mOffset, so every release ends in settle
                // and a selection report.
                post(mStep);
                mTracker.recycle();
                mTracker = null;
                break;
        }
        return true;
    }

    private int clamp(int offset) {
        // The largest offset is that of the last item; with an empty list it is 0.
        return Math.max(0, Math.min(offset, (mData.size() - 1) * getItemHeight()));
    }

    private void settle() {
        int index = getCurrentIndex();
        // Snaps exactly onto the item if the scroll stopped between items.
        mOffset = index * getItemHeight();
        invalidate();
        notifyState(SCROLL_STATE_IDLE);
        if (mListener != null) {
            mListener.onWheelSelected(index, mData.get(index));
        }
    }

    private void notifyState(int state) {
        if (mListener != null) {
            mListener.onWheelScrollStateChanged(state);
        }
    }
}
