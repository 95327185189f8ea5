/*
 * Finds the ZXingView under a root view and stores it in ScanActivity.mZXingView, using the
 * window's decor view when only the activity is given. unbind clears the field and then the base
 * bindings, and a second call throws.
 */
package com.ex.paicast.screenassistant.activity;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.ex.paicast.screenassistant.R;

public class ScanActivity_ViewBinding extends BaseActivity_ViewBinding {
  private ScanActivity target;

  @UiThread
  public ScanActivity_ViewBinding(ScanActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ScanActivity_ViewBinding(ScanActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mZXingView = Utils.findRequiredViewAsType(source, R.id.zxingview, "field 'mZXingView'", ZXingView.class);
  }

  @Override
  public void unbind() {
    ScanActivity target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mZXingView = null;

    super.unbind();
  }
}
