/*
 * Shows image thumbnails in a RecyclerView as square tiles sized so three fit the screen width.
 * Each tile is loaded through Glide from the ImageData's data path, with a loading placeholder and
 * a centre crop. Taps are passed to an optional OnItemClick with the tile view and bound position,
 * and setData swaps the whole list and refreshes.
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

import androidx.recyclerview.widget.RecyclerView;

import com.pelvalix.mirror.dlna.bean.ImageData;
import com.obbetia.icast.phone.R;
import com.obbetia.icast.phone.utils.UtilClass;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class FamilyPictureListAdapter extends RecyclerView.Adapter<FamilyPictureListAdapter.ViewHolder> {
    public Context context;
    public List<ImageData> imageDatas;
    public int selectedPosition = -1;
    public OnItemClick onItemClick;

    public List<ImageData> getData(){
        return  imageDatas;
    }

    public FamilyPictureListAdapter(Context context, List<ImageData> imageDatas)
    {
        this.context = context;
        this.imageDatas = imageDatas;
    }

    public void setData(ArrayList<ImageData> imageDatas)
    {
        // The list reference is replaced, not copied, so later changes to the caller's list show
        // up on the next refresh.
        this.imageDatas = imageDatas;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // imageDatas must be non-null, because the constructor and setData store whatever they are
        // given.
        return imageDatas.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        String imagePath = imageDatas.get(position).data;

        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.icon_loading_gray)
                .centerCrop();


        // Display metrics are read on every bind, so the tile size follows the current screen
        // width.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // Screen width minus two gaps of dip2px(context, 3), split into three: on a 1080 px screen
        // where the gap is 9, (1080 - 18) / 3 = 354 px per side.
        int imgWidth = (metrics.widthPixels - UtilClass.dip2px(context, 3.0F) * 2) / 3;
        holder.mImgIcon.setLayoutParams(new RelativeLayout.LayoutParams(imgWidth, imgWidth));
        Glide.with(context).load(imagePath).apply(options).into(holder.mImgIcon);

        // The listener captures the position at bind time, and a null onItemClick makes taps do
        // nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != onItemClick)
                    onItemClick.onItemClick(holder.itemView, position);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_family_picture_list,parent,false);
        return new ViewHolder(itemView);
    }

    static class ViewHolder  extends RecyclerView.ViewHolder{

        public ImageView mImgIcon;


        public ViewHolder(View itemView) {
            super(itemView);
            mImgIcon = (ImageView) itemView.findViewById(R.id.item_icon_family_picture_list);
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
}
