package com.ex.paicast.screenassistant.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ex.paicast.screenassistant.AppContext;

/**
 * Inflates and binds the page once, then runs initView, initData and initEvent. The view is kept
 * when the pager drops it, so a page returning to the pager is not set up twice.
 */
public abstract class BaseFragment extends Fragment {
    protected View mRootView;
    /**
     * Read when the fragment is constructed; AppContext sets the instance in its own onCreate,
     * before any screen exists.
     */
    protected AppContext appContext = AppContext.getInstance();
    private Unbinder unbinder;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binding and the init steps run only for the first view.
        if (mRootView == null) {
            mRootView = inflater.inflate(setContentViewResId(), container, false);
            unbinder = ButterKnife.bind(this, mRootView);
            initView();
            initData();
            initEvent();
        } else if (mRootView.getParent() != null) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
        return mRootView;
    }

    public void initView() {
    }

    public void initData() {
    }

    public void initEvent() {
    }

    public abstract int setContentViewResId();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when no view was ever created.
        if (unbinder != null) {
            unbinder.unbind();
        }
        // The view is dropped only with the fragment itself, not when its view is destroyed.
        mRootView = null;
    }
}
