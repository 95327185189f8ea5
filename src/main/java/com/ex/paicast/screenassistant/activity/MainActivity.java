/*
 * Keeps the tab row and pager in step both ways: a tab click moves the pager, and each page change
 * recolours the tabs, green for the current one and gray for the rest. The three fragments are
 * created once in initView and handed out by index.
 */
package com.ex.paicast.screenassistant.activity;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ex.paicast.screenassistant.R;
import com.ex.paicast.screenassistant.fragment.ControlFragment;
import com.ex.paicast.screenassistant.fragment.DevicesFragment;
import com.ex.paicast.screenassistant.fragment.HomeFragment;

/**
 * Launcher: the Home, Control and Devices pages on a ViewPager with a tab row. The adapter's
 * legacy mode hands each page setUserVisibleHint(true/false) as it comes and goes.
 */
public class MainActivity extends BaseActivity {
    private ViewPager vpMain;
    private TextView[] tabs;

    @Override
    public void initView() {
        super.initView();
        setTitile(R.string.app_name);
        // The page order here must match the tabs array below, since tab i selects page i and page
        // i colours tab i.
        Fragment[] pages = {new HomeFragment(), new ControlFragment(), new DevicesFragment()};
        vpMain = findViewById(R.id.vp_main);
        vpMain.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
        tabs = new TextView[]{findViewById(R.id.tab_home), findViewById(R.id.tab_control),
                findViewById(R.id.tab_devices)};
        // The page-change listener is only added in initEvent, so the first tab is coloured here
        // for the starting page 0.
        selectTab(0);
    }

    @Override
    public void initEvent() {
        super.initEvent();
        for (int i = 0; i < tabs.length; i++) {
            // A per-iteration copy of i, because the lambda needs an effectively final value.
            int page = i;
            tabs[i].setOnClickListener(v -> vpMain.setCurrentItem(page));
        }
        vpMain.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(getResources().getColor(i == position ? R.color.colorgreen : R.color.colorGray));
        }
    }

    @Override
    public int setContentViewResId() {
        return R.layout.activity_main;
    }
}
