/*
 * Shows the selected casting device's name, resolution, software version and update badge, and
 * routes taps on the device menu rows to actions on that device. Loading starts in initData, which
 * fires three independent GET requests whose callbacks fill the text views as each one returns.
 * Every action first checks the shared appContext device entity, which chooseDevices sets from the
 * popup list and restore clears after a reset. EventBus delivery runs from onResume until
 * onDestroy, and a type-4 event re-fetches only the resolution.
 */
package com.ex.paicast.screenassistant.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ex.paicast.screenassistant.R;
import com.ex.paicast.screenassistant.activity.DisplayAreaActivity;
import com.ex.paicast.screenassistant.activity.ResoultionActivity;
import com.ex.paicast.screenassistant.activity.SettingActivity;
import com.ex.paicast.screenassistant.activity.UpgradeDetectionActivity;
import com.ex.paicast.screenassistant.interfaces.DialogCallback;
import com.ex.paicast.screenassistant.interfaces.JsonCallback;
import com.ex.paicast.screenassistant.model.BaseResponseEntity;
import com.ex.paicast.screenassistant.model.DispcapEntity;
import com.ex.paicast.screenassistant.model.MenuItemEntity;
import com.ex.paicast.screenassistant.model.MessageEvent;
import com.ex.paicast.screenassistant.utils.Contants;
import com.ex.paicast.screenassistant.utils.LeMirrorUtils;
import com.ex.paicast.screenassistant.widget.PopupMenu;
import com.hpplay.sdk.source.api.LelinkSourceSDK;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DevicesFragment extends BaseFragment {
    @BindView(R.id.tv_device_name)
    TextView tvDeviceName;
    @BindView(R.id.tv_device_discap)
    TextView tvDeviceDiscap;
    @BindView(R.id.tv_device_version)
    TextView tvDeviceVersion;
    @BindView(R.id.tv_device_hasNew)
    TextView tvDeviceHasNew;

    /**
     * Rebuilt on every tap of the device name, so each popup reflects the current device list.
     */
    private PopupMenu popupMenu;
    /**
     * Reused between popups and cleared before each rebuild; its order matches
     * appContext.getDevices(), which the click listener relies on when it looks a device up by
     * position.
     */
    List<MenuItemEntity> listMenus = new ArrayList<>();

    /**
     * 初始化事件
     */
    @Override
    public void initEvent() {
        super.initEvent();
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        super.initData();
        // The three requests run at the same time and can finish in any order; each writes its own
        // view, so their order does not matter. Only the name is set right away.
        if (appContext.getDeviceEntity() != null) {
            getDiscap();
            getVersion();
            hasNewVersion();
            tvDeviceName.setText(appContext.getDeviceEntity().getName());
        } else {
            // Without a device no request is sent, and the version and resolution texts are
            // blanked so values from an earlier device do not linger; the update badge keeps
            // whatever state it had.
            tvDeviceName.setText(getString(R.string.no_devices));
            Toast.makeText(getContext(), R.string.no_device_connected, Toast.LENGTH_LONG).show();
            tvDeviceVersion.setText("");
            tvDeviceDiscap.setText("");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // mRootView is null until the view is created, so an early visibility callback is ignored
        // rather than writing to unbound text views; each later switch to visible reloads all
        // data.
        if (isVisibleToUser && mRootView != null){
            initData();
        }
    }
    @OnClick({R.id.rl_restore, R.id.rl_mirrorcastscreen, R.id.rl_resoultion, R.id.rl_setting, R.id.rl_display_area, R.id.rl_upgrade_detection, R.id.rl_fault_feedback})
    public void handleDevice(View view) {
        // This guard applies to every row: with no selected device nothing is opened or sent, and
        // stale version and resolution texts are cleared.
        if (appContext.getDeviceEntity() == null) {
            Toast.makeText(getContext(), R.string.no_device_connected, Toast.LENGTH_LONG).show();
            tvDeviceDiscap.setText("");
            tvDeviceVersion.setText("");
            return;
        }
        switch (view.getId()) {
            case R.id.rl_restore:
                restore();
                break;
            case R.id.rl_display_area:
                startActivity(new Intent(getActivity(), DisplayAreaActivity.class));
                break;
            case R.id.rl_setting:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case R.id.rl_resoultion:
                startActivity(new Intent(getActivity(), ResoultionActivity.class));
                break;
            case R.id.rl_upgrade_detection:
                startActivity(new Intent(getActivity(), UpgradeDetectionActivity.class));
                break;
            case R.id.rl_fault_feedback:
                feedback();
                break;
            case R.id.rl_mirrorcastscreen:
                // The row works as a toggle: while mirroring, the user must confirm before
                // playback stops and the connection flag is cleared; otherwise any playback is
                // stopped before a new mirror session starts.
                if (LeMirrorUtils.isMirroring()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(R.string.turn_off_title);
                    builder.setMessage(R.string.turn_off_tips);
                    builder.setPositiveButton(R.string.turn_off_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LelinkSourceSDK.getInstance().stopPlay();
                            LeMirrorUtils.isConnected = false;
                        }
                    });
                    // Cancel only closes the dialog and leaves mirroring running.
                    builder.setNegativeButton(R.string.turn_off_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.show();
                } else {
                    LelinkSourceSDK.getInstance().stopPlay();
                    LeMirrorUtils.startMirror();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 发送获取解析度请求
     */
    private void getDiscap() {
        OkGo.<BaseResponseEntity>get(Contants.getControlUrl("getDispcap"))
                .execute(new JsonCallback<BaseResponseEntity>(getActivity(), BaseResponseEntity.class) {
                    @Override
                    public void onSuccess(Response<BaseResponseEntity> response) {
                        // A message of 1 marks success; any other value leaves the view untouched.
                        if (response.body().getMessage() == 1) {
                            // The data string is parsed as a JSON array of resolutions, and the
                            // first entry flagged as selected is shown; if none is flagged, the
                            // previous text stays.
                            List<DispcapEntity> dispcaps = JSON.parseArray(response.body().getData(), DispcapEntity.class);
                            for (DispcapEntity dispcap : dispcaps) {
                                if (dispcap.isSelect()) {
                                    tvDeviceDiscap.setText(dispcap.getName());
                                    return;
                                }
                            }
                        }
                    }
                });
    }

    public void getVersion() {
        OkGo.<BaseResponseEntity>get(Contants.getControlUrl("getSoftVersion"))
                .execute(new JsonCallback<BaseResponseEntity>(getActivity(), BaseResponseEntity.class) {
                    @Override
                    public void onSuccess(Response<BaseResponseEntity> response) {
                        if (response.body().getMessage() == 1) {
                            // For example, data of 2.1 would be shown as Version：2.1.
                            tvDeviceVersion.setText("Version：" + response.body().getData());
                        }
                    }

                });
    }

    public void hasNewVersion() {
        OkGo.<BaseResponseEntity>get(Contants.getControlUrl("hasNewVersion"))
                .execute(new JsonCallback<BaseResponseEntity>(getActivity(), BaseResponseEntity.class) {
                    @Override
                    public void onSuccess(Response<BaseResponseEntity> response) {
                        if (response.body().getMessage() == 1) {
                            // The data string holds a JSON object whose code decides the badge: 0
                            // and 2 hide it, while 1 and any other value show it, so a code of 3
                            // makes it visible; a missing code reads as 0 through getIntValue and
                            // hides it.
                            JSONObject object = (JSONObject) JSONObject.parse(response.body().getData());
                            if ((object.getIntValue("code") == 0)) {
                                tvDeviceHasNew.setVisibility(View.GONE);
                            } else if (object.getIntValue("code") == 1) {
                                tvDeviceHasNew.setVisibility(View.VISIBLE);
                            } else if (object.getIntValue("code") == 2) {
                                tvDeviceHasNew.setVisibility(View.GONE);
                            } else {
                                tvDeviceHasNew.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                });
    }

    public void restore() {
        OkGo.<BaseResponseEntity>get(Contants.getControlUrl("wipe_data"))
                .execute(new JsonCallback<BaseResponseEntity>(getActivity(), BaseResponseEntity.class) {
                    @Override
                    public void onSuccess(Response<BaseResponseEntity> response) {
                        // When the box reports the reset done (message 1), the selection is cleared
                        // and the screen is reset to the same no-device state that initData shows.
                        if (response.body().getMessage() == 1) {
                            appContext.setDeviceEntity(null);
                            tvDeviceName.setText(getString(R.string.no_devices));
                            Toast.makeText(getContext(), R.string.no_device_connected, Toast.LENGTH_LONG).show();
                            tvDeviceVersion.setText("");
                            tvDeviceDiscap.setText("");
                        }
                    }
                });
    }

    /**
     * Asks the device to upload its log. DialogCallback supplies loadingDialog, which ends as
     * success or failure depending on the message; on success the returned data is shown as a
     * feedback number in a dialog that its confirm button closes.
     */
    public void feedback() {
        OkGo.<BaseResponseEntity>get(Contants.getControlUrl("uploadLog"))
                .execute(new DialogCallback<BaseResponseEntity>(getActivity(), BaseResponseEntity.class) {
                    @Override
                    public void onSuccess(Response<BaseResponseEntity> response) {
                        if( response.body().getMessage() == 1 ){
                            loadingDialog.loadSuccess();
                            AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
                            View inflate = View.inflate(getContext(), R.layout.widget_feedback_dialog, null);
                            dialog.setView(inflate);
                            dialog.show();
                            TextView number = inflate.findViewById(R.id.feedback_number);
                            Button confirm = inflate.findViewById(R.id.btn_confirm);
                            number.setText(response.body().getData());
                            confirm.setOnClickListener(v -> {
                                dialog.dismiss();
                            });
                        }else {
                            loadingDialog.loadFailed();
                        }
                    }
                });
    }

    @OnClick(R.id.tv_device_name)
    public void chooseDevices(View view) {
        popupMenu = new PopupMenu(getActivity());
        listMenus.clear();
        // Menu entries are built in the same order as appContext.getDevices(), so a click position
        // maps straight back to that list.
        for( int i = 0; i < appContext.getDevices().size(); i++){
            listMenus.add(new MenuItemEntity(appContext.getDevices().get(i)));
        }
        popupMenu.setAlpha(0.5f)
                .setMargin(0, 0, 0, 0)
                .setMenuItems(listMenus)
                .setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position) {
                        // Selecting a device only swaps the shared device entity and the shown
                        // name; resolution, version and the update badge are not fetched again
                        // until initData runs.
                        tvDeviceName.setText(appContext.getDevices().get(position).getName());
                        appContext.setDeviceEntity(appContext.getDevices().get(position));
                    }
                })
                .setClickDismissible(true)
                .setAnimationEnable(true)
                .showAsDropDown(view, -200, 0);
    }
    @Override
    public void onResume() {
        super.onResume();
        // The isRegistered check is needed because onResume can run many times while registration
        // lasts until onDestroy, and EventBus rejects registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(MessageEvent event) {
        // Only type 4 is handled, and it re-fetches the selected resolution; other event types are
        // ignored.
        if( event.getType() == 4){
            getDiscap();
        }
    }
    @Override
    public int setContentViewResId() {
        // Each id bound by the annotations above must exist in this layout, because the binding
        // looks every one of them up as required.
        return R.layout.fragment_devices;
    }
}
