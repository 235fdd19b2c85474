/*
 * Shows an ErrorDialog over a bare Activity in a plain Application, then checks its default
 * message, that OK closes it, and that the dismissListener set before show() runs.
 */
package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tw.com.quavazo.android.pi.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ErrorDialogTest {

    @Test
    public void okDismissesAndCallsTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ErrorDialog dialog = new ErrorDialog(activity);
        // A one-element array lets the lambda record the call, since a lambda can capture only
        // effectively final locals.
        final boolean[] confirmed = {false};
        dialog.dismissListener = () -> confirmed[0] = true;
        dialog.show();

        TextView message = dialog.findViewById(R.id.error_message_text);
        assertEquals("資料處理失敗\n請重新操作或聯絡客服", message.getText().toString());

        dialog.findViewById(R.id.error_ok_button).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(confirmed[0]);
    }
}
