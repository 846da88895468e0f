/*
 * Shows local pictures as Glide-loaded covers, each with a select icon that reflects the item's
 * checked flag. Tapping a row flips that PictureData's checked flag, plays a short pulse animation
 * on the tapped view and rebinds the whole list so every icon matches the new flags. Selection
 * state lives only in the PictureData objects of the list handed to the constructor, so the code
 * that supplied the list reads the choices from there.
 */
package com.obbetia.icast.phone.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvalix.mirror.dlna.bean.ImageData;
import com.obbetia.icast.phone.R;
import com.obbetia.icast.phone.bean.PictureData;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PictureListAdapter extends RecyclerView.Adapter {

    public final static String TAG = "PictureListAdapter";
    /**
     * Replaced by the caller's list in the constructor; rows read and toggle its items in place.
     */
    public List<PictureData> picDataList = new ArrayList<>();
    public Context mContext;


    public PictureListAdapter(Context context, List<PictureData> data) {
        this.mContext = context;
        this.picDataList = data;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows.
        return picDataList == null ? 0 : picDataList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).setData(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_local_picture_list, parent, false);
        return new ViewHolder(view);
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView coverIV;
        public ImageView mImgSelect;
        public ProgressBar progressPV;
        public View itemView;


        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            coverIV = itemView.findViewById(R.id.item_picture_cover);
            mImgSelect = itemView.findViewById(R.id.item_picture_select);
            progressPV = itemView.findViewById(R.id.item_picture_progress);
        }

        /**
         * Loads the cover from the ImageData's data field with a gray placeholder and center crop,
         * then picks the select icon from isChecked. Both branches set an icon because recycled
         * views keep their previous image.
         */
        void setData(final int position) {
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.icon_loading_gray)
                    .centerCrop();

            PictureData pictureData = picDataList.get(position);
            ImageData imageData = pictureData.getImageData();

            Glide.with(mContext)
                    .load(imageData.data)
                    .apply(options)
                    .into(coverIV);

            if (pictureData.isChecked()) {
                mImgSelect.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_selected_selected));
            } else {
                mImgSelect.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_select_normal));
            }


            // The listener captures the bound position, so a tap toggles the item that was at that
            // index when the row was bound.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemOnClick(position,v);
                }
            });
        }

        /**
         * Flips the checked flag, so an unchecked item becomes checked and the reverse, then calls
         * notifyDataSetChanged so setData redraws every select icon from the updated flags.
         */
        private void itemOnClick(int position,View view){
            PictureData pictureData = picDataList.get(position);
            pictureData.getImageData();

            if (pictureData.isChecked()) {
                pictureData.setChecked(false);
            } else {
                pictureData.setChecked(true);
            }
            btnClickAnim(view);
            notifyDataSetChanged();
        }

        /**
         * Makes the view visible, then over 400 ms scales it from 1.0 to 1.1 and back on both axes
         * while animating alpha to 1, giving a brief pulse.
         */
        private void btnClickAnim(View targetView) {
            targetView.setVisibility(View.VISIBLE);
            ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(
                    targetView,
                    PropertyValuesHolder.ofFloat("alpha", 1f),
                    PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.1f,1.0f),
                    PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.1f,1.0f)
            ).setDuration(400);
            objectAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
            objectAnimator.start();
        }
    }
    private void submitLocalPushUMData(){
        Map<String, String> map = new HashMap<>();
        map.put("page_name","local_picture");
    }
}
