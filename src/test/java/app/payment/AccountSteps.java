package app.payment;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.PiServer;
import server.ServerState;
import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.ProfileRow;

/**
 * The steps a person takes on the account screens, shared by the account tests: typing into a
 * form field, pressing a bottom button once it is enabled, reading the dialog that a screen shows,
 * and following a screen to the next one it starts.
 */
public final class AccountSteps {

    private AccountSteps() {
    }

    /** Types the text into a form field (FormInputView) of the screen. */
    public static void type(Activity screen, int fieldId, String text) {
        FormInputView field = screen.findViewById(fieldId);
        field.editText.requestFocus();
        field.editText.setText(text);
    }

    /** Presses a bottom button bar, which the person can do only once it is enabled. */
    public static void press(Activity screen, int barId) {
        BottomButtonBar bar = screen.findViewById(barId);
        assertTrue("button enabled", bar.isEnabled());
        bar.findViewById(R.id.button).performClick();
    }

    /** Waits for the screen that this one starts and starts it as the system does. */
    public static Activity next(Activity from, Class<? extends Activity> expected) throws Exception {
        return AppRunner.start(nextIntent(from, expected));
    }

    /** Waits for the screen that this one starts, which must be the expected one. */
    public static Intent nextIntent(Activity from, Class<? extends Activity> expected) {
        Intent intent = AppRunner.nextStartedActivity(from);
        assertTrue("started " + expected.getSimpleName() + ", got " + intent,
                intent != null && expected.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    /** A screen started with no extras, as another screen of the app starts it. */
    public static <T extends Activity> T open(Class<T> screen) throws Exception {
        return screen.cast(AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), screen)));
    }

    /** Presses the confirm button of the dialog showing (ConfirmDialog or a BaseDialog). */
    public static void confirmDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View confirm = dialog.findViewById(R.id.button_confirm);
        (confirm != null ? confirm : dialog.findViewById(R.id.base_dialog_confirm)).performClick();
    }

    /** Waits for a dialog showing a message (ConfirmDialog or a BaseDialog) and gives its text. */
    public static String dialogMessage() {
        final String[] text = new String[1];
        AppRunner.idleUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.text_message);
            if (message == null && dialog != null && dialog.isShowing()) {
                message = dialog.findViewById(R.id.base_dialog_message);
            }
            text[0] = message == null ? null : message.getText().toString();
            return text[0] != null;
        }, AppRunner.TIMEOUT_MS);
        return text[0];
    }

    /**
     * A device that registered and holds no account yet. Device registration writes the app's
     * state under hidden names (which stay empty here), so the state is set as a device without
     * an account holds it: "SI", the state in which AccountService's logout has nothing to clear
     * and which the sign-up screens (page types 4 and 5) accept.
     */
    public static void registeredDevice() {
        AppUtil.getInstance().new EncryptedPrefs().putString2("S0", "SI").save();
    }

    /**
     * A signed-in account (AppRunner.signIn) whose profile the app has synced from the server, as
     * the start's profile update leaves it; the server's user is returned for more settings.
     */
    public static ServerState.User signedIn(PiServer server, String phone, String password) {
        ServerState.User user = AppRunner.signIn(server, phone, password, 0);
        ProfileUpdateService.enqueueProfileUpdate(RuntimeEnvironment.getApplication());
        assertTrue(AppRunner.idleUntil(() -> ProfileRow.getInstance().getPasswdSet(), AppRunner.TIMEOUT_MS));
        return user;
    }

    /** The profile screen's row with this title (a PrefixedRowView in its list). */
    public static View row(Activity identity, String title) {
        return rowIn(identity.findViewById(R.id.ll_item_container), title);
    }

    /** The row of a list of rows that shows this title. */
    public static View rowIn(ViewGroup rows, String title) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (AppRunner.visibleTexts(rows.getChildAt(i)).contains(title)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** The first view of a type on a screen. */
    public static View find(Activity screen, Class<? extends View> type) {
        View found = find(screen.getWindow().getDecorView(), type);
        assertTrue("no " + type.getSimpleName(), found != null);
        return found;
    }

    private static View find(View view, Class<? extends View> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** What the app holds under an encrypted setting ("S0" is the account's state). */
    public static String setting(String name) {
        return AppUtil.getInstance().new EncryptedPrefs().getString(name, "");
    }
}
