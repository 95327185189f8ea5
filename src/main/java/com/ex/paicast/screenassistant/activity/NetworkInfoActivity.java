/*
 * initData loads the box's addresses once, with no dialog, and fills the four text views only when
 * the box answers message 1. On any other answer, or a failed request, the views stay as they are.
 * The reset button sends NETWORKDISCONNECTED with a loading dialog and, on message 1, switches the
 * screen to its disconnected state. The views come from ButterKnife bindings and the click from
 * @OnClick.
 */
package com.ex.paicast.screenassistant.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ex.paicast.screenassistant.R;
import com.ex.paicast.screenassistant.interfaces.DialogCallback;
import com.ex.paicast.screenassistant.interfaces.JsonCallback;
import com.ex.paicast.screenassistant.model.BaseResponseEntity;
import com.ex.paicast.screenassistant.utils.Contants;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

/**
 * Shows the box's network addresses and lets the user reset its network. The data of getIPInfo
 * is a JSON object with the keys ip, gateway, dns1 and dns2.
 */
public class NetworkInfoActivity extends BaseActivity {
    /**
     * Bound in BaseActivity.onCreate before initData runs, so the request callback can fill them.
     */
    @BindView(R.id.tv_ip_addr)
    TextView tvIpAddr;
    @BindView(R.id.tv_gateway_addr)
    TextView tvGatewayAddr;
    @BindView(R.id.tv_dns1_addr)
    TextView tvDns1Addr;
    @BindView(R.id.tv_dns2_addr)
    TextView tvDns2Addr;
    @BindView(R.id.btn_disconnect_network)
    Button btnDisconnectNetwork;
    @BindView(R.id.btn_network_disconnected)
    Button btnNetworkDisconnected;
    @BindView(R.id.tv_tips)
    TextView tvTips;

    @Override
    public void initView() {
        super.initView();
        setTitile(R.string.network_info);
    }

    @Override
    public void initData() {
        super.initData();
        OkGo.<BaseResponseEntity>get(Contants.getControlUrl(Contants.NETWORKINFO))
                .execute(new JsonCallback<BaseResponseEntity>(this, BaseResponseEntity.class) {
                    @Override
                    public void onSuccess(Response<BaseResponseEntity> response) {
                        if (response.body().getMessage() == 1) {
                            // The data string is parsed again as a JSON object; a missing key
                            // gives null, which leaves that text view empty.
                            JSONObject info = JSON.parseObject(response.body().getData());
                            tvIpAddr.setText(info.getString("ip"));
                            tvGatewayAddr.setText(info.getString("gateway"));
                            tvDns1Addr.setText(info.getString("dns1"));
                            tvDns2Addr.setText(info.getString("dns2"));
                        }
                    }
                });
    }

    /**
     * After a reset the box leaves the network: the button gives way to the disconnected state and
     * the tip on setting it up again.
     */
    @OnClick(R.id.btn_disconnect_network)
    public void disConnectNetwork() {
        OkGo.<BaseResponseEntity>get(Contants.getControlUrl(Contants.NETWORKDISCONNECTED))
                .execute(new DialogCallback<BaseResponseEntity>(this, BaseResponseEntity.class) {
                    @Override
                    public void onSuccess(Response<BaseResponseEntity> response) {
                        if (response.body().getMessage() == 1) {
                            loadingDialog.loadSuccess();
                            // The screen changes only on message 1; on any other answer the reset
                            // button stays and can be pressed again.
                            btnDisconnectNetwork.setVisibility(View.GONE);
                            btnNetworkDisconnected.setVisibility(View.VISIBLE);
                            tvTips.setVisibility(View.VISIBLE);
                        } else {
                            loadingDialog.loadFailed();
                        }
                    }
                });
    }

    @Override
    public int setContentViewResId() {
        return R.layout.activity_network_info;
    }
}
