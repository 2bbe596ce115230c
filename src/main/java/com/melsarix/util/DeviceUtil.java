/*
 * Sorts the running device into a slow or a fast group by looking up its reported model name in
 * one of two fixed lists. Each check reads only its own list, and a model that appears in neither
 * list is in neither group.
 */
package com.melsarix.util;

import android.os.Build;

public final class DeviceUtil {

    /**
     * Entries are checked against Build.MODEL, so each name must be spelled the way the device
     * reports it, which is why both "Hero" and "HTC Hero" are listed.
     */
    static final String[] LOW_PERFORMANCE_MODELS = {
        "HERO200",
        "HTC Hero",
        "Eris",
        "GT-I5700",
        "SPH-M900",
        "T-Mobile myTouch 3G",
        "HTC Magic",
        "HTC Legend",
        "T-Mobile G1",
        "T-Mobile myTouch 3G Slide",
        "SGH-T959",
        "MB200",
        "Ally",
        "HTC Dream",
        "HTC Tattoo",
        "HTC Wildfire",
        "MB300",
        "SPH-M910",
        "Hero",
        "Docomo HT-03A",
        "GT540",
        "HTC Liberty",
        "Devour",
        "LG KH5200",
        "MB501",
        "Behold II",
        "E10i",
        "SCH-R880",
        "U8230",
        "U20i",
        "LG GW620",
    };
    
    static final String[] GOOD_PERFORMANCE_MODELS = {
        "Droid",
        "HTC Desire",
        "PC36100",
        "Nexus One",
        "ADR6300",
        "SHW-M110S",
        "X10i",
        "Milestone",
        "GT-I9000",
        "SO-01B",
        "DROIDX",
        "XT720",
        "LU2300",
        "A853",
        "SAMSUNG-SGH-I897",
        "DROID2",
        "X10a",
        "SKY IM-A630K",
        "XT701",
        "3GW100",
        "IS01",
        "Dell Streak",
    };
    
    /**
     * Reads Build.MODEL fresh on every call and caches nothing.
     */
    public static boolean isModelLowPerformance() {
        return ArrayUtils.contains(LOW_PERFORMANCE_MODELS, Build.MODEL);
    }
    
    /**
     * This is not the inverse of isModelLowPerformance.
     */
    public static boolean isModelGoodPerformance() {
        return ArrayUtils.contains(GOOD_PERFORMANCE_MODELS, Build.MODEL);
    }
    
}
