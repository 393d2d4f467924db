package com.obretec.yinpinguan.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.xutils.x;

/**
 * Inflates the @ContentView layout and binds the @ViewInject and @Event members; a subclass
 * without a layout gets no view.
 */
public class BaseFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are bound here, so a subclass may use them from onViewCreated on, not earlier.
        return x.view().inject(this, inflater, container);
    }
}
