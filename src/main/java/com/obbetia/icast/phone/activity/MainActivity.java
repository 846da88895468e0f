/*
 * Main screen of the casting app. It shows child activities as tabs inside a frame, keeps a DLNA
 * device list filled by DeviceControllerManager discovery callbacks, and mirrors the phone screen
 * to the selected device. Tapping a device connects it through setRemoteService, which also starts
 * an async IP check; that check's report reaches the adapter as ADD_PRIMIRIP through
 * MessageHandler. Mirroring runs from the adapter switch to START_PRIMIR, then a confirm dialog, a
 * media-projection request, onActivityResult and startScreenCapture. A status broadcast then
 * reports STARTED or STOP, and mScreenCastStatus together with the controller's cast-mode flag
 * track these steps, while the chosen device name is saved so discovery can select it again.
 */
package com.obbetia.icast.phone.activity;

import android.Manifest;
import android.app.ActivityGroup;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.projection.MediaProjectionManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.pelvalix.mirror.dlna.bean.DeviceInfo;
import com.pelvalix.mirror.dlna.interfaces.IDeviceConnectListener.ConnectResultListener;
import com.pelvalix.mirror.dlna.interfaces.IDeviceInfoCallBack;
import com.pelvalix.mirror.dlna.manager.DLNASocketManager;
import com.pelvalix.mirror.dlna.manager.DeviceControllerManager;
import com.pelvalix.mirror.dlna.services.DefaultScreenCaptureService;
import com.obbetia.icast.phone.CheckIpValid;
import com.obbetia.icast.phone.CheckIpValid.checkListener;
import com.obbetia.icast.phone.IcastApplication;
import com.obbetia.icast.phone.R;
import com.obbetia.icast.phone.adapter.DeviceListAdapter;
import com.obbetia.icast.phone.bean.DeviceInfoBean;
import com.obbetia.icast.phone.manager.UsbCastManager;
import com.obbetia.icast.phone.socket.RemoteHost;
import com.obbetia.icast.phone.update.UpdateManager;
import com.obbetia.icast.phone.utils.ToastUtils;
import com.obbetia.icast.phone.view.ScreenCastDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.MobclickAgent.EScenarioType;

import java.util.ArrayList;
import java.util.List;

import org.jupnp.model.meta.RemoteDevice;

/**
 * As an ActivityGroup it runs the tab activities through its LocalActivityManager, and it also
 * takes its own click events and update-check results.
 */
public class MainActivity extends ActivityGroup implements OnClickListener, UpdateManager.CheckUpdateListener {

    public static final String TAG = "MainActivity";

    /**
     * What codes for MessageHandler, posted from discovery, the IP check and the adapter switch.
     * NO_DEVICE_IN_SECONDS fires 10 s after a search starts unless a device arrives first and
     * cancels it.
     */
    public final int NO_DEVICE_IN_SECONDS = 1;
    public final int ADD_PRIMIRIP = 2;
    public final int START_PRIMIR=3;
    public final int STOP_PRIMIR=4;
    public SlidingMenu mSlidingMenu;

    public Intent mTabHomePageIntent;

    public Intent mTabLocalIntent;

    public Intent mTabRemoteIntent;
    public FrameLayout mBody;

    public ImageView home_tab_devices;
    public TextView home_tab_homepage;
    public TextView home_tab_about;
    public TextView home_tab_control;
    public TextView home_tab_local;
    public ListView mDeviceList;//设备列表
    public ImageView guide_page;
    public RelativeLayout devices_gv_layout;
    public ImageView icon_1;
    public ImageView icon_2;
    public ImageView icon_3;
    public ImageView icon_4;

    public LinearLayout icon_layout_1;
    public LinearLayout icon_layout_2;
    public LinearLayout icon_layout_3;
    public LinearLayout icon_layout_4;

    /**
     * Stays empty: it only seeds the adapter, and from then on discovered devices are added to the
     * adapter directly.
     */
    public List<DeviceInfoBean> mDevices;
    public DeviceListAdapter mAdapter;

    public DeviceControllerManager mDeviceControllerManager;

    public TextView mSlidingMenuTextAbout;
    public TextView mSlidingMenuTextVersion;
    public ImageView mSlidingTipsNew;
    public TextView mAbout;

    /**
     * Status line under the tabs, showing search progress, the retry hint, or the connected
     * device's name.
     */
    public static TextView share_prompt;
    public TextView devices_gv_prompt;

    /**
     * Id of the tab last loaded by setBody; it is 0 until the first call, so that first call
     * always loads.
     */
    public int currentId;

	public String deviceName;

    /**
     * Singleton that receives the onActivityResult, onNewIntent and onDestroy calls this activity
     * forwards to it.
     */
    public UsbCastManager mUsbCastManager;

    public LinearLayout mMenuTables = null;

    /**
     * Starts a screen-capture request under code 2000, whose result onActivityResult only forwards
     * to the USB cast manager. On Android 6.0+ it then requests each missing runtime permission,
     * one permission per request, so onRequestPermissionsResult can read grantResults[0] as the
     * answer.
     */
    private void checkPermission() 
    {
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        Intent captureIntent = manager.createScreenCaptureIntent();
        startActivityForResult(captureIntent, 2000);
        captureIntent = manager.createScreenCaptureIntent();
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
    	{
    		if (checkSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
    			// 2. 如果未被允许，则申请权限
    			if (shouldShowRequestPermissionRationale(Manifest.permission.INTERNET)) {
    				requestPermissions(new String[]{Manifest.permission.INTERNET}, PERMISSION_REQUEST_INTERNET);
    			}
    		} 
        }

    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
    		// 1. 检测是否被用户允许
    		if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    				!= PackageManager.PERMISSION_GRANTED) {
    			// 2. 如果未被允许，则申请权限
    			requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
    					PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE);
    		}
        }
        
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
    		// 1. 检测是否被用户允许
    		if (checkSelfPermission(Manifest.permission.RECORD_AUDIO)
    				!= PackageManager.PERMISSION_GRANTED) {
    			// 2. 如果未被允许，则申请权限
    			requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
    					PERMISSION_REQUEST_RECORD_AUDIO);
    		}
        }

    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
    		// 1. 检测是否被用户允许
    		if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
    				!= PackageManager.PERMISSION_GRANTED) {
    			// 2. 如果未被允许，则申请权限
    			requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},
    					PERMISSION_READ_PHONE_STATE);
    		}
        }
        
    }

    /**
     * Every result goes to the USB cast manager first. Only REQUEST_MEDIA_PROJECTION is handled
     * here, and it completes the mirror start that the START_PRIMIR dialog began.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        mUsbCastManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MEDIA_PROJECTION) {
        	System.out.println("requestCode ================= " + requestCode + "  resultCode=" + resultCode);
            if (resultCode != RESULT_OK) 
            {
                ToastUtils.showGlobalShort("权限被拒绝");
                return;
            }
            // Marks the capture as requested. START_PRIMIR ignores new switch-ons while the status
            // is 1, until the broadcast receiver moves it to 2 or 0.
            mScreenCastStatus = 1;
        	System.out.println("requestCode ================= " + requestCode);
            // Passes the projection grant to the controller together with deviceName, which is the
            // Bluetooth name or the model read in onCreate.
            mDeviceControllerManager.startScreenCapture(this, resultCode, data, 2, 1, 8000000, 60, deviceName);
			MobclickAgent.onEvent(IcastApplication.sApp, "Protocol_Mirror");
        }
    }

    /**
     * Mirroring progress: 0 means idle or stopped, 1 means projection granted and capture
     * starting, and 2 means the broadcast reported STARTED.
     */
    public int mScreenCastStatus = 0;

    @Override
    public void onClick(View v) {
        // Handles clicks from the sliding menu items, the device-list button and the four tab
        // icons, all of which register this activity as their listener.
        switch (v.getId()) {
            case R.id.TextView_about:
                startActivity(new Intent(this, AboutMeActivity.class));
                break;
            case R.id.TextView_version:
                UpdateManager manager = new UpdateManager(this);
                manager.checkUpdate();
                break;
            case R.id.head_slidememu:
                mSlidingMenu.toggle();
                break;
            case R.id.home_tab_device_list:
                hideGuidePage();
                // The device button toggles the list. A second tap hides it; otherwise the old
                // entries are cleared, the selection is reset to none, and a fresh search begins.
                if (devices_gv_layout.getVisibility() == View.VISIBLE) {
                    deviceListHide();
                } else {
                    if(mAdapter != null)
                    mAdapter.removeAllDevice();
                    share_prompt.setText(R.string.device_searching);
                    mAdapter.setSelectItem(-1);
                    // Only one timeout is kept pending, so repeated taps within 10 s do not stack
                    // NO_DEVICE_IN_SECONDS messages, and the first found device cancels it.
                    if (!MessageHandler.hasMessages(NO_DEVICE_IN_SECONDS)) {
                        MessageHandler.sendEmptyMessageDelayed(NO_DEVICE_IN_SECONDS, 10 * 1000);
                    }
                    // getDLNADeviceList ends by hiding the list, so deviceListShow must come after
                    // it, not before.
                    getDLNADeviceList();
                    deviceListShow();
                }
                break;
            case R.id.icon_layout_1:
                setBody(v.getId(), mTabHomePageIntent);
                tabUiUpdate(R.id.icon_layout_1);
                break;
            case R.id.icon_layout_2:
                setBody(v.getId(), mTabLocalIntent);
                tabUiUpdate(R.id.icon_layout_2);
                break;
            case R.id.icon_layout_3:
                setBody(v.getId(), mTabRemoteIntent);
                tabUiUpdate(R.id.icon_layout_3);
                break;
            // The fourth tab loads no body. It only highlights its icon and opens or closes the
            // sliding menu.
            case R.id.icon_layout_4:
                tabUiUpdate(R.id.icon_layout_4);
                mSlidingMenu.toggle();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here. mUsbCastManager is set before checkPermission launches the capture
        // request whose result is forwarded to it, and init sets mDeviceControllerManager before
        // initView starts discovery with it.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        mUsbCastManager = UsbCastManager.getInstance(this);
        mUsbCastManager.init();

        checkPermission();
        registerReceiver(this);
        init();
        initUM();
        initView();

        // 取出蓝牙的名字，作为投屏的名字
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on devices without Bluetooth. A null name from either
        // path falls back to Build.MODEL.
        deviceName = bt != null ? bt.getName() : null;
        if (deviceName == null) {
            deviceName = Build.MODEL;
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the USB cast manager and unregisters screenCastListener, matching the
        // registration done in onCreate.
        mUsbCastManager.onDestroy();
        unRegisterReceiver(this);
    }

    @Override
    public void onNewIntent(Intent intent) 
    {
    	Log.d("MainActivity","onNewIntent");
        super.onNewIntent(intent);
        // New intents delivered to this running instance are passed on to the USB cast manager.
        mUsbCastManager.onNewIntent();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // On return, lines the list selection up with the device the controller is connected to,
        // then falls back to the first entry if nothing was selected. Both steps expect the
        // controller to hold a connected device whenever the list is non-empty, which discovery's
        // auto-selection provides.
        if (mAdapter != null && mAdapter.getCount() > 0) {
            setSelectDeviceByMainService(mDeviceControllerManager.getConnectDevice().getDevice().getDetails().getFriendlyName());
            if (mAdapter.getSelectItem() == -1) {
                setRemoteService(0, true);

            }

        }
    }

    /**
     * Receives the result of the update check started in initSlidingMenu or from the version item,
     * and shows the new-version badge only when an update exists.
     */
    @Override
    public void CheckUpdateListener(Boolean hasUpdate) {
        if (hasUpdate) {
            mSlidingTipsNew.setVisibility(View.VISIBLE);
        } else {
            mSlidingTipsNew.setVisibility(View.GONE);
        }
    }

    /**
     * Gets the singleton controller, remembers the IP of any device already connected, and sends
     * the IP checker's reports through the handler as ADD_PRIMIRIP, so the adapter is only touched
     * on the main thread.
     */
    private void init() {
        mDeviceControllerManager = DeviceControllerManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The START_PRIMIR dialog builds its capture intent from this instance.
            mMediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        }
        if (mDeviceControllerManager != null && mDeviceControllerManager.getConnectDevice() != null) {
            mCurrDeviceIp = mDeviceControllerManager.getConnectDevice().getDeviceIP();
        }
        checkIpValid.setListener(new checkListener() {

            @Override
            public void report(String ip, String info) {
                // The report's info string, not its ip, is what reaches ADD_PRIMIRIP and then
                // addSupportMir.
                Message msg = new Message();
                msg.what = ADD_PRIMIRIP;
                msg.obj = info;
                MessageHandler.sendMessage(msg);
            }

            @Override
            public void onNotSupportMirror(String ip) {

            }

            @Override
            public void onConnectFailed(String ip) {

            }
        });
    }

    /**
     * Builds the drawer that holds the about and version items, registers this activity as the
     * static update-check listener, and starts one update check whose answer arrives in
     * CheckUpdateListener.
     */
    private void initSlidingMenu() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // 侧滑菜单宽度为屏幕宽度的 9/20
        int behindWidth = metrics.widthPixels * 9 / 20;
        // Integer arithmetic truncates the width: a 1080 px wide screen gives 1080 * 9 / 20 = 486
        // px for the menu.
        mSlidingMenu = new SlidingMenu(this, null, 0);
        mSlidingMenu.setMode(0);
        mSlidingMenu.setTouchModeAbove(0);
        mSlidingMenu.setBehindWidth(behindWidth);
        mSlidingMenu.setFadeDegree(0.8f);
        mSlidingMenu.attachToActivity(this, 1);
        mSlidingMenu.setMenu(R.layout.slindingmenu);

        // These lookups come after setMenu, which puts the menu layout into the activity's view
        // tree.
        mSlidingMenuTextAbout = (TextView) findViewById(R.id.TextView_about);
        mSlidingMenuTextAbout.setOnClickListener(this);
        mSlidingMenuTextVersion = (TextView) findViewById(R.id.TextView_version);
        mSlidingMenuTextVersion.setOnClickListener(this);
        mSlidingTipsNew = (ImageView) findViewById(R.id.sliding_tips_new);
        // A static slot, so whichever MainActivity ran this last receives the CheckUpdateListener
        // calls.
        UpdateManager.mCheckUpdateListener = this;
        mAbout = (TextView) findViewById(R.id.TextView_about);
        mAbout.setOnClickListener(this);
        new UpdateManager(this).checkUpdate();
    }

    private void initUM() {
        MobclickAgent.EScenarioType E_UM_NORMAL = EScenarioType.E_UM_NORMAL;
    }

    private void initListView() {
        deviceListHide();
    }

    /**
     * Binds the views, loads the home tab, builds the sliding menu, wires the device list, and
     * starts the first discovery.
     */
    private void initView() {
        guide_page = (ImageView) findViewById(R.id.guide_page);


        // The guide overlay shows only until hideGuidePage has stored first = false. The default
        // of true covers a fresh install.
        if (!getSharedPreferences("icast", Context.MODE_PRIVATE).getBoolean("first", true))
            guide_page.setVisibility(View.GONE);
        home_tab_devices = (ImageView) findViewById(R.id.home_tab_device_list);
        home_tab_devices.setOnClickListener(this);


        devices_gv_layout = (RelativeLayout) findViewById(R.id.devices_gv_layout);
        devices_gv_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (devices_gv_layout.getVisibility() == View.VISIBLE)
                    deviceListHide();
            }
        });

        icon_1 = (ImageView) findViewById(R.id.icon_1);
        icon_2 = (ImageView) findViewById(R.id.icon_2);
        icon_3 = (ImageView) findViewById(R.id.icon_3);
        icon_4 = (ImageView) findViewById(R.id.icon_4);

        icon_layout_1 = (LinearLayout) findViewById(R.id.icon_layout_1);
        icon_layout_2 = (LinearLayout) findViewById(R.id.icon_layout_2);
        icon_layout_3 = (LinearLayout) findViewById(R.id.icon_layout_3);
        icon_layout_4 = (LinearLayout) findViewById(R.id.icon_layout_4);

        icon_layout_1.setOnClickListener(this);
        icon_layout_2.setOnClickListener(this);
        icon_layout_3.setOnClickListener(this);
        icon_layout_4.setOnClickListener(this);

        home_tab_homepage = (TextView) findViewById(R.id.home_tab_homepage);
        home_tab_about = (TextView) findViewById(R.id.home_tab_about);
        home_tab_control = (TextView) findViewById(R.id.home_tab_control);
        home_tab_local = (TextView) findViewById(R.id.home_tab_local);
        share_prompt = (TextView) findViewById(R.id.share_prompt);


        mBody = (FrameLayout) findViewById(R.id.tab_body);
        mTabLocalIntent = new Intent(this, ToolsActivity.class);
        mTabRemoteIntent = new Intent(this, RemoteControllerActivity.class);
        mTabHomePageIntent = new Intent(this, OldHomePageActivity.class);
        devices_gv_prompt = (TextView) findViewById(R.id.devices_gv_prompt);
        // Runs before mMenuTables is bound, so the deviceListHide call inside tabUiUpdate depends
        // on its null check at this point.
        setBody(home_tab_homepage.getId(), mTabHomePageIntent);
        tabUiUpdate(R.id.icon_layout_1);
        initSlidingMenu();

        // 设备列表相关
        mDevices = new ArrayList<DeviceInfoBean>();
        mDeviceList = (ListView) findViewById(R.id.devices_lv);
        mDeviceList.setBackgroundColor(Color.WHITE);
        mMenuTables = (LinearLayout) findViewById(R.id.home_tabs);
        Log.i(TAG, "mDeviceList  :  " + mDeviceList);
        mAdapter = new DeviceListAdapter(this);
        mAdapter.addAll(mDevices);
        mDeviceList.setAdapter(mAdapter);
        setSwitcCallback();
        mDeviceList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on an empty list are ignored.
                if (mAdapter.getData() == null || mAdapter.getData().size() <= 0)
                    return;
                mAdapter.setSelectItem(position);
				//停止投屏
                if(mDeviceControllerManager.isScreenCastMode()){
                    closeMir();
                }
				//选择连接设备
                setRemoteService(position, true);

                // Remembers the chosen device by friendly name and host where the device list
                // dialog keeps it, so that it is selected again automatically when discovery finds
                // it later.
                SharedPreferences preferences = getSharedPreferences("default_device", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                Log.e("MainActivity", "onItemClick: " + mAdapter.getData().size() + "  count - > " + mAdapter.getCount());
                editor.putString("device_name",
                        mAdapter.getData().get(position).getDeviceInfo().getDevice().getDetails().getFriendlyName());
                // The IP is stored next to the name, but the reselection in getDLNADeviceList
                // matches on device_name alone.
                editor.putString("device_ip", mAdapter.getDevIp(mAdapter.getData().get(position).getDeviceInfo().getDevice()));
                editor.commit();
                deviceListHide();
            }
        });
        // Starts discovery once at launch. The list stays hidden until the device button is
        // tapped.
        getDLNADeviceList();
    }

    /**
     * Turns the adapter's per-device mirror switch into handler messages: switching on sends the
     * device IP with START_PRIMIR, and switching off sends STOP_PRIMIR.
     */
    private void setSwitcCallback() {
        mAdapter.setListener(new DeviceListAdapter.switchListener() {
            @Override
            public void mirswitch(String ip, boolean isOn) {
                if (isOn) {
                    Message msg = new Message();
                    msg.what = START_PRIMIR;
                    msg.obj = ip;
                    Log.d(TAG, "ip:" + ip);
                    MessageHandler.sendMessage(msg);
                } else {
                    MessageHandler.sendEmptyMessage(STOP_PRIMIR);
                }
            }
        });
    }

    /**
     * 停止投屏
     */
    private void closeMir(){
        // Stops the capture through the socket manager, then sets the connected device's switch
        // back to off in the adapter. Item taps during a cast, STOP_PRIMIR and the STOP broadcast
        // all end up here.
        DLNASocketManager.getInstance().stopScreenCapture(this);
        if (mAdapter != null) {
            mAdapter.refreshStopMir(mDeviceControllerManager.getConnectDevice().getName());
        }
    }

    /**
     * Created during field initialization on the main thread, so handleMessage runs there.
     * Background callbacks post to it instead of touching views themselves.
     */
    public Handler MessageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // Fires only when no device arrived within 10 s of the search. It hides the list
                // and asks the user to try again.
                case NO_DEVICE_IN_SECONDS:
                    Log.i("DeviceSearch", "In 10s no device");
                    share_prompt.setText(R.string.connect_device_again);
                    devices_gv_layout.setVisibility(View.INVISIBLE);
                    mMenuTables.setVisibility(View.VISIBLE);
                    break;

                case  ADD_PRIMIRIP:
                    // A report without an info string is dropped.
                    if (msg.obj==null)
                        return;
                    String ip = (String) msg.obj;
                    mAdapter.addSupportMir(ip);
                    break;
                case START_PRIMIR:
                    if (msg.obj==null)
                        return;
                    String ipaddr=(String) msg.obj;

                    // Status 1 means a projection grant is already being turned into a capture, so
                    // a second switch-on returns without action. The ip is only logged.
                    Log.d(TAG,"ipaddr="+ipaddr+"mScreenCastStatus="+mScreenCastStatus);
                    //投屏的状态
                     if(mScreenCastStatus ==1){
                        return;
                    }
                    // When a cast is already running, switching on stops it through the capture
                    // service instead of starting another one.
                    if(mDeviceControllerManager.isScreenCastMode()){
                        mDeviceControllerManager.stopScreenCapture(MainActivity.this,DefaultScreenCaptureService.class);
                    }else{
                        // Asks for confirmation first. Confirming requests the system projection
                        // grant under REQUEST_MEDIA_PROJECTION, and the answer lands in
                        // onActivityResult.
                        ScreenCastDialog dialog = new ScreenCastDialog(MainActivity.this,"电视端即将同步显示手机屏幕画面","取消", "立即开始",new ScreenCastDialog.OnSureButtonClick() {

                            @Override
                            public void onClick(View v) {
                                int ver = android.os.Build.VERSION.SDK_INT;
                                startActivityForResult(mMediaProjectionManager.createScreenCaptureIntent(),REQUEST_MEDIA_PROJECTION);

                            }
                        }, new ScreenCastDialog.OnCancelButtonClick() {

                            @Override
                            public void onClick(View v) {
                                // Cancelling turns the connected device's switch back off in the
                                // list.
                                mAdapter.refreshStopMir(DeviceControllerManager.getInstance().getConnectDevice().getName());

                            }
                        });
                        dialog.show();
                    }
                    break;
                case STOP_PRIMIR:
                    Log.d(TAG,"isScreenCastMode==============="+"STOP_PRIMIR "+mDeviceControllerManager.isScreenCastMode());
                    closeMir();
                    break;
            }
        }

        ;
    };

    /**
     * Shows the activity registered under id in the body frame, starting it through the
     * LocalActivityManager. Passing the current id again does nothing.
     */
    private void setBody(int id, Intent intent) {

        // Avoids tearing down and re-adding the current tab's view when its icon is tapped twice.
        if (id == currentId) {

            return;
        }
        mBody.setVisibility(View.VISIBLE);
        mBody.removeAllViews();

        // The id string is the key the LocalActivityManager files this child under. The first call
        // keys the home page with the id of home_tab_homepage, and later taps use the id of
        // icon_layout_1.
        Window window =
                getLocalActivityManager().startActivity(String.valueOf(id), intent);

        View view = window.getDecorView();

        mBody.addView(view);

        currentId = id;
    }

    /**
     * Resets all four tab icons and labels to their off look, then lights the one for id, so an id
     * outside the four leaves every tab off. It also closes the device list.
     */
    private void tabUiUpdate(int id) {
        deviceListHide();
        home_tab_about.setTextColor(getResources().getColor(R.color.tab_textcolor));
        home_tab_local.setTextColor(getResources().getColor(R.color.tab_textcolor));
        home_tab_control.setTextColor(getResources().getColor(R.color.tab_textcolor));
        home_tab_homepage.setTextColor(getResources().getColor(R.color.tab_textcolor));

        icon_1.setImageResource(R.drawable.icon_1_off);
        icon_2.setImageResource(R.drawable.icon_2_off);
        icon_3.setImageResource(R.drawable.icon_3_off);
        icon_4.setImageResource(R.drawable.icon_4_off);

        switch (id) {
            case R.id.icon_layout_1:
                icon_1.setImageResource(R.drawable.icon_homepage_on);
                home_tab_homepage.setTextColor(getResources().getColor(R.color.title_blue));
                break;

            case R.id.icon_layout_2:
                icon_2.setImageResource(R.drawable.icon_2_on);
                home_tab_local.setTextColor(getResources().getColor(R.color.title_blue));
                break;

            case R.id.icon_layout_3:
                icon_3.setImageResource(R.drawable.icon_3_on);
                home_tab_control.setTextColor(getResources().getColor(R.color.title_blue));
                break;

            case R.id.icon_layout_4:
                icon_4.setImageResource(R.drawable.icon_4_on);
                home_tab_about.setTextColor(getResources().getColor(R.color.title_blue));
                break;
        }
    }

    /**
     * Hides the guide and stores first = false, so initView keeps it hidden on later launches.
     */
    private void hideGuidePage() {
        guide_page.setVisibility(View.GONE);
        SharedPreferences.Editor editor = getSharedPreferences("icast", Context.MODE_PRIVATE).edit();
        editor.putBoolean("first", false);
        editor.commit();
    }

    /**
     * Covers the tab bar with the device panel.
     */
    private void deviceListShow() {
        if (mMenuTables != null) {
            mMenuTables.setVisibility(View.INVISIBLE);
        }
        devices_gv_layout.setVisibility(View.VISIBLE);
        // Alpha runs from 0 to 255, so 200 leaves the panel background about 78% opaque.
        devices_gv_layout.getBackground().setAlpha(200);
        // Without Wi-Fi the prompt asks the user to connect instead of announcing a search.
        if (isWifiConnected())
            devices_gv_prompt.setText(R.string.device_searching);
        else
            devices_gv_prompt.setText(R.string.wifi_connect_prompt);
    }

    /**
     * The reverse of deviceListShow. mMenuTables stays null until initView binds it, hence the
     * check.
     */
    private void deviceListHide() {
        devices_gv_layout.setVisibility(View.INVISIBLE);
        if (mMenuTables != null) {
            mMenuTables.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each request from checkPermission carries one permission, so grantResults[0] is its answer.
     * A denial only shows a toast, and nothing is asked again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) 
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A cancelled request can return an empty array, so both checks come before the index.
        if (grantResults == null) {
            return;
        }
        if (grantResults.length <= 0) {
            return;
        }
        switch (requestCode) {
            case PERMISSION_REQUEST_INTERNET:
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this,"网络权限被拒", Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE:
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this,"读写权限被拒", Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case PERMISSION_REQUEST_RECORD_AUDIO:
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this,"麦克风权限被拒绝", Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case PERMISSION_READ_PHONE_STATE:
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this,"read phone state 权限被拒绝", Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
        }
    }


    /**
     * Created along with the activity. init attaches the listener whose report drives
     * ADD_PRIMIRIP.
     */
    public CheckIpValid checkIpValid = new CheckIpValid();

    /**
     * Starts an IP check only on Android 4.4+, and only for devices whose friendly name ends in
     * -DLNA or whose model description contains Obbetia. For example, a name such as Living
     * Room-DLNA qualifies. A null device or any other device gets no check and keeps the
     * unsupported mark set at discovery.
     */
    public void checkSupportScreen(RemoteDevice device) {
        int ver = android.os.Build.VERSION.SDK_INT;
        if(ver >= android.os.Build.VERSION_CODES.KITKAT){
            Log.d(TAG,"Check Devices");
            if (device != null) {
                if (device.getDetails().getFriendlyName().endsWith("-DLNA")||(device.getDetails().getModelDetails() != null && device.getDetails().getModelDetails().getModelDescription() != null && device.getDetails().getModelDetails().getModelDescription().contains("Obbetia"))) {
                    checkIpValid.checkIp(mAdapter.getDevIp(device), device.getDetails().getFriendlyName());
                }
            }

        }
    }

    private boolean isDeviceConnected() {
        DeviceInfo connectDevice = mDeviceControllerManager.getConnectDevice();
        if (TextUtils.isEmpty(mCurrDeviceIp) || connectDevice == null) {
            return false;
        }
        if (isWifiConnected()) {
            Toast.makeText(this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Rejects two model and chip pairs, compared after upper-casing, so v5 with 8h73 also matches.
     * A missing model or chip passes. It reads the connected device without a null check.
     */
    private boolean isDeviceSupport() {
        DeviceInfo connectDevice = mDeviceControllerManager.getConnectDevice();
        String deviceModel = connectDevice.getDeviceModel();
        String deviceChip = connectDevice.getDeviceChip();
        // 以下机型暂不支持
        if (!TextUtils.isEmpty(deviceModel) && !TextUtils.isEmpty(deviceChip)
                && deviceModel.toUpperCase().equals("E710U") && deviceChip.toUpperCase().equals("9R15")) {
            ToastUtils.showGlobalShort("敬请期待");
            return false;
        }
        if (!TextUtils.isEmpty(deviceModel) && !TextUtils.isEmpty(deviceChip)
                && deviceModel.toUpperCase().equals("V5") && deviceChip.toUpperCase().equals("8H73")) {
            ToastUtils.showGlobalShort("敬请期待");
            return false;
        }
        return true;
    }

    //判断移动设备是否连接WiFi
    private boolean isWifiConnected() 
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Looks at the Wi-Fi network specifically, not whichever network is currently active.
        // Without a Wi-Fi network there may be no info at all: not connected.
        return activeNetInfo != null && activeNetInfo.isConnected();
    }

    /**
     * Starts a search and hands the controller four listeners. The one given to
     * addDeviceInfoCallBack adds each reported device, and the one given to
     * removeDeviceInfoCallBack drops entries with the reported name. The connect-success one keeps
     * the selection in step, and the last one only logs. Each listener moves to the UI thread
     * before touching the adapter.
     */
    private void getDLNADeviceList() 
    {
        mDeviceControllerManager.findDevice();
        mDeviceControllerManager.addDeviceInfoCallBack(new IDeviceInfoCallBack() {
            @Override
            public void onDeviceConnectResult(final DeviceInfo deviceInfo) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Log.i(TAG, "----------SkypaiActivity----onRemoteRendererAdded");
                        // A device arrived, so the 10 s no-device timeout is cancelled.
                        if (MessageHandler.hasMessages(NO_DEVICE_IN_SECONDS)) {
                            MessageHandler.removeMessages(NO_DEVICE_IN_SECONDS);
                        }
                        // New entries start as not mirror-capable. The IP check that
                        // setRemoteService triggers may mark them later through ADD_PRIMIRIP.
                        deviceInfo.setbSupportMir(false);
                        mAdapter.addDevice(new DeviceInfoBean(deviceInfo));
                        if(mAdapter != null && mAdapter.getCount()>0){
                        	// 这里检查一下是否需要默认选择
                        	if (mAdapter.getSelectItem() == -1)
                        	{
                                setRemoteService(0, true);
                        	}
                        }
                        //选中相应设备
                        String defDeviceName = getSharedPreferences("default_device", Context.MODE_PRIVATE).getString("device_name", null);
                        // Selects the device saved in onItemClick again when its name arrives, and
                        // the first entry with that name wins. Example: with TV-B saved and
                        // arriving third, index 0 is connected when the first device comes, then
                        // index 2 once TV-B arrives.
                        if(defDeviceName != null && defDeviceName.equals(deviceInfo.getDevice().getDetails().getFriendlyName())) {
                            List<DeviceInfoBean> beans = mAdapter.getData();
                            for(int i = 0; i < beans.size(); i ++) {
                                if(defDeviceName.equals(beans.get(i).getDeviceInfo().getDevice().getDetails().getFriendlyName())) {
                                	Log.d(TAG,"setRemoteService");
                                    setRemoteService(i, true);
                                    break;
                                }
                            }

                        }
                    }
                });

            }

            @Override
            public void onSearchDeviceError() {

                Log.i(TAG, "----------SkypaiActivity----onSearchDeviceError");
            }
        });

        mDeviceControllerManager.removeDeviceInfoCallBack(new IDeviceInfoCallBack() {
            @Override
            public void onDeviceConnectResult(final DeviceInfo deviceInfo) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "-----SkypaiActivity---- removeDeviceInfoCallBack onRemoteRendererRemoved");
                        // Every entry whose friendly name matches the reported device is removed.
                        List<DeviceInfoBean> listDevices = mAdapter.getData();
                        int index = 0;
                        if (listDevices != null) {
                            for (index = 0; index < listDevices.size(); index++) {
                                if (deviceInfo.getDevice().getDetails().getFriendlyName().
                                        equals(listDevices.get(index).getDeviceInfo().getDevice().getDetails().getFriendlyName())) {
                                    mAdapter.removeDevice(listDevices.get(index));
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onSearchDeviceError() {

                Log.i(TAG, "----------SkypaiActivity----onSearchDeviceError");
            }
        });

        mDeviceControllerManager.addDeviceConnectCallBack(new ConnectResultListener() {
            @Override
            public void onConnectSuccess(final DeviceInfo deviceInfo) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Keeps the highlighted row in step with the controller's connection.
                        // setSelectDeviceByMainService returns early when that row is already
                        // selected.
                        if (mAdapter != null && mAdapter.getCount() > 0) {
                            setSelectDeviceByMainService(deviceInfo.getDevice().getDetails().getFriendlyName());
                            Log.i(TAG, "--------SkypaiActivity--onSelectedDeviceChanged " + deviceInfo.getDevice().getDetails().getFriendlyName());
                        }
                    }
                });
            }

            @Override
            public void onConnectError(Exception e) {

            }
        });
        mDeviceControllerManager.removeDeviceConnectCallBack(new ConnectResultListener() {
            @Override
            public void onConnectSuccess(DeviceInfo deviceInfo) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Log.i(TAG, "--------SkypaiActivity--removeDeviceConnectCallBack");
                    }
                });
            }

            @Override
            public void onConnectError(Exception error) {
                Log.i(TAG, "-----SkypaiActivity----onRemoteRendererRemoved " + error.getMessage());
            }
        });

        deviceListHide();
    }

    /**
     * Connects the entry at position. It closes any remote-control session, highlights the row,
     * and makes the entry the controller's connected device. It then shows the name, publishes the
     * descriptor host in RemoteHost.host, and starts the mirror-support check. position must be a
     * valid index into the adapter data.
     */
    private void setRemoteService(int position, boolean needConnect) {

        Log.i("MainActivity", "****************setRemoteService ---position = " + position);
        mDeviceControllerManager.closeRemoteControl();
        mAdapter.setSelectItem(position);
        if (needConnect) {
            mDeviceControllerManager.setConnectDevice(mAdapter.getData().get(position).getDeviceInfo());
            share_prompt.setText("设备：" + mDeviceControllerManager.getConnectDevice()
                    .getDevice().getDetails().getFriendlyName());
            // Only the host part of the descriptor URL is kept, without scheme, port or path, and
            // it is shared through RemoteHost.host.
            RemoteHost.host = mDeviceControllerManager.getConnectDevice()
                    .getDevice().getIdentity()
                    .getDescriptorURL().getHost();
			
            devices_gv_prompt.setText("");
        }
		
        // Runs whether or not needConnect is set.
        checkSupportScreen(mAdapter.getData().get((int) position)
                .getDeviceInfo().getDevice());
    }

    /**
     * Selects and connects the first entry whose friendly name equals friendName. Null, empty or
     * unknown names change nothing.
     */
    public void setSelectDeviceByMainService(String friendName) {
        if (friendName == null || "".equals(friendName)) {
            return;
        }
        int selectItem = mAdapter.getSelectItem();
        // The bounds check covers a selection left over from a list that has since shrunk. When
        // the selected row already has the name, the method stops and no reconnect happens.
        if (selectItem != -1 && mAdapter.getCount() > selectItem) {
            if (friendName.equals(mAdapter.getData().get(selectItem).getDeviceInfo().getDevice().getDetails().getFriendlyName())) {
                return;
            }
        }
        List<DeviceInfoBean> listDevices = mAdapter.getData();
        for (int i = 0; i < listDevices.size(); i++) {
            if (friendName.equals(listDevices.get(i).getDeviceInfo().getDevice().getDetails().getFriendlyName())) {
                setRemoteService(i, true);
                break;
            }
        }
    }



    /**
     * Request codes for requestPermissions, each matched to one toast in
     * onRequestPermissionsResult.
     */
    public static final int PERMISSION_REQUEST_RECORD_AUDIO = 2;
    public static final int PERMISSION_REQUEST_INTERNET = 3;
    public static final int PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE = 1;
    public static final int PERMISSION_READ_PHONE_STATE = 4;
    /**
     * Shares the value 1 with PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE. The two never meet,
     * because permission results and activity results arrive through different callbacks.
     */
    public static final int REQUEST_MEDIA_PROJECTION = 1;
    public MediaProjectionManager mMediaProjectionManager;
 
    private void checkSupportFMirror() {
    }

    /**
     * IP of the device that was connected when init ran. Later selections do not refresh it.
     */
    public String mCurrDeviceIp;

    /**
     * Listens for the mirroring status broadcast. From Android 13 the export flag can be passed,
     * and RECEIVER_NOT_EXPORTED lets only this app's own broadcasts reach the receiver.
     */
    public void registerReceiver(Context context)
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.tv.screenmirror.BROADCAST");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(screenCastListener, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(screenCastListener, filter);
        }
    }

    /**
     * Called from onDestroy to match registerReceiver.
     */
    public void unRegisterReceiver(Context context){
        if(screenCastListener==null)
            return;
        context.unregisterReceiver(screenCastListener);
    }


    /**
     * Tracks mirroring as the status broadcast reports it. Action STARTED sets cast mode and
     * status 2 and turns the device's switch on, while STOP clears both and runs closeMir. A null
     * intent, another action, a missing extras bundle or any other Action value is ignored.
     */
    public BroadcastReceiver screenCastListener = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(intent==null)
            {
                return;
            }
            String action = intent.getAction();
            if(!"com.tv.screenmirror.BROADCAST".equals(action))
            {
                return;
            }

            Bundle extras = intent.getExtras();
            if(extras == null)
            {
                return;
            }
            String actionName = extras.getString("Action");
            if("STARTED".equals(actionName)){
                mDeviceControllerManager.setScreenCastMode(true);
		        mScreenCastStatus = 2;
                mAdapter.refreshStartMir(mDeviceControllerManager.getConnectDevice().getName());
            }
            if("STOP".equals(actionName)){
                Log.d(TAG,"============stop==========");
                mDeviceControllerManager.setScreenCastMode(false);
		        mScreenCastStatus = 0;
                closeMir();
            }
        }
    };


}
