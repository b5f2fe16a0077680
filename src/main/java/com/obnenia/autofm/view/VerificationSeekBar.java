/*
 * A SeekBar that, once interceptAction(true) is called, only takes a touch that starts on or near
 * the thumb. On ACTION_DOWN it saves the thumb bounds. With interception on, a down outside the
 * widened area returns false, so the bar gets none of that gesture. A down inside returns true
 * without passing the down to SeekBar.
 */
package com.obnenia.autofm.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerificationSeekBar extends SeekBar {

    private boolean mInterceptClick = false;
    private Rect mRect;

    public VerificationSeekBar(Context context) {
        super(context);
    }

    public VerificationSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerificationSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x, y;
        x = event.getX();
        y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mRect = getThumb().getBounds();
            if (mInterceptClick) {
                return interceptAction(x, y);
            }
        }
        return super.onTouchEvent(event);
    }

    private boolean interceptAction(float x, float y) {
        if (mRect == null) {
            return true;
        }
        //增加滑动游标的滑动范围
        Rect touchArea = new Rect(mRect.left - 50, mRect.top, mRect.right + 50, mRect.bottom);
        if (touchArea.contains((int) x, (int) y)) {
            return true;
        }
        return false;
    }

    public void interceptAction(boolean intercept) {
        this.mInterceptClick = intercept;
    }
}
