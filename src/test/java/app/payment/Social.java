package app.payment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import server.PiServer;
import server.ServerState;
import tw.com.quavazo.android.pi.R;

/**
 * What the transfer, friend, chat and donation tests share: other users on the server, the
 * signed-in dashboard, its entries, and typing on a screen's number keyboard.
 */
final class Social {
    private Social() {
    }

    /** Another set-up account on the server. */
    static ServerState.User user(PiServer server, String phone, String realName, String nickname, long balance) {
        ServerState.User user = new ServerState.User();
        synchronized (server.state) {
            user.id = server.state.newId();
            user.phone = phone;
            user.status = "1";
            user.realName = realName;
            user.nickname = nickname;
            user.balance = balance;
            user.secretKey = "key" + user.id;
            server.state.users.put(user.id, user);
        }
        return user;
    }

    /** The launcher's start with a signed-in account: the dashboard it leads to. */
    static Activity dashboard() throws Exception {
        AppRunner.grantPhonePermission();
        Activity welcome = AppRunner.launch();
        return AppRunner.start(AppRunner.nextStartedActivity(welcome));
    }

    /** Taps the dashboard's service entry with this label and starts the screen it opens. */
    static Activity openService(Activity dashboard, String label) throws Exception {
        // The service grid is the list's last row: scrolled to, as a person would.
        RecyclerView list = dashboard.findViewById(R.id.rv_main_content);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        View cell = cellWithText(dashboard.getWindow().getDecorView(), label);
        if (cell == null) {
            throw new AssertionError("no entry " + label + " in " + AppRunner.visibleTexts(dashboard.getWindow().getDecorView()));
        }
        cell.performClick();
        Intent next = AppRunner.nextStartedActivity(dashboard);
        return AppRunner.start(next);
    }

    private static View cellWithText(View view, String text) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child instanceof TextView && text.equals(((TextView) child).getText().toString())
                        && group.hasOnClickListeners()) {
                    return group;
                }
                View found = cellWithText(child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view of the fragment of this type that the screen shows, once it is there. */
    static View fragmentView(FragmentActivity activity, Class<? extends Fragment> type) {
        final View[] view = new View[1];
        AppRunner.idleUntil(() -> (view[0] = find(activity.getSupportFragmentManager(), type)) != null, AppRunner.TIMEOUT_MS);
        if (view[0] == null) {
            throw new AssertionError("no " + type.getSimpleName() + " in " + activity.getSupportFragmentManager().getFragments());
        }
        return view[0];
    }

    private static View find(android.support.v4.app.FragmentManager manager, Class<? extends Fragment> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && fragment.isResumed() && fragment.getView() != null) {
                return fragment.getView();
            }
            View inner = find(fragment.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /**
     * The dashboard's transaction entry to the user with this phone number, the amount typed: the
     * screen at its edit step (category, note), which it returns.
     */
    static FragmentActivity transferToEdit(String phone, String amount) throws Exception {
        FragmentActivity pay = (FragmentActivity) openService(dashboard(), "交易");
        View transfer = fragmentView(pay, TransferFragment.class);
        type(transfer, phone);
        BottomButtonBar payButton = transfer.findViewById(R.id.storeTransferButton);
        if (!AppRunner.idleUntil(payButton::isEnabled, AppRunner.TIMEOUT_MS)) {
            throw new AssertionError("no payee " + phone);
        }
        press(payButton);
        View amountScreen = fragmentView(pay, TaxiPayFragment.class);
        type(amountScreen, amount);
        press(amountScreen.findViewById(R.id.confirm_button));
        return pay;
    }

    /** Presses a bottom bar's button (the bar hands its listener to the button inside). */
    static void press(View bar) {
        bar.findViewById(R.id.button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pays on the payment method screen with its preselected method and this payment code,
     * confirms, and gives the success screen.
     */
    static View payWithCode(FragmentActivity activity, String code) {
        View method = fragmentView(activity, TransactionPayFragment.class);
        press(method.findViewById(R.id.btnNext));
        View codeSheet = fragmentView(activity, PaymentCodeInputDialog.class);
        ((FormInputView) codeSheet.findViewById(R.id.payment_password_code_numeric)).editText.requestFocus();
        type(codeSheet, code);
        AppRunner.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof PayConfirmDialog, AppRunner.TIMEOUT_MS);
        ((PayConfirmDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        return fragmentView(activity, PaySuccessFragment.class);
    }

    /** The texts of the dialog shown last, or "" without one. */
    static String dialogText() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? "" : AppRunner.visibleTexts(dialog.getWindow().getDecorView()).toString();
    }

    /**
     * The server's push of this type about data (a message, as the server keeps it), with the
     * notification's title and text, to this device as its registration left it (push token and
     * client id).
     */
    static void push(String type, String title, String description, com.google.gson.JsonObject data) {
        AppUtil.EncryptedPrefs prefs = AppUtil.getInstance().new EncryptedPrefs();
        prefs.putString("gcm_reg_id", "push-token-1");
        prefs.putString("C0", "client-1");
        prefs.save();
        com.google.gson.JsonObject push = new com.google.gson.JsonObject();
        push.addProperty("client", "client-1");
        push.addProperty("type", type);
        push.addProperty("title", title);
        push.addProperty("description", description);
        push.addProperty("data", data.toString());
        org.robolectric.Robolectric.buildService(tw.com.quavazo.android.pi.services.PiGcmListenerService.class).create().get()
                .onMessageReceived(new com.google.firebase.messaging.RemoteMessage.Builder("sender@gcm.googleapis.com")
                        .addData("message", push.toString()).build());
    }

    /** Types digits on the number keyboard inside this view. */
    static void type(View root, String digits) {
        int[] keys = {R.id.key0, R.id.key1, R.id.key2, R.id.key3, R.id.key4, R.id.key5, R.id.key6,
                R.id.key7, R.id.key8, R.id.key9};
        for (char digit : digits.toCharArray()) {
            View button = root.findViewById(keys[digit - '0']).findViewById(R.id.key_button);
            long now = SystemClock.uptimeMillis();
            button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
            button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        }
    }
}
