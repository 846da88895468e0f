/*
 * Puts a floating remote-control handle in the bottom-right corner; tapping it opens a bottom
 * dialog of TV remote keys. The two handle images swap through a 500 ms slide-out, a delayed
 * visibility swap and a slide-in. Opening the dialog runs a cast check, which picks the
 * DeviceControllerManager remote-control connection and decides whether the home and power buttons
 * show. Each key tap goes through sentKey, which needs Wi-Fi and a connected device, and logs a
 * MobclickAgent event. Dismissing the dialog closes the connection and restores the collapsed
 * handle.
 */
package com.obbetia.icast.phone.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvalix.mirror.dlna.bean.KeyData;
import com.pelvalix.mirror.dlna.manager.DeviceControllerManager;
import com.obbetia.icast.phone.IcastApplication;
import com.obbetia.icast.phone.R;
import com.obbetia.icast.phone.dialog.DeviceListDialogHelper;
import com.obbetia.icast.phone.helper.CheckIsCommonCastHelper;
import com.obbetia.icast.phone.socket.RemoteHost;
import com.obbetia.icast.phone.utils.UtilClass;
import com.obbetia.icast.phone.utils.NetworkUtil;
import com.obbetia.icast.phone.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

public class RemoteControlView extends RelativeLayout {
    /**
     * This is the collapsed handle, visible at start; tapping it slides it out and reveals img2.
     */
    public ImageView img1;
    /**
     * This is the expanded handle, GONE until img1's tap swaps it in; tapping it opens the
     * remote-control dialog.
     */
    public ImageView img2;

    public RemoteControlView(Context context) {
        super(context);
        initView();
    }

    public RemoteControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RemoteControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Every constructor calls this, so each inflation path builds both handles in the same corner.
     * img1 is 37x50 dp with a 62 dp bottom margin, and img2 is 45x84 dp with a 52 dp bottom
     * margin.
     */
    public void initView() {

        img1 = new ImageView(getContext());
        LayoutParams params1 = new LayoutParams(UtilClass.dip2px(getContext(), 37),
                UtilClass.dip2px(getContext(), 50));
        params1.setMargins(0, 0, 0, UtilClass.dip2px(getContext(), 62));
        params1.addRule(ALIGN_PARENT_BOTTOM);
        params1.addRule(ALIGN_PARENT_RIGHT);
        img1.setBackground(getContext().getDrawable(R.drawable.icon_control_shouqi));
        img1.setLayoutParams(params1);
        addView(img1);

        img2 = new ImageView(getContext());
        LayoutParams params2 = new LayoutParams(UtilClass.dip2px(getContext(), 45),
                UtilClass.dip2px(getContext(), 84));
        params2.setMargins(0, 0, 0, UtilClass.dip2px(getContext(), 52));
        params2.addRule(ALIGN_PARENT_BOTTOM);
        params2.addRule(ALIGN_PARENT_RIGHT);
        img2.setBackground(getContext().getDrawable(R.drawable.icon_remote_control_shouqi));
        img2.setLayoutParams(params2);
        addView(img2);
        // The two handles share one corner, and the click and dismiss handlers always swap the
        // pair, so only one handle is visible at a time.
        img2.setVisibility(View.GONE);

        img1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit slide has no fillAfter, so img1 would snap back when it ends. The
                // runnable is delayed by the same 500 ms so that it hides img1 at that moment and
                // then slides img2 in.
                animationExit(img1);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        img1.setVisibility(View.GONE);
                        img2.setVisibility(View.VISIBLE);
                        animationEnter(img2);
                    }
                }, 500);
            }
        });

        img2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showRemoteControlDialog();
            }
        });
    }

    /**
     * The checks run in order: if the network is down or its type string is not "wifi", a toast is
     * shown and nothing is sent. With no connected device the device list dialog opens, so that
     * tap picks a device instead of sending the key.
     */
    private void sentKey(String keyValue) {
        if (!NetworkUtil.isNetworkConnected(getContext())
                || !NetworkUtil.getNetworkTypeStr(getContext()).equals("wifi")) {
            ToastUtils.showGlobalShort("未连接局域网");
            return;
        }
        if (DeviceControllerManager.getInstance().getConnectDevice() == null) {
            new DeviceListDialogHelper().showDeviceListDialog(getContext());
        } else {
            DeviceControllerManager.getInstance().getConnectDevice().getDeviceIP();
            // KeyData.getKey builds the payload from the "RemoteKeyEvent" type and the key name,
            // for example "key_up" from the up arrow.
            DeviceControllerManager.getInstance().sendRemoteControl(KeyData.getKey("RemoteKeyEvent", keyValue));
        }
    }

    /**
     * This is the confirmation step for the power key: key_power is sent only from the confirm
     * button, and cancel just dismisses.
     */
    private void showCloseDialog() {
        final Dialog mDialog = new Dialog(getContext(), R.style.Dialog);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_homepage_exist, null);
        mDialog.setContentView(view);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The width is the screen width minus 100 dp, so 1080 px at density 3 gives 780 px. The
        // params are read after setContentView because the inflate call had no parent to supply
        // them.
        params.width = getResources().getDisplayMetrics().widthPixels - UtilClass.dip2px(getContext(), 100);
        params.height = UtilClass.dip2px(getContext(), 150);
        view.setLayoutParams(params);
        mDialog.getWindow().setGravity(Gravity.CENTER);
        mDialog.show();

        TextView title = view.findViewById(R.id.txt_title_homepage_exist_dialog);
        title.setText("即将关闭电视机");

        TextView write = view.findViewById(R.id.txt_cancel_homepage_exist_dialog);
        write.setText("取消");
        write.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        TextView quit = view.findViewById(R.id.txt_ok_homepage_exist_dialog);
        quit.setText("确认关闭");
        quit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before sending, so sentKey's Wi-Fi and device checks can
                // still stop the key after the dialog is gone.
                mDialog.dismiss();
                sentKey("key_power");
                MobclickAgent.onEvent(IcastApplication.sApp, "remote_control_power");
            }
        });
    }

    /**
     * Builds the bottom remote dialog and starts the cast check that opens the connection. It then
     * wires each key button to sentKey with its own analytics event id.
     */
    private void showRemoteControlDialog() {
        final Dialog mDialog = new Dialog(getContext(), R.style.BottomDialog);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_remote_control, null);
        mDialog.setContentView(view);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = getResources().getDisplayMetrics().widthPixels - UtilClass.dip2px(getContext(), 40);
        view.setLayoutParams(params);
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        mDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);

        // Every close of the dialog folds the handle back and closes the remote-control
        // connection. The next open reconnects through the cast check.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DeviceControllerManager.getInstance().closeRemoteControl();
                animationExit(img2);
                // This is the reverse of img1's click, with the same 500 ms timing: img2 slides
                // out, then the handles swap and img1 slides back in.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        img1.setVisibility(View.VISIBLE);
                        img2.setVisibility(View.GONE);
                        animationEnter(img1);
                    }
                }, 500);
            }
        });

        // The cast check below sets the visibility of the home and close buttons, so until it
        // answers they keep the visibility from the layout.
        ImageView imgH = view.findViewById(R.id.img_home_remote_control_dialog);
        ImageView imgC = view.findViewById(R.id.img_close_remote_control_dialog);

        // The view changes and the connect call are posted through runOnUiThread, so they run on
        // the UI thread whichever thread delivers the result.
        new CheckIsCommonCastHelper().checkCast(new CheckIsCommonCastHelper.CheckCastListener() {
            @Override
            public void onIsSupportCast(final boolean isSkyCast, boolean isCommonCast) {
                Log.d("ghyjn", "============ isSkyCast:" + isSkyCast + " ==== isCommonCast:" + isCommonCast);
                // The result is also stored in static RemoteHost fields, so it outlives this
                // dialog.
                RemoteHost.isObbetia = isSkyCast;
                RemoteHost.isCommon = isCommonCast;
                // getContext() must be an Activity here, because the cast is what gives access to
                // runOnUiThread.
                Activity act = (Activity) getContext();

                if (act != null) {
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // When both flags are true isSkyCast wins: home and close show and
                            // connectRemoteControl gets 21095. Common cast alone hides both and
                            // passes 31095. With neither flag no connection is requested, though
                            // keys still reach sentKey.
                            if (isSkyCast) {
                                imgC.setVisibility(View.VISIBLE);
                                imgH.setVisibility(View.VISIBLE);
                                DeviceControllerManager.getInstance().connectRemoteControl(21095);
                            } else if (isCommonCast) {
                                imgC.setVisibility(View.GONE);
                                imgH.setVisibility(View.GONE);
                                DeviceControllerManager.getInstance().connectRemoteControl(31095);
                            }
                        }
                    });
                }
            }
        });

        mDialog.show();

        // The arrow, OK, back and menu buttons each send a key name; some analytics ids differ
        // from it, e.g. key_back logs remote_control_return and key_menu logs
        // remote_control_input.
        view.findViewById(R.id.img_up_remote_control_dialog).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sentKey("key_up");
                MobclickAgent.onEvent(IcastApplication.sApp, "remote_control_up");
            }
        });
        view.findViewById(R.id.img_down_remote_control_dialog).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sentKey("key_down");
                MobclickAgent.onEvent(IcastApplication.sApp, "remote_control_down");
            }
        });
        view.findViewById(R.id.img_left_remote_control_dialog).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sentKey("key_left");
                MobclickAgent.onEvent(IcastApplication.sApp, "remote_control_left");
            }
        });
        view.findViewById(R.id.img_right_remote_control_dialog).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sentKey("key_right");
                MobclickAgent.onEvent(IcastApplication.sApp, "remote_control_right");
            }
        });
        view.findViewById(R.id.img_ok_remote_control_dialog).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sentKey("key_enter");
                MobclickAgent.onEvent(IcastApplication.sApp, "remote_control_enter");
            }
        });
        view.findViewById(R.id.img_return_remote_control_dialog).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sentKey("key_back");
                MobclickAgent.onEvent(IcastApplication.sApp, "remote_control_return");
            }
        });
        view.findViewById(R.id.img_menu_remote_control_dialog).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sentKey("key_menu");
                MobclickAgent.onEvent(IcastApplication.sApp, "remote_control_input");
            }
        });
        imgH.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sentKey("key_home");
                MobclickAgent.onEvent(IcastApplication.sApp, "remote_control_home");
            }
        });
        // This button repeats sentKey's Wi-Fi and device checks itself, because on success it must
        // open the confirmation dialog instead of sending key_power directly.
        imgC.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtil.isNetworkConnected(getContext())
                        || !NetworkUtil.getNetworkTypeStr(getContext()).equals("wifi")) {
                    ToastUtils.showGlobalShort("未连接局域网");
                    return;
                }
                if (DeviceControllerManager.getInstance().getConnectDevice() == null) {
                    new DeviceListDialogHelper().showDeviceListDialog(getContext());
                } else {
                    showCloseDialog();
                }
            }
        });
        // Volume up and down take the same sentKey path as the arrow keys.
        view.findViewById(R.id.img_vjia_remote_control_dialog).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sentKey("key_volumeup");
                MobclickAgent.onEvent(IcastApplication.sApp, "remote_control_volume_up");
            }
        });
        view.findViewById(R.id.img_vjian_remote_control_dialog).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sentKey("key_volumedown");
                MobclickAgent.onEvent(IcastApplication.sApp, "remote_control_volume_down");
            }
        });
    }

    /**
     * Slides the view one of its own widths to the right (fromX 0, toX 1.0 relative to self) over
     * 500 ms. fillAfter is false, so the view returns to its place when the slide ends; callers
     * hide it after the matching 500 ms delay.
     */
    private void animationExit(View view) {
        TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        anim.setDuration(500);
        anim.setRepeatCount(0);
        AnimationSet animationset = new AnimationSet(false);
        animationset.addAnimation(anim);
        animationset.setFillAfter(false);
        view.startAnimation(animationset);
    }

    /**
     * This mirrors animationExit: the view starts one of its own widths to the right and slides to
     * its laid-out place in 500 ms, so the newly visible handle enters from the right.
     */
    private void animationEnter(View view) {
        TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        anim.setDuration(500);
        anim.setRepeatCount(0);
        AnimationSet animationset = new AnimationSet(false);
        animationset.addAnimation(anim);
        animationset.setFillAfter(false);
        view.startAnimation(animationset);
    }
}
