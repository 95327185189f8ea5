package com.hpplay.sdk.source.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hpplay.sdk.source.api.LelinkSourceSDK;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import standin.NfcTag;
import standin.SdkHost;

/** S5 through the SDK's client: a receiver from its QR code or NFC tag, and writing a tag. */
@RunWith(RobolectricTestRunner.class)
public class LelinkSourceSDKCodeTest {
    private static final String CODE = "http://box.test/cast.html?cname=tv&";
    private final List<Integer> results = new ArrayList<>();
    private final List<LelinkServiceInfo> infos = new ArrayList<>();
    private LelinkSourceSDK sdk;

    @Before
    public void bind() {
        SdkHost.bind(RuntimeEnvironment.getApplication());
        sdk = LelinkSourceSDK.getInstance();
        sdk.setParceResultListener((result, info) -> {
            results.add(result);
            infos.add(info);
        });
    }

    private void assertReceiver(LelinkServiceInfo info) {
        assertEquals("127.0.0.9", info.getIp());
        assertEquals(7100, info.getPort());
        assertEquals("Box", info.getName());
    }

    @Test
    public void codeAndWrittenTagGiveTheReceiver() {
        sdk.addQRCodeToLelinkServiceInfo(CODE + "ip=127.0.0.9&remotePort=7100&deviceName=Box");
        NfcTag tag = new NfcTag();
        assertTrue(sdk.writeDeviceInfoToNfcCard(tag.intent(), "tv 127.0.0.9 7100 Box"));
        assertEquals("tv 127.0.0.9 7100 Box", new String(tag.memory, 16, 21, Charset.forName("GBK")));
        sdk.addNfcTagToLelinkServiceInfo(tag.intent());

        assertEquals("[1, 1]", results.toString());
        assertReceiver(infos.get(0));
        assertReceiver(infos.get(1));
    }

    @Test
    public void codeWithoutIpOrPortAndTagWithFewerFieldsGiveNone() {
        sdk.addQRCodeToLelinkServiceInfo(CODE + "remotePort=7100&deviceName=Box");
        sdk.addQRCodeToLelinkServiceInfo(CODE + "ip=127.0.0.9&deviceName=Box");
        NfcTag tag = new NfcTag();
        sdk.writeDeviceInfoToNfcCard(tag.intent(), "tv 127.0.0.9 7100");
        sdk.addNfcTagToLelinkServiceInfo(tag.intent());

        assertEquals("[0, 0, 0]", results.toString());
        for (LelinkServiceInfo info : infos) {
            assertNull(info);
        }
    }
}
