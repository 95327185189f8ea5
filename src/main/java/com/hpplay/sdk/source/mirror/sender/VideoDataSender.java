/*
 * Runs a sender thread that drains a queue of encoded frames and writes each one to the mirror
 * connection's socket channel. Producers call enqueueData, which copies each frame into fresh
 * buffers. For frames of more than two buffers it also checks the queue depth, either to throttle
 * the codec or to ask for more bandwidth. After a throttle, the run loop measures how long the
 * queue took to empty and reports a delay level through SendStateListener. When the loop ends, the
 * exit reason selects onNetWorkError or onBroken, and stopTask clears the sender's state.
 */
package com.hpplay.sdk.source.mirror.sender;

import android.text.TextUtils;

import com.hpplay.sdk.source.common.store.Session;
import com.hpplay.sdk.source.log.SdkLog;
import com.hpplay.sdk.source.protocol.MirrorInfo;

import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

public class VideoDataSender extends Thread {

    private static final String TAG = "VideoDataSender";
    /**
     * Delay levels passed to onBandwidthReduce, ordered from least to most delay; LEVEL_IDLE is
     * also sent after repeated short delays.
     */
    public static final int LEVEL_IDLE = 1;
    public static final int LEVEL_SMOOTH = 2;
    public static final int LEVEL_DELAY = 3;
    public static final int LEVEL_SLOW = 4;
    public static final int LEVEL_STALL = 5;
    /**
     * Queue depth above which the codec is blocked.
     */
    private static final int HIGH_WATER_MARK = 30;
    /**
     * Number of consecutive shallow-queue checks needed before asking to raise bandwidth.
     */
    private static final int SMOOTH_COUNT_LIMIT = 3000;
    /**
     * Queue depth below which a check counts toward SMOOTH_COUNT_LIMIT.
     */
    private static final int LOW_WATER_MARK = 6;
    private SendStateListener listener;
    /**
     * Time of the last codec block; the run loop subtracts it from the drain time to choose a
     * delay level.
     */
    private volatile long blockStartTime = System.currentTimeMillis();
    /**
     * 2 MiB staging area shared by all enqueueData calls; each buffer's remaining bytes must fit
     * in it.
     */
    private byte[] copyBuffer = new byte[1024 * 1024 * 2];
    /**
     * Holds at most 60 frames.
     */
    private BlockingQueue<ByteBuffer[]> frameQueue = new LinkedBlockingQueue<>(60);
    private MirrorInfo connection;
    /**
     * Set by checkQueueHealth on the producer side and cleared by the sender thread, hence
     * volatile.
     */
    private volatile boolean codecBlocked;
    private int smoothCount;
    private boolean stopped;

    private long lastWriteTime;
    private long lastLowDelayTime = 0;
    /**
     * Counts close-together short delays; a count above five triggers a bandwidth reduction with
     * LEVEL_IDLE.
     */
    private int lowDelayCount;
    private boolean adaptiveBitrate;
    /**
     * Start time of the write in progress, or 0 between writes; getStuckDuration reads it from
     * other threads.
     */
    private AtomicLong writeStartTime = new AtomicLong();

    public VideoDataSender(MirrorInfo mirrorInfo, boolean adaptive) {
        connection = mirrorInfo;
        adaptiveBitrate = adaptive;
    }

    public void setStateListener(SendStateListener listener) {
        this.listener = listener;
    }

    /**
     * Synchronized because all callers share copyBuffer. The remaining bytes of each source buffer
     * are consumed, which moves its position to its limit.
     */
    public synchronized void enqueueData(ByteBuffer... byteBuffer) {
        try
        {
            if (!stopped)
            {
                ByteBuffer[] buffer = new ByteBuffer[byteBuffer.length];
                for (int i = 0; i < byteBuffer.length; i++)
                {
                    ByteBuffer currentBuffer = byteBuffer[i];
                    int capacity = currentBuffer.remaining();
                    // A buffer larger than 2 MiB throws here, and the whole frame is dropped with
                    // the error logged.
                    currentBuffer.get(copyBuffer, 0, capacity);
                    buffer[i] = ByteBuffer.allocate(capacity).put(copyBuffer, 0, capacity);
                    // Rewinding sets the position to 0 so the channel writes the whole copy.
                    buffer[i].rewind();
                }
                // offer returns false without blocking when 60 frames are already waiting, so that
                // frame is lost.
                frameQueue.offer(buffer);
                // Frames of one or two buffers skip the depth check.
                if (buffer.length > 2)
                {
                    checkQueueHealth();
                }
            }
        }
        catch (Exception e)
        {
            SdkLog.error(TAG, e);
        }
    }

    /**
     * For example, a write that started 20000 ms ago returns 20000; one that started 5000 ms ago
     * returns -1; no write in progress (value 0) also returns -1.
     */
    public long getStuckDuration() {
        long startTime = writeStartTime.get();
        long currentTime = System.currentTimeMillis();
        long elapsed = currentTime - startTime;
        if (startTime > 0 && elapsed > 15 * 1000) {
            return elapsed;
        } else {
            return -1;
        }
    }

    @Override
    public void run() {
        String errInfoSubstring = null;
        while (true) {
            if (stopped) {
                break;
            }

            try {
                // Blocks until a frame arrives; the interrupt from stopTask makes it throw, which
                // ends the loop.
                ByteBuffer transferBuff[] = frameQueue.take();
                lastWriteTime = System.currentTimeMillis();
                writeStartTime.set(System.currentTimeMillis());
                // A gathering write sends all buffers of the frame in order.
                connection.getOutputStream().getChannel().write(transferBuff);
                connection.getOutputStream().flush();
                // Reset after the write so getStuckDuration stops measuring.
                writeStartTime.set(0L);
                SdkLog.info(TAG, "--------------->write data to sink");
                // Throttle feedback is computed only once the queue has fully drained.
                if (frameQueue.size() == 0 && (listener != null)) {
                    if (codecBlocked) {
                        codecBlocked = false;
                        // Time from the codec block to the drain; for example, 3500 ms selects
                        // LEVEL_DELAY.
                        long remainTime = System.currentTimeMillis() - blockStartTime;
                        int level = LEVEL_IDLE;
                        try {
                            if (remainTime <= 2000) { //2s以内的延时
                                // A short delay that comes more than 10 s after the previous one
                                // decrements the count instead of incrementing it, so short delays
                                // spread over time do not add up.
                                if (lastLowDelayTime > 0 && System.currentTimeMillis() - lastLowDelayTime > 10 * 1000 && lowDelayCount > 0) {
                                    lowDelayCount--;
                                } else {
                                    lowDelayCount++;
                                }
                                lastLowDelayTime = System.currentTimeMillis();
                                level = LEVEL_SMOOTH;
                            } else if (remainTime > 2000 && remainTime <= 4000) { //2-4S 以内的延时
                                level = LEVEL_DELAY;
                                lowDelayCount = 0;
                            } else if (remainTime > 4000 && remainTime <= 6000) { //4-6S
                                level = LEVEL_SLOW;
                                lowDelayCount = 0;
                            } else if (remainTime > 6000) { //大于6s
                                level = LEVEL_STALL;
                                lowDelayCount = 0;
                            }
                            SdkLog.info(TAG, "---------------> remain send time --- > " + remainTime + "  level  " + level + " lowDelayCount  " + lowDelayCount);

                            // For example, remainTime 3500 reports LEVEL_DELAY, and a sixth close
                            // short delay (count 6) reports LEVEL_IDLE. The longer-delay branches
                            // already reset the count, so levelLast stays the measured level for
                            // them.
                            if (level > LEVEL_SMOOTH || (level == LEVEL_SMOOTH && lowDelayCount > 5)) {
                                int levelLast = level;
                                if (lowDelayCount > 5) {//当2S左右的延时出现多次的时候也会触发降码率
                                    levelLast = LEVEL_IDLE;
                                }
                                lowDelayCount = 0;
                                if (adaptiveBitrate && listener != null) {
                                    listener.onBandwidthReduce(levelLast);
                                }
                            }
                            if (listener != null) {
                                // The codec is unlocked after every drain that follows a block,
                                // whether or not bandwidth was reduced.
                                listener.unlockCodec();
                            } else {
                                SdkLog.info(TAG, "invalid DataSendStateListener ");
                            }
                        } catch (Exception e) {
                            SdkLog.error(TAG, e);
                        }
                    }
                }
            } catch (Exception e) {
                SdkLog.error(TAG, e);
                // The lowercased text includes the exception class name, and isConnectionError
                // matches against it after the loop.
                errInfoSubstring = e.toString().toLowerCase();
                SdkLog.info(TAG, "Exception =============> " + errInfoSubstring);
                break;
            }
        }
        // Only recognised connection errors on a session that supports reconnect become
        // onNetWorkError; every other exit, including a normal stop, ends in onBroken. The
        // listener is read once, as stopTask may clear it meanwhile.
        SendStateListener listener = this.listener;
        if (!TextUtils.isEmpty(errInfoSubstring) && isConnectionError(errInfoSubstring)) {
            boolean isSupportReconnect = Session.getInstance().isSupportMirrorReconnect();
            if (isSupportReconnect) {
                SdkLog.info(TAG, "=============> " + errInfoSubstring);
                if (listener != null) {
                    listener.onNetWorkError();
                }
            } else {
                if (listener != null) {
                    listener.onBroken();
                }
            }
        } else {
            if (listener != null) {
                listener.onBroken();
            }
        }
        // Runs on every loop exit, so the state is cleared even when no outside caller stopped the
        // sender.
        stopTask();
    }

    /**
     * Matches substrings of the lowercased exception text; for example,
     * java.net.SocketTimeoutException contains sockettimeout and matches.
     */
    boolean isConnectionError(String errorText) {
        return (errorText.contains("connection abort") || errorText.contains("sockettimeout") || errorText.contains("broken pipe"));
    }

    private void checkQueueHealth() {
        // Above 30 frames the codec is blocked, but only when a listener is set to block it.
        if (frameQueue.size() > HIGH_WATER_MARK) {
            if (listener != null) {
                codecBlocked = true;
                blockStartTime = System.currentTimeMillis();
                listener.blockCodec();
            }
        } else {
            // Any check at 6 or more frames, without passing the high mark, resets the streak.
            if (frameQueue.size() < LOW_WATER_MARK) {
                smoothCount++;
            } else {
                smoothCount = 0;
            }

            SdkLog.info(TAG, "--------------------mSmoothCount----> " + smoothCount);
            // After 3001 consecutive shallow checks the streak restarts and, if adaptive, a
            // bandwidth rise is requested.
            if (smoothCount > SMOOTH_COUNT_LIMIT) {
                smoothCount = 0;
                if (adaptiveBitrate)
                    listener.onBandwidthRise();
            }
        }
    }


    /**
     * The interrupt wakes a sender blocked in take. After this, enqueueData skips new frames
     * because stopped is set.
     */
    public void stopTask() {
        interrupt();
        stopped = true;
        SdkLog.info(TAG, "  send data  ------------>  stopTask ");
        listener = null;
        connection = null;
        copyBuffer = null;
        frameQueue.clear();
    }
}
