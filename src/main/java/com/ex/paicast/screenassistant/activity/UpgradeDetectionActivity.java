/*
 * Shows the device's software version and whether a newer one exists, and offers a button that
 * acts on it. initData sends two separate requests. getSoftVersion fills tvVersion, and
 * hasNewVersion sets the image, the text, the button colour and the hasNewVersion flag. A tap on
 * the button runs restore when isRestore is set, otherwise asks the device to "upgrade" when
 * hasNewVersion is set, and otherwise does nothing.
 */
package com.ex.paicast.screenassistant.activity;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.ex.paicast.screenassistant.R;
import com.ex.paicast.screenassistant.interfaces.DialogCallback;
import com.ex.paicast.screenassistant.interfaces.JsonCallback;
import com.ex.paicast.screenassistant.model.BaseResponseEntity;
import com.ex.paicast.screenassistant.utils.Contants;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

public class UpgradeDetectionActivity extends BaseActivity {
    @BindView(R.id.tv_version)
    TextView tvVersion;
    @BindView(R.id.iv_device_upgrade)
    ImageView ivDeviceUpgrade;
    @BindView(R.id.tv_version_detected)
    TextView tvVersionDetected;
    @BindView(R.id.btn_upgrade_now)
    Button btnUpgradeNow;
    /**
     * The flag starts false, so a tap before the hasNewVersion response arrives does nothing.
     */
    private boolean hasNewVersion = false; // 根据这个确定升级
    private boolean isRestore = false; // 根据这个确定恢复出厂设置

    @Override
    public void initData() {
        super.initData();
        getVersion();
        hasNewVersion();
    }

    @Override
    public void initView() {
        super.initView();
        setTitile(R.string.device_upgrade_detection);
    }

    @Override
    public int setContentViewResId() {
        return R.layout.activity_upgrade_detection;
    }

    @OnClick(R.id.btn_upgrade_now)
    public void btn_upgrade_now() {
        // The restore check comes before the upgrade check, so restore wins when both flags are
        // set.
        if (isRestore) {
            // 恢复出厂设置
            restore();
        } else if (hasNewVersion) {
            // DialogCallback shows the loading dialog, and only message 1 ends it as a success.
            OkGo.get(Contants.getControlUrl("upgrade")).execute(new DialogCallback<BaseResponseEntity>(this
                    , BaseResponseEntity.class) {
                @Override
                public void onSuccess(Response<BaseResponseEntity> response) {
                    if (response.body().getMessage() == 1) {
                        loadingDialog.loadSuccess();
                    } else {
                        // 请求失败
                        loadingDialog.loadFailed();
                    }
                }
            });
        }
    }

    /**
     * 获取当前版本
     */
    public void getVersion() {
        OkGo.get(Contants.getControlUrl("getSoftVersion")).execute(new JsonCallback<BaseResponseEntity>(this
                , BaseResponseEntity.class) {
            @Override
            public BaseResponseEntity convertResponse(okhttp3.Response response) throws Throwable {
                return super.convertResponse(response);
            }

            @Override
            public void onSuccess(Response<BaseResponseEntity> response) {
                // Only message 1 updates the text, and the data string is shown as it is.
                if (response.body().getMessage() == 1) {
                    // 获取数据
                    tvVersion.setText(response.body().getData());
                }
            }
        });
    }

    /**
     * 是否检测到新的版本
     */
    public void hasNewVersion() {
        OkGo.get(Contants.getControlUrl("hasNewVersion")).execute(new JsonCallback<BaseResponseEntity>(this
                , BaseResponseEntity.class) {
            @Override
            public BaseResponseEntity convertResponse(okhttp3.Response response) throws Throwable {
                return super.convertResponse(response);
            }

            @Override
            public void onSuccess(Response<BaseResponseEntity> response) {
                // The data is parsed as a JSON object with an integer "code". fastjson's
                // getIntValue returns 0 for a missing key, so no code is shown as the latest
                // version.
                if (response.body().getMessage() == 1) {
                    // 获取数据
                    JSONObject jsonObject = (JSONObject)JSONObject.parse(response.body().getData());
                    // 处理界面
                    if (jsonObject.getIntValue("code") == 0|| jsonObject.getIntValue("code") == 2) {
                        // Code 0 or 2 shows the latest version with a grey button, and code 1
                        // shows a new version with a green button. Any other code leaves the
                        // screen and the flag unchanged.
                        ivDeviceUpgrade.setImageResource(R.mipmap.device_upgrade);
                        tvVersionDetected.setText(R.string.this_is_the_latest_version);
                        btnUpgradeNow.setBackgroundColor(getResources()
                                .getColor(R.color.colorGray));
                        hasNewVersion = false;
                    } else if (jsonObject.getIntValue("code") == 1) {
                        ivDeviceUpgrade.setImageResource(R.mipmap.device_upgrade);
                        tvVersionDetected.setText(R.string.new_version_detected);
                        btnUpgradeNow.setBackgroundColor(getResources()
                                .getColor(R.color.colorgreen));
                        hasNewVersion = true;
                    }
                }
            }
        });
    }

    /**
     * 恢复出厂设置
     */
    public void restore() {
        // Any response that reaches onSuccess clears the stored device and shows the no-device
        // toast, whatever its message value.
        OkGo.get(Contants.getControlUrl("wipe_data")).execute(new JsonCallback<BaseResponseEntity>(this
                , BaseResponseEntity.class) {
            @Override
            public void onSuccess(Response<BaseResponseEntity> response) {
                // 直接断开连接
                appContext.setDeviceEntity(null);
                // The toast uses the application context, so it does not depend on this activity
                // still being shown.
                Toast.makeText(appContext, R.string.no_device_connected, Toast.LENGTH_LONG)
                        .show();
            }

            @Override
            public BaseResponseEntity convertResponse(okhttp3.Response response) throws Throwable {
                return super.convertResponse(response);
            }
        });
    }

}
