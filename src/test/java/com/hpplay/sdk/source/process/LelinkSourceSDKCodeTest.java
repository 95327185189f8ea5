/*
 * Checks that a receiver's QR code URL and the text on an NFC tag both turn into the same
 * LelinkServiceInfo, and that the SDK can write that text onto a tag. Before each test, the SDK
 * singleton gets a parse-result listener that appends every callback's result code and info to two
 * parallel lists. Each test makes its parse calls and then asserts on those lists without waiting,
 * so it relies on each callback having arrived by the time its call returns.
 */
package com.hpplay.sdk.source.process;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hpplay.sdk.source.api.LelinkSourceSDK;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.hpplay.sdk.source.browse.nfc.UrlParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.NfcTag;
import standin.SdkHost;

/** Through the SDK's client: a receiver from its QR code or NFC tag, and writing a tag. */
@RunWith(RobolectricTestRunner.class)
public class LelinkSourceSDKCodeTest {
    /**
     * Ends with "&" so each test can append the remaining query parameters straight after it.
     */
    private static final String CODE = "http://box.test/cast.html?cname=tv&";
    /**
     * Holds one entry per listener callback, in call order, matching infos index for index; JUnit
     * makes a new instance per test, so the lists start empty each time.
     */
    private final List<Integer> results = new ArrayList<>();
    private final List<LelinkServiceInfo> infos = new ArrayList<>();
    private LelinkSourceSDK sdk;

    @Before
    public void bind() {
        // The host is bound before the singleton is fetched and the listener set, in every test.
        SdkHost.bind(RuntimeEnvironment.getApplication());
        sdk = LelinkSourceSDK.getInstance();
        sdk.setParceResultListener((result, info) -> {
            results.add(result);
            infos.add(info);
        });
    }

    /**
     * The expected values come from the ip, remotePort and deviceName query parameters, or from
     * the second, third and fourth space-separated words on a tag.
     */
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
        // The 21 ASCII characters are also 21 bytes in GBK, so the text sits in bytes 16 to 36 of
        // the tag's memory.
        assertEquals("tv 127.0.0.9 7100 Box", new String(tag.memory, 16, 21, Charset.forName("GBK")));
        sdk.addNfcTagToLelinkServiceInfo(tag.intent());
        // parameters without a value; a shorter text over a longer one
        sdk.addQRCodeToLelinkServiceInfo(CODE + "hint=&mode&ip=127.0.0.9&remotePort=7100&deviceName=Box");
        // This writes 30 characters and the next line writes 24 over them. If the tail were left
        // behind, characters 24 to 29 ("RoomTV") would turn the name into "BoxRoomTV" instead of
        // "Box". The first word is also "tv123" rather than "tv", yet the read at 63 still reports
        // the receiver.
        assertTrue(sdk.writeDeviceInfoToNfcCard(tag.intent(), "tv 127.0.0.9 7100 LivingRoomTV"));
        assertTrue(sdk.writeDeviceInfoToNfcCard(tag.intent(), "tv123 127.0.0.9 7100 Box"));
        sdk.addNfcTagToLelinkServiceInfo(tag.intent());
        // a Classic tag: the text goes to sector 1 alone, and what passes its trailer is not written
        NfcTag classic = new NfcTag(true);
        // The 18-character prefix plus 46 x's gives 64 characters; this write is refused, while
        // the 21-character one below succeeds.
        assertFalse(sdk.writeDeviceInfoToNfcCard(classic.intent(), "tv 127.0.0.9 7100 " + new String(new char[46]).replace('\0', 'x')));
        assertTrue(sdk.writeDeviceInfoToNfcCard(classic.intent(), "tv 127.0.0.9 7100 Box"));
        sdk.addNfcTagToLelinkServiceInfo(classic.intent());
        // The 32 bytes from offset 112 stay zero after both writes, including the refused one.
        assertArrayEquals(new byte[32], Arrays.copyOfRange(classic.memory, 112, 144));
        assertEquals("https://box.test/", UrlParser.withHttpPrefix("https://box.test/"));

        // One callback each for the QR codes at 54 and 60 and the tag reads at 58, 63 and 68, and
        // each reports 1.
        assertEquals("[1, 1, 1, 1, 1]", results.toString());
        for (LelinkServiceInfo info : infos) {
            assertReceiver(info);
        }
    }

    @Test
    public void codeWithoutIpOrPortAndTagWithFewerFieldsGiveNone() {
        // A code without ip, and at 81 one without remotePort, each report 0 with a null info.
        sdk.addQRCodeToLelinkServiceInfo(CODE + "remotePort=7100&deviceName=Box");
        sdk.addQRCodeToLelinkServiceInfo(CODE + "ip=127.0.0.9&deviceName=Box");
        NfcTag tag = new NfcTag();
        // Only three words, so there is no name; whether the write succeeds is not asserted.
        sdk.writeDeviceInfoToNfcCard(tag.intent(), "tv 127.0.0.9 7100");
        sdk.addNfcTagToLelinkServiceInfo(tag.intent());

        assertEquals("[0, 0, 0]", results.toString());
        for (LelinkServiceInfo info : infos) {
            assertNull(info);
        }
    }
}
