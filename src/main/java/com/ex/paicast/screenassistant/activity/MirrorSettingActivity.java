/*
 * Each control shows its saved value on start and writes back on every change, through
 * SharePreferenceUtils. The quality radio group is saved as an index, and the three switches as
 * booleans that are off by default.
 */
package com.ex.paicast.screenassistant.activity;

import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.ex.paicast.screenassistant.R;
import com.ex.paicast.screenassistant.utils.SharePreferenceUtils;

/**
 * Mirror options, saved at once and read by LeMirrorUtils when the next mirror starts.
 */
public class MirrorSettingActivity extends BaseActivity {
    // Position in this array is the saved quality_index.
    private static final int[] QUALITY_IDS = {R.id.rb_quality_high, R.id.rb_quality_medium, R.id.rb_quality_low};

    @Override
    public void initView() {
        super.initView();
        setTitile(R.string.mirror_setting);
        RadioGroup rgQuality = findViewById(R.id.rg_quality);
        // With no saved index, 0 checks the high-quality button.
        rgQuality.check(QUALITY_IDS[SharePreferenceUtils.getInt(this, "quality_index", 0)]);
        rgQuality.setOnCheckedChangeListener((group, checkedId) -> {
            // Maps the checked id back to its position, so checking rb_quality_low saves 2.
            for (int i = 0; i < QUALITY_IDS.length; i++) {
                if (QUALITY_IDS[i] == checkedId) {
                    SharePreferenceUtils.putInt(this, "quality_index", i);
                }
            }
        });
        bindSwitch(R.id.sw_full_screen, "is_full_screen");
        bindSwitch(R.id.sw_mirror_sound, "mirror_sound_opened");
        bindSwitch(R.id.sw_dynamic_bit_rate, "dynamic_bit_rate_opened");
    }

    /**
     * The saved state is applied before the listener is attached, so setting it does not write the
     * same value back.
     */
    private void bindSwitch(int id, String key) {
        CompoundButton button = findViewById(id);
        button.setChecked(SharePreferenceUtils.getBoolean(this, key, false));
        button.setOnCheckedChangeListener((view, checked) -> SharePreferenceUtils.putBoolean(this, key, checked));
    }

    @Override
    public int setContentViewResId() {
        return R.layout.activity_mirror_setting;
    }
}
