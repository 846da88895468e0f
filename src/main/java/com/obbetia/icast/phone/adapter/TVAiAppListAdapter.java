/*
 * Lists apps as square icons with a name and either an install or an open label, and forwards taps
 * to optional listeners. Each bind sizes the icon from the current screen width, loads the image
 * URL with Glide and chooses the label from isInstall. Taps on the push container go to the
 * OnItemClick listener and taps on the icon go to the ImgClick listener, each with the row view
 * and the bound position; a listener left unset makes that tap do nothing.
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

import androidx.recyclerview.widget.RecyclerView;

import com.obbetia.icast.phone.R;
import com.obbetia.icast.phone.bean.GameAppInfo;
import com.obbetia.icast.phone.utils.UtilClass;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class TVAiAppListAdapter extends RecyclerView.Adapter<TVAiAppListAdapter.ViewHolder>{
    public Context context;
    public List<GameAppInfo> data;
    public OnItemClick onItemClick;
    public ImgClick onImgClick;

    public TVAiAppListAdapter(Context context, List<GameAppInfo> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getItemCount() {
        // Reads the size directly, so the list given to the constructor must not be null.
        return data.size();
    }

    /**
     * The click handler reads this field at tap time, so a listener set after binding still
     * receives taps.
     */
    public void seOnImgClick(ImgClick onImgClick){
        this.onImgClick = onImgClick;
    }

    public void setOnItemClick(OnItemClick onItemClick){
        this.onItemClick = onItemClick;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder,final int position) {
        GameAppInfo info = data.get(position);
        String imgUrl = info.getImgUrl();

        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.icon_loading_gray)
                .centerCrop();

        // Screen metrics are read again on every bind, so the icon size follows the current
        // display width.
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);

        // Square icon: half of the screen width minus 15dp margins on both sides and a 12dp gap
        int width = (outMetrics.widthPixels - UtilClass.dip2px(context,15.0F) * 2 - UtilClass.dip2px(context,12.0F)) / 2;
        // Width and height both take that value, replacing the icon's layout params with new
        // RelativeLayout params.
        holder.imgIcon.setLayoutParams(new RelativeLayout.LayoutParams(width,width));

        Glide.with(context)
                .load(imgUrl)
                .apply(options)
                .into(holder.imgIcon);

        holder.txtAppName.setText(info.getAppName());

        // Exactly one label is visible: open for installed apps, install otherwise. Both branches
        // set both views because holders are reused.
        if (info.isInstall()){
            holder.txtInstallApp.setVisibility(View.GONE);
            holder.txtOpenApp.setVisibility(View.VISIBLE);
        }else {
            holder.txtInstallApp.setVisibility(View.VISIBLE);
            holder.txtOpenApp.setVisibility(View.GONE);
        }

        // Passes holder.itemView rather than the tapped container, so the listener always receives
        // the whole row.
        holder.txtPushRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClick != null){
                    onItemClick.onItemClick(holder.itemView,position);
                }
            }
        });

        holder.imgIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onImgClick != null){
                    onImgClick.onImgClick(holder.itemView,position);
                }
            }
        });

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(context).inflate(R.layout.item_ai_game_app_list, parent, false);
        return new ViewHolder(root);
    }

    /**
     * Caches the row's views once per holder, so binding does not repeat findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder{
        public ImageView imgIcon;
        public TextView txtAppName;
        public TextView txtInstallApp;
        public TextView txtOpenApp;
        public RelativeLayout txtPushRl;

        public ViewHolder(View view){
            super(view);
            imgIcon = view.findViewById(R.id.item_app_icon_img);
            txtAppName = view.findViewById(R.id.item_app_name_txt);
            txtInstallApp = view.findViewById(R.id.item_ai_game_install_txt);
            txtOpenApp = view.findViewById(R.id.item_ai_game_open_txt);
            txtPushRl = view.findViewById(R.id.item_ai_game_push_container_rl);

        }
    }

    public interface OnItemClick{
        void onItemClick(View view,int position);
    }

    public interface ImgClick{
        void onImgClick(View view,int position);
    }
}
