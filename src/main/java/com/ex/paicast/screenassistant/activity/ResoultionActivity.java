/*
 * Lists the device's display modes and sends the one the user picks back to the device. initData
 * requests "getDispcap" and, on success, parses the data as a JSON array of DispcapEntity and
 * drops unwanted modes. It then shows the rest through a ResoultionAdapter whose item click marks
 * one row as selected and calls changeDispcap. changeDispcap sends "set_dispmode" with a loading
 * dialog, and on success posts a MessageEvent with code 4 on the default EventBus.
 */
package com.ex.paicast.screenassistant.activity;

import android.widget.ListView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.ex.paicast.screenassistant.R;
import com.ex.paicast.screenassistant.adapter.ResoultionAdapter;
import com.ex.paicast.screenassistant.interfaces.DialogCallback;
import com.ex.paicast.screenassistant.interfaces.JsonCallback;
import com.ex.paicast.screenassistant.model.BaseResponseEntity;
import com.ex.paicast.screenassistant.model.DispcapEntity;
import com.ex.paicast.screenassistant.model.MessageEvent;
import com.ex.paicast.screenassistant.utils.Contants;
import com.lzy.okgo.OkGo;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class ResoultionActivity extends BaseActivity {
    @BindView(R.id.lv_resoultion_list)
    ListView lvResoultionList;

    @Override
    public void initView() {
        super.initView();
        setTitile(R.string.device_resolution);
    }

    @Override
    public void initData() {
        super.initData();
        // The convertResponse override only delegates to JsonCallback, which builds a
        // BaseResponseEntity from the response.
        OkGo.get(Contants.getControlUrl("getDispcap")).execute(new JsonCallback<BaseResponseEntity>(this, BaseResponseEntity.class) {
            @Override
            public BaseResponseEntity convertResponse(Response response) throws Throwable {
                return super.convertResponse(response);
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<BaseResponseEntity> response) {
                // Only a message value of 1 is treated as success; any other value leaves the list
                // with no adapter.
                if (response.body().getMessage() == 1) {
                    // 获取数据
                    List<DispcapEntity> dispcapEntities = JSON.parseArray(response.body().getData(),
                            DispcapEntity.class);
                    // This is a new list of the modes to show, while the parsed list stays
                    // unchanged.
                    List<DispcapEntity> dispcapEntityList = new ArrayList<>();
                    System.out.println(dispcapEntities);
                    // 过滤一下数据

                    for (DispcapEntity dispcapEntity : dispcapEntities) {
                        // A mode is dropped if its name contains a capital "I" anywhere, "480P",
                        // "576P" or "SK_DISPLAY_MODE_UNKOWN". For example "1080I50" is dropped and
                        // "1080P60" is kept.
                        if (!(dispcapEntity.getName().contains("I") ||
                                dispcapEntity.getName().contains("480P") ||
                                dispcapEntity.getName().contains("576P") ||
                                dispcapEntity.getName().contains("SK_DISPLAY_MODE_UNKOWN"))) {
                            dispcapEntityList.add(dispcapEntity);
                        }
                    }

                    // 设置adapter的数据
                    ResoultionAdapter adapter = new ResoultionAdapter(getApplicationContext(),
                            dispcapEntityList);
                    // The adapter is built with the application context and the filtered list, so
                    // the click index i below refers to a position in dispcapEntityList.
                    lvResoultionList.setAdapter(adapter);
                    adapter.setOnItemClickListener(new ResoultionAdapter.onItemSelectListener() {
                        @Override
                        public void onItemClick(int i) {
                            // i 代表着被选中的item,这个函数接口中可以同时修改所有item中选框的状态

                            // 先将所有的list变为未选中状态
                            for (int j = 0; j < dispcapEntityList.size(); j++) {
                                // Clearing every flag before setting index i leaves exactly one
                                // mode marked as selected.
                                dispcapEntityList.get(j).setSelect(false);
                            }
                            // 将选中的list状态处理
                            dispcapEntityList.get(i).setSelect(true);

                            // 绑定所有的item中的select框的状态,给adapter同步数据，将数据绑定在一起
                            changeDispcap(dispcapEntityList.get(i).getMode());
                            // After the select flags change, the adapter is asked to redraw its
                            // rows.
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });
    }

    public void changeDispcap(int mode) {
        // The mode is put straight into the command string. For example, mode 5 gives
        // "set_dispmode&value=5". DialogCallback supplies the loadingDialog used in both outcomes.
        OkGo.get(Contants.getControlUrl("set_dispmode&value=" + mode)).execute(new DialogCallback<BaseResponseEntity>(this, BaseResponseEntity.class) {
            @Override
            public void onError(com.lzy.okgo.model.Response<BaseResponseEntity> response) {
                super.onError(response);
                // A network or parse failure closes the dialog as failed after the base handling.
                loadingDialog.loadFailed();
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<BaseResponseEntity> response) {
                super.onSuccess(response);
                // Message 1 is success. Any other value, like a request error, ends the dialog as
                // failed and posts no event.
                if (response.body().getMessage() == 1) {
                    // Code 4 with empty text is the event that other EventBus subscribers receive
                    // after the mode has changed.
                    EventBus.getDefault().post(new MessageEvent(4, ""));
                    loadingDialog.loadSuccess();
                } else {
                    // 请求失败
                    loadingDialog.loadFailed();
                }
            }
        });
    }

    @Override
    public int setContentViewResId() {
        return R.layout.activity_resoultion;
    }
}
