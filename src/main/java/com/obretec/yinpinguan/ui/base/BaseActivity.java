package com.obretec.yinpinguan.ui.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import org.xutils.x;

/**
 * Sets the @ContentView layout and the @ViewInject and @Event members before a subclass uses them.
 */
public class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate. Subclasses can use injected views only after their own call
        // to super.onCreate.
        x.view().inject(this);
    }
}
