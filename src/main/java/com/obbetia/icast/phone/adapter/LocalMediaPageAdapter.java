/*
 * Supplies the three pages of a ViewPager for local videos, pictures and music, at positions 0, 1
 * and 2. Each page's layout is inflated once, on first request, together with a task object built
 * around that view, and both are kept in fields. Later requests for the same position re-add the
 * cached view instead of inflating again. refreshListData asks each task created so far to reload
 * its data.
 */
package com.obbetia.icast.phone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obbetia.icast.phone.R;
import com.obbetia.icast.phone.fragment.MusicListTask;
import com.obbetia.icast.phone.fragment.PictureListTask;
import com.obbetia.icast.phone.fragment.VideoListTask;

public class LocalMediaPageAdapter extends PagerAdapter {
    /**
     * the number of the page.
     */
    public final int COUNT = 3;
    /**
     * Context of the system.
     */
    public Context mContext;
    /**
     * video list view.
     */
    public View view1;
    /**
     * picture list view.
     */
    public View view2;
    /**
     * music list view.
     */
    public View view3;

    public VideoListTask videoListTask;
    public PictureListTask pictureListTask;
    public MusicListTask musicListTask;

    public LocalMediaPageAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return COUNT;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is the page view itself, as returned by instantiateItem.
        return view == object;
    }

    /**
     * Only detaches the view from the pager; the field still holds it, so instantiateItem adds the
     * same view and task back later.
     */
    @Override
    public void destroyItem(View view, int position, Object gv) {
        ((ViewPager) view).removeView((View) gv);
    }

    @Override
    public Object instantiateItem(View view, int position) {
        View curPage = null;
        switch (position) {
            case 0:
                // A null field means this page has never been built, so layout and task are
                // created together here.
                if(view1 == null){
                    view1 = LayoutInflater.from(mContext).inflate(R.layout.activity_local_media_video_list,null);
                    videoListTask = new VideoListTask(mContext, view1);
                }
                curPage = view1;

                break;
            case 1:
                if(view2 == null){
                    view2 = LayoutInflater.from(mContext).inflate(R.layout.activity_local_media_pic_list,null);
                    pictureListTask = new PictureListTask(mContext, view2);
                }
                curPage = view2;
                break;
            case 2:
                if(view3 == null){
                    view3 = LayoutInflater.from(mContext).inflate(R.layout.activity_local_media_music_list,null);
                    musicListTask = new MusicListTask(mContext, view3);
                }
                curPage = view3;
                break;
            default:
                break;
        }

        ((ViewPager) view).addView(curPage);
        return curPage;
    }

    public void refreshListData(){
        // Tasks for pages never instantiated are still null and are skipped.
        if(musicListTask != null) musicListTask.getMusicResDatas();
        if(pictureListTask != null) pictureListTask.getPictrueResDatas();
        if(videoListTask != null) videoListTask.getVideoResDatas();

    }
}
