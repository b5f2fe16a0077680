package com.obnenia.autofm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import androidx.recyclerview.widget.RecyclerView;

import com.obnenia.autofm.R;

/**
 * A list whose rows slide left to show their delete button (rl_item_unlike), which the row lays
 * out past its right edge; the touched row's itemView is scrolled horizontally. Rows without that
 * button do not slide.
 */
public class SlideRecyclerView extends RecyclerView {

    private final int mTouchSlop;
    private final Scroller mScroller;
    /**
     * The row touched last. Its horizontal scroll is the open offset, from 0 to mMenuWidth.
     */
    private View mFlingView;
    private int mMenuWidth;
    private float mFirstX;
    private float mFirstY;
    private float mLastX;
    private boolean mIsSlide;

    public SlideRecyclerView(Context context) {
        this(context, null);
    }

    public SlideRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mScroller = new Scroller(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                View row = findChildViewUnder(x, y);
                // Touching another row closes the one left open.
                if (mFlingView != null && mFlingView != row) {
                    closeMenu();
                }
                mFlingView = row;
                View menu = row == null ? null : row.findViewById(R.id.rl_item_unlike);
                // The width is read at touch time. A row without the button, or not yet laid out,
                // gets 0 and cannot slide.
                mMenuWidth = menu == null ? 0 : menu.getWidth();
                // mLastX follows each move to give the deltas, while mFirstX and mFirstY stay at
                // the down point for the slop test.
                mFirstX = mLastX = x;
                mFirstY = y;
                mIsSlide = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isSlideStart(e)) {
                    // Intercepting sends the rest of the gesture to onTouchEvent and a cancel to
                    // the row.
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(e);
    }

    /**
     * A mostly horizontal move past the touch slop on a row with a delete button starts a slide.
     */
    private boolean isSlideStart(MotionEvent e) {
        float dx = e.getX() - mFirstX;
        float dy = e.getY() - mFirstY;
        // Only while the list is idle, so a vertical scroll already running is never turned into a
        // slide.
        if (mMenuWidth > 0 && getScrollState() == SCROLL_STATE_IDLE
                && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
            mIsSlide = true;
        }
        return mIsSlide;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // When no row took the down event, moves come here without passing the intercept.
        if (!mIsSlide && !(e.getAction() == MotionEvent.ACTION_MOVE && isSlideStart(e))) {
            return super.onTouchEvent(e);
        }
        float x = e.getX();
        switch (e.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // A finger moving left lowers x, which raises scrollX and opens the row. It is
                // clamped to 0..mMenuWidth, so a width of 180 allows 0 to 180.
                int scrollX = mFlingView.getScrollX() + (int) (mLastX - x);
                mFlingView.scrollTo(Math.max(0, Math.min(scrollX, mMenuWidth)), 0);
                mLastX = x;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Past half the button's width the row stays open, otherwise it springs back.
                int from = mFlingView.getScrollX();
                // Integer half: with a width of 181 the row opens from 90.
                int to = from >= mMenuWidth / 2 ? mMenuWidth : 0;
                // A 200 ms animation, moved frame by frame in computeScroll.
                mScroller.startScroll(from, 0, to - from, 0, 200);
                invalidate();
                mIsSlide = false;
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset() && mFlingView != null) {
            mFlingView.scrollTo(mScroller.getCurrX(), 0);
            invalidate();
        }
    }

    /**
     * Puts the open row back at once, so a recycled row does not keep its offset.
     */
    public void closeMenu() {
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        if (mFlingView != null && mFlingView.getScrollX() != 0) {
            mFlingView.scrollTo(0, 0);
        }
    }
}
