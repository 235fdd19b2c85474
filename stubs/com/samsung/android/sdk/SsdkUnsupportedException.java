package com.samsung.android.sdk;

/**
 * Stand-in for the Samsung SDK's {@code SsdkUnsupportedException}, which no served library has:
 * thrown when the device does not support a Samsung SDK feature, as every device here.
 */
public class SsdkUnsupportedException extends Exception {

    public SsdkUnsupportedException(String message) {
        super(message);
    }
}
