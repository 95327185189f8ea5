/*
 * Connects the fragment's annotated fields and click handlers to the views of its inflated layout,
 * and later disconnects them. The constructor looks up each required view, assigns the four text
 * fields and attaches a click listener that forwards to chooseDevices for the name view or to
 * handleDevice for the seven menu rows. Every clickable view is kept in a field so that unbind can
 * remove the listeners and null the fragment's fields, and unbind can run only once.
 */
package com.ex.paicast.screenassistant.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ex.paicast.screenassistant.R;

public class DevicesFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the bindings as cleared.
   */
  private DevicesFragment target;

  /**
   * Kept only so unbind can detach its listener; the name view is both a bound field and a click
   * target.
   */
  private View tvDeviceNameView;
  private View restoreView;
  private View mirrorcastscreenView;
  private View resoultionView;
  private View settingView;
  private View displayAreaView;
  private View upgradeDetectionView;
  private View faultFeedbackView;

  public DevicesFragment_ViewBinding(final DevicesFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the quoted description in its message if the layout lacks the
    // id, so a renamed or removed id breaks binding when the fragment is created rather than
    // later.
    view = Utils.findRequiredView(source, R.id.tv_device_name, "field 'tvDeviceName' and method 'chooseDevices'");
    target.tvDeviceName = Utils.castView(view, R.id.tv_device_name, "field 'tvDeviceName'", TextView.class);
    tvDeviceNameView = view;
    // The debouncing listener ignores rapid repeated taps, so one quick double tap does not open
    // two popups.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.chooseDevices(clicked);
      }
    });
    target.tvDeviceDiscap = Utils.findRequiredViewAsType(source, R.id.tv_device_discap, "field 'tvDeviceDiscap'", TextView.class);
    target.tvDeviceVersion = Utils.findRequiredViewAsType(source, R.id.tv_device_version, "field 'tvDeviceVersion'", TextView.class);
    target.tvDeviceHasNew = Utils.findRequiredViewAsType(source, R.id.tv_device_hasNew, "field 'tvDeviceHasNew'", TextView.class);
    // Each of the seven rows calls the same handleDevice, which tells the rows apart by view id.
    view = Utils.findRequiredView(source, R.id.rl_restore, "method 'handleDevice'");
    restoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.handleDevice(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_mirrorcastscreen, "method 'handleDevice'");
    mirrorcastscreenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.handleDevice(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_resoultion, "method 'handleDevice'");
    resoultionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.handleDevice(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_setting, "method 'handleDevice'");
    settingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.handleDevice(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_display_area, "method 'handleDevice'");
    displayAreaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.handleDevice(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_upgrade_detection, "method 'handleDevice'");
    upgradeDetectionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.handleDevice(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_fault_feedback, "method 'handleDevice'");
    faultFeedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.handleDevice(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    DevicesFragment target = this.target;
    // A second unbind throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDeviceName = null;
    target.tvDeviceDiscap = null;
    target.tvDeviceVersion = null;
    target.tvDeviceHasNew = null;

    // Listeners are removed so the views no longer hold the fragment through the anonymous
    // listener classes.
    tvDeviceNameView.setOnClickListener(null);
    tvDeviceNameView = null;
    restoreView.setOnClickListener(null);
    restoreView = null;
    mirrorcastscreenView.setOnClickListener(null);
    mirrorcastscreenView = null;
    resoultionView.setOnClickListener(null);
    resoultionView = null;
    settingView.setOnClickListener(null);
    settingView = null;
    displayAreaView.setOnClickListener(null);
    displayAreaView = null;
    upgradeDetectionView.setOnClickListener(null);
    upgradeDetectionView = null;
    faultFeedbackView.setOnClickListener(null);
    faultFeedbackView = null;
  }
}
