/*
 * Stand-in for com.jeremyfeinstein.slidingmenu.lib.SlidingMenu (the SlidingMenu library, which no
 * registry serves): a menu lying behind the activity's content, shown by sliding the content aside.
 * Only the members MainActivity calls. Mode 0 puts the menu on the left, 1 on the right. Touch mode
 * 0 opens it with a swipe that starts at the content's edge, 1 with a swipe anywhere, 2 not by
 * touch; while it shows, a tap on the content beside it closes it. The fade degree dims the menu
 * while it slides in or out. attachToActivity(activity, 1) moves the activity's content into this
 * view (the content below the title: the only style used); setMenu inflates the menu layout into
 * the same window, so the activity finds its views; toggle() shows or hides the menu.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    private static final int DURATION = 250;

    private final FrameLayout mBehind;
    private final FrameLayout mAbove;
    private final int mTouchSlop;
    private final int mEdge;
    private int mMode;
    private int mTouchModeAbove;
    private int mBehindWidth;
    private float mFadeDegree;
    private boolean mShowing;
    private boolean mCaught;
    private float mDownX;
    private float mDownY;

    public SlidingMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mBehind = new FrameLayout(context);
        mBehind.setVisibility(INVISIBLE);
        mAbove = new FrameLayout(context);
        addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mEdge = (int) (48 * context.getResources().getDisplayMetrics().density);
    }

    public void setMode(int mode) {
        mMode = mode;
        layoutBehind();
    }

    public void setTouchModeAbove(int touchMode) {
        mTouchModeAbove = touchMode;
    }

    public void setBehindWidth(int width) {
        mBehindWidth = width;
        layoutBehind();
    }

    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
    }

    /**
     * slideStyle is ignored here and the content view's children always move; the library moves
     * the decor view's child for style 0 and throws for any other style.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            mAbove.addView(child);
        }
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutId) {
        mBehind.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutId, mBehind, true);
    }

    /** Shows the menu when it is hidden, hides it when it shows. */
    public void toggle() {
        mShowing = !mShowing;
        mBehind.animate().cancel();
        mAbove.animate().cancel();
        if (mShowing) {
            mBehind.setVisibility(VISIBLE);
            // The library darkens the sliding menu with a drawn black shade, whereas this stub
            // makes the menu see-through by the same degree.
            mBehind.setAlpha(1 - mFadeDegree);
            mBehind.animate().alpha(1).setDuration(DURATION);
            mAbove.animate().translationX(mMode == 1 ? -mBehindWidth : mBehindWidth).setDuration(DURATION);
        } else {
            mBehind.animate().alpha(1 - mFadeDegree).setDuration(DURATION);
            mAbove.animate().translationX(0).setDuration(DURATION).withEndAction(new Runnable() {
                @Override
                public void run() {
                    if (!mShowing) {
                        mBehind.setVisibility(INVISIBLE);
                    }
                }
            });
        }
    }

    private void layoutBehind() {
        int width = mBehindWidth > 0 ? mBehindWidth : LayoutParams.MATCH_PARENT;
        mBehind.setLayoutParams(new LayoutParams(width, LayoutParams.MATCH_PARENT, mMode == 1 ? Gravity.RIGHT : Gravity.LEFT));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                // the content beside the open menu: a tap there closes the menu
                mCaught = mShowing && (mMode == 1 ? mDownX < getWidth() - mBehindWidth : mDownX > mBehindWidth);
                break;
            case MotionEvent.ACTION_MOVE:
                boolean fromEdge = mMode == 1 ? mDownX > getWidth() - mEdge : mDownX < mEdge;
                if (!mShowing && !mCaught && (mTouchModeAbove == 1 || (mTouchModeAbove == 0 && fromEdge))) {
                    float dx = mMode == 1 ? mDownX - ev.getX() : ev.getX() - mDownX;
                    mCaught = dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mCaught = false;
                break;
        }
        return mCaught;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // a caught gesture, or a touch that no view inside took: watched the same way
        if (!mCaught) {
            onInterceptTouchEvent(ev);
        }
        // Unlike the library, the content does not follow the finger: a caught swipe or tap
        // toggles once the finger lifts, where the library settles open or shut by distance and
        // speed.
        if (mCaught && ev.getActionMasked() == MotionEvent.ACTION_UP) {
            mCaught = false;
            toggle();
        }
        return true;
    }
}
