/*
 * Connects ControlFragment's annotated fields and click methods to views found under a root view,
 * and undoes that on unbind. The constructor looks up each required view by id and casts it to the
 * field's type. It attaches debounced click listeners: the title calls chooseDevices with the
 * tapped view, and both turn-off views call turnOff. The three clickable views are kept in fields
 * so unbind can later detach their listeners. unbind may run once; it clears the target first, so
 * a second call throws IllegalStateException.
 */
package com.ex.paicast.screenassistant.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ex.paicast.screenassistant.R;
import com.ex.paicast.screenassistant.widget.RemoteControllerView;

public class ControlFragment_ViewBinding implements Unbinder {
  private ControlFragment target;

  /**
   * These are kept only so unbind can remove the listeners attached in the constructor.
   */
  private View tvTitleView;

  private View tvTurnOffView;

  private View imgvTurnOffView;

  public ControlFragment_ViewBinding(final ControlFragment target, View source) {
    this.target = target;

    // The lookup fails with an exception naming the described field if the id is missing or the
    // view has the wrong type.
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.sb_video_time, "field 'seekBar'", SeekBar.class);
    target.rcvView = Utils.findRequiredViewAsType(source, R.id.rcv_view, "field 'rcvView'", RemoteControllerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tv_title, "field 'tvTitle' and method 'chooseDevices'");
    target.tvTitle = Utils.castView(view, R.id.tv_title, "field 'tvTitle'", TextView.class);
    tvTitleView = view;
    // ButterKnife's debouncing listener drops repeated clicks that arrive in quick succession, so
    // a double tap opens the device menu once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseDevices(p0);
      }
    });
    target.tvVideoDuration = Utils.findRequiredViewAsType(source, R.id.tv_video_duration, "field 'tvVideoDuration'", TextView.class);
    target.tvCurrentTime = Utils.findRequiredViewAsType(source, R.id.tv_current_time, "field 'tvCurrentTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_turn_off, "field 'tvTurnOff' and method 'turnOff'");
    target.tvTurnOff = Utils.castView(view, R.id.tv_turn_off, "field 'tvTurnOff'", TextView.class);
    tvTurnOffView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.turnOff();
      }
    });
    // The image and the text turn-off controls both route to the same turnOff method.
    view = Utils.findRequiredView(source, R.id.imgv_turn_off, "field 'imgvTurnOff' and method 'turnOff'");
    target.imgvTurnOff = Utils.castView(view, R.id.imgv_turn_off, "field 'imgvTurnOff'", ImageView.class);
    imgvTurnOffView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.turnOff();
      }
    });
    target.tvVideoTitle = Utils.findRequiredViewAsType(source, R.id.tv_video_title, "field 'tvVideoTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    ControlFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.seekBar = null;
    target.rcvView = null;
    target.tvTitle = null;
    target.tvVideoDuration = null;
    target.tvCurrentTime = null;
    target.tvTurnOff = null;
    target.imgvTurnOff = null;
    target.tvVideoTitle = null;

    tvTitleView.setOnClickListener(null);
    tvTitleView = null;
    tvTurnOffView.setOnClickListener(null);
    tvTurnOffView = null;
    imgvTurnOffView.setOnClickListener(null);
    imgvTurnOffView = null;
  }
}
