/*
 * Writes a pin root through CloudAPIManager, rebuilds its dynamic URLs, and checks that the pin
 * endpoint is that root plus "/pin", read the same from the manager and from
 * OverseasCloudAPI.sPinUrl.
 */
package com.hpplay.sdk.source.common.cloud;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloudAPIManagerTest {

    @Test
    public void endpointsAreBuiltFromTheRootWrittenThroughTheManager() {
        CloudAPIManager.updatePinRoot("http://pin.test");
        CloudAPIManager.updateDynamicUrls();
        assertEquals("http://pin.test/pin", CloudAPIManager.getPinUrl());
        assertEquals(OverseasCloudAPI.sPinUrl, CloudAPIManager.getPinUrl());
    }
}
