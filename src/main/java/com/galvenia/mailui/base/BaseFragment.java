package com.galvenia.mailui.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Tab fragment: inflates getContentViewID() into rootView and runs init() before the first
 * onResume; destroy() runs when the fragment is destroyed.
 */
public abstract class BaseFragment extends Fragment {
    protected View rootView;
    protected Activity activity;

    public abstract int getContentViewID();

    public abstract void init();

    public abstract void destroy();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = getActivity();
        rootView = inflater.inflate(getContentViewID(), container, false);
        init();
        return rootView;
    }

    @Override
    public void onDestroy() {
        destroy();
        super.onDestroy();
    }
}
