/*
 * Turns the remote-control screen into key events and voice audio for a connected TV. Button
 * clicks go through sentKey, which sends a named key through DeviceControllerManager only when the
 * phone is on Wi-Fi with a connected device. Touch handling swaps the direction pad's highlighted
 * background. Holding the voice bar opens a WebSocket to RemoteHost.host and starts the
 * microphone, and a background thread streams PCM chunks until release clears isAudioRecording,
 * then sends an end marker. onResume picks the remote-control port from the detected cast type,
 * onDestroy closes that connection, and onPause reports how long the screen stayed visible.
 */
package com.obbetia.icast.phone.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;
import com.pelvalix.mirror.dlna.bean.KeyData;
import com.pelvalix.mirror.dlna.manager.DeviceControllerManager;
import com.obbetia.icast.phone.IcastApplication;
import com.obbetia.icast.phone.R;
import com.obbetia.icast.phone.base.BaseFragment;
import com.obbetia.icast.phone.dialog.DeviceListDialogHelper;
import com.obbetia.icast.phone.helper.CheckIsCommonCastHelper;
import com.obbetia.icast.phone.socket.RemoteHost;
import com.obbetia.icast.phone.statistics.SkyDataStatisticsUtils;
import com.obbetia.icast.phone.utils.UtilClass;
import com.obbetia.icast.phone.utils.NetworkUtil;
import com.obbetia.icast.phone.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The fragment is itself the touch listener, so one handler serves all five direction-pad views.
 */
public class RemoteControlFragment extends BaseFragment implements View.OnTouchListener {

    public LinearLayout voiceLayout;
    public LinearLayout llDirectionContainer;
    public View backBtn;
    public View settingBtn;
    public View homeBtn;
    public View powerBtn;
    public Button btnControlLeft;
    public Button btnControlRight;
    public Button btnControlUp;
    public Button btnControlDown;
    public Button centerIV;
    public ImageView directionIV;
    public ImageView voiceIV;
    public TextView voiceTV;
    public View volumeUpBtn;
    public View volumeDownBtn;
    public View moreBtn;
    public DeviceControllerManager instance;
    public static final String TAG = "RemoteController";

    public static final long VIBRATE_DURATION = 100;
    public boolean vibrate = true;
    public View topView;
    public View centerView;
    public View bottomView;
    public View bottomKeyView;

    /**
     * Audio socket shared between threads: sendAudioData and its connect callback set it, and the
     * recording thread reads it once per chunk into a local, so a concurrent clear cannot make its
     * null check stale.
     */
    public WebSocket mSendAudioCmdWebSocket;

    public final MyHandler mHandler = new MyHandler(getActivity());
    /**
     * Holds the activity only through a weak reference and handles no messages.
     */
    private static class MyHandler extends Handler {
        public final WeakReference<Activity> mActivity;

        public MyHandler(Activity activity) {
            mActivity = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_remote_control, container, false);

        instance = DeviceControllerManager.getInstance();
        initViews(view);

        return view;
    }

    /**
     * Restores the idle look of the voice bar, with the stroked background and the hold-to-talk
     * prompt; showVoiceView sets the filled background and the release-to-finish prompt while
     * recording.
     */
    private void hideVoiceView() {
        voiceLayout.setBackground(getResources().getDrawable(R.drawable.bg_transparent_stroke_b_3_round_50));
        voiceTV.setText("按住说话");
    }
    private void showVoiceView() {
        voiceLayout.setBackground(getResources().getDrawable(R.drawable.bg_b_3_round_50));
        voiceTV.setText("松开结束");
    }
    private void initViews(View view) {
        voiceLayout = view.findViewById(R.id.remote_view_bottom_voice_layout);
        llDirectionContainer = view.findViewById(R.id.ll_direction_remote_control_fragment);
        // Press-and-hold voice control: returning true on ACTION_DOWN keeps the later MOVE, UP and
        // CANCEL events coming to this listener.
        voiceLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        playVibrate();
                        showVoiceView();
                        // The socket is requested before recording starts, but it connects
                        // asynchronously; chunks read before the connect callback stores it are
                        // dropped because the reader finds the field null.
                        sendAudioData();
                        startRecording();
                        return true;

                    // A cancelled gesture is handled like a release, so recording also stops when
                    // the view loses the touch.
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        hideVoiceView();
                        // The recorder is stopped and released; the reader thread then tells the
                        // receiver on the same socket, after the last audio it sends.
                        stopRecording();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        return true;
                }
                return false;
            }
        });

        centerIV = view.findViewById(R.id.remote_view_center);
        directionIV = view.findViewById(R.id.remote_view_direction_iv);
        btnControlLeft = view.findViewById(R.id.remote_view_left);
        btnControlRight = view.findViewById(R.id.remote_view_right);
        btnControlUp = view.findViewById(R.id.remote_view_up);
        btnControlDown = view.findViewById(R.id.remote_view_down);
        // These views share the fragment's onTouch, which only changes the pad background and
        // returns false, so their click listeners below still fire.
        centerIV.setOnTouchListener(this);
        btnControlLeft.setOnTouchListener(this);
        btnControlRight.setOnTouchListener(this);
        btnControlUp.setOnTouchListener(this);
        btnControlDown.setOnTouchListener(this);
        btnControlLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeysAmin(OPTIONS.KEY_LEFT);
                sentKey("key_left");
                MobclickAgent.onEvent(IcastApplication.sApp, "remote_control_left");
            }
        });
        btnControlRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeysAmin(OPTIONS.KEY_RIGHT);
                sentKey("key_right");
                MobclickAgent.onEvent(IcastApplication.sApp, "remote_control_right");
            }
        });
        btnControlUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeysAmin(OPTIONS.KEY_UP);
                sentKey("key_up");
                MobclickAgent.onEvent(IcastApplication.sApp, "remote_control_up");
            }
        });
        btnControlDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeysAmin(OPTIONS.KEY_DOWN);
                sentKey("key_down");
                MobclickAgent.onEvent(IcastApplication.sApp, "remote_control_down");
            }
        });
        backBtn = view.findViewById(R.id.remote_view_back);
        settingBtn = view.findViewById(R.id.remote_view_settings);
        homeBtn = view.findViewById(R.id.remote_view_home);
        powerBtn = view.findViewById(R.id.remote_view_power_off);
        volumeDownBtn = view.findViewById(R.id.remote_view_volume_down);
        volumeUpBtn = view.findViewById(R.id.remote_view_volume_up);
        moreBtn = view.findViewById(R.id.remote_view_volume_more);
        centerIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVibrate();
                sentKey("key_enter");
                MobclickAgent.onEvent(IcastApplication.sApp, "remote_control_enter");
            }
        });
        volumeDownBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVibrate();
                sentKey("key_volumedown");
                MobclickAgent.onEvent(IcastApplication.sApp, "remote_control_volume_down");
            }
        });
        volumeUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVibrate();
                sentKey("key_volumeup");
                MobclickAgent.onEvent(IcastApplication.sApp, "remote_control_volume_up");
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVibrate();
                sentKey("key_back");
                btnClickAnim(view, R.id.remote_view_back_click_anim);
                MobclickAgent.onEvent(IcastApplication.sApp, "remote_control_return");
            }
        });
        settingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVibrate();
                sentKey("key_menu");
                btnClickAnim(view, R.id.remote_view_settings_click_anim);
                MobclickAgent.onEvent(IcastApplication.sApp, "remote_control_input");
            }
        });
        homeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVibrate();
                sentKey("key_home");
                btnClickAnim(view, R.id.remote_view_home_click_anim);
                MobclickAgent.onEvent(IcastApplication.sApp, "remote_control_home");
            }
        });
        powerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same Wi-Fi and device checks as sentKey, so the confirmation dialog opens only
                // when a key could be sent; the power key itself goes out from the dialog's
                // confirm button.
                if(NetworkUtil.isNetworkConnected(getContext()) && NetworkUtil.getNetworkTypeStr(getContext()).equals("wifi")){
                    if(DeviceControllerManager.getInstance().getConnectDevice() == null) {
                        new DeviceListDialogHelper().showDeviceListDialog(getContext());
                        return;
                    }
                    playVibrate();
                    btnClickAnim(view, R.id.remote_view_power_off_click_anim);
                    showCloseDialog();
                }else {
                    ToastUtils.showGlobalShort("未连接局域网");
                }
            }
        });
        topView = view.findViewById(R.id.remote_view_top_layout);
        centerView = view.findViewById(R.id.remote_view_center_layout);
        bottomView = view.findViewById(R.id.remote_view_bottom_layout);
        bottomKeyView = view.findViewById(R.id.remote_view_bottom_key_layout);
        voiceIV = view.findViewById(R.id.remote_view_voice_iv);
        voiceTV = view.findViewById(R.id.remote_view_voice_tv);
        // Reacts only to a lost connection; the host argument is not used here.
        mNetWorkStatusCallback = new NetWorkStatusCallback() {


            @Override
            public void isWifiConnected(boolean isConnected, String host) {
                if(!isConnected){
                    ToastUtils.showGlobalShort("未连接局域网");
                }
            }
        };
    }

    /**
     * Direction values the four arrow buttons pass to showKeysAmin.
     */
    private enum OPTIONS {
        KEY_UP,
        KEY_DOWN,
        KEY_LEFT,
        KEY_RIGHT
    }

    /**
     * Highlights the pressed part of the direction pad on ACTION_DOWN by swapping the container
     * background, and restores the plain pad on ACTION_UP. Returning false lets the view go on to
     * its click listener, which sends the key.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        int option = event.getAction();
        // Without an activity there is no source for the drawables; the event is consumed, so no
        // click follows.
        if(getActivity() == null) {
            return true;
        }
        if (option == MotionEvent.ACTION_UP) {
            llDirectionContainer.setBackground(getActivity().getDrawable(R.drawable.icon_control_direction));
        } else if (option == MotionEvent.ACTION_DOWN) {
            if (id == R.id.remote_view_left) {
                llDirectionContainer.setBackground(getActivity().getDrawable(R.drawable.icon_control_direction_left));
            } else if (id == R.id.remote_view_up) {
                llDirectionContainer.setBackground(getActivity().getDrawable(R.drawable.icon_control_direction_up));
            } else if (id == R.id.remote_view_right) {
                llDirectionContainer.setBackground(getActivity().getDrawable(R.drawable.icon_control_direction_right));
            } else if (id == R.id.remote_view_down) {
                llDirectionContainer.setBackground(getActivity().getDrawable(R.drawable.icon_control_direction_down));
            } else if (id == R.id.remote_view_center) {
                llDirectionContainer.setBackground(getActivity().getDrawable(R.drawable.icon_control_direction_center));
            }
        }

        return false;
    }

    private void showKeysAmin(OPTIONS options) {
    }

    /**
     * Sends one remote key by name. For example, "key_left" becomes
     * KeyData.getKey("RemoteKeyEvent", "key_left") and is handed to sendRemoteControl. Off Wi-Fi
     * it only shows a toast, and on Wi-Fi with no connected device it opens the device list
     * instead of sending.
     */
    private void sentKey(String key) {
        // The network type must match the string "wifi" exactly.
        if(NetworkUtil.isNetworkConnected(getContext()) && NetworkUtil.getNetworkTypeStr(getContext()).equals("wifi")){
            if(DeviceControllerManager.getInstance().getConnectDevice() == null) {
                new DeviceListDialogHelper().showDeviceListDialog(getContext());
                return;
            }
            String ip = instance.getConnectDevice().getDeviceIP();
            instance.sendRemoteControl(KeyData.getKey("RemoteKeyEvent", key));
        }else {
            ToastUtils.showGlobalShort("未连接局域网");
        }
    }

    private void playVibrate() {
    }

    private void btnClickAnim(View parent, int id) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the remote-control connection that onResume opens.
        DeviceControllerManager.getInstance().closeRemoteControl();
    }

    /**
     * Start of the current visible period; onResume resets it and onPause reads it.
     */
    public long timeMillis = System.currentTimeMillis();
    @Override
    public void onPause() {
        super.onPause();
        Map<String,Object> MPauseObserParas = new HashMap<>();
        // Elapsed milliseconds since the last onResume; resumed at 10,000 and paused at 25,000
        // gives 15,000.
        MPauseObserParas.put("stay_duration",(System.currentTimeMillis() - timeMillis));
        SkyDataStatisticsUtils.getInstance().submitEvent("InforOTCastClickerShow",MPauseObserParas);

    }

    @Override
    public void onResume() {
        super.onResume();
        timeMillis = System.currentTimeMillis();
        // Each resume rechecks the cast type, so the port and the power and home buttons follow
        // the device connected at that time.
        CheckIsCommonCastHelper checkIsCommonCastHelper = new CheckIsCommonCastHelper();
        checkIsCommonCastHelper.checkCast(new CheckIsCommonCastHelper.CheckCastListener() {
            @Override
            public void onIsSupportCast(boolean isSkyCast, boolean isCommonCast) {
                System.out.println("============ isSkyCast:" + isSkyCast + " ==== isCommonCast:" + isCommonCast);
                Activity activity = RemoteControlFragment.this.getActivity();
                // The flags are stored on RemoteHost even when the activity is gone; only the view
                // changes and the connection need it.
                RemoteHost.isObbetia = isSkyCast;
                RemoteHost.isCommon = isCommonCast;
                if (activity != null) {
                    // runOnUiThread posts the visibility changes to the UI thread, since views may
                    // only be touched there.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Obbetia-cast devices keep power and home and connect on 21095.
                            // Common-cast devices hide both and connect on 31095. If neither is
                            // supported, nothing connects and the buttons keep their previous
                            // visibility.
                            if(isSkyCast) {
                                powerBtn.setVisibility(View.VISIBLE);
                                homeBtn.setVisibility(View.VISIBLE);
                                instance.connectRemoteControl(21095);
                            } else {
                                if(isCommonCast) {
                                    powerBtn.setVisibility(View.GONE);
                                    homeBtn.setVisibility(View.GONE);
                                    instance.connectRemoteControl(31095);
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Asks for confirmation before powering off; only the confirm button sends key_power, and both
     * buttons dismiss the dialog.
     */
    private void showCloseDialog() {
        final Dialog dialog = new Dialog(getContext(), R.style.Dialog);

        View cloneView = LayoutInflater.from(getContext())
                .inflate(R.layout.dialog_homepage_exist, null);
        dialog.setContentView(cloneView);

        // The params exist because setContentView gives the view layout params; inflating with a
        // null parent leaves none.
        ViewGroup.LayoutParams param = cloneView.getLayoutParams();
        // Width is the screen width less 100 dp; where 100 dp converts to 300 px on a 1080 px
        // screen, the dialog is 780 px wide and 450 px high.
        param.width = getResources().getDisplayMetrics().widthPixels - UtilClass.dip2px(getContext(), 100.0F);   //设置宽度
        param.height = UtilClass.dip2px(getContext(), 150.0F);   //设置高度

        cloneView.setLayoutParams(param);

        dialog.getWindow().setGravity(Gravity.CENTER);

        dialog.show();
        TextView title = cloneView.findViewById(R.id.txt_title_homepage_exist_dialog);
        title.setText("即将关闭电视机");
        TextView cancel = cloneView.findViewById(R.id.txt_cancel_homepage_exist_dialog);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView ok = cloneView.findViewById(R.id.txt_ok_homepage_exist_dialog);
        ok.setText("确认关闭");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // sentKey repeats the Wi-Fi and device checks, since the connection may change
                // while the dialog is open.
                sentKey("key_power");
                MobclickAgent.onEvent(IcastApplication.sApp, "remote_control_power");
            }
        });
    }



    /**
     * Recorder for the current voice press; stopRecording nulls it, while the reader thread keeps
     * its own reference.
     */
    public AudioRecord mRecorder;
    /**
     * Loop flag for the reader thread, cleared by stopRecording on the UI thread; volatile so the
     * thread sees the change and leaves its loop.
     */
    public volatile boolean isAudioRecording = false;
    private void startRecording() {
        //制定音频源
        final int audioSoucreDefault = MediaRecorder.AudioSource.MIC;//MIC:麦克风
        //设置采样率
        final int sampleRateDefalt = 16000;
        //设置通道，CHANNEL_IN_STEREO：双通道
        final int channelCountDefalt = AudioFormat.CHANNEL_IN_STEREO;
        //设置采样的位数，ENCODING_PCM_16BIT：16bit
        final int sampleSizeDefalt = AudioFormat.ENCODING_PCM_16BIT;

        // 16 kHz stereo 16-bit PCM is 16000 × 2 channels × 2 bytes = 64,000 bytes per second.
        final AudioFormat audioFormat = new AudioFormat.Builder()
                .setEncoding(sampleSizeDefalt)
                .setSampleRate(sampleRateDefalt)
                .setChannelMask(channelCountDefalt)
                .build();

        int sdkVersion = Build.VERSION.SDK_INT;
        // A 2048-byte buffer holds 512 stereo frames, which is 32 ms of audio in this format.
        mRecorder = new AudioRecord.Builder()
                .setAudioSource(audioSoucreDefault)
                .setAudioFormat(audioFormat)
                .setBufferSizeInBytes(2048)
                .build();

        // The flag is raised before the thread starts so that its first loop check passes.
        isAudioRecording = true;
        mRecorder.startRecording();
        Log.i(TAG, "mRecorder=========== startRecording..........");
        // The thread reads through this local, so a later press that replaces mRecorder does not
        // redirect the running thread.
        final AudioRecord recorder = mRecorder;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(recorder == null) return;
                // Each pass reads up to 1024 shorts (512 stereo frames, 32 ms) and sends all 2048
                // bytes; short2byte zeroes the buffer, so slots a short read leaves unfilled go
                // out as zeros.
                short[] buffer = new short[1024];
                while(isAudioRecording) {
                    recorder.read(buffer, 0, 1024);
                    byte[] shortToByte = short2byte(buffer);
                    // A chunk read while no socket is stored is discarded, not queued.
                    WebSocket chunkSocket = mSendAudioCmdWebSocket;
                    if(chunkSocket != null){
                        chunkSocket.send(shortToByte);
                    }
                }
                // Sent once, after the loop exits; if no socket is stored at that moment, the
                // receiver gets no end marker.
                WebSocket endSocket = mSendAudioCmdWebSocket;
                if (endSocket != null) {
                    endSocket.send("STOPAUDIORECORD");
                }
            }
        }).start();
    }
    /**
     * Packs each sample little-endian, low byte first: 0x1234 becomes 0x34 then 0x12, and -2
     * (0xFFFE) becomes 0xFE, 0xFF. The output is twice the input length, and each source slot is
     * set to 0 after it is copied.
     */
    private byte[] short2byte(short[] sData) {
        int glen = sData.length;
        byte[] bData = new byte[glen * 2];
        for (int i = 0; i < glen; i++) {
            bData[i * 2] = (byte) (sData[i] & 0xff);
            // The shift is arithmetic, but the cast keeps only the low 8 bits of the shifted
            // value, which are the sample's high byte.
            bData[i * 2 + 1] = (byte) (sData[i] >> 8);
            sData[i] = 0;
        }
        return bData;
    }

    /**
     * Does nothing unless a recorder exists in the initialized state, so a repeated UP or CANCEL
     * does nothing.
     */
    private void stopRecording() {
        if(mRecorder != null && mRecorder.getState() == AudioRecord.STATE_INITIALIZED) {
            // The flag is cleared before stop so the reader thread leaves its loop; release frees
            // the microphone, and the field is cleared for the next press.
            isAudioRecording = false;
            mRecorder.stop();
            mRecorder.release();
            mRecorder = null;
        }
    }
    /**
     * Opens a fresh WebSocket to port 21068 on RemoteHost.host for one voice press and announces
     * it with STARTAUDIORECORD once connected. With no host it returns at once and leaves any
     * earlier socket in the field.
     */
    public void sendAudioData(){
        if (RemoteHost.host == null) {
            return;
        }
        // The old socket is detached from the field before closing, so the recording thread stops
        // picking it up.
        WebSocket previousSocket = mSendAudioCmdWebSocket;
        mSendAudioCmdWebSocket = null;
        if (previousSocket != null) {
            previousSocket.close();
        }
        // The cast selects the overload that takes a protocol string, passed here as null; the
        // socket arrives in the callback, not as a return value.
        AsyncHttpClient.getDefaultInstance().websocket("ws://" + RemoteHost.host + ":21068", (String) null, new AsyncHttpClient.WebSocketConnectCallback() {
            @Override
            public void onCompleted(Exception ex, WebSocket webSocket) {
                // After a failed connect the field stays null, so chunks from this press are
                // dropped.
                if (ex != null) {
                    ex.printStackTrace();
                    return;
                }
                mSendAudioCmdWebSocket = webSocket;
                if( mSendAudioCmdWebSocket != null){
                    mSendAudioCmdWebSocket.send("STARTAUDIORECORD");
                }
            }
        });
    }

}
