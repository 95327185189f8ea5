/*
 * Two buttons send a control request, REGIONUP or REGIONDOWN, to the current box through
 * Contants.getControlUrl. The loading dialog from DialogCallback shows while the request runs. It
 * ends as success when the box answers message 1, and as failure on any other answer or when the
 * request fails.
 */
package com.ex.paicast.screenassistant.activity;

import com.ex.paicast.screenassistant.R;
import com.ex.paicast.screenassistant.interfaces.DialogCallback;
import com.ex.paicast.screenassistant.model.BaseResponseEntity;
import com.ex.paicast.screenassistant.utils.Contants;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

/**
 * Enlarges or shrinks the area the box draws its picture in.
 */
public class DisplayAreaActivity extends BaseActivity {

    @Override
    public void initView() {
        super.initView();
        setTitile(R.string.display_area);
    }

    @Override
    public void initEvent() {
        super.initEvent();
        findViewById(R.id.btn_region_up).setOnClickListener(v -> changeRegion(Contants.REGIONUP));
        findViewById(R.id.btn_region_down).setOnClickListener(v -> changeRegion(Contants.REGIONDOWN));
    }

    /**
     * Each click is an independent request with its own dialog; the screen keeps no state about
     * the area.
     */
    private void changeRegion(String control) {
        OkGo.<BaseResponseEntity>get(Contants.getControlUrl(control))
                .execute(new DialogCallback<BaseResponseEntity>(this, BaseResponseEntity.class) {
                    @Override
                    public void onSuccess(Response<BaseResponseEntity> response) {
                        if (response.body().getMessage() == 1) {
                            loadingDialog.loadSuccess();
                        } else {
                            loadingDialog.loadFailed();
                        }
                    }
                });
    }

    @Override
    public int setContentViewResId() {
        return R.layout.activity_display_area;
    }
}
