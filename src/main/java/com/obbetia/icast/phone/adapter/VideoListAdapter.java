/*
 * Shows local videos as a list and pushes a tapped video to the connected cast device. Each row
 * shows a Glide thumbnail, the duration, the title and a readable size. A tap first needs Wi-Fi, a
 * connected device and an existing file. It then records the row in selectedPosition, shows a
 * loading dialog and hands the item to DeviceControllerManager. Either push callback refreshes the
 * list, closes the dialog and shows a toast, and success also submits a statistics event. The
 * static getPositionInfo asks the connected device for its playback position over UPnP and only
 * logs the reply.
 */
package com.obbetia.icast.phone.adapter;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvalix.mirror.dlna.bean.VideoData;
import com.pelvalix.mirror.dlna.interfaces.IPushResourceCallBack;
import com.pelvalix.mirror.dlna.manager.DLNASocketManager;
import com.pelvalix.mirror.dlna.manager.DeviceControllerManager;
import com.obbetia.icast.phone.IcastApplication;
import com.obbetia.icast.phone.R;
import com.obbetia.icast.phone.dialog.DeviceListDialogHelper;
import com.obbetia.icast.phone.dialog.LocalResourcePushLoading;
import com.obbetia.icast.phone.statistics.SkyDataStatisticsUtils;
import com.obbetia.icast.phone.utils.NetworkUtil;
import com.obbetia.icast.phone.utils.TimeStringUtils;
import com.obbetia.icast.phone.utils.ToastUtils;
import com.obbetia.icast.phone.utils.UtilClass;
import com.umeng.analytics.MobclickAgent;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.support.avtransport.callback.GetPositionInfo;
import org.jupnp.support.model.PositionInfo;

public class VideoListAdapter extends RecyclerView.Adapter {
    public final static String TAG = "VideoListAdapter";

    /**
     * The context is used for Glide, the network checks and the dialogs opened from row taps.
     */
    public Context mContext;
    /**
     * The constructor replaces this empty default with the caller's list, so only a null argument
     * leaves no rows.
     */
    public List<VideoData> dataList = new ArrayList<>();
    /**
     * Index of the row most recently pushed. -1 means no row is marked, because no adapter
     * position is negative.
     */
    public int selectedPosition = -1;
    /**
     * Set by either push callback and cleared again when a row is next bound.
     */
    public boolean isPlayCallBack = false;


    public VideoListAdapter(Context mContext, List<VideoData> list) {
        this.mContext = mContext;
        // The caller's list object is kept, so later changes to it appear after a notify call.
        this.dataList = list;
        notifyDataSetChanged();
    }

    /**
     * Divides by 1024 until the value is below 1024, stepping one unit each time, and truncates at
     * each step. For example, 5,242,880 becomes 5120 KB and then "5MB", and 1536 becomes "1KB".
     */
    private String formatVideoSize(long l) {
        String[] dw = new String[]{"B", "KB", "MB", "GB"};
        int index = 0;
        while (true) {
            if (l < 1024) {
                return (Math.round(l) + dw[index]);
            }
            index = index + 1;
            l = l / 1024;
        }
    }

    /**
     * Requires a connected device, because its device is read without a null check. The action
     * runs asynchronously on the control point, and a failed query does nothing.
     */
    public static void getPositionInfo() {

        DLNASocketManager.getInstance().getControlPoint().execute(new GetPositionInfo(DLNASocketManager.getInstance().getServiceByDevice(DeviceControllerManager.getInstance().getConnectDevice().getDevice())) {
            @Override
            public void received(ActionInvocation invocation, PositionInfo info) {
                try {

                    Log.i("getPositionInfo", "getPositionInfo received, positioninfo: " + info.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is shown as an empty list.
        if (dataList == null) {
            return 0;
        } else {
            return dataList.size();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast always succeeds, because onCreateViewHolder only ever creates this ViewHolder
        // type.
        ViewHolder holder1 = (ViewHolder) holder;
        holder1.setData(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_list, parent, false);
        ViewHolder holder = new ViewHolder(v);
        return holder;
    }


    private class ViewHolder extends RecyclerView.ViewHolder {


        public View rootView;
        public TextView playLengthTV, playNameTV, playSizeTV;

        public TextView txtPushTv;
        public ImageView txtPushIcon;

        public ImageView imgIcon;

        public ViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            playLengthTV = rootView.findViewById(R.id.item_video_play_length);
            playNameTV = rootView.findViewById(R.id.item_video_play_name);
            playSizeTV = rootView.findViewById(R.id.item_video_play_size);

            txtPushTv = rootView.findViewById(R.id.item_video_pushing_txt);
            txtPushIcon = rootView.findViewById(R.id.item_video_list_icon);

            imgIcon = rootView.findViewById(R.id.item_video_list_icon_bg);

        }

        /*
         * load data in item
         * */
        public void setData(int position) {
            // A null entry returns early, so the recycled views keep whatever they showed before.
            VideoData item = dataList.get(position);
            if (item == null) {
                return;
            }
            if (isPlayCallBack) {
                isPlayCallBack = false;
            }

            // The gray loading icon is shown until Glide has decoded a frame from the local video
            // path.
            RequestOptions options = new RequestOptions().placeholder(R.drawable.icon_loading_gray).centerCrop();
            Glide.with(mContext).load(item.url).apply(options).into(imgIcon);
            // The duration is divided by 1000 before formatting as seconds, so 90,500 becomes 90
            // seconds and the remainder is dropped.
            playLengthTV.setText(TimeStringUtils.secToTime(item.duration / 1000));
            playNameTV.setText(item.tittle);
            playSizeTV.setText(formatVideoSize(item.size));

            // Both branches set the views, because recycled holders may still show the pushing
            // state of another row.
            if (selectedPosition == position) {
                txtPushTv.setVisibility(View.VISIBLE);
                txtPushIcon.setImageResource(R.drawable.icon_video_list_pushing);
            } else {
                txtPushTv.setVisibility(View.GONE);
                txtPushIcon.setImageResource(R.drawable.icon_video_list);
            }


            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Needs an active connection whose type string is exactly "wifi". Any other
                    // type, such as mobile data, gets the no-LAN toast.
                    if (NetworkUtil.isNetworkConnected(mContext) && NetworkUtil.getNetworkTypeStr(mContext).equals("wifi")) {
                        // With no connected device, the device picker opens and nothing is pushed.
                        if (DeviceControllerManager.getInstance().getConnectDevice() == null) {
                            new DeviceListDialogHelper().showDeviceListDialog(mContext);
                            return;
                        }

                        File file = new File(item.url);
                        if (!file.exists()) {
                            ToastUtils.showGlobalShort("错误的视频资源");
                            return;
                        }
                        // The row is marked before the push, but its pushing state appears only
                        // after a callback calls notifyDataSetChanged.
                        selectedPosition = position;
                        // The dialog is captured so that whichever callback runs can dismiss it.
                        Dialog dialog = new LocalResourcePushLoading().showPushLoadingDialog(mContext);
                        MobclickAgent.onEvent(IcastApplication.sApp, "push_video");
                        DeviceControllerManager.getInstance().pushLocalVideo(item, new IPushResourceCallBack.IPlayCallBack() {
                            @Override
                            public void onPlayFailure(Exception e) {
                                isPlayCallBack = true;
                                notifyDataSetChanged();

                                dialog.dismiss();
                                ToastUtils.showPushGlobalShort("投屏失败", R.drawable.icon_push_failed);
                            }

                            @Override
                            public void onPlaySuccess() {
                                isPlayCallBack = true;
                                notifyDataSetChanged();

                                dialog.dismiss();
                                ToastUtils.showPushGlobalShort("投屏成功", R.drawable.icon_push_success);
                                // Only a successful push sends the statistics event. It carries
                                // the file path of the pushed item.
                                sendData(item.url);
                            }
                        });
                    } else {
                        ToastUtils.showGlobalShort("未连接局域网");
                    }


                }
            });


        }
    }

    /**
     * Builds one event with fixed fields plus the url, a MAC value from UtilClass, the device IP
     * and the current time in milliseconds. It then submits the event under "CastOTEventType".
     */
    private void sendData(String url) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", "DLNA_VIDEO");
        params.put("MAC", UtilClass.getRandomMACaddress());
        params.put("result", "allow");
        params.put("url", url);
        params.put("ot_ip", UtilClass.getIpAddressString());
        params.put("status", false);
        params.put("cast_ssid", "WLAN");
        params.put("mode_name", "LOCAL_DLNA");
        params.put("event_time", System.currentTimeMillis());
        SkyDataStatisticsUtils.getInstance().submitEvent("CastOTEventType", params);
    }
}
