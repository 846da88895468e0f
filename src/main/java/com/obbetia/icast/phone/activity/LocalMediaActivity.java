/*
 * Shows local video, picture and audio lists as three swipeable pages and keeps a three-button tab
 * strip in step with them. onCreate wires the back image, then initTabs, then initViewPager.
 * Checking a tab moves the pager, and selecting a page checks the matching tab. mCurrentPage is
 * the shared record of the page last shown, so the two listeners do not drive each other in a
 * loop.
 */
package com.obbetia.icast.phone.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.obbetia.icast.phone.R;
import com.obbetia.icast.phone.adapter.LocalMediaFragmentPagerAdapter;
import com.obbetia.icast.phone.base.BaseActivity;
import com.obbetia.icast.phone.fragment.MusicListFragment;
import com.obbetia.icast.phone.fragment.PictureListFragment;
import com.obbetia.icast.phone.fragment.VideoListFragment;

import java.util.ArrayList;
import java.util.List;

public class LocalMediaActivity extends BaseActivity {
    public ViewPager mViewPager = null;
    public LocalMediaFragmentPagerAdapter mAdapter;
    /**
     * Index of the page last shown, written by both listeners; starts at 0 to match the pager's
     * initial item.
     */
    public int mCurrentPage = 0;
    public RadioGroup mTabs;
    public ImageView mImg;


    /**
     * Radio button order in the group must match the fragment order in initViewPager, since tab
     * position is used directly as page index.
     */
    private void initTabs() {
        this.mTabs = ((RadioGroup)findViewById(R.id.tabs));
        ((RadioButton)this.mTabs.findViewById(R.id.radio1)).setText(R.string.local_video);
        ((RadioButton)this.mTabs.findViewById(R.id.radio2)).setText(R.string.local_picture);
        ((RadioButton)this.mTabs.findViewById(R.id.radio3)).setText(R.string.local_audio);
        this.mTabs.setOnCheckedChangeListener(this.mOnCheckedChangedListener);
    }

    private void initViewPager() {
        this.mViewPager = (ViewPager)findViewById(R.id.content);
        this.mViewPager.setOnPageChangeListener(new LocalMediaActivity.MyOnPageChangeListener());
        // Fragment order fixes page indices: 0 video, 1 picture, 2 audio.
        List<Fragment> localArrayList = new ArrayList();
        localArrayList.add(new VideoListFragment());
        localArrayList.add(new PictureListFragment());
        localArrayList.add(new MusicListFragment());
        mAdapter = new LocalMediaFragmentPagerAdapter(getSupportFragmentManager(), localArrayList);
        this.mViewPager.setAdapter(mAdapter);
        this.mViewPager.setCurrentItem(0);
    }

    /**
     * Assumes child paramInt of the group is a RadioButton; checking it fires
     * mOnCheckedChangedListener.
     */
    private void setCheckedItem(int paramInt) {
        ((RadioButton)this.mTabs.getChildAt(paramInt)).setChecked(true);
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_local);
        mImg = (ImageView) findViewById(R.id.about_head_return);
        mImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initTabs();
        initViewPager();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void onResume()
    {
        super.onResume();
    }

    public RadioGroup.OnCheckedChangeListener mOnCheckedChangedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Tab position is the checked button's index among the group's children, e.g. checking
            // radio2 gives 1.
            int i = group.indexOfChild(findViewById(checkedId));
            // Skipped when the page is already current, which is the case when the check came from
            // onPageSelected.
            if (i != mCurrentPage) {
                mViewPager.setCurrentItem(i);
            }

            mCurrentPage = i;
        }
    };


    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        public MyOnPageChangeListener() {}

        public void onPageScrollStateChanged(int paramInt) {}

        public void onPageScrolled(int paramInt1, float paramFloat, int paramInt2) {

        }

        public void onPageSelected(int paramInt){
            // Set before checking the tab so the resulting onCheckedChanged sees i equal to
            // mCurrentPage and does not call setCurrentItem again.
            mCurrentPage = paramInt;
            setCheckedItem(paramInt);
        }
    }
}
