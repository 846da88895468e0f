/*
 * Shows local audio tracks in a RecyclerView and pushes a tapped track to the connected DLNA
 * device. Each row's holder binds the title and formatted duration, and marks the row whose index
 * equals selectedPosition with the pushing icon and label. A tap passes network, device and file
 * checks, sets selectedPosition, shows a loading dialog and calls pushLocalAudio. Both callbacks
 * redraw the list, close the dialog and show a toast, and success also submits a statistics event.
 * A separate rotation animator, driven by startAnimator, pauseAnimator and resumeAnimator, spins
 * the image of curHolder, and album art bitmaps can be cached per position in tempMap.
 */
package com.obbetia.icast.phone.adapter;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvalix.mirror.dlna.bean.AudioData;
import com.pelvalix.mirror.dlna.interfaces.IPushResourceCallBack;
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

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicListAdapter extends RecyclerView.Adapter{
    public final static String TAG = "MusicListAdapter";
    /**
     * Holds the caller's list once the constructor runs; the adapter only reads it by position and
     * does not copy it.
     */
    public List<AudioData> dataList = new ArrayList<>();
    public Context mContext;
    /**
     * Index of the row currently marked as pushing; -1 matches no row, so nothing is highlighted
     * until a push is started.
     */
    public int selectedPosition = -1;
    /**
     * Holder whose musicImg startAnimator rotates; while it is null, startAnimator only ends the
     * old animator.
     */
    public ViewHolder curHolder;
    public OnMusicItemClickListener listener;

    public String curPlayTime = "00:00";
    public String totalPlayTime;
    public ObjectAnimator animator;
    /**
     * Set to true by both push callbacks and cleared again by the next setData call, whichever row
     * is bound first.
     */
    public boolean isPlayCallBack = false;
    /**
     * Album art cache keyed by adapter position, filled by loadAlbum.
     */
    public HashMap<Integer,Bitmap>tempMap = new HashMap<>();


    public MusicListAdapter(Context context, List<AudioData> dList) {
        this.mContext = context;
        this.dataList = dList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows instead of failing.
        return dataList == null? 0 : dataList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder)holder).setData(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music_list, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Returns album art for a track, first from tempMap by position and otherwise decoded from the
     * media store. Returns null when the art cannot be opened or decoding runs out of memory, and
     * caches nothing in those cases. Because the key is the position, a cached bitmap stays tied
     * to that row index even if the list later holds a different track there.
     */
    private Bitmap loadAlbum(int position,AudioData audioData) {
        if (tempMap == null){
            tempMap = new HashMap<>();
        }
        Bitmap bm = tempMap.get(position);

        if (tempMap.size() > 0 && bm != null){
            return bm;
        }

        try {
            // Without an album id, fall back to the per-track album art URI
            Uri sArt = audioData.albumId < 0
                    ?Uri.parse("content://media/external/audio/media/" + audioData.id + "/albumart")
                    :ContentUris.withAppendedId( Uri.parse("content://media/external/audio/albumart"),
                    audioData.albumId);


            // Opened read-only; a track with no art entry raises FileNotFoundException, which is
            // caught below.
            ParcelFileDescriptor pfd = mContext.getContentResolver()
                    .openFileDescriptor(sArt, "r");
            FileDescriptor fd = null;

            if (pfd != null) {
                fd = pfd.getFileDescriptor();
            }

            Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fd);

            // The decoded result is cached even when null, but a null entry fails the bm != null
            // check, so the next call decodes again.
            tempMap.put(position,bitmap);

            return bitmap;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }catch (OutOfMemoryError error){
            error.printStackTrace();
        }

        return null;
    }

    public void setOnMusicItemClickLis(OnMusicItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnMusicItemClickListener {
        void onMusicItemClick(int position, AudioData data);
    }

    /**
     * Pause and resume exist on animators only from API 19, hence the suppressed lint check; both
     * do nothing before startAnimator has created an animator.
     */
    @SuppressLint("NewApi")
    public void pauseAnimator() {
        if (animator != null){
            animator.pause();
        }
    }

    @SuppressLint("NewApi")
    public void resumeAnimator() {
        if (animator != null){
            animator.resume();
        }
    }

    /**
     * Ends any running rotation before building a new one, so only one animator is held at a time.
     * The new animation turns curHolder.musicImg from 0 to 360 degrees every 10 seconds at
     * constant speed and repeats without end.
     */
    public void startAnimator() {
        if (animator != null){
            animator.end();
        }
        if (curHolder != null && curHolder.musicImg != null){
            animator = ObjectAnimator.ofFloat(curHolder.musicImg, "rotation",
                    0F,360);//旋转角度
            animator.setDuration(1000 * 10);
            animator.setInterpolator(new LinearInterpolator());
            animator.setRepeatCount(Animation.INFINITE); //动画重复模式 设置成无限重复
            animator.setRepeatMode(Animation.RESTART);     //循环模式
            animator.start();
        }
    }


    private class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView musicImg;
        public TextView titleTV;
        public TextView allLengthTV;
        public TextView txtPushing;
        public RelativeLayout layout;


        public ViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.item_music_rl);
            musicImg = itemView.findViewById(R.id.item_music_img);
            titleTV = itemView.findViewById(R.id.item_music_title);
            txtPushing = itemView.findViewById(R.id.item_music_pushing_txt);
            allLengthTV = itemView.findViewById(R.id.item_music_play_length2);
        }

        void setData(final int position) {
            AudioData audioData = dataList.get(position);
            if (audioData == null){
                return;
            }

            titleTV.setText(audioData.tittle);
            // The duration is divided by 1000 before formatting, so a value of 185000 is formatted
            // as 185 seconds.
            String playTime = TimeStringUtils.secToTime(audioData.duration / 1000);
            allLengthTV.setText(playTime);
            // Consumes the flag set by a push callback; it has no other effect on how the row is
            // drawn.
            if (isPlayCallBack){
                isPlayCallBack = false;
            }

            // Rows are recycled, so both branches set the icon and the label; otherwise a reused
            // view would keep the pushing look of an earlier row.
            if (position == selectedPosition) {
                musicImg.setImageResource(R.drawable.icon_music_list_pushing);
                txtPushing.setVisibility(View.VISIBLE);
            } else {
                musicImg.setImageResource(R.drawable.icon_img_music);
                txtPushing.setVisibility(View.GONE);
            }

            // Checks run in order and each failure stops the push. The network must be connected
            // and of type wifi, a device must be connected (otherwise the device list dialog
            // opens), and the track file must exist.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkUtil.isNetworkConnected(mContext)
                            || !NetworkUtil.getNetworkTypeStr(mContext).equals("wifi")) {
                        ToastUtils.showGlobalShort("未连接局域网");
                        return;
                    }

                    if (DeviceControllerManager.getInstance().getConnectDevice() == null) {
                        DeviceListDialogHelper deviceListDialogHelper = new DeviceListDialogHelper();
                        deviceListDialogHelper.showDeviceListDialog(mContext);
                        return;
                    }

                    File file = new File(audioData.url);
                    if (!file.exists()) {
                        ToastUtils.showGlobalShort("错误的图片资源");
                        return;
                    }

                    // Only the newly selected row is redrawn here; the previously selected row
                    // keeps its pushing look until a callback calls notifyDataSetChanged.
                    selectedPosition = position;
                    notifyItemChanged(position);

                    LocalResourcePushLoading loading = new LocalResourcePushLoading();
                    Dialog dialog = loading.showPushLoadingDialog(mContext);
                    MobclickAgent.onEvent(IcastApplication.sApp,"push_music");
                    // Both callbacks redraw every row, dismiss the loading dialog and show a
                    // toast; only success also reports the push through sendData.
                    DeviceControllerManager.getInstance().pushLocalAudio(audioData, new IPushResourceCallBack.IPlayCallBack() {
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
                            sendData(audioData.url);
                        }
                    });
                }
            });

        }
    }

    /**
     * Submits a CastOTEventType statistics event for a successful music push. It carries the file
     * path, a MAC from getRandomMACaddress, the local IP string and the current time in
     * milliseconds, alongside fixed type, mode, result and status values.
     */
    private void sendData(String path) {
        Map<String, Object> map = new HashMap<>();
        map.put("type","DLNA_MUSIC");
        map.put("MAC", UtilClass.getRandomMACaddress());
        map.put("result","allow");
        map.put("url",path);
        map.put("ot_ip",UtilClass.getIpAddressString());
        map.put("status",false);
        map.put("cast_ssid","WLAN");
        map.put("mode_name","LOCAL_DLNA");
        map.put("event_time",System.currentTimeMillis());

        SkyDataStatisticsUtils.getInstance().submitEvent("CastOTEventType",map);
    }

    private void submitLocalPushUMData(){
        Map<String, String> map = new HashMap<>();
        map.put("page_name","local_music");
    }
}
