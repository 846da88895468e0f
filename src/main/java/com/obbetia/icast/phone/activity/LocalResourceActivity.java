/*
 * Activity that only runs the base onCreate and sets no layout or views of its own.
 */
package com.obbetia.icast.phone.activity;

import android.os.Bundle;

import com.obbetia.icast.phone.base.BaseActivity;

public class LocalResourceActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
