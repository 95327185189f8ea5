/*
 * Settings menu with two fixed entries in a plain ListView. Tapping the first entry opens
 * NetworkInfoActivity and tapping the second opens MirrorSettingActivity.
 */
package com.ex.paicast.screenassistant.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import butterknife.BindView;

import com.ex.paicast.screenassistant.R;

public class SettingActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    @BindView(R.id.lv_setting)
    ListView lvSetting;

    @Override
    public void initView() {
        super.initView();
        setTitile(R.string.device_settings);

        // The labels are fixed English strings, and their order must match the positions checked
        // in onItemClick.
        String[] stringlist = {"Network Info", "Mirror Setting"};
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1, stringlist);
        lvSetting.setAdapter(arrayAdapter);
        // The activity handles the row taps itself through onItemClick.
        lvSetting.setOnItemClickListener(this);
    }

    @Override
    public int setContentViewResId() {
        return R.layout.activity_setting;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are matched by position only, and any position other than 0 or 1 does nothing.
        if (position==0){
            Intent intent = new Intent(this, NetworkInfoActivity.class);
            startActivity(intent);
        } else if (position==1) {
            Intent intent = new Intent(this, MirrorSettingActivity.class);
            startActivity(intent);
        }
    }
}
