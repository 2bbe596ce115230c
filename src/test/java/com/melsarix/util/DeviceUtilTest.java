/*
 * Sets Build.MODEL through ShadowBuild and reports DeviceUtil's low and good performance flags as
 * "low/good". A model can be in either list or in neither, but never in both.
 */
package com.melsarix.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilTest {
    private static String performance(String model) {
        ShadowBuild.setModel(model);
        return DeviceUtil.isModelLowPerformance() + "/" + DeviceUtil.isModelGoodPerformance();
    }

    @Test
    public void modelIsLowGoodOrNeither() {
        assertEquals("true/false", performance("HTC Hero"));
        assertEquals("false/true", performance("Nexus One"));
        assertEquals("false/false", performance("Pixel 9"));
    }
}
