/*
 * Shows video tiles in a RecyclerView: each tile is a square thumbnail, sized so three fit the
 * screen width, plus a duration label. The thumbnail is loaded with Glide from thumbnailPath, or
 * from the video url when that is null. The duration is read on every bind by preparing a
 * throwaway MediaPlayer on the url. Taps go to an optional OnItemClick with the tile view and
 * bound position.
 */
package com.obbetia.icast.phone.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvalix.mirror.dlna.bean.VideoData;
import com.obbetia.icast.phone.R;
import com.obbetia.icast.phone.utils.UtilClass;
import com.obbetia.icast.phone.utils.TimeStringUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FamilyVideoListAdapter extends RecyclerView.Adapter<FamilyVideoListAdapter.ViewHolder> {
    public Context context;
    public List<VideoData> videoDatas;
    public int selectedPosition = -1;
    public OnItemClick onItemClick;

    public FamilyVideoListAdapter(Context context, List<VideoData> videoDatas)
    {
        this.context = context;
        this.videoDatas = videoDatas;
    }

    public void setData(ArrayList<VideoData> videoDatas)
    {
        this.videoDatas = videoDatas;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return videoDatas.size();
    }

    static class ViewHolder  extends RecyclerView.ViewHolder{
        public ImageView mImgIcon;
        public TextView mTxtTime;

        public ViewHolder(View itemView) {
            super(itemView);
            mImgIcon = (ImageView) itemView.findViewById(R.id.item_icon_family_video_list);
            mTxtTime = (TextView) itemView.findViewById(R.id.txt_video_list_item);
        }
    }

    public interface OnItemClick {
        public void onItemClick(View view, int position);
    }

    public void setOnItemClick(OnItemClick onItemClick){
        this.onItemClick = onItemClick;
    }

    public void setSelectedPosition(int position){
        selectedPosition = position;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        String imagePath = videoDatas.get(position).thumbnailPath;

        if (imagePath == null) {
            imagePath = videoDatas.get(position).url;
        }

        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.icon_loading_gray)
                .centerCrop();


        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // Screen width minus two gaps of dip2px(context, 3), split in three: on a 720 px screen
        // with a gap of 6, (720 - 12) / 3 = 236 px per side.
        int imgWidth = (metrics.widthPixels - UtilClass.dip2px(context, 3.0F) * 2) / 3;
        holder.mImgIcon.setLayoutParams(new RelativeLayout.LayoutParams(imgWidth, imgWidth));
        Glide.with(context).load(imagePath).apply(options).into(holder.mImgIcon);

        VideoData videoData = videoDatas.get(position);
        MediaPlayer player = new MediaPlayer();//实例化媒体播放器
        // Only IOException is caught here; on that path the label text is not set for this bind.
        try {
            player.setDataSource(videoData.url);//加载视频到媒体播放器
            // prepare() is synchronous, so the bind waits until the player has opened the source
            // and read its length.
            player.prepare();//准备资源
            int countMs = player.getDuration();
            // getDuration is in milliseconds, and integer division drops the remainder: for
            // example, 125400 ms becomes 125 s for secToTime.
            String str = TimeStringUtils.secToTime(countMs / 1000);
            holder.mTxtTime.setText(str);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // 只用于获取时长，用完释放
            player.release();
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap reports the position captured at bind time; nothing happens while
                // onItemClick is null.
                if(null != onItemClick)
                    onItemClick.onItemClick(holder.itemView, position);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_family_video_list,parent,false);
        return new ViewHolder(itemView);
    }
}
