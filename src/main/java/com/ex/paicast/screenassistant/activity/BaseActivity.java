/*
 * Base for the app's activities. onCreate sets the layout given by setContentViewResId and binds
 * the annotated views with ButterKnife. It then fetches the application object and calls the three
 * init hooks, so every hook can use the bound views and appContext. onDestroy releases the
 * bindings.
 */
package com.ex.paicast.screenassistant.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ex.paicast.screenassistant.AppContext;
import com.ex.paicast.screenassistant.R;

/**
 * Sets the layout, binds its views, then runs initView, initData and initEvent in that order.
 * Every layout includes the title row.
 */
public abstract class BaseActivity extends AppCompatActivity {
    @BindView(R.id.tv_base_title)
    TextView tvBaseTitle;

    protected AppContext appContext;
    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(setContentViewResId());
        // Binding must come after setContentView, because the views are looked up in the inflated
        // layout; setTitile relies on tvBaseTitle being set here.
        unbinder = ButterKnife.bind(this);
        appContext = AppContext.getInstance();
        initView();
        initData();
        initEvent();
    }

    public void initView() {
    }

    public void initData() {
    }

    public void initEvent() {
    }

    public abstract int setContentViewResId();

    public void setTitile(int stringRes) {
        tvBaseTitle.setText(stringRes);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }
}
