/*
 * Acts as a remote-control screen for media playing on the chosen device. When it becomes visible
 * it asks the device whether something is being cast, and only then fetches duration, play state,
 * current position and title; a Timer then polls the position every second. Remote-controller
 * taps, seek-bar release and the turn-off controls each send one HTTP GET command. isCast gates
 * every request and is set only by the scene query, so the other calls do nothing until that query
 * has returned "true". isPlaying holds the last known play state shown on the controller's centre
 * button.
 */
package com.ex.paicast.screenassistant.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.ex.paicast.screenassistant.R;
import com.ex.paicast.screenassistant.interfaces.JsonCallback;
import com.ex.paicast.screenassistant.model.BaseResponseEntity;
import com.ex.paicast.screenassistant.model.DeviceEntity;
import com.ex.paicast.screenassistant.model.MenuItemEntity;
import com.ex.paicast.screenassistant.utils.Contants;
import com.ex.paicast.screenassistant.utils.TimeUtils;
import com.ex.paicast.screenassistant.widget.PopupMenu;
import com.ex.paicast.screenassistant.widget.RemoteControllerView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the remote controller and seek bar callbacks itself, so the direction keys, centre
 * key and seek drags all arrive at the overrides below.
 */
public class ControlFragment extends BaseFragment implements RemoteControllerView.OnRemoteControllerClickListener, SeekBar.OnSeekBarChangeListener {

    @BindView(R.id.sb_video_time)
    SeekBar seekBar;

    @BindView(R.id.rcv_view)
    RemoteControllerView rcvView;

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_video_duration)
    TextView tvVideoDuration;
    @BindView(R.id.tv_current_time)
    TextView tvCurrentTime;
    @BindView(R.id.tv_turn_off)
    TextView tvTurnOff;
    @BindView(R.id.imgv_turn_off)
    ImageView imgvTurnOff;
    @BindView(R.id.tv_video_title)
    TextView tvVideoTitle;

    /**
     * A new popup is built on each title tap, so this field holds the latest one.
     */
    private PopupMenu popupMenu;
    /**
     * Set from the play-state query and flipped locally after a successful pause command, without
     * being read back from the device.
     */
    boolean isPlaying = false;
    /**
     * Becomes true only when the scene query returns "true"; it is cleared when the screen is
     * hidden, when no device is chosen, and after a successful stop.
     */
    boolean isCast = false;


    /**
     * The timer and its task are created together in startTimer and cancelled together in
     * stopTimer.
     */
    Timer timer;
    TimerTask timerTask;

    @Override
    public void initEvent() {
        super.initEvent();
        seekBar.setOnSeekBarChangeListener(this);
        rcvView.setRemoteControllerClickListener(this);
    }

    public void getScene() {
        // The turn-off controls stay hidden until the device confirms that something is being
        // cast.
        tvTurnOff.setVisibility(View.GONE);
        imgvTurnOff.setVisibility(View.GONE);

        OkGo.<BaseResponseEntity>get(Contants.getMediaUrl("getScene"))
                .execute(new JsonCallback<BaseResponseEntity>(getActivity(), BaseResponseEntity.class) {
                    @Override
                    public void onSuccess(Response<BaseResponseEntity> response) {
                        // Only the exact string "true" counts; any other data, including null,
                        // leaves isCast false and skips all the follow-up requests.
                        isCast = "true".equals(response.body().getData());
                        if (isCast) {
                            // These four requests go out together and reply in no fixed order;
                            // each passes its isCast check because the flag was set just above.
                            getDuration();
                            getPlayerStatus();
                            getPlayTimeForNow();
                            getTitle();
                            tvTurnOff.setVisibility(View.VISIBLE);
                            imgvTurnOff.setVisibility(View.VISIBLE);
                        }
                    }

                    // Defers entirely to JsonCallback's conversion.
                    @Override
                    public BaseResponseEntity convertResponse(okhttp3.Response response) throws Throwable {
                        return super.convertResponse(response);
                    }
                });
    }

    public void getTitle() {
        if (!isCast) {
            return;
        }
        OkGo.<BaseResponseEntity>get(Contants.getMediaUrl("getTitle"))
                .execute(new JsonCallback<BaseResponseEntity>(getActivity(), BaseResponseEntity.class) {
                    @Override
                    public void onSuccess(Response<BaseResponseEntity> response) {
                        // A message of 1 is taken as success; any other value leaves the title
                        // unchanged.
                        if (response.body().getMessage() == 1) {
                            tvVideoTitle.setText(response.body().getData());
                        }
                    }

                    @Override
                    public BaseResponseEntity convertResponse(okhttp3.Response response) throws Throwable {
                        return super.convertResponse(response);
                    }
                });
    }


    public void getDuration() {
        if (!isCast) {
            return;
        }
        OkGo.<BaseResponseEntity>get(Contants.getMediaUrl("getDuration"))
                .execute(new JsonCallback<BaseResponseEntity>(getActivity(), BaseResponseEntity.class) {
                    @Override
                    public void onSuccess(Response<BaseResponseEntity> response) {
                        if (response.body().getMessage() == 1) {
                            // The raw number becomes the seek bar maximum, and getPlayTimeForNow
                            // sets progress from a raw number too; for example, a duration of
                            // "200" and a position of "50" put the thumb a quarter of the way
                            // along. Non-numeric data makes parseInt throw NumberFormatException.
                            seekBar.setMax(Integer.parseInt(response.body().getData()));
                            tvVideoDuration.setText(TimeUtils.formatTimes(response.body().getData()));
                        }
                    }

                    @Override
                    public BaseResponseEntity convertResponse(okhttp3.Response response) throws Throwable {
                        return super.convertResponse(response);
                    }
                });
    }


    public void getPlayerStatus() {
        if (!isCast) {
            return;
        }
        OkGo.<BaseResponseEntity>get(Contants.getMediaUrl("getPlayerStatus"))
                .execute(new JsonCallback<BaseResponseEntity>(getActivity(), BaseResponseEntity.class) {
                    @Override
                    public void onSuccess(Response<BaseResponseEntity> response) {
                        if (response.body().getMessage() == 1) {
                            // Uses the same exact "true" test as the scene query, then redraws the
                            // centre button to match.
                            isPlaying = "true".equals(response.body().getData());
                            rcvView.setCenter(isPlaying);
                        }
                    }

                    @Override
                    public BaseResponseEntity convertResponse(okhttp3.Response response) throws Throwable {
                        return super.convertResponse(response);
                    }
                });
    }

    /**
     * Runs once from getScene and then every second from the timer task, which runs on the Timer's
     * own thread; each call returns early while isCast is false.
     */
    private void getPlayTimeForNow() {
        if (!isCast) {
            return;
        }
        OkGo.<BaseResponseEntity>get(Contants.getMediaUrl("getCurrentPosition"))
                .execute(new JsonCallback<BaseResponseEntity>(getActivity(), BaseResponseEntity.class) {
                    @Override
                    public void onSuccess(Response<BaseResponseEntity> response) {
                        if (response.body().getMessage() == 1) {
                            seekBar.setProgress(Integer.parseInt(response.body().getData()));
                            tvCurrentTime.setText(TimeUtils.formatTimes(response.body().getData()));
                        }
                    }

                    @Override
                    public BaseResponseEntity convertResponse(okhttp3.Response response) throws Throwable {
                        return super.convertResponse(response);
                    }
                });
    }

    @Override
    public void topClick() {
        if (!isCast) {
            return;
        }
        OkGo.<BaseResponseEntity>get(Contants.getMediaUrl("vol_up"))
                .execute(new JsonCallback<BaseResponseEntity>(getActivity(), BaseResponseEntity.class) {
                    @Override
                    public void onSuccess(Response<BaseResponseEntity> response) {
                        response.body().getMessage();
                    }

                    @Override
                    public BaseResponseEntity convertResponse(okhttp3.Response response) throws Throwable {
                        return super.convertResponse(response);
                    }
                });
    }

    @Override
    public void leftClick() {
        if (!isCast) {
            return;
        }
        OkGo.<BaseResponseEntity>get(Contants.getMediaUrl("rew"))
                .execute(new JsonCallback<BaseResponseEntity>(getActivity(), BaseResponseEntity.class) {
                    @Override
                    public void onSuccess(Response<BaseResponseEntity> response) {
                        response.body().getMessage();
                    }

                    @Override
                    public BaseResponseEntity convertResponse(okhttp3.Response response) throws Throwable {
                        return super.convertResponse(response);
                    }
                });
    }

    @Override
    public void rightClick() {
        if (!isCast) {
            return;
        }
        OkGo.<BaseResponseEntity>get(Contants.getMediaUrl("ffw"))
                .execute(new JsonCallback<BaseResponseEntity>(getActivity(), BaseResponseEntity.class) {
                    @Override
                    public void onSuccess(Response<BaseResponseEntity> response) {
                        response.body().getMessage();
                    }

                    @Override
                    public BaseResponseEntity convertResponse(okhttp3.Response response) throws Throwable {
                        return super.convertResponse(response);
                    }
                });
    }

    @Override
    public void bottomClick() {
        if (!isCast) {
            return;
        }
        OkGo.<BaseResponseEntity>get(Contants.getMediaUrl("vol_down"))
                .execute(new JsonCallback<BaseResponseEntity>(getActivity(), BaseResponseEntity.class) {
                    @Override
                    public void onSuccess(Response<BaseResponseEntity> response) {
                        response.body().getMessage();
                    }

                    @Override
                    public BaseResponseEntity convertResponse(okhttp3.Response response) throws Throwable {
                        return super.convertResponse(response);
                    }
                });
    }

    @Override
    public void centerOkClick() {
        if (!isCast) {
            return;
        }
        OkGo.<BaseResponseEntity>get(Contants.getMediaUrl("pause"))
                .execute(new JsonCallback<BaseResponseEntity>(getActivity(), BaseResponseEntity.class) {
                    @Override
                    public void onSuccess(Response<BaseResponseEntity> response) {
                        if (response.body().getMessage() == 1) {
                            isPlaying = !isPlaying;
                            rcvView.setCenter(isPlaying);
                        }
                    }

                    @Override
                    public BaseResponseEntity convertResponse(okhttp3.Response response) throws Throwable {
                        return super.convertResponse(response);
                    }
                });
    }

    /**
     * The last progress value the user chose; onStopTrackingTouch sends it, whatever the polling
     * set since.
     */
    int changeProgress = 0;


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            changeProgress = progress;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (!isCast) {
            return;
        }
        OkGo.<BaseResponseEntity>get(Contants.getMediaUrl("seek&value=" + changeProgress))
                .execute(new JsonCallback<BaseResponseEntity>(getActivity(), BaseResponseEntity.class) {
                    @Override
                    public void onSuccess(Response<BaseResponseEntity> response) {
                        response.body().getMessage();
                    }

                    @Override
                    public BaseResponseEntity convertResponse(okhttp3.Response response) throws Throwable {
                        return super.convertResponse(response);
                    }
                });
    }

    public void deviceOperation(String operation) {

    }

    @Override
    public int setContentViewResId() {
        return R.layout.fragment_control;
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        setUserVisibleHint(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Polling stops while the screen is hidden; onResume starts it again.
        stopTimer();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            if (mRootView == null) {
                return;
            }

            // With a chosen device, the screen queries it, starts polling and shows its name;
            // without one, it shows a notice and leaves everything stopped.
            if (appContext.getDeviceEntity() != null) {
                getScene();
                // Polling starts without waiting for the scene reply; until isCast becomes true,
                // each tick returns early.
                startTimer();
                tvTitle.setText(appContext.getDeviceEntity().getName());
            } else {
                tvTitle.setText(getString(R.string.no_devices));
                Toast.makeText(getContext(), R.string.no_device_connected, Toast.LENGTH_LONG).show();
                isCast = false;
                stopTimer();
            }
        } else {
            // Clearing isCast turns any pending tick or button tap into a no-op while the screen
            // is hidden.
            isCast = false;
            stopTimer();
        }
    }


    /**
     * Each call leaves exactly one polling timer running, whatever state it was in before.
     */
    public void startTimer() {
        // drop a timer left from an earlier start so only one keeps polling
        stopTimer();
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                getPlayTimeForNow();
            }
        };
        // The first poll runs after 1000 ms and then repeats every 1000 ms on the Timer's
        // background thread.
        timer.schedule(timerTask, 1000, 1000);
    }

    /**
     * Cancels and nulls both timer and task; with nothing running, the call does nothing. A
     * cancelled Timer cannot be scheduled again, which is why startTimer always creates a new one.
     */
    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }


    /**
     * Reused for every popup and cleared first, so entries from earlier taps do not pile up.
     */
    List<MenuItemEntity> listMenus = new ArrayList<>();

    @OnClick(R.id.tv_title)
    public void chooseDevices(View view) {
        popupMenu = new PopupMenu(getActivity());
        listMenus.clear();
        for (int i = 0; i < appContext.getDevices().size(); i++) {
            listMenus.add(new MenuItemEntity(appContext.getDevices().get(i)));
        }
        popupMenu
                //You can set the transparency, in order to let the background showed
                .setAlpha(0.5f)
                //Set the margins
                .setMargin(0, 0, 0, 0)
                .setMenuItems(listMenus)
                .setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int pos) {
                        // pos indexes the device list as it is when clicked, which matches
                        // listMenus only if the list has not changed since the menu was built.
                        tvTitle.setText(appContext.getDevices().get(pos).getName());
                        appContext.setDeviceEntity(appContext.getDevices().get(pos));
                    }
                })
                //Can hide it by clicking an item
                .setClickDismissible(true)
                //Set Animation
                .setAnimationEnable(true)
                .showAsDropDown(view, -200, 0);
    }

    @OnClick({R.id.tv_turn_off, R.id.imgv_turn_off})
    public void turnOff() {
        if (!isCast) {
            return;
        }
        OkGo.<BaseResponseEntity>get(Contants.getMediaUrl("stop"))
                .execute(new JsonCallback<BaseResponseEntity>(getActivity(), BaseResponseEntity.class) {
                    @Override
                    public void onSuccess(Response<BaseResponseEntity> response) {
                        if (response.body().getMessage() == 1) {
                            isPlaying = false;
                            isCast = false;
                            tvVideoDuration.setText("00:00:00");
                            tvCurrentTime.setText("00:00:00");
                            tvVideoTitle.setText("");
                            seekBar.setMax(0);
                            seekBar.setProgress(0);
                        }
                    }

                    // Error handling is left entirely to JsonCallback.
                    @Override
                    public void onError(Response<BaseResponseEntity> response) {
                        super.onError(response);
                    }
                });
    }
}
