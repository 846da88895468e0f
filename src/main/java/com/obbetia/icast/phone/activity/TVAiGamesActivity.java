/*
 * Shows a two-column grid of TV games fetched from a game-list service and lets the user launch
 * each game on the connected TV, or open its store page there. onCreate copies the TV's
 * installed-app list passed in the intent, builds the grid, starts a background fetch, then paints
 * any cached reply with install flags taken from that intent list. A fetch reply is parsed on the
 * UI thread and stored as the new cache, and the TV is then asked afresh which apps it has so
 * games can be marked installed. Tapping a tile, or the push button on a game's detail card, runs
 * Wi-Fi and device checks and then calls isInstallOrOpen, which queries the TV again before
 * acting.
 */
package com.obbetia.icast.phone.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelvalix.mirror.dlna.interfaces.IDeviceConnectListener;
import com.pelvalix.mirror.dlna.manager.DeviceControllerManager;
import com.obbetia.icast.phone.R;
import com.obbetia.icast.phone.adapter.TVAiAppListAdapter;
import com.obbetia.icast.phone.base.BaseActivity;
import com.obbetia.icast.phone.bean.AppListData;
import com.obbetia.icast.phone.bean.AppListInfo;
import com.obbetia.icast.phone.bean.GameAppInfo;
import com.obbetia.icast.phone.constants.URLConstants;
import com.obbetia.icast.phone.dialog.DeviceListDialogHelper;
import com.obbetia.icast.phone.utils.UtilClass;
import com.obbetia.icast.phone.utils.NetworkUtil;
import com.obbetia.icast.phone.utils.ToastUtils;
import com.obbetia.icast.phone.view.PictureItemDecoration;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 爱游戏
 */
public class TVAiGamesActivity extends BaseActivity {

    /**
     * Pull-to-refresh container. getAppListRequestWithOkHttp starts its spinner, and each reply
     * path of showResponse and initIsInstallApp stops it again.
     */
    public SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Cleared and refilled in place rather than reassigned, so the object given to the adapter's
     * constructor stays the current list. Click positions from the adapter index straight into it.
     */
    public List<GameAppInfo> gameAppInfos = new LinkedList<>();
    /**
     * Installed TV apps supplied by the caller under the "app_list" extra. Only showLocalData
     * reads it, to set the first install flags.
     */
    public ArrayList<AppListInfo> mAppListInfos = new ArrayList<>();
    public RecyclerView recyclerView;
    public TVAiAppListAdapter appListAdapter;

    public static String TAG = "TVAiGramesActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tvai_grames);
        // The local variable shadows the field. The field is cleared and refilled from it so the
        // field object itself is kept. The caller must supply the extra, since ArrayList.addAll
        // throws on a null collection.
        ArrayList<AppListInfo> mAppListInfos = (ArrayList<AppListInfo>) getIntent().getSerializableExtra("app_list");
        this.mAppListInfos.clear();
        this.mAppListInfos.addAll(mAppListInfos);
        findViewById(R.id.img_return_activity_tvai_grames).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSwipeRefreshLayout = findViewById(R.id.swipe_container_app_list_activity);
        initSwipeRefreshLayout();
        initRecyclerview();
        // Order matters: initRecyclerview creates appListAdapter, which showLocalData notifies,
        // and it also starts the fetch. That reply is posted to the UI thread, so it is handled
        // after onCreate returns and replaces what showLocalData painted here.
        showLocalData(URLConstants.APP_LIST_DATA);
    }

    /**
     * 初始化下拉控件
     */
    private void initSwipeRefreshLayout() {
        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#57ABFF"), Color.parseColor("#57ABFF"), Color.parseColor("#57ABFF"), Color.parseColor("#57ABFF"));
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Pulling to refresh with no network only stops the spinner and leaves the
                        // current grid unchanged.
                        if (NetworkUtil.isNetworkConnected(TVAiGamesActivity.this)) {
                            getAppListRequestWithOkHttp();
                        } else {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }
        );
    }


    /**
     * Asks the connected TV for its installed apps, marks each game whose package name matches as
     * installed, and redraws the grid. showResponse calls it after a successful fetch. Every view
     * change is posted with runOnUiThread because the callback thread is not assumed to be the UI
     * thread.
     */
    private void initIsInstallApp() {
        DeviceControllerManager.getInstance().getAppList(new IDeviceConnectListener.GetAppListListener() {
            @Override
            public void onAppListResult(String s) {
                if (s == null) {
                    runOnUiThread(() -> mSwipeRefreshLayout.setRefreshing(false));
                    return;
                }
                System.out.println("onAppListResult================= " + s);
                // The TV reply is parsed as a JSON array of AppListInfo entries.
                List<AppListInfo> appListInfos = new Gson().fromJson(s, new TypeToken<List<AppListInfo>>() {
                }.getType());
                // Matching is by exact package name. Flags are only ever set to true here, never
                // cleared. The refresh spinner is stopped whatever the TV returns.
                if (appListInfos != null && appListInfos.size() > 0) {
                    // Example: with games A and B and a TV list that holds only B's package, B is
                    // set installed and A keeps whatever flag it had.
                    for (int i = 0; i < gameAppInfos.size(); i++) {
                        GameAppInfo gameAppInfo = gameAppInfos.get(i);
                        for (int j = 0; j < appListInfos.size(); j++) {
                            if (appListInfos.get(j).getPkgName().equals(gameAppInfo.getPackageName())) {
                                gameAppInfo.setInstall(true);
                            }
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @SuppressLint("NotifyDataSetChanged")
                        @Override
                        public void run() {
                            appListAdapter.notifyDataSetChanged();
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    });
                } else {
                    runOnUiThread(() -> mSwipeRefreshLayout.setRefreshing(false));
                }
            }

            @Override
            public void onAppListResultError(Exception e) {
                // Any error from the TV query shows a connection-failed toast and stops the
                // spinner. The install flags stay as they were.
                ToastUtils.showGlobalShort("连接失败");
                runOnUiThread(() -> mSwipeRefreshLayout.setRefreshing(false));
            }
        });
    }

    /**
     * Builds a bottom-anchored dialog for one game: a coloured header, the icon, name and
     * description, and a push area whose label reads install or open depending on the game's
     * install flag. The push area repeats the grid tap's checks before calling isInstallOrOpen.
     */
    private void showAppDetailDialog(GameAppInfo gameAppInfo) {
        Dialog dialog = new Dialog(this, R.style.BottomDialog);
        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_app_list_detail, null);
        dialog.setContentView(inflate);
        ViewGroup.LayoutParams layoutParams = inflate.getLayoutParams();
        // The card is the screen width minus 30 dp. For example, if dip2px yields 90 for 30 dp on
        // a 1080 px wide screen, the card is 990 px wide.
        layoutParams.width = getResources().getDisplayMetrics().widthPixels -
                UtilClass.dip2px(this, 30);
        inflate.setLayoutParams(layoutParams);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        RelativeLayout dialog_img_app_icon_title_bg = inflate.findViewById(R.id.dialog_img_app_icon_title_bg);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // getBgColor must return a string Color.parseColor accepts, such as "#RRGGBB"; otherwise
        // parseColor throws IllegalArgumentException.
        gradientDrawable.setColor(Color.parseColor(gameAppInfo.getBgColor()));
        // GradientDrawable reads the eight values as x/y radius pairs for top-left, top-right,
        // bottom-right and bottom-left. Only the two top corners are rounded by 10 dp, so the
        // header sits flush on the body below.
        gradientDrawable.setCornerRadii(new float[]{UtilClass.dip2px(this, 10), UtilClass.dip2px(this, 10), UtilClass.dip2px(this, 10), UtilClass.dip2px(this, 10), 0, 0, 0, 0});
        dialog_img_app_icon_title_bg.setBackgroundDrawable(gradientDrawable);
        ImageView dialog_img_app_icon = inflate.findViewById(R.id.dialog_img_app_icon);
        TextView dialog_img_app_name = inflate.findViewById(R.id.dialog_img_app_name);
        TextView dialog_img_app_type = inflate.findViewById(R.id.dialog_img_app_type);
        TextView dialog_img_app_des = inflate.findViewById(R.id.dialog_img_app_des);
        TextView ai_game_install_txt = inflate.findViewById(R.id.dialog_ai_game_install_txt);
        TextView ai_game_open_txt = inflate.findViewById(R.id.dialog_ai_game_open_txt);
        // The flag comes from the last TV query or from the intent list, whichever set it.
        if (gameAppInfo.isInstall()) {
            ai_game_open_txt.setVisibility(View.VISIBLE);
            ai_game_install_txt.setVisibility(View.GONE);
        } else {
            ai_game_install_txt.setVisibility(View.VISIBLE);
            ai_game_open_txt.setVisibility(View.GONE);
        }
        dialog_img_app_des.setText(gameAppInfo.getIntroduce());
        dialog_img_app_name.setText(gameAppInfo.getAppName());
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.icon_loading_gray)
                .centerCrop();
        Glide.with(this)
                .load(gameAppInfo.getImgUrl())
                .apply(options)
                .into(dialog_img_app_icon);
        RelativeLayout ai_game_push_container_rl = inflate.findViewById(R.id.dialog_ai_game_push_container_rl);
        ai_game_push_container_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requires a connected network whose type string is "wifi"; otherwise a toast
                // reports no local network.
                if (!NetworkUtil.isNetworkConnected(TVAiGamesActivity.this)
                        || !NetworkUtil.getNetworkTypeStr(TVAiGamesActivity.this).equals("wifi")) {
                    ToastUtils.showGlobalShort("未连接局域网");
                    return;
                }
                // With no connected TV the device picker opens instead, and the user must tap
                // again after connecting.
                if (DeviceControllerManager.getInstance().getConnectDevice() == null) {
                    new DeviceListDialogHelper().showDeviceListDialog(TVAiGamesActivity.this);
                    return;
                }
                isInstallOrOpen(gameAppInfo);

            }
        });
        dialog.show();

    }


    /**
     * 根据本地数据对比已经安装的应用
     */
    private void showLocalData(String data) {
        if (data != null && data.length() > 0) {
            AppListData appListData = new Gson().fromJson(data, AppListData.class);
            // The cached JSON has the same shape as the fetch reply: a code, a message and a data
            // list of games. Code 0 means success; any other code shows the message as a toast.
            if (appListData.getCode() == 0) {
                gameAppInfos.clear();
                List<GameAppInfo> data1 = appListData.getData();
                if (data1 != null && data1.size() > 0) {
                    gameAppInfos.addAll(data1);

                    // The install flags here come from the intent list, not from a fresh TV query.
                    // If that list is empty, the games are loaded but the grid is not notified.
                    if (mAppListInfos != null && mAppListInfos.size() > 0) {
                        for (int i = 0; i < gameAppInfos.size(); i++) {
                            GameAppInfo gameAppInfo = gameAppInfos.get(i);
                            for (int j = 0; j < mAppListInfos.size(); j++) {
                                if (mAppListInfos.get(j).getPkgName().equals(gameAppInfo.getPackageName())) {
                                    gameAppInfo.setInstall(true);
                                }
                            }
                        }
                        // Called from onCreate, this already runs on the UI thread, so
                        // runOnUiThread runs the block at once.
                        runOnUiThread(new Runnable() {
                            @SuppressLint("NotifyDataSetChanged")
                            @Override
                            public void run() {
                                appListAdapter.notifyDataSetChanged();
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                        });
                    }
                }
            } else {
                ToastUtils.showGlobalShort(appListData.getMsg());
            }
        } else {
            Log.e(TAG, "请求数据结果异常");
        }
    }

    /**
     * 展示请求数据
     *
     * @param data 请求数据
     */
    private void showResponse(final String data) {
        if (data != null && data.length() > 0) {
            // Stored before parsing, so any non-empty reply becomes the cache. showLocalData reads
            // it on later opens of this screen in the same process, and the fetch's failure path
            // reuses it.
            URLConstants.APP_LIST_DATA = data;
            AppListData appListData = new Gson().fromJson(data, AppListData.class);
            if (appListData.getCode() == 0) {
                gameAppInfos.clear();
                List<GameAppInfo> data1 = appListData.getData();
                if (data1 != null && data1.size() > 0) {
                    gameAppInfos.addAll(data1);
                    // Install flags are refreshed from the TV here, not from the intent list. The
                    // grid is redrawn and the spinner stopped only when initIsInstallApp gets its
                    // answer.
                    runOnUiThread(new Runnable() {
                        @SuppressLint("NotifyDataSetChanged")
                        @Override
                        public void run() {
                            initIsInstallApp();
                        }
                    });
                } else {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            } else {
                ToastUtils.showGlobalShort(appListData.getMsg());
                mSwipeRefreshLayout.setRefreshing(false);
            }
        } else {
            Log.e(TAG, "请求数据结果异常");
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * 获取服务器应用列表 okhttp请求 http
     */
    public void getAppListRequestWithOkHttp() {
        // This also turns the spinner on for the first load from initRecyclerview, where no pull
        // gesture started it.
        mSwipeRefreshLayout.setRefreshing(true);
        // The request runs on its own thread because blocking network calls are not allowed on the
        // main thread. The reply is handled on the UI thread, which owns the grid's list.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A new client is made for each request. requireNonNull turns a missing body
                    // into an exception, which the catch below handles like any other failure.
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .get()
                            .url("http://games.example/atpsdk/phoneapi/tvgamelist")
                            .build();
                    Response response = client.newCall(request).execute();

                    String responseData = Objects.requireNonNull(response.body()).string();
                    runOnUiThread(() -> showResponse(responseData));
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "请求数据结果异常");
                    // On any failure the cached reply is shown instead. If nothing was cached,
                    // showResponse only logs and stops the spinner.
                    runOnUiThread(() -> showResponse(URLConstants.APP_LIST_DATA));
                }
            }
        }).start();
    }

    /**
     * Wires the adapter's two click callbacks, lays the grid out in two columns with 12 dp gaps,
     * and starts the first fetch.
     */
    public void initRecyclerview() {
        recyclerView = findViewById(R.id.recyclerview_game_app_list_activity);
        appListAdapter = new TVAiAppListAdapter(this, gameAppInfos);
        appListAdapter.setOnItemClick(new TVAiAppListAdapter.OnItemClick() {
            @Override
            public void onItemClick(View view, int position) {
                if (!NetworkUtil.isNetworkConnected(TVAiGamesActivity.this)
                        || !NetworkUtil.getNetworkTypeStr(TVAiGamesActivity.this).equals("wifi")) {
                    ToastUtils.showGlobalShort("未连接局域网");
                    return;
                }
                if (DeviceControllerManager.getInstance().getConnectDevice() == null) {
                    new DeviceListDialogHelper().showDeviceListDialog(TVAiGamesActivity.this);
                    return;
                }
                // The position comes from the adapter and indexes gameAppInfos directly, so the
                // adapter must be notified after that list changes.
                isInstallOrOpen(gameAppInfos.get(position));
            }
        });
        appListAdapter.seOnImgClick(new TVAiAppListAdapter.ImgClick() {
            @Override
            public void onImgClick(View view, int position) {
                // Tapping the image opens the detail dialog instead of pushing to the TV.
                showAppDetailDialog(gameAppInfos.get(position));
            }
        });
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        PictureItemDecoration pictureItemDecoration = new PictureItemDecoration(2, UtilClass.dip2px(this, 12), UtilClass.dip2px(this, 12));
        recyclerView.addItemDecoration(pictureItemDecoration);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(appListAdapter);
        getAppListRequestWithOkHttp();
    }

    /**
     * Queries the TV's installed apps again and decides from that reply. It builds a
     * "package/mainActivity" string for the chosen game. It acts only if the TV list contains the
     * com.tianci.de entry with a non-empty version code.
     */
    public void isInstallOrOpen(final GameAppInfo gameAppInfo) {
        DeviceControllerManager.getInstance().getAppList(new IDeviceConnectListener.GetAppListListener() {
            @Override
            public void onAppListResult(String s) {
                // A null reply returns silently, with no toast.
                if (s == null) {
                    return;
                }
                System.out.println("onAppListResult================= " + s);
                List<AppListInfo> appListInfos = new Gson().fromJson(s, new TypeToken<List<AppListInfo>>() {
                }.getType());
                if (appListInfos != null && appListInfos.size() > 0) {
                    String hasLineCastStr = "";
                    // The last matching entry wins, and with no match the string stays empty.
                    // Example: package p with main activity p.Main gives "p/p.Main".
                    for (int t = 0; t < appListInfos.size(); t++) {
                        AppListInfo appListInfo = appListInfos.get(t);
                        if (appListInfo.getPkgName().equals(gameAppInfo.getPackageName())) {
                            hasLineCastStr = appListInfo.getPkgName() + "/" + appListInfo.getMainActivity();
                        }
                        System.out.println("hasLineCastStr ================= " + hasLineCastStr);
                    }
                    for (int i = 0; i < appListInfos.size(); i++) {
                        AppListInfo appListInfo = appListInfos.get(i);
                        if (appListInfo.getPkgName().equals("com.tianci.de")) {
                            System.out.println("appListInfo ================= " + appListInfo.getVersionCode());
                            if (!TextUtils.isEmpty(appListInfo.getVersionCode())) {
                                // The version code is compared as an integer: at or above
                                // 802000033 the launch or store request is sent, and below it a
                                // toast asks the user to upgrade the TV-side app. A non-numeric
                                // code makes parseInt throw NumberFormatException.
                                if (Integer.parseInt(appListInfo.getVersionCode()) >= 802000033) {
                                    // The choice follows the install flag already held on the
                                    // game, set by earlier TV queries or the intent list, not this
                                    // reply.
                                    if (gameAppInfo.isInstall()) {
                                        // Launches the component string built above on the TV. The
                                        // toast is posted to the UI thread because this callback's
                                        // thread is not assumed.
                                        DeviceControllerManager.getInstance().startActivityWithPackageName(null, hasLineCastStr);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtils.showGlobalShort("电视端已打开应用");
                                            }
                                        });
                                    } else {
                                        // Not installed: asks the TV to show its store detail page
                                        // for the game's package. Both callbacks only log the
                                        // outcome.
                                        DeviceControllerManager.getInstance().isStartAppShowStoreDetail(new IDeviceConnectListener.GetTVFunctionListener() {
                                            @Override
                                            public void onFunction(String s) {
                                                System.out.println("s ================" + "isStartAppShowStoreDetail" + "   " + s);
                                            }

                                            @Override
                                            public void onFunctionError(Exception e) {
                                                System.out.println("s ================" + "isStartAppShowStoreDetail" + "   " + "Exception" + e.getMessage());
                                            }
                                        }, gameAppInfo.getPackageName());
                                        System.out.println("s ================" + "isStartAppShowStoreDetail" + "  " + "gameAppInfo.getPackageName()= " + gameAppInfo.getPackageName());

                                    }
                                } else {
                                    ToastUtils.showGlobalShort("请升级电视端爱投屏");
                                }
                            }
                        }
                    }

                }
            }

            @Override
            public void onAppListResultError(Exception e) {
                // A failed TV query only shows the connection-failed toast; nothing is launched.
                ToastUtils.showGlobalShort("连接失败");
            }
        });
    }
}
