/*
 * Base FragmentActivity whose onCreate only calls the framework, adding no behavior.
 */
package com.allatro.startpoint.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
