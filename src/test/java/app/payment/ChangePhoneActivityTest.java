/*
 * Drives the phone-change screen under Robolectric without any server. Setup writes one
 * encrypted-prefs entry before the activity is built and fully set up. One test types ten digits
 * with touch events on the number keys, then checks the field text and the submit button's enabled
 * state. The other sends a local broadcast, then checks the dialog it brings up and that the
 * dialog's button closes it.
 */
package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import tw.com.quavazo.android.pi.R;

/**
 * The new-number screen: its number keyboard types into the form field, which enables the submit
 * button once the text is there, and the base screen's no-connection notice is a dialog that its
 * button closes.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangePhoneActivityTest {

    private ChangePhoneActivity activity;

    @Before
    public void openScreen() {
        // A signed-in state, so that onResume keeps the screen open.
        AppUtil.EncryptedPrefs prefs = AppUtil.getInstance().new EncryptedPrefs();
        // The entry must be stored before buildActivity, because setup() runs onResume; the editor
        // is applied only when putString2 left one open.
        prefs.putString2("S0", "S1");
        if (prefs.editor != null) {
            prefs.editor.apply();
        }
        activity = Robolectric.buildActivity(ChangePhoneActivity.class).setup().get();
    }

    /**
     * Goes through dispatchTouchEvent rather than performClick, so any touch listener on the key's
     * inner button sees a full down-then-up pair at point (1,1), both stamped with the same time.
     */
    private static void press(View key) {
        View button = key.findViewById(R.id.key_button);
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void keyboardTypesTheNumberAndEnablesSubmit() {
        FormInputView input = activity.findViewById(R.id.new_phone_input);
        BottomButtonBar submit = activity.findViewById(R.id.btn_submit);
        assertFalse(submit.isEnabled());

        // Focus is requested before any key press, so the keys' input is aimed at this field.
        input.editText.requestFocus();
        // The keys are pressed in this order: 0, 9, 1 through 8, which spells 0912345678 as
        // asserted below.
        int[] keys = {R.id.key0, R.id.key9, R.id.key1, R.id.key2, R.id.key3, R.id.key4,
                R.id.key5, R.id.key6, R.id.key7, R.id.key8};
        for (int key : keys) {
            press(activity.findViewById(key));
        }

        assertEquals("0912345678", input.editText.getText().toString());
        assertTrue(submit.isEnabled());
    }

    @Test
    public void lostConnectionNoticeClosesWithItsButton() {
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("network_no_connection"));
        // LocalBroadcastManager delivers through a main-looper handler, so the looper is idled
        // before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(R.id.text_message);
        assertEquals(activity.getString(R.string.err_no_connectivity), message.getText().toString());

        dialog.findViewById(R.id.button_confirm).performClick();
        assertFalse(dialog.isShowing());
    }
}
