/*
 * Fragment that inflates the local picture layout and passes its root view to a PictureListTask,
 * which builds the grid. It releases that task when the fragment is destroyed.
 */
package com.obbetia.icast.phone.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.obbetia.icast.phone.R;

public class PictureListFragment extends Fragment {
    public PictureListTask mPictureListTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_local_media_pic_list,container,false);
        mPictureListTask = new PictureListTask(getContext(),view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mPictureListTask is assigned only in onCreateView, so this call assumes the view was
        // created.
        mPictureListTask.release();
    }
}
