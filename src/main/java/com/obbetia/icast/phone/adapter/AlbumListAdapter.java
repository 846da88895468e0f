/*
 * Shows one row per album, with the album's first image as the thumbnail and the image count and
 * name beside it. The adapter keeps the caller's list by reference, so getItemCount and
 * onBindViewHolder read whatever the list holds at that moment. A tap on a row goes to the single
 * OnItemClick set through setOnItemClick.
 */
package com.obbetia.icast.phone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvalix.mirror.dlna.bean.ImageData;
import com.obbetia.icast.phone.R;
import com.obbetia.icast.phone.bean.AlbumInfo;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class AlbumListAdapter extends RecyclerView.Adapter<AlbumListAdapter.ViewHolder>{
    public Context context;

    /**
     * Stored by the constructor without copying, so rows change only after the caller edits this
     * list and notifies the adapter.
     */
    public List<AlbumInfo> AlbumInfos;
    public OnItemClick onItemClick;



    public AlbumListAdapter( Context context,List<AlbumInfo> AlbumInfos) {
        this.context = context;
        this.AlbumInfos = AlbumInfos;
    }


    @Override
    public int getItemCount() {
        return AlbumInfos.size();
    }
    public void setOnItemClick( OnItemClick onItemClick){
        this.onItemClick = onItemClick;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        AlbumInfo info = AlbumInfos.get(position);
        // Adding "" turns the int count into text; passing the int directly would make setText
        // treat it as a string resource id.
        holder.tv_directory_nums.setText(""+AlbumInfos.get(position).getImages().size());
        holder.tv_directory_name.setText(AlbumInfos.get(position).getName()+"   ");
        ArrayList<ImageData> imagesList =  AlbumInfos.get(position).getImages();
        // Stays empty for an album with no images; otherwise the first image's data path becomes
        // the cover.
        String path="";
        if(imagesList.size()>0) {
            path = imagesList.get(0).data;
        }
        // The placeholder shows while Glide loads, and centerCrop fills the view by cropping
        // whatever part overflows it.
        RequestOptions options = new RequestOptions().placeholder(R.drawable.icon_loading_gray)
                .centerCrop();
        Glide.with(context).load(path).apply(options).into(holder.iv_directory_pic) ;
        // The listener reports the position captured at bind time; with no callback set, a tap
        // does nothing.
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
        // Passing the parent with attachToRoot false gives the row the parent's layout params and
        // leaves attaching it to RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.item_list_view_album_directory,viewGroup,false);
        return new AlbumListAdapter.ViewHolder(view);
    }

    static  class  ViewHolder extends RecyclerView.ViewHolder{

        public ImageView iv_directory_pic;
        public TextView tv_directory_name;
        public ImageView iv_directory_check;

        public TextView tv_directory_nums;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_directory_pic = itemView.findViewById(R.id.iv_directory_pic);
            tv_directory_name = itemView.findViewById(R.id.tv_directory_name);
            iv_directory_check = itemView.findViewById(R.id.iv_directory_check);
            tv_directory_nums = itemView.findViewById(R.id.tv_directory_nums);

        }
    }

    public interface OnItemClick{
        void onItemClick(View view , int position);
    }
}
