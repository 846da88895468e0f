/*
 * Phone-side screen for a reverse-cast session: it places a ReverseScreenFullView in a 16:9 box,
 * starts its stream, and sends audio, video and key commands to the connected device through the
 * DeviceControllerManager singleton. A top bar of three tabs, handled in onTouch, slides in a
 * remote-control panel or a blue-mode panel, or opens the exit dialog. Remote-control buttons go
 * through sentKey, which first requires Wi-Fi and a connected device. The stream starts in
 * onCreate and onResume and stops in onPause; the remote-control link opens in onResume after a
 * cast-type check and closes in onStop, which also sets isDistroy so later error callbacks no
 * longer show dialogs. Dialogs are built on each call, and only the error dialog is kept in a
 * field so onDestroy can dismiss it.
 */
package com.obbetia.icast.phone.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvalix.mirror.dlna.bean.KeyData;
import com.pelvalix.mirror.dlna.manager.DeviceControllerManager;
import com.obbetia.icast.phone.IcastApplication;
import com.obbetia.icast.phone.R;
import com.obbetia.icast.phone.base.BaseActivity;
import com.obbetia.icast.phone.dialog.DeviceListDialogHelper;
import com.obbetia.icast.phone.helper.CheckIsCommonCastHelper;
import com.obbetia.icast.phone.interfaces.ReverseScreenListener;
import com.obbetia.icast.phone.socket.RemoteHost;
import com.obbetia.icast.phone.utils.UtilClass;
import com.obbetia.icast.phone.utils.NetworkUtil;
import com.obbetia.icast.phone.utils.ToastUtils;
import com.obbetia.icast.phone.view.ReverseScreenFullView;
import com.umeng.analytics.MobclickAgent;

public class ReverseScreenActivity extends BaseActivity implements View.OnTouchListener {
    public static final String TAG = "ReverseScreenTest";
    /**
     * Built in onCreate; onPause and onResume call it without a null check, so they rely on
     * onCreate having set it first.
     */
    public ReverseScreenFullView mView = null;

    public LinearLayout mLlTopContainer;
    public RelativeLayout mRlBlueContainer;
    public RelativeLayout mRlControlContainer;
    public LinearLayout mllBlueContainer;
    public LinearLayout mllControlContainer;
    public TextView mTxtControl;
    public TextView mTxtBlue;
    public TextView mTxtExist;
    public Button openCloseAudio;
    public Button openCloseVideo;
    public TextView startBlueMode;
    /**
     * Kept so onDestroy can dismiss it if it is still showing; each showErrorDialog call replaces
     * it with a new dialog.
     */
    public Dialog errorDialog;
    /**
     * Set to true only by the blue-mode start button and never reset in this class; once true,
     * releasing the blue tab shows a toast instead of opening the panel.
     */
    public boolean isBlueMode = false;

    public FrameLayout reverseScreenTop;

    /**
     * Cached singleton used by sentKey and the blue-mode button; the other calls fetch
     * DeviceControllerManager.getInstance() again.
     */
    public DeviceControllerManager mDeviceControllerManager;

    public LinearLayout mLlInputCloseContainer;

    /**
     * Set in onStop and never reset here, so after the first stop the error callback no longer
     * shows a dialog, even if the activity becomes visible again.
     */
    public boolean isDistroy = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.rgb(244, 245, 249)));
        setContentView(R.layout.activity_reverse_screen);
        // Keeps the display awake for as long as this window is shown, so the screen does not time
        // out during a session.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mDeviceControllerManager = DeviceControllerManager.getInstance();
        init();

        openCloseAudio = findViewById(R.id.btn_open_close_audio);
        openCloseVideo = findViewById(R.id.btn_open_close_video);
        FrameLayout container = findViewById(R.id.activity_reverse_screen_container);
        int screenHeight = getResources().getDisplayMetrics().heightPixels;

        // The width is derived from the height for a 16:9 box, dividing before multiplying in
        // integer math: a height of 1080 gives 1080 / 9 = 120, times 16 = 1920, while a height of
        // 1000 gives 111 * 16 = 1776, slightly narrower than exact 16:9.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenHeight / 9 * 16, screenHeight);
        // These are RelativeLayout params, so they take effect only because the container sits
        // inside a RelativeLayout, where it is centered horizontally.
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        container.setLayoutParams(layoutParams);

        reverseScreenTop = findViewById(R.id.activity_reverse_screen_container_top);
        mView = new ReverseScreenFullView(this);
        mView.setReverseScreenListener(new ReverseScreenListener() {

            @Override
            public void onStart() {
                Log.d("ReverseScreenListener", " =================== onStart");
                // When the stream starts, audio forwarding is requested first and then
                // setAudioMode applies the sync or async mode stored in preferences.
                DeviceControllerManager.getInstance().sendAudioData();
                setAudioMode();
            }

            @Override
            public void onExit() {
                Log.d("ReverseScreenListener", " =================== onExit");

            }

            @Override
            public void onError(final int code, String errorMessage) {
                Log.d("ReverseScreenListener", " =================== code:" + code + "  errorMessage:" + errorMessage);
                 // The dialog is built through runOnUiThread, so its creation happens on the UI
                 // thread whatever thread reports the error.
                 runOnUiThread(new Runnable() {
                     @Override
                     public void run() {
                         // Only codes 10005 and 10000 lead to a dialog, whose message says the TV
                         // side does not support this function; any other code is only logged.
                         if(code == 10005 || code == 10000){
                             if(!isDistroy){
                                  showErrorDialog("电视端不支持此功能");
                             }
                         }
                     }
                 });

            }
        });

        // The view is added after its listener is set and before startReverse below, so the
        // listener is in place before the first onStart or onError can be reported.
        container.addView(mView);

        openCloseAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's label doubles as its state: the "关闭音频" label means audio is on, so
                // a tap stops audio and switches the label, and any other label starts audio and
                // sets it back.
                if (openCloseAudio.getText().toString().equals("关闭音频")) {
                    openCloseAudio.setText("打开音频");
                    DeviceControllerManager.getInstance().sendStopAudioData();
                } else {
                    openCloseAudio.setText("关闭音频");
                    DeviceControllerManager.getInstance().sendAudioData();
                }
            }
        });

        openCloseVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same label-as-state toggle for video; stopping video makes the view's frame
                // layout visible, and resuming video hides it again.
                if (openCloseVideo.getText().toString().equals("关闭视频")) {
                    openCloseVideo.setText("打开视频");
                    DeviceControllerManager.getInstance().sendStopVideoData();
                    mView.getFrameLayout().setVisibility(View.VISIBLE);
                } else {
                    openCloseVideo.setText("关闭视频");
                    DeviceControllerManager.getInstance().sendVideoData();
                    mView.getFrameLayout().setVisibility(View.GONE);
                }
            }
        });

        mView.startReverse();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the view's stream resources when the activity is destroyed.
        if (mView != null) {
            mView.destroy();
        }
        // A dialog still showing when its activity is destroyed leaks its window, so the error
        // dialog is dismissed here.
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        mLlTopContainer = findViewById(R.id.ll_top_reverse_screen_activity);
        mRlBlueContainer = findViewById(R.id.rl_blue_container_reverse_screen_activity);
        mRlControlContainer = findViewById(R.id.rl_control_container_reverse_screen_activity);
        mllBlueContainer = findViewById(R.id.ll_blue_container_reverse_screen_activity);
        mllControlContainer = findViewById(R.id.ll_control_container_reverse_screen_activity);
        mTxtControl = findViewById(R.id.txt_control_reverse_screen_activity);
        mTxtBlue = findViewById(R.id.txt_blue_reverse_screen_activity);
        mTxtExist = findViewById(R.id.txt_exist_reverse_screen_activity);
        mLlInputCloseContainer = findViewById(R.id.ll_input_close_container_remote_control_reverse_screen_activity);

        // The three tabs use touch rather than click listeners because onTouch also swaps the top
        // bar's pressed-state background on ACTION_DOWN.
        mTxtControl.setOnTouchListener(this);
        mTxtBlue.setOnTouchListener(this);
        mTxtExist.setOnTouchListener(this);

        // Tapping the blue container plays the exit slide on its inner panel, hides both panel
        // containers and brings back the top bar; the control container below does the same for
        // its own panel.
        mRlBlueContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animationExit(mllBlueContainer);
                mRlBlueContainer.setVisibility(View.GONE);
                mRlControlContainer.setVisibility(View.GONE);
                mLlTopContainer.setVisibility(View.VISIBLE);
            }
        });

        mRlControlContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animationExit(mllControlContainer);
                mRlBlueContainer.setVisibility(View.GONE);
                mRlControlContainer.setVisibility(View.GONE);
                mLlTopContainer.setVisibility(View.VISIBLE);
            }
        });

        startBlueMode = findViewById(R.id.txt_open_blue_mode_reverse_screen_activity);
        startBlueMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard order as sentKey: without a network whose type string is "wifi", a
                // toast says the LAN is not connected; without a connected device, the device list
                // dialog opens and nothing else happens.
                if (NetworkUtil.isNetworkConnected(ReverseScreenActivity.this) && NetworkUtil.getNetworkTypeStr(ReverseScreenActivity.this).equals("wifi")) {

                } else {
                    ToastUtils.showGlobalShort("未连接局域网");
                    return;
                }
                if(mDeviceControllerManager.getConnectDevice() == null){
                    new DeviceListDialogHelper().showDeviceListDialog(ReverseScreenActivity.this);
                    return;
                }

                // Blue mode keeps audio flowing while video is stopped, shows the top overlay and
                // marks the blue tab as active.
                DeviceControllerManager.getInstance().sendAudioData();
                DeviceControllerManager.getInstance().sendStopVideoData();
                reverseScreenTop.setVisibility(View.VISIBLE);
                isBlueMode = true;
                mTxtBlue.setTextColor(Color.parseColor("#62CAFF"));
                // setCompoundDrawables draws with the drawable's own bounds, so they are set to
                // its minimum size first; without bounds the icon would not appear.
                Drawable drawable = getDrawable(R.drawable.icon_blue_mode_open);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  //设置边界
                mTxtBlue.setCompoundDrawables(drawable, null, null, null);
                // The 3 dp gap between icon and text is converted to pixels for the current screen
                // density.
                mTxtBlue.setCompoundDrawablePadding(UtilClass.dip2px(ReverseScreenActivity.this, 3));
                mRlBlueContainer.setVisibility(View.GONE);
                mRlControlContainer.setVisibility(View.GONE);
                mLlTopContainer.setVisibility(View.VISIBLE);
            }
        });

        // Each remote-control button sends a key name through sentKey and then logs an analytics
        // event; the event is logged even when sentKey returned early on its Wi-Fi or device
        // check.
        findViewById(R.id.img_menu_reverse_screen_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sentKey("key_menu");
                MobclickAgent.onEvent(IcastApplication.sApp, "remote_control_menu");

            }
        });

        // The close button sends nothing directly; it opens a confirmation dialog whose confirm
        // button sends key_power.
        findViewById(R.id.img_close_reverse_screen_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClosePaworDialog();
            }
        });

        findViewById(R.id.img_up_reverse_screen_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sentKey("key_up");
                MobclickAgent.onEvent(IcastApplication.sApp, "remote_control_up");
            }
        });

        findViewById(R.id.img_left_reverse_screen_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sentKey("key_left");
                MobclickAgent.onEvent(IcastApplication.sApp, "remote_control_left");
            }
        });

        findViewById(R.id.img_ok_reverse_screen_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sentKey("key_enter");
                MobclickAgent.onEvent(IcastApplication.sApp, "remote_control_enter");
            }
        });

        findViewById(R.id.img_right_reverse_screen_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sentKey("key_right");
                MobclickAgent.onEvent(IcastApplication.sApp, "remote_control_right");
            }
        });

        findViewById(R.id.img_down_reverse_screen_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sentKey("key_down");
                MobclickAgent.onEvent(IcastApplication.sApp, "remote_control_down");
            }
        });

        findViewById(R.id.img_return_reverse_screen_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sentKey("key_back");
                MobclickAgent.onEvent(IcastApplication.sApp, "remote_control_return");
            }
        });

        findViewById(R.id.img_message_reverse_screen_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sentKey("key_input");
                MobclickAgent.onEvent(IcastApplication.sApp, "remote_control_input");
            }
        });

        // The volume buttons work the same way, with key_volumedown here and key_volumeup below.
        findViewById(R.id.img_sound_jian_reverse_screen_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sentKey("key_volumedown");
                MobclickAgent.onEvent(IcastApplication.sApp, "remote_control_volume_down");
            }
        });

        findViewById(R.id.img_sound_jia_reverse_screen_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sentKey("key_volumeup");
                MobclickAgent.onEvent(IcastApplication.sApp, "remote_control_volume_up");
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the stream while the activity is paused; onResume starts it again.
        mView.stopReverse();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the stream stopped in onPause. After onCreate's start this changes nothing:
        // the capture starts once, when the view's surface is there.
        mView.startReverse();
        // The remote-control link is rebuilt on every resume because onStop closes it.
        initRemoteControl();
    }


    @Override
    public void onStop() {
        super.onStop();
        isDistroy = true;
        // Pairs with initRemoteControl in onResume, so the remote-control link exists only while
        // the activity is visible.
        DeviceControllerManager.getInstance().closeRemoteControl();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key returns false without calling the superclass, so the activity skips its
        // default back handling; leaving goes through the exit tab's dialog instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP) {
            if (id == R.id.txt_control_reverse_screen_activity) {
                mRlControlContainer.setVisibility(View.VISIBLE);
                mRlBlueContainer.setVisibility(View.GONE);
                mLlTopContainer.setVisibility(View.INVISIBLE);
                animationEnter(mllControlContainer);
            } else if (id == R.id.txt_blue_reverse_screen_activity) {
                // While blue mode is off the blue tab opens its panel; once it is on, only a toast
                // says the mode is already open.
                if(!isBlueMode){
                    MobclickAgent.onEvent(IcastApplication.sApp, "tv_projection_phone_bluetooth_mode");
                    mRlBlueContainer.setVisibility(View.VISIBLE);
                    mRlControlContainer.setVisibility(View.GONE);
                    mLlTopContainer.setVisibility(View.INVISIBLE);
                    animationEnter(mllBlueContainer);
                }else {
                    ToastUtils.showGlobalShort("传音模式已开启");
                }
            } else if (id == R.id.txt_exist_reverse_screen_activity) {
                MobclickAgent.onEvent(IcastApplication.sApp, "tv_projection_phone_exit_mode");
                showExistDialog();
            }
            // After any ACTION_UP the plain top-bar background is restored, replacing the left,
            // center or right variant set on ACTION_DOWN.
            mLlTopContainer.setBackground(getDrawable(R.drawable.icon_reverse_screen_top));
        } else if (action == MotionEvent.ACTION_DOWN) {
            if (id == R.id.txt_control_reverse_screen_activity) {
                mLlTopContainer.setBackground(getDrawable(R.drawable.icon_reverse_screen_top_left));
            } else if (id == R.id.txt_blue_reverse_screen_activity) {
                mLlTopContainer.setBackground(getDrawable(R.drawable.icon_reverse_screen_top_center));
            } else if (id == R.id.txt_exist_reverse_screen_activity) {
                mLlTopContainer.setBackground(getDrawable(R.drawable.icon_reverse_screen_top_right));
            }
        }
        // Returning true consumes every event, including moves, so these tab views never receive
        // click callbacks.
        return true;
    }

    /**
     * Slides v in from one own-width to the right to its laid-out spot over 500 ms; the arguments
     * are fromX, toX, fromY and toY relative to v's size, so the vertical position stays fixed,
     * and setFillAfter keeps the end position after the animation finishes.
     */
    private void animationEnter(View v) {
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        translateAnimation.setDuration(500);
        translateAnimation.setRepeatCount(0);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(translateAnimation);
        animationSet.setFillAfter(true);
        v.startAnimation(animationSet);
    }

    /**
     * The same 500 ms slide, but starting one own-width to the left of v's laid-out spot and
     * ending there.
     */
    private void animationExit(View v) {
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        translateAnimation.setDuration(500);
        translateAnimation.setRepeatCount(0);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(translateAnimation);
        animationSet.setFillAfter(true);
        v.startAnimation(animationSet);
    }

    /**
     * Asks CheckIsCommonCastHelper which cast type the device supports, stores the answer in
     * RemoteHost's static flags for other code to read, then connects the remote control on the UI
     * thread.
     */
    private void initRemoteControl() {
        new CheckIsCommonCastHelper().checkCast(new CheckIsCommonCastHelper.CheckCastListener() {
            @Override
            public void onIsSupportCast(final boolean isSkyCast, final boolean isCommonCast) {
                Log.d(TAG, "============ isSkyCast:" + isSkyCast + " ==== isCommonCast:" + isCommonCast);
                RemoteHost.isObbetia = isSkyCast;
                RemoteHost.isCommon = isCommonCast;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // isSkyCast wins when both flags are true: it shows the input/close row
                        // and connects with 21095; the common case hides that row and uses 31095;
                        // if neither flag is set, nothing connects and the row keeps its
                        // visibility.
                        if (isSkyCast) {
                            mLlInputCloseContainer.setVisibility(View.VISIBLE);
                            DeviceControllerManager.getInstance().connectRemoteControl(21095);

                        } else if (isCommonCast) {
                            mLlInputCloseContainer.setVisibility(View.GONE);
                            DeviceControllerManager.getInstance().connectRemoteControl(31095);
                        }
                    }
                });
            }
        });
    }

    /**
     * Reuses the exit dialog layout with its subtitle hidden and new title and button texts; only
     * the confirm button sends key_power, after dismissing the dialog.
     */
    public void showClosePaworDialog() {
        final Dialog dialog = new Dialog(this, R.style.DialogReverse);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_reverse_exist, null);
        dialog.setContentView(view);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // The layout params are read after setContentView has attached the view, and the height is
        // fixed at 150 dp converted to pixels; the other two dialogs size themselves the same way.
        layoutParams.height = UtilClass.dip2px(this, 150);
        view.setLayoutParams(layoutParams);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();
        TextView txtTitle = view.findViewById(R.id.txt_title_reverse_exist_dialog);
        TextView txtSubTitle = view.findViewById(R.id.txt_subtitle_reverse_exist_dialog);
        txtSubTitle.setVisibility(View.INVISIBLE);
        txtTitle.setText("即将关闭电视机");
        TextView txtCancel = view.findViewById(R.id.txt_cancel_reverse_exist_dialog);
        txtCancel.setText("取消");
        TextView txtOk = view.findViewById(R.id.txt_ok_reverse_exist_dialog);
        txtOk.setText("确认关闭");

        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                sentKey("key_power");
                MobclickAgent.onEvent(IcastApplication.sApp, "remote_control_power");
            }
        });
    }

    //发送key
    private void sentKey(String key) {
        // Both guards run before any key is sent: no Wi-Fi shows a toast, and no connected device
        // opens the device list so the user can pick one, after which the key is not resent.
        if (NetworkUtil.isNetworkConnected(ReverseScreenActivity.this) && NetworkUtil.getNetworkTypeStr(ReverseScreenActivity.this).equals("wifi")) {

        } else {
            ToastUtils.showGlobalShort("未连接局域网");
            return;
        }

        if(mDeviceControllerManager.getConnectDevice() == null){
            new DeviceListDialogHelper().showDeviceListDialog(this);
            return;
        }
        mDeviceControllerManager.getConnectDevice().getDeviceIP();
        // Builds the payload from the "RemoteKeyEvent" type and the key name, such as "key_up",
        // and sends it to the connected device.
        mDeviceControllerManager.sendRemoteControl(KeyData.getKey("RemoteKeyEvent",key));
    }

    private void setAudioMode() {
        SharedPreferences audio_mode = getSharedPreferences("audio_mode", MODE_PRIVATE);
        // The "isGameMode" flag in the "audio_mode" preferences file defaults to false, so without
        // a stored value audio is mirrored in sync mode; true selects async mode.
        boolean isGameMode = audio_mode.getBoolean("isGameMode", false);
        if (isGameMode) {
            DeviceControllerManager.getInstance().asyncMirrorAudio(this);
        } else {
            DeviceControllerManager.getInstance().syncMirrorAudio(this);
        }
    }

    /**
     * Not cancelable, so neither the back key nor an outside tap closes it; its cancel button is
     * the only way out, and it also finishes the activity.
     */
    public void showErrorDialog(String errorMessage) {
        errorDialog = new Dialog(this, R.style.DialogReverse);
        errorDialog.setCancelable(false);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_reverse_error, null);
        errorDialog.setContentView(view);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = UtilClass.dip2px(this, 150);
        view.setLayoutParams(layoutParams);
        errorDialog.getWindow().setGravity(Gravity.CENTER);
        errorDialog.show();
        TextView txtCancel = view.findViewById(R.id.txt_cancel_reverse_error_dialog);

        TextView txtTitle = view.findViewById(R.id.txt_title_reverse_exist_dialog);
        txtTitle.setText(errorMessage);

        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorDialog.dismiss();
                finish();
            }
        });
    }

    /**
     * Cancel only dismisses; confirm dismisses and finishes the activity. Unlike
     * showClosePaworDialog, it keeps the layout's own title and button texts.
     */
    public void showExistDialog() {
        final Dialog dialog = new Dialog(this, R.style.DialogReverse);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_reverse_exist, null);
        dialog.setContentView(view);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = UtilClass.dip2px(this, 150);
        view.setLayoutParams(layoutParams);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();
        TextView txtCancel = view.findViewById(R.id.txt_cancel_reverse_exist_dialog);
        TextView txtOK = view.findViewById(R.id.txt_ok_reverse_exist_dialog);

        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        txtOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
    }
}
