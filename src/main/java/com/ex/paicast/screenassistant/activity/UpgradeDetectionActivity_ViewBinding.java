/*
 * Finds the upgrade screen's views under a root view and stores them in UpgradeDetectionActivity's
 * fields. It also sends taps on the upgrade button to btn_upgrade_now through a debouncing
 * listener. The one-argument constructor uses the window's decor view as that root. unbind clears
 * this class's fields and listener, then the base bindings, and a second call throws.
 */
package com.ex.paicast.screenassistant.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ex.paicast.screenassistant.R;

public class UpgradeDetectionActivity_ViewBinding extends BaseActivity_ViewBinding {
  private UpgradeDetectionActivity target;

  private View btnUpgradeNowView;

  @UiThread
  public UpgradeDetectionActivity_ViewBinding(UpgradeDetectionActivity target) {
    // The decor view is the top of the window's view tree, so every id in the activity's layout
    // can be found below it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UpgradeDetectionActivity_ViewBinding(final UpgradeDetectionActivity target, View source) {
    super(target, source);

    this.target = target;

    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
    target.ivDeviceUpgrade = Utils.findRequiredViewAsType(source, R.id.iv_device_upgrade, "field 'ivDeviceUpgrade'", ImageView.class);
    target.tvVersionDetected = Utils.findRequiredViewAsType(source, R.id.tv_version_detected, "field 'tvVersionDetected'", TextView.class);
    View view;
    // One lookup serves both the field and the click handler, and the view is kept so unbind can
    // detach the listener.
    view = Utils.findRequiredView(source, R.id.btn_upgrade_now, "field 'btnUpgradeNow' and method 'btn_upgrade_now'");
    target.btnUpgradeNow = Utils.castView(view, R.id.btn_upgrade_now, "field 'btnUpgradeNow'", Button.class);
    btnUpgradeNowView = view;
    // The debouncing listener drops a second tap that comes in before the first has been handled,
    // so btn_upgrade_now does not send two requests from a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btn_upgrade_now();
      }
    });
  }

  @Override
  public void unbind() {
    UpgradeDetectionActivity target = this.target;
    // A null target marks the binding as already cleared, so a second unbind fails at once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvVersion = null;
    target.ivDeviceUpgrade = null;
    target.tvVersionDetected = null;
    target.btnUpgradeNow = null;

    // Removing the listener drops the anonymous listener's hold on the activity, which it captured
    // in the constructor.
    btnUpgradeNowView.setOnClickListener(null);
    btnUpgradeNowView = null;

    super.unbind();
  }
}
