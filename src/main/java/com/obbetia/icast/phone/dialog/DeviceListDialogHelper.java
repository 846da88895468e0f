/*
 * Shows a device-picker dialog, either fitted to the screen width or full screen, that fills a
 * list with devices found through DeviceControllerManager and connects to the one chosen. Each
 * show method inflates a layout, binds the views to shared fields, creates a fresh adapter, and
 * then calls getDLNADeviceList. That method starts discovery and registers listeners whose work is
 * posted to the UI thread. A found device that matches the name and host saved in the
 * "default_device" preferences is selected again through setRemoteService. A successful connection
 * saves that name and host and updates the header label. The context passed to a show method must
 * be an Activity, because the listeners cast it before posting work.
 */
package com.obbetia.icast.phone.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvovia.shz.multicast.manager.MultiCastManager;
import com.pelvalix.mirror.dlna.bean.DeviceInfo;
import com.pelvalix.mirror.dlna.interfaces.IDeviceConnectListener;
import com.pelvalix.mirror.dlna.interfaces.IDeviceInfoCallBack;
import com.pelvalix.mirror.dlna.manager.DLNASocketManager;
import com.pelvalix.mirror.dlna.manager.DeviceControllerManager;
import com.obbetia.icast.phone.R;
import com.obbetia.icast.phone.adapter.DeviceInfoListAdapter;
import com.obbetia.icast.phone.bean.DeviceInfoBean;
import com.obbetia.icast.phone.socket.RemoteHost;
import com.obbetia.icast.phone.utils.UtilClass;
import com.obbetia.icast.phone.utils.NetworkUtil;
import com.obbetia.icast.phone.view.CommonVerticalItemDecoration;

import java.util.List;

public class DeviceListDialogHelper {
    public static final String TAG = "DeviceListDialogHelper";
    /**
     * Holds the DeviceInfoBean rows, and its selected index marks the connected row (-1 means
     * none); each show method replaces it with a new adapter.
     */
    public DeviceInfoListAdapter mDeviceInfoListAdapter;
    public LinearLayout llNoDeviceContainer;
    public RecyclerView mRvDeviceList;
    public DeviceControllerManager mDeviceControllerManager;
    /**
     * Static, so each show call overwrites it, and every dismiss in this class closes whichever
     * dialog was shown last.
     */
    public static Dialog dialog;
    public Context mContext;
    public TextView wifiName;
    public LinearLayout mllMore;
    /**
     * Device from the last connection success that was applied; only its friendly name is
     * compared, so a repeated success for the same name does not save or relabel again.
     */
    public DeviceInfo lastDeviceInfo;
    public TextView mTxtNoDeviceConnect;
    public TextView tryScanBtn;
    public ImageView returnBtn;

    /**
     * Told about every connection made by setRemoteService: with false when a saved device is
     * restored, and with true when the user taps a row.
     */
    public DeviceConnectCallback mDeviceConnectCallback;
    /**
     * Starts discovery, then registers new anonymous listeners on every call; both the refresh
     * button and the connected-device label call it again.
     */
    private void getDLNADeviceList() {
        mDeviceControllerManager.findDevice();
        mDeviceControllerManager.addDeviceInfoCallBack(
                new IDeviceInfoCallBack() {
                    @Override
                    public void onDeviceConnectResult(final DeviceInfo deviceInfo) {
                        // The cast throws ClassCastException if the context is not an Activity;
                        // the null check only covers a context that was never set.
                        final Activity activity = (Activity) mContext;
                        if (activity == null) {
                            return;
                        }
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.i(TAG, "----------SkypaiActivity----onRemoteRendererAdded");
                                // Every discovered device is marked as not supporting mirroring
                                // before it is listed.
                                deviceInfo.setbSupportMir(false);
                                mDeviceInfoListAdapter.addDevice(new DeviceInfoBean(deviceInfo));
                                // The "more" container is shown only above four rows and hidden at
                                // exactly four; below four its visibility is left as it was. For
                                // example, a fifth device shows it, while the fourth hides it.
                                int mDeviceNumber = mDeviceInfoListAdapter.getData().size();
                                if (mDeviceNumber >= 4) {
                                    if (mDeviceNumber > 4) {
                                        mllMore.setVisibility(View.VISIBLE);
                                    } else {
                                        mllMore.setVisibility(View.GONE);
                                    }
                                }

                                //默认上次连接设备
                                SharedPreferences sp = activity.getSharedPreferences("default_device", Context.MODE_PRIVATE);
                                // Restores the last used device. Both the saved friendly name and
                                // the saved descriptor host must equal the new device's values.
                                // The adapter list is then searched for the first row with that
                                // same name and host, because addDevice does not return the row
                                // index.
                                String devicename = sp.getString("device_name", null);
                                String ip = sp.getString("device_ip", null);
                                if (devicename != null && devicename.equals(deviceInfo.getDevice().getDetails().getFriendlyName())
                                        && ip != null && ip.equals(deviceInfo.getDevice().getIdentity().getDescriptorURL().getHost())) {
                                    List<DeviceInfoBean> items = mDeviceInfoListAdapter.getData();
                                    for (int i = 0; i < items.size(); i++) {
                                        if (devicename.equals(items.get(i).getDeviceInfo().getDevice()
                                                .getDetails().getFriendlyName()) && ip.equals(items.get(i).getDeviceInfo().getDevice()
                                                .getIdentity().getDescriptorURL().getHost())) {
                                            Log.d(TAG, "setRemoteService");
                                            // false marks this as a restore rather than a user
                                            // tap, and the loop stops at the first match.
                                            setRemoteService(i, false);
                                            break;
                                        }
                                    }
                                }
                                // Keeps the list and the empty placeholder in step with the row
                                // count after each addition.
                                setNoDeviceListTip();
                            }
                        });

                    }

                    @Override
                    public void onSearchDeviceError() {
                        Log.i(TAG, "----------SkypaiActivity----onSearchDeviceError");
                        setNoDeviceListTip();
                    }
                }

        );

        // This listener, given to removeDeviceInfoCallBack, deletes rows whose friendly name
        // equals the reported device's name. It compares the name only, unlike the name-plus-host
        // match used for restore.
        mDeviceControllerManager.removeDeviceInfoCallBack(

                new IDeviceInfoCallBack() {
                    @Override
                    public void onDeviceConnectResult(final DeviceInfo deviceInfo) {
                        // Casts to FragmentActivity, so this path requires a FragmentActivity
                        // context rather than any Activity.
                        Activity activity = (FragmentActivity) mContext;
                        if (activity == null) {
                            return;
                        }
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.i(TAG, "-----SkypaiActivity---- removeDeviceInfoCallBack onRemoteRendererRemoved");
                                List<DeviceInfoBean> deviceInfoList = mDeviceInfoListAdapter.getData();
                                if(deviceInfoList != null) {
                                    for (int i = 0; i < deviceInfoList.size(); i++) {
                                        if (deviceInfo.getDevice().getDetails().getFriendlyName().equals(deviceInfoList.get(i).getDeviceInfo().getDevice().getDetails().getFriendlyName())
                                                && i < deviceInfoList.size()) {
                                            mDeviceInfoListAdapter.removeDevice(deviceInfoList.get(i));
                                        }
                                    }
                                }
                                setNoDeviceListTip();
                            }
                        });
                    }

                    @Override
                    public void onSearchDeviceError() {
                        setNoDeviceListTip();
                    }
                }
        );

        // Runs on connection success. Work happens only when rows exist and the adapter selection
        // is a valid index (0 ≤ selectItem < size). The name is saved and the label updated only
        // when the device name differs from lastDeviceInfo.
        mDeviceControllerManager.addDeviceConnectCallBack(new IDeviceConnectListener.ConnectResultListener() {
            @Override
            public void onConnectSuccess(final DeviceInfo deviceInfo) {
                Log.i(TAG, "--------SkypaiActivity--onSelectedDeviceChanged");
                final Activity activity = (Activity) mContext;
                if (activity == null) {
                    return;
                }
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mDeviceInfoListAdapter != null && mDeviceInfoListAdapter.getData().size() > 0) {
                            // 设置一次进入,切换设备不设置
                            List<DeviceInfoBean> adapterList = mDeviceInfoListAdapter.getData();
                            // A selection of -1, which the refresh button and a missing saved
                            // device set, skips saving; so a connection that reports success
                            // before a row is selected changes nothing here.
                            if (adapterList.size() > 0 && mDeviceInfoListAdapter.getSelectItem() != -1 && mDeviceInfoListAdapter.getSelectItem() < adapterList.size()) {
                                if (lastDeviceInfo == null || !deviceInfo.getDevice().getDetails().getFriendlyName()
                                        .equals(lastDeviceInfo.getDevice().getDetails().getFriendlyName())) {
                                    setSelectDeviceByMainService(deviceInfo);
                                    lastDeviceInfo = deviceInfo;
                                }
                                setNoDeviceListTip();
                            }
                        }
                        // Runs whether or not the branch above ran, so the placeholder is
                        // refreshed on every success.
                        setNoDeviceListTip();
                    }
                });

            }

            @Override
            public void onConnectError(Exception e) {
                setNoDeviceListTip();
            }

        });

        mDeviceControllerManager.removeDeviceConnectCallBack(new IDeviceConnectListener.ConnectResultListener() {
                                                                 @Override
                                                                 public void onConnectSuccess(DeviceInfo deviceInfo) {

                                                                 }

                                                                 @Override
                                                                 public void onConnectError(Exception e) {

                                                                 }
                                                             }
        );

    }

    /**
     * Shows the list when it has rows and the empty placeholder otherwise; before any show method
     * has created the adapter it does nothing.
     */
    private void setNoDeviceListTip() {
        if (this.mDeviceInfoListAdapter != null) {
            if (mDeviceInfoListAdapter.getData().size() > 0) {
                 mRvDeviceList.setVisibility(View.VISIBLE);
                     llNoDeviceContainer.setVisibility(View.GONE);
             } else {
                    mRvDeviceList.setVisibility(View.GONE);
                       llNoDeviceContainer.setVisibility(View.VISIBLE);
            }
               }
    }

    /**
     * position must be a valid index into the adapter data. The existing remote control is closed
     * before the selection and the manager's connected device change. Listeners are notified last,
     * so they see the new device already set.
     */
    private void setRemoteService(int position, boolean autoConnect) {
        mDeviceControllerManager.closeRemoteControl();
        mDeviceInfoListAdapter.setSelectItem(position);
        DeviceInfo deviceInfo = mDeviceInfoListAdapter.getData().get(position).getDeviceInfo();
        mDeviceControllerManager.setConnectDevice(deviceInfo);
        if (mDeviceConnectCallback != null) {
            mDeviceConnectCallback.onDeviceConnectCallback(deviceInfo, autoConnect);
        }

    }

    public void setDeviceConnectCallback(DeviceConnectCallback deviceConnectCallback) {
        this.mDeviceConnectCallback = deviceConnectCallback;
    }

    public interface DeviceConnectCallback {
        void onDeviceConnectCallback(DeviceInfo deviceInfo, boolean autoConnect);
    }

    /**
     * Returns early on a null or empty friendly name. The label and RemoteHost.host are read from
     * the manager's getConnectDevice, while the saved preferences use the argument's name and
     * host, which getDLNADeviceList later matches to restore. commit writes synchronously, and the
     * first row with the same name becomes the selection.
     */
    public void setSelectDeviceByMainService(DeviceInfo deviceInfo) {
        String deviceName = deviceInfo.getDevice().getDetails().getFriendlyName();
        if (deviceName == null || "".equals(deviceName)) {
            return;
        }
        mTxtNoDeviceConnect.setText(mDeviceControllerManager.getConnectDevice().getDevice().getDetails().getFriendlyName());
        RemoteHost.host = mDeviceControllerManager.getConnectDevice().getDevice().getIdentity().getDescriptorURL().getHost();
        SharedPreferences sp = mContext.getSharedPreferences("default_device", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("device_name", deviceName);
        editor.putString("device_ip", deviceInfo.getDevice().getIdentity().getDescriptorURL().getHost());
        editor.commit();


        List<DeviceInfoBean> items = mDeviceInfoListAdapter.getData();
        for (int i = 0; i < items.size(); i++) {
            if (deviceName.equals(items.get(i).getDeviceInfo().getDevice().getDetails().getFriendlyName())) {
                mDeviceInfoListAdapter.setSelectItem(i);

                break;
            }
        }
    }

    /**
     * Uses a dialog sized to the screen width minus 30dp. For example, if dip2px turns 30dp into
     * 90px on a 1080px wide screen, the dialog is 990px wide. The layout params are read after
     * setContentView, which attaches the view to the dialog window.
     */
    public void showDeviceListDialog(Context context) {
        mDeviceControllerManager = DeviceControllerManager.getInstance();
        this.mContext = context;
        dialog = new Dialog(mContext, R.style.Dialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_device_list, null);
        dialog.setContentView(view);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = context.getResources().getDisplayMetrics().widthPixels - UtilClass.dip2px(mContext, 30);
        view.setLayoutParams(layoutParams);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        dialog.show();
        wifiName = (TextView)view.findViewById(R.id.wifi_name_device_list_dialog);
        llNoDeviceContainer = (LinearLayout)view.findViewById(R.id.ll_no_device_list_dialog);
        mRvDeviceList = (RecyclerView)view.findViewById(R.id.rv_device_list_dialog);
        ImageView mImgRefresh = (ImageView)view.findViewById(R.id.img_refresh_device_list_dialog);
        LinearLayout mrefresh = (LinearLayout)view.findViewById(R.id.ll_refresh_device_list_dialog);
        mTxtNoDeviceConnect = (TextView)view.findViewById(R.id.device_name_connected_device_list_dialog);
        mllMore = (LinearLayout)view.findViewById(R.id.ll_shou_qi_homepage_fragment);

        // Every double-quote character is removed from the Wi-Fi name before it is shown after the
        // fixed label.
        wifiName.setText("当前网络：" + NetworkUtil.getWifiName(mContext).replace("\"",""));

        // Only the saved name decides anything here. The adapter checked below comes from an
        // earlier show call, because this method creates its own adapter further down; on the
        // first call it is null and nothing happens.
        SharedPreferences sp = mContext.getSharedPreferences("default_device", Context.MODE_PRIVATE);
        String devicename = sp.getString("device_name", null);
        sp.getString("device_ip", null);
        if(devicename == null) {
            if(mDeviceInfoListAdapter != null) {
                mDeviceInfoListAdapter.setSelectItem(-1);
            }
        }


        // Refresh clears all rows and the selection. It spins the icon about its centre, one
        // linear turn per second and repeating without end, resets the list to wrap content, and
        // runs discovery again.
        mrefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDeviceInfoListAdapter.removeAllDevice();
                mDeviceInfoListAdapter.setSelectItem(-1);
                RotateAnimation animation = new RotateAnimation(0.f, 360.f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(1000);
                animation.setRepeatCount(Animation.INFINITE);
                animation.setFillAfter(true);
                animation.setRepeatMode(Animation.RESTART);
                animation.setInterpolator(new LinearInterpolator());
                mImgRefresh.startAnimation(animation);
                mRvDeviceList.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                getDLNADeviceList();
            }
        });
        // Tapping the connected-device label starts a new discovery pass without clearing the
        // current rows.
        mTxtNoDeviceConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDLNADeviceList();
            }
        });
        LinearLayoutManager llm = new LinearLayoutManager(mContext);
        mRvDeviceList.setLayoutManager(llm);
        mRvDeviceList.addItemDecoration(new CommonVerticalItemDecoration(0, UtilClass.dip2px(mContext, 0), UtilClass.dip2px(mContext, 0)));
        // Created with 0 here and with 1 in the full-screen variant. Listeners that add rows need
        // it, which is why discovery starts only after this.
        mDeviceInfoListAdapter = new DeviceInfoListAdapter(mContext,0);
        mRvDeviceList.setAdapter(mDeviceInfoListAdapter);
        // When a row is tapped, any running screen cast is stopped first: the multicast session if
        // one is active, otherwise DLNA screen capture. Cast mode is then cleared before
        // connecting with autoConnect true. The dialog is dismissed even if the list was empty.
        mDeviceInfoListAdapter.setOnItemClickLis(new DeviceInfoListAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(int position, DeviceInfoBean deviceInfo) {
                if(mDeviceInfoListAdapter.getData() != null && mDeviceInfoListAdapter.getData().size() > 0) {
                    if(mDeviceControllerManager.isScreenCastMode()) {
                        if(MultiCastManager.getInstance().getIsMultiCast()) {
                            MultiCastManager.getInstance().stopConnectDevice();
                        } else {
                            DLNASocketManager.getInstance().stopScreenCapture(mContext);
                        }
                        mDeviceControllerManager.setScreenCastMode(false);
                    }
                    setRemoteService(position, true);
                }
                dialog.dismiss();
            }
        });
        // Discovery starts last, once the adapter and its click listener are in place.
        getDLNADeviceList();
    }
    /**
     * Desc:    全屏设备列表
     */
    public void showFullScreenDeviceListDialog(Context context) {
        // Follows the same steps as showDeviceListDialog, but the view fills the full display
        // width and height and uses adapter mode 1. The return and try-scan buttons here only
        // dismiss the dialog.
        mDeviceControllerManager = DeviceControllerManager.getInstance();
        this.mContext = context;
        dialog = new Dialog(mContext, R.style.Dialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_device_list_fullscreen, null);
        dialog.setContentView(view);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
        layoutParams.height = context.getResources().getDisplayMetrics().heightPixels;
        view.setLayoutParams(layoutParams);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        dialog.show();
        returnBtn = (ImageView)view.findViewById(R.id.img_return_auto_search_activity);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


        tryScanBtn = (TextView)view.findViewById(R.id.txt_try_scan);
        tryScanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        wifiName = (TextView)view.findViewById(R.id.wifi_name_device_list_dialog);
        llNoDeviceContainer = (LinearLayout)view.findViewById(R.id.ll_no_device_list_dialog);
        mRvDeviceList = (RecyclerView)view.findViewById(R.id.rv_device_list_dialog);
        ImageView mImgRefresh = (ImageView)view.findViewById(R.id.img_refresh_device_list_dialog);
        LinearLayout mrefresh = (LinearLayout)view.findViewById(R.id.ll_refresh_device_list_dialog);
        mTxtNoDeviceConnect = (TextView)view.findViewById(R.id.device_name_connected_device_list_dialog);
        mllMore = (LinearLayout)view.findViewById(R.id.ll_shou_qi_homepage_fragment);

        // Shows the Wi-Fi name with every double-quote character removed.
        wifiName.setText("当前网络：" + NetworkUtil.getWifiName(mContext).replace("\"",""));

        SharedPreferences sp = mContext.getSharedPreferences("default_device", Context.MODE_PRIVATE);
        String devicename = sp.getString("device_name", null);
        sp.getString("device_ip", null);
        // The adapter here is still the one from a previous show call, because the new one is
        // created below; on a first call nothing is cleared.
        if(devicename == null) {
            if(mDeviceInfoListAdapter != null) {
                mDeviceInfoListAdapter.setSelectItem(-1);
            }
        }


        // Refresh clears the rows and the selection, spins the icon without end, resets the list
        // size, and restarts discovery, the same as in the fitted dialog.
        mrefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDeviceInfoListAdapter.removeAllDevice();
                mDeviceInfoListAdapter.setSelectItem(-1);
                RotateAnimation animation = new RotateAnimation(0.f, 360.f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(1000);
                animation.setRepeatCount(Animation.INFINITE);
                animation.setFillAfter(true);
                animation.setRepeatMode(Animation.RESTART);
                animation.setInterpolator(new LinearInterpolator());
                mImgRefresh.startAnimation(animation);
                mRvDeviceList.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                getDLNADeviceList();
            }
        });
        mTxtNoDeviceConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDLNADeviceList();
            }
        });
        LinearLayoutManager llm = new LinearLayoutManager(mContext);
        mRvDeviceList.setLayoutManager(llm);
        mRvDeviceList.addItemDecoration(new CommonVerticalItemDecoration(0, UtilClass.dip2px(mContext, 0), UtilClass.dip2px(mContext, 0)));
        // Mode 1 distinguishes this adapter from the fitted dialog's mode 0.
        mDeviceInfoListAdapter = new DeviceInfoListAdapter(mContext,1);
        mRvDeviceList.setAdapter(mDeviceInfoListAdapter);
        // Stops any active screen cast before switching devices, then connects with autoConnect
        // true; the dialog closes on every tap.
        mDeviceInfoListAdapter.setOnItemClickLis(new DeviceInfoListAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(int position, DeviceInfoBean deviceInfo) {
                if(mDeviceInfoListAdapter.getData() != null && mDeviceInfoListAdapter.getData().size() > 0) {
                    if(mDeviceControllerManager.isScreenCastMode()) {
                        if(MultiCastManager.getInstance().getIsMultiCast()) {
                            MultiCastManager.getInstance().stopConnectDevice();
                        } else {
                            DLNASocketManager.getInstance().stopScreenCapture(mContext);
                        }
                        mDeviceControllerManager.setScreenCastMode(false);
                    }
                    setRemoteService(position, true);
                }
                dialog.dismiss();
            }
        });
        // Starts discovery only after the adapter exists, because the listeners write rows into
        // it.
        getDLNADeviceList();
    }
}
