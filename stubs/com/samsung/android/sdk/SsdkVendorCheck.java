package com.samsung.android.sdk;

import android.os.Build;

/**
 * Stand-in for the Samsung SDK's {@code SsdkVendorCheck}, which no served library has: tells
 * whether the device is made by Samsung, from the manufacturer that the device reports.
 */
public final class SsdkVendorCheck {

    private SsdkVendorCheck() {
    }

    public static boolean isSamsungDevice() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
