/*
 * Finds the network-info screen's views under a root view and stores them in the activity's
 * fields. It also sends taps on the disconnect button to the activity's disConnectNetwork through
 * a debouncing listener. The one-argument constructor uses the window's decor view as that root.
 * unbind clears this class's fields and listener, then lets the base binding clear its own, and a
 * second call throws.
 */
package com.ex.paicast.screenassistant.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ex.paicast.screenassistant.R;

public class NetworkInfoActivity_ViewBinding extends BaseActivity_ViewBinding {
  private NetworkInfoActivity target;

  private View btnDisconnectNetworkView;

  @UiThread
  public NetworkInfoActivity_ViewBinding(NetworkInfoActivity target) {
    // The decor view is the top of the window's view tree, so every id in the activity's layout
    // can be found below it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NetworkInfoActivity_ViewBinding(final NetworkInfoActivity target, View source) {
    // The base binding runs first, so the fields shared with BaseActivity are set before this
    // screen's own fields.
    super(target, source);

    this.target = target;

    target.tvIpAddr = Utils.findRequiredViewAsType(source, R.id.tv_ip_addr, "field 'tvIpAddr'", TextView.class);
    target.tvGatewayAddr = Utils.findRequiredViewAsType(source, R.id.tv_gateway_addr, "field 'tvGatewayAddr'", TextView.class);
    target.tvDns1Addr = Utils.findRequiredViewAsType(source, R.id.tv_dns1_addr, "field 'tvDns1Addr'", TextView.class);
    target.tvDns2Addr = Utils.findRequiredViewAsType(source, R.id.tv_dns2_addr, "field 'tvDns2Addr'", TextView.class);
    View view;
    // One lookup serves both the field and the click handler, and the view is kept so unbind can
    // detach the listener later.
    view = Utils.findRequiredView(source, R.id.btn_disconnect_network, "field 'btnDisconnectNetwork' and method 'disConnectNetwork'");
    target.btnDisconnectNetwork = Utils.castView(view, R.id.btn_disconnect_network, "field 'btnDisconnectNetwork'", Button.class);
    btnDisconnectNetworkView = view;
    // The debouncing listener drops a second tap that comes in before the first has been handled,
    // so disConnectNetwork is not run twice by a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.disConnectNetwork();
      }
    });
    target.btnNetworkDisconnected = Utils.findRequiredViewAsType(source, R.id.btn_network_disconnected, "field 'btnNetworkDisconnected'", Button.class);
    target.tvTips = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'tvTips'", TextView.class);
  }

  @Override
  public void unbind() {
    NetworkInfoActivity target = this.target;
    // A null target marks the binding as already cleared, so calling unbind a second time fails at
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvIpAddr = null;
    target.tvGatewayAddr = null;
    target.tvDns1Addr = null;
    target.tvDns2Addr = null;
    target.btnDisconnectNetwork = null;
    target.btnNetworkDisconnected = null;
    target.tvTips = null;

    // Removing the listener drops the anonymous listener's hold on the activity, which it captured
    // in the constructor.
    btnDisconnectNetworkView.setOnClickListener(null);
    btnDisconnectNetworkView = null;

    super.unbind();
  }
}
