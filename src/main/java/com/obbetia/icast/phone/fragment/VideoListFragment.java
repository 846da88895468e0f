/*
 * A fragment whose onCreateView inflates the local video list layout and passes that view, with
 * the context, to a new VideoListTask.
 */
package com.obbetia.icast.phone.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.obbetia.icast.phone.R;

public class VideoListFragment extends Fragment {
    public VideoListTask mVideoListTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_local_media_video_list, container, false);
        // A new task is made every time the view is recreated, replacing the previous reference.
        mVideoListTask = new VideoListTask(getContext(), view);
        return view;
    }
}
