/*
 * Finds the settings ListView under a root view and stores it in SettingActivity.lvSetting, using
 * the window's decor view when only the activity is given. unbind clears the field and then the
 * base bindings, and a second call throws.
 */
package com.ex.paicast.screenassistant.activity;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.ex.paicast.screenassistant.R;

public class SettingActivity_ViewBinding extends BaseActivity_ViewBinding {
  private SettingActivity target;

  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target, View source) {
    super(target, source);

    this.target = target;

    target.lvSetting = Utils.findRequiredViewAsType(source, R.id.lv_setting, "field 'lvSetting'", ListView.class);
  }

  @Override
  public void unbind() {
    SettingActivity target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvSetting = null;

    super.unbind();
  }
}
