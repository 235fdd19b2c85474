package com.samsung.android.sdk.pass;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

/**
 * Stand-in for the Samsung Pass SDK's {@code Spass}, which no served library has. It answers as a
 * device without the Samsung Pass service does: {@link #initialize} fails as unsupported and no
 * feature is enabled, so the callers fall back to the platform's fingerprint manager.
 */
public class Spass {

    /** The fingerprint feature, as asked of {@link #isFeatureEnabled}. */
    public static final int DEVICE_FINGERPRINT = 0;

    /**
     * Binds to the Samsung Pass service of the device. There is none here, so it throws.
     */
    public void initialize(Context context) throws SsdkUnsupportedException {
        throw new SsdkUnsupportedException("Samsung Pass is not available on this device");
    }

    /**
     * Whether the device offers the given feature. The feature list comes from the service, which
     * {@link #initialize} never reaches here, so asking throws.
     */
    public boolean isFeatureEnabled(int feature) {
        throw new IllegalStateException("Spass is not initialized");
    }
}
