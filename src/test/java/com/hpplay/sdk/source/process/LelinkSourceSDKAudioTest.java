/*
 * Mirrors the screen through the SDK client to local MirrorReceivers with sound enabled, and
 * follows what each receiver gets: frames, audio byte counts and teardown requests.
 * mirrorWithSound binds the host, sets up an activity, starts the mirror to box and waits for its
 * first frame. Each test then adds receivers, pushes PCM or captures sound. Counter snapshots
 * taken after a short sleep show that a blocked receiver, or a closed sound path, gets nothing
 * more while frames keep flowing to box.
 */
package com.hpplay.sdk.source.process;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;

import com.hpplay.sdk.source.api.LelinkPlayerInfo;
import com.hpplay.sdk.source.api.LelinkSourceSDK;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import standin.MirrorReceiver;
import standin.SdkHost;

/** Through the SDK's client: receivers added to and blocked from a mirror, and its sound. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LelinkSourceSDKAudioTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final LelinkSourceSDK sdk = LelinkSourceSDK.getInstance();
    /**
     * The array holds 10100 bytes so the piece test can start at offset 100 and still send 10000.
     */
    private final byte[] pcm = new byte[10100];
    private MirrorReceiver box;
    private MirrorReceiver second;
    /**
     * This is set only when a test mirrors, so stop destroys the service only then.
     */
    private LelinkSdkService service;

    @Before
    public void start() throws Exception {
        box = new MirrorReceiver(MirrorReceiver.apartAddress(), "Box", "Lelink");
        second = new MirrorReceiver(MirrorReceiver.apartAddress(), "Second", "Lelink");
        new Random().nextBytes(pcm);
    }

    @After
    public void stop() throws Exception {
        sdk.stopPlay();
        if (service != null) {
            service.onDestroy();
        }
        // Resets the AudioRecord source that one test installs, so it does not carry over to later
        // tests.
        ShadowAudioRecord.clearSource();
        box.close();
        second.close();
    }

    /**
     * Builds one Lelink-type entry at the receiver's address and port, in the list form that
     * multiMirrorControl takes.
     */
    private static List<LelinkServiceInfo> info(MirrorReceiver receiver) {
        LelinkServiceInfo info = new LelinkServiceInfo();
        info.setIp(receiver.address);
        info.setPort(receiver.getPort());
        info.setTypes("Lelink");
        return Collections.singletonList(info);
    }

    private void mirrorWithSound() throws Exception {
        service = SdkHost.bind(app);
        Robolectric.buildActivity(Activity.class).setup();
        LelinkPlayerInfo info = new LelinkPlayerInfo();
        info.setLelinkServiceInfo(info(box).get(0));
        info.setAudioOutDevice(1);
        sdk.startMirror(info);
        // The first frame at box marks the mirror as running before a test changes anything.
        waitFor(() -> box.frames.get() > 0);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        Wait.until(20000, done);
    }

    @Test
    public void addedReceiverGetsFramesAndAudioUntilBlocked() throws Exception {
        mirrorWithSound();
        sdk.multiMirrorControl(true, info(second));
        waitFor(() -> second.frames.get() > 0);
        sdk.updatePCMData(0, 2, 16, pcm, 0, 3000);
        waitFor(() -> box.audioBytes.get() == 3000 && second.audioBytes.get() == 3000);

        // Blocking the second receiver must end in a TEARDOWN on it. After that, PCM reaches box
        // alone: 3000 more bytes bring box to 6000.
        sdk.multiMirrorControl(false, info(second));
        waitFor(() -> second.last("TEARDOWN /mirror") != null);
        sdk.updatePCMData(0, 2, 16, pcm, 0, 3000);
        waitFor(() -> box.audioBytes.get() == 6000);
        // Lets data already in flight settle before the second receiver's counters are recorded.
        Thread.sleep(200);
        long audio = second.audioBytes.get();
        int frames = second.frames.get();
        sdk.updatePCMData(0, 2, 16, pcm, 0, 3000);
        // Both the PCM and more than two new frames reach box, which shows data kept flowing while
        // the second receiver stayed at its snapshot.
        waitFor(() -> box.audioBytes.get() == 9000 && box.frames.get() > frames + 2);
        assertEquals(audio, second.audioBytes.get());
        assertEquals(frames, second.frames.get());
    }

    @Test
    public void announceReceiverAddedAloneGetsFramesAndIsTornDownAtStop() throws Exception {
        try (MirrorReceiver speaker = new MirrorReceiver(MirrorReceiver.apartAddress(), "Speaker", "Announce")) {
            mirrorWithSound();
            LelinkServiceInfo info = info(speaker).get(0);
            // The Announce type is set after info() because that helper always writes Lelink.
            info.setTypes("Announce");
            sdk.multiMirrorControl(true, Collections.singletonList(info));
            waitFor(() -> speaker.frames.get() > 0);
            // Stopping the whole mirror also tears down the added receiver.
            sdk.stopPlay();
            waitFor(() -> speaker.last("TEARDOWN /mirror") != null);
        }
    }

    @Test
    public void pcmFromTheAppReachesTheReceiverInPieces() throws Exception {
        mirrorWithSound();
        sdk.updatePCMData(0, 2, 16, pcm, 100, 10000);
        waitFor(() -> box.audioBytes.get() == 10000);
        // 10000 bytes from offset 100 travel in pieces of at most 8192: one piece of 8192, then a
        // last piece of 1808, which is bytes 8292 to 10100.
        assertArrayEquals(Arrays.copyOfRange(pcm, 100 + 8192, 10100), box.lastAudio);
    }

    @Test
    public void mirrorSoundIsCapturedWithNotificationUntilItsCloseAction() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Each read sleeps 20 ms and reports the full size, so capture yields data at a steady
        // pace without a real microphone.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
        mirrorWithSound();
        waitFor(() -> box.audioBytes.get() > 0);
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals("关闭声音", shown.actions[0].title.toString());

        // Firing the notification's first action ends the foreground state and, as checked next,
        // the sound.
        shown.actions[0].actionIntent.send();
        waitFor(() -> shadowOf(service).isForegroundStopped());
        Thread.sleep(200);
        long audio = box.audioBytes.get();
        int frames = box.frames.get();
        waitFor(() -> box.frames.get() > frames + 2);
        assertEquals(audio, box.audioBytes.get());
        // Mirroring itself continues: the option still reads 5, the value the mirror tests wait
        // for once mirroring runs.
        assertEquals(5, sdk.getOption(1048626));
    }
}
