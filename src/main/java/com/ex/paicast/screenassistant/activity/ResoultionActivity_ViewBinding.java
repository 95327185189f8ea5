/*
 * Finds the resolution ListView under a root view and stores it in
 * ResoultionActivity.lvResoultionList, using the window's decor view when only the activity is
 * given. unbind clears that field and then the base bindings, and a second call throws.
 */
package com.ex.paicast.screenassistant.activity;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.ex.paicast.screenassistant.R;

public class ResoultionActivity_ViewBinding extends BaseActivity_ViewBinding {
  private ResoultionActivity target;

  @UiThread
  public ResoultionActivity_ViewBinding(ResoultionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ResoultionActivity_ViewBinding(ResoultionActivity target, View source) {
    super(target, source);

    this.target = target;

    target.lvResoultionList = Utils.findRequiredViewAsType(source, R.id.lv_resoultion_list, "field 'lvResoultionList'", ListView.class);
  }

  @Override
  public void unbind() {
    ResoultionActivity target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvResoultionList = null;

    super.unbind();
  }
}
