/*
 * Fills the screen with a touch-enabled ReverseScreenWrapper and places above it a black overlay
 * that starts hidden and is reached through getFrameLayout. The wrapper is created in the
 * constructor, and the start, stop, destroy and listener calls are forwarded to it. The button
 * helpers build plain background views anchored to the bottom corners. A right-hand column sends
 * menu, home and back key names through ReverseScreenKeyControl, and a bottom-left exit button
 * finishes the host Activity.
 */
package com.obbetia.icast.phone.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.obbetia.icast.phone.IcastApplication;
import com.obbetia.icast.phone.R;
import com.obbetia.icast.phone.control.ReverseScreenKeyControl;
import com.obbetia.icast.phone.interfaces.ReverseScreenListener;
import com.obbetia.icast.phone.utils.UtilClass;

public class ReverseScreenFullView extends FrameLayout {
    /**
     * These sizes are converted once, when the class loads, from IcastApplication.sApp, so sApp
     * must be set before this class is first used.
     */
    public static final int BUTTON_SIZE = UtilClass.dip2px(IcastApplication.sApp, 46);
    public static final int EXIT_BUTTON_SIZE = UtilClass.dip2px(IcastApplication.sApp, 30);
    public static final int BUTTON_TOP_MARGIN_BASE = UtilClass.dip2px(IcastApplication.sApp, 10);
    public static final int BUTTON_SPACING = UtilClass.dip2px(IcastApplication.sApp, 15);
    public FrameLayout frameLayout;

    public ReverseScreenWrapper mReverseWrapper = null;

    public ReverseScreenFullView(Context context) {
        super(context);
        initView();
    }

    /**
     * Touch control is enabled before the wrapper is added, and MATCH_PARENT lets the wrapper
     * cover the whole view.
     */
    private void addTextureView() {
        mReverseWrapper = new ReverseScreenWrapper(getContext());
        mReverseWrapper.enableTouchControl();
        addView(mReverseWrapper, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void addShadow() {
        frameLayout = new FrameLayout(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The overlay is added after the wrapper, so FrameLayout draws it on top. It is GONE by
        // default, so the wrapper shows until a caller reveals the overlay through getFrameLayout.
        addView(frameLayout);
        frameLayout.setBackgroundColor(Color.parseColor("#000000"));
        frameLayout.setVisibility(GONE);
    }

    private void initView() {
        addTextureView();
        addShadow();
    }

    public void destroy() {
        if (mReverseWrapper != null) {
            mReverseWrapper.destroy();
        }
    }

    public FrameLayout getFrameLayout() {
        return frameLayout;
    }

    /**
     * No null check is made here; mReverseWrapper is assigned during construction, before any
     * caller holds this view.
     */
    public void setReverseScreenListener(ReverseScreenListener listener) {
        mReverseWrapper.setReverseScreenListener(listener);
    }

    public void startReverse() {
        if (mReverseWrapper != null) {
            mReverseWrapper.startReverse();
        }
    }

    public void stopReverse() {
        if (mReverseWrapper != null) {
            mReverseWrapper.stopReverse();
        }
    }

    private void addMenuButton() {
        View btn = getButton(R.drawable.reverse_menu_icon);
        LayoutParams params = new LayoutParams(BUTTON_SIZE, BUTTON_SIZE);
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        // Slot 0 is the lowest in the right column, and the home and back buttons stack above it
        // at slots 1 and 2.
        params.bottomMargin = getBottomMargin(0);
        params.rightMargin = UtilClass.dip2px(IcastApplication.sApp, 10);
        addView(btn, params);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ReverseScreenKeyControl.sendKey("key_menu");
            }
        });
    }

    private void addHomeButton() {
        View btn = getButton(R.drawable.reverse_home_icon);
        LayoutParams params = new LayoutParams(BUTTON_SIZE, BUTTON_SIZE);
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        params.bottomMargin = getBottomMargin(1);
        params.rightMargin = UtilClass.dip2px(IcastApplication.sApp, 10);
        addView(btn, params);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ReverseScreenKeyControl.sendKey("key_home");
            }
        });
    }

    private void addBackButton() {
        View btn = getButton(R.drawable.reverse_back_icon);
        LayoutParams params = new LayoutParams(BUTTON_SIZE, BUTTON_SIZE);
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        params.bottomMargin = getBottomMargin(2);
        params.rightMargin = UtilClass.dip2px(IcastApplication.sApp, 10);
        addView(btn, params);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ReverseScreenKeyControl.sendKey("key_back");
            }
        });
    }

    // 退出按钮，关闭当前页面
    private void addExitButton() {
        // The exit button is smaller than the column buttons and sits bottom-left, 10 dp from both
        // edges.
        View btn = getButton(R.drawable.reverse_exit_icon);
        LayoutParams params = new LayoutParams(EXIT_BUTTON_SIZE, EXIT_BUTTON_SIZE);
        params.gravity = Gravity.BOTTOM | Gravity.LEFT;
        params.bottomMargin = UtilClass.dip2px(IcastApplication.sApp, 10);
        params.leftMargin = UtilClass.dip2px(IcastApplication.sApp, 10);
        addView(btn, params);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity)getContext()).finish();
            }
        });
    }

    /**
     * Stacks slot i up from the bottom as the base plus i steps of button size and spacing. For
     * example, i = 2 gives 10 + (46 + 15) * 2 = 132 dp of pixels; each term is converted on its
     * own, so rounding can differ slightly.
     */
    private int getBottomMargin(int i) {
        return BUTTON_TOP_MARGIN_BASE + (BUTTON_SIZE + BUTTON_SPACING) * i;
    }

    /**
     * Builds a plain View with the drawable as its background; setClickable lets it take touches.
     */
    private View getButton(int id) {
        View ret = new View(getContext());
        ret.setBackgroundResource(id);
        ret.setClickable(true);
        return ret;
    }
}
