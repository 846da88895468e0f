/*
 * Feeds a banner carousel where each page gets a fixed title and subtitle chosen by its position
 * modulo 4. Each page also gets an image from the matching AdImageData, either a URL loaded by
 * Glide or a local drawable. The optional OnCurrentPositionListener is called whenever a page
 * whose position modulo 4 is 3 is bound.
 */
package com.obbetia.icast.phone.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obbetia.icast.phone.R;
import com.obbetia.icast.phone.bean.AdImageData;
import com.youth.banner.adapter.BannerAdapter;

import com.bumptech.glide.Glide;

import java.util.List;

public class BannerImageAdapter extends BannerAdapter<AdImageData, BannerImageAdapter.BannerViewHolder> {

    public Context mContext;
    /**
     * Same list handed to the BannerAdapter superclass; onBindView indexes this list by position
     * rather than using its data argument.
     */
    public List<AdImageData> mDatas;

    public void setOnCurrentPositionListener(OnCurrentPositionListener onCurrentPositionListener) {
        mOnCurrentPositionListener = onCurrentPositionListener;
    }

    public OnCurrentPositionListener mOnCurrentPositionListener;

    public BannerImageAdapter(Context context, List<AdImageData> list) {
        super(list);
        this.mContext = context;
        this.mDatas = list;
    }

    @Override
    public BannerViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // With no parent the inflated root gets no layout params, so the next line gives it
        // MATCH_PARENT on both sides.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_splash_list, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new BannerViewHolder(view);
    }

    @Override
    public void onBindView(BannerViewHolder holder, AdImageData data, final int position, final int size) {
        // The texts repeat every four positions: 0, 4 and 8 get the first pair, and 3 and 7 get
        // the last pair.
        if (position%4 == 0) {
            holder.txtTitle.setText("爱投屏");
            holder.txtSubTitle.setText("手机一键投屏，影视、音乐投你所爱");
        } else if (position%4 == 1) {
            holder.txtTitle.setText("有线投屏");
            holder.txtSubTitle.setText("无需WIFI连接就能投的投屏");
        } else if (position%4 == 2) {
            holder.txtTitle.setText("全家福");
            holder.txtSubTitle.setText("电视拍照，记录温馨每一刻");
        } else if (position%4 == 3) {
            holder.txtTitle.setText("多屏互动");
            holder.txtSubTitle.setText("给你更多选择，办公、商务更方便");
            // Fires on every bind of such a position, so rebinding the page or a list longer than
            // four can call it more than once.
            if (mOnCurrentPositionListener != null) {
                mOnCurrentPositionListener.onCurrentPositionListener();
            }
        }

        String imgUrl = mDatas.get(position).getImgUrl();
        // A null or empty URL falls back to the drawable id stored with the item, which is set as
        // the view's background rather than as its image.
        if (imgUrl == null || TextUtils.isEmpty(imgUrl)) {
            holder.imageView.setBackground(mContext.getDrawable(mDatas.get(position).getDrawableId()));
        } else {
            // The placeholder shows until the downloaded image replaces it.
            Glide.with(mContext).load(imgUrl).centerCrop().placeholder(R.drawable.icon_splash_1).into(holder.imageView);
        }

    }

    public interface OnCurrentPositionListener{
        void onCurrentPositionListener();
    }

    class BannerViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView txtTitle;
        public TextView txtSubTitle;

        public BannerViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.banner_icon_splash_item);
            txtTitle = itemView.findViewById(R.id.banner_txt_title_splash_item);
            txtSubTitle = itemView.findViewById(R.id.banner_txt_subtitle_splash_item);
        }
    }
}
