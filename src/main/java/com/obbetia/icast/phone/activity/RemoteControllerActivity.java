/*
 * An activity without its own layout that puts a RemoteControlFragment in the content view.
 */
package com.obbetia.icast.phone.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.obbetia.icast.phone.fragment.RemoteControlFragment;

/**
 * The remote control as a screen of its own (the older home's remote tab): it hosts the home
 * screen's RemoteControlFragment.
 */
public class RemoteControllerActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added only on first creation; after recreation the fragment manager restores the
        // existing fragment, and adding another would duplicate it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new RemoteControlFragment()).commit();
        }
    }
}
