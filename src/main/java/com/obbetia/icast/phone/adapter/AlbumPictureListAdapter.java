/*
 * Shows pictures in a grid of three per row. On every bind each cell's image view is sized from
 * the screen width and filled by Glide from the picture's data path. One position can be marked:
 * binding shows txt_picture_list_item only on the row equal to selectedPosition. Taps go, with the
 * bound position, to the OnItemClick listener.
 */
package com.obbetia.icast.phone.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvalix.mirror.dlna.bean.ImageData;
import com.obbetia.icast.phone.R;
import com.obbetia.icast.phone.utils.UtilClass;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class AlbumPictureListAdapter extends RecyclerView.Adapter<AlbumPictureListAdapter.ViewHolder> {

    public Context context;
    public List<ImageData> data;
    /**
     * -1 means no row is marked, because no bound position is negative.
     */
    public int selectedPosition = -1;

    public OnItemClick onItemClick;

    public AlbumPictureListAdapter(Context context, List<ImageData> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    /**
     * Only stores the value, so the marker moves only after the caller notifies the adapter.
     */
    public void setSelectedPosition(int SelectedPosition){
        selectedPosition = SelectedPosition;
    }
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        ImageData info = data.get(position);
        String path= info.data;
        RequestOptions options = new RequestOptions().placeholder(R.drawable.icon_loading_gray)
                .centerCrop();

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // Screen metrics are read again on every bind, so the cell size follows the current
        // display width.
        wm.getDefaultDisplay().getMetrics(metrics);
        // three square cells per row with 3dp gaps between them
        final int width = (metrics.widthPixels - UtilClass.dip2px(context,3)*2) / 3;
        // Equal width and height make the cell square; with a 1080 px wide screen and dip2px
        // returning 9, the side is (1080 - 18) / 3 = 354 px, and integer division drops any
        // remainder.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,width);
        holder.iv_directory_pic.setLayoutParams(params);
        Glide.with(context).load(info.data).apply(options)
                .into(holder.iv_directory_pic);
        // Both branches set visibility because holders are reused; without the else, a recycled
        // row that once showed the marker would keep showing it.
        if(position==selectedPosition) {
            holder.txt_picture_list_item.setVisibility(View.VISIBLE);
        }else{
            holder.txt_picture_list_item.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onItemClick!=null){
                    onItemClick.onItemClick(holder.itemView,position);
                }
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_picture_list,viewGroup,false);
        return new AlbumPictureListAdapter.ViewHolder(view);
    }

    /**
     * Receives the tapped row's view and the position it was bound at.
     */
    public interface OnItemClick {
        void onItemClick(View view, int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView iv_directory_pic;

        public TextView txt_picture_list_item;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_directory_pic = itemView.findViewById(R.id.iv_directory_pic);
            txt_picture_list_item = itemView.findViewById(R.id.txt_picture_list_item);
        }
    }
}
