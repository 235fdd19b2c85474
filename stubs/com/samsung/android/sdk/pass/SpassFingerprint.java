package com.samsung.android.sdk.pass;

import android.content.Context;

/**
 * Stand-in for the Samsung Pass SDK's {@code SpassFingerprint}, which no served library has. It
 * answers as a device without the Samsung fingerprint reader does: no finger is registered, no
 * finger has been identified, and an identification cannot start.
 */
public class SpassFingerprint {

    public SpassFingerprint(Context context) {
    }

    /** Whether the user has registered a finger with Samsung Pass: never on this device. */
    public boolean hasRegisteredFinger() {
        return false;
    }

    /** The index of the finger that the last identification matched; there was none. */
    public int getIdentifiedFingerprintIndex() {
        throw new IllegalStateException("No fingerprint has been identified");
    }

    /**
     * Shows Samsung's identification dialog and reports to {@code listener}. There is no reader
     * here, so it throws before anything is shown.
     */
    public void startIdentifyWithDialog(Context context, IdentifyListener listener, boolean enablePassword) {
        throw new UnsupportedOperationException("This device has no Samsung Pass fingerprint reader");
    }

    /** Hears the steps and the outcome of one identification. */
    public interface IdentifyListener {
        /** The identification ended, with its status code. */
        void onFinished(int eventStatus);

        /** The reader is ready for a finger. */
        void onReady();

        /** A finger touched the reader. */
        void onStarted();

        /** The identification is over, after onFinished. */
        void onCompleted();
    }
}
