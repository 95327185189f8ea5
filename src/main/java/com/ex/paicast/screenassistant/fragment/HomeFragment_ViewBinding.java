/*
 * Connects the fragment to its layout. Each bound field is looked up in the source view, cast to
 * its declared type and assigned. Four clickable views get debounced listeners that call
 * mirroring, turnOff, scan and manual. The clickable views are kept in fields so that unbind can
 * detach their listeners later. Unbind also nulls the fragment's view fields and may run only
 * once.
 */
package com.ex.paicast.screenassistant.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ex.paicast.screenassistant.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  private View rlMirroringView;

  private View rlTurnOffView;

  private View btnScanView;

  private View tvManualView;

  /**
   * A lookup fails with an exception when the layout lacks an id or holds a view of another type,
   * so the layout and the field declarations must match.
   */
  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    View view;
    target.lvDevices = Utils.findRequiredViewAsType(source, R.id.lv_devices, "field 'lvDevices'", ListView.class);
    target.rl = Utils.findRequiredViewAsType(source, R.id.rl, "field 'rl'", RelativeLayout.class);
    target.sr = Utils.findRequiredViewAsType(source, R.id.sr, "field 'sr'", SmartRefreshLayout.class);
    target.tvDeviceName = Utils.findRequiredViewAsType(source, R.id.tv_deviceName, "field 'tvDeviceName'", TextView.class);
    target.tvCurrentDevice = Utils.findRequiredViewAsType(source, R.id.tv_current_device, "field 'tvCurrentDevice'", TextView.class);
    // rl_mirroring is both a field and a click target, so it is found once and that same view is
    // cast and given the listener.
    view = Utils.findRequiredView(source, R.id.rl_mirroring, "field 'rlMirroring' and method 'mirroring'");
    target.rlMirroring = Utils.castView(view, R.id.rl_mirroring, "field 'rlMirroring'", RelativeLayout.class);
    rlMirroringView = view;
    // Debouncing keeps a rapid double tap from invoking the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.mirroring();
      }
    });
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_turn_off, "method 'turnOff'");
    rlTurnOffView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.turnOff();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_scan, "method 'scan'");
    btnScanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.scan();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_manual, "method 'manual'");
    tvManualView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.manual();
      }
    });
  }

  @Override
  public void unbind() {
    HomeFragment target = this.target;
    // A second unbind throws; target is cleared first so that the bindings are released exactly
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvDevices = null;
    target.rl = null;
    target.sr = null;
    target.tvDeviceName = null;
    target.tvCurrentDevice = null;
    target.rlMirroring = null;
    target.tvVersion = null;

    // Listeners are detached before the references are dropped, so these views no longer call into
    // the fragment.
    rlMirroringView.setOnClickListener(null);
    rlMirroringView = null;
    rlTurnOffView.setOnClickListener(null);
    rlTurnOffView = null;
    btnScanView.setOnClickListener(null);
    btnScanView = null;
    tvManualView.setOnClickListener(null);
    tvManualView = null;
  }
}
