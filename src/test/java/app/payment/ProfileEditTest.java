/*
 * Each test starts the server, signs in a user with a known phone and password through
 * AccountSteps, and opens the identity screen. Child screens are reached from rows found by their
 * visible label and fetched with AccountSteps.next. They are then driven by typing into view ids
 * and pressing buttons. Results are checked on the server's user record, which this file only
 * touches inside synchronized blocks on server.state, and on what a newly opened screen shows. The
 * settings test instead checks the local ProfileRow singleton after a single click.
 */
package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import server.PiServer;
import server.ServerState;
import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.ProfileRow;

/**
 * Editing the profile from the profile screen: nickname, real name and ID number (after the
 * password) are sent to the server, and a profile screen opened afterwards shows them; a picture
 * picked from the gallery is cropped square (by the cropper's stand-in) and uploaded as the
 * avatar the server serves. A nickname
 * longer than 10 characters can't be sent, and an ID number another account holds is refused with
 * the screen's message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobSchedulerStandIn.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ProfileEditTest {
    private PiServer server;
    /**
     * The signed-in user's record on the server; tests read its fields to see what the app sent.
     */
    private ServerState.User user;
    /**
     * The identity screen opened in setUp, which is where every test except the settings one
     * starts.
     */
    private Activity identity;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
        user = AccountSteps.signedIn(server, "0912345678", "abc12345");
        identity = AccountSteps.open(IdentityActivity.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A screen finishing is taken as the sign that its submit went through. The assertion fails if
     * that doesn't happen within AppRunner.TIMEOUT_MS.
     */
    private static void finishes(Activity screen) {
        assertTrue(AppRunner.idleUntil(screen::isFinishing, AppRunner.TIMEOUT_MS));
    }

    @Test
    public void nicknameNameAndIdNumberReachTheServerAndTheProfileScreen() throws Exception {
        AccountSteps.row(identity, "暱稱").performClick();
        Activity nickname = AccountSteps.next(identity, NicknameActivity.class);
        AccountSteps.type(nickname, R.id.nickname_input, "小明");
        AccountSteps.press(nickname, R.id.submit_button);
        // Each edit waits for its screen to finish before the next row is clicked, so only one
        // child screen is driven at a time.
        finishes(nickname);

        AccountSteps.row(identity, "姓名").performClick();
        Activity name = AccountSteps.next(identity, SetNameActivity.class);
        AccountSteps.type(name, R.id.input_realname, "王小明");
        AccountSteps.press(name, R.id.button_next);
        finishes(name);

        AccountSteps.row(identity, "身分證/居留證號").performClick();
        // The ID number row goes through password verification first, and the ID entry screen is
        // fetched as the child of the password screen, not of the identity screen.
        Activity password = AccountSteps.next(identity, PasswordVerifyActivity2.class);
        AccountSteps.type(password, R.id.password_input, "abc12345");
        AccountSteps.press(password, R.id.btn_to_confirm);
        Activity idno = AccountSteps.next(password, IdnoActivity.class);
        ((IdInputView) idno.findViewById(R.id.idno_input)).inputField.setText("A123456789");
        AccountSteps.press(idno, R.id.btn_next);
        finishes(idno);

        // All three values must have reached the user record before the profile screen is checked
        // again.
        synchronized (server.state) {
            assertEquals("小明", user.nickname);
            assertEquals("王小明", user.realName);
            assertEquals("A123456789", user.idno);
        }
        // A second identity screen, opened after the edits, has to show the new nickname and real
        // name in their rows.
        Activity again = AccountSteps.open(IdentityActivity.class);
        assertTrue(AppRunner.visibleTexts(AccountSteps.row(again, "暱稱")).contains("小明"));
        assertTrue(AppRunner.visibleTexts(AccountSteps.row(again, "姓名")).contains("王小明"));
    }

    @Test
    public void aPictureFromTheGalleryCroppedBecomesTheAvatar() throws Exception {
        // A 60 by 40 PNG, wider than it is tall, is written to the cache dir as the picked
        // picture. An upload that comes back square therefore shows that the crop step ran.
        File picture = new File(identity.getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Granted beforehand so that no permission request interrupts the pick.
        AppRunner.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        identity.findViewById(R.id.iv_avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_avatar_picture).performClick();
        // Robolectric opens no gallery. The intent the screen started for a result is taken and
        // answered with the file's Uri as the picked data.
        ShadowActivity.IntentForResult gallery = shadowOf(identity).getNextStartedActivityForResult();
        shadowOf(identity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult[] crop = new ShadowActivity.IntentForResult[1];
        // The crop request only appears after the gallery result has been handled, so it is polled
        // for. The array slot lets the lambda hand the intent out.
        assertTrue(AppRunner.idleUntil(() -> (crop[0] = shadowOf(identity).getNextStartedActivityForResult()) != null, AppRunner.TIMEOUT_MS));
        // The cropper runs as a real activity from that intent. Its result code and result intent
        // are then delivered back to the identity screen by hand.
        Activity cropper = AppRunner.start(crop[0].intent);
        shadowOf(identity).receiveResult(crop[0].intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());


        // Polls the server's user until the avatar field is non-empty. That field is parsed as a
        // Uri, and the Uri's path is the key of the uploaded bytes in server.state.files.
        String[] avatar = new String[1];
        assertTrue(AppRunner.idleUntil(() -> {
            synchronized (server.state) {
                return !(avatar[0] = user.avatar).isEmpty();
            }
        }, AppRunner.TIMEOUT_MS));
        synchronized (server.state) {
            byte[] stored = server.state.files.get(Uri.parse(avatar[0]).getPath());
            Bitmap uploaded = BitmapFactory.decodeByteArray(stored, 0, stored.length);
            // Only equal width and height are checked, not the exact size the cropper chose.
            assertEquals(uploaded.getWidth(), uploaded.getHeight());
        }
    }

    @Test
    public void aNicknameOfElevenCharactersCannotBeSent() throws Exception {
        AccountSteps.row(identity, "暱稱").performClick();
        Activity nickname = AccountSteps.next(identity, NicknameActivity.class);
        // Eleven characters, one past the 10-character limit, leave the submit bar disabled
        // instead of raising an error.
        AccountSteps.type(nickname, R.id.nickname_input, "小明小明小明小明小明小");

        assertFalse(((BottomButtonBar) nickname.findViewById(R.id.submit_button)).isEnabled());
    }

    @Test
    public void anIdNumberAnotherAccountHoldsIsRefusedWithTheScreensMessage() throws Exception {
        // A second account is put on the server holding the same ID number the user is about to
        // type, so the submission collides with it.
        synchronized (server.state) {
            ServerState.User other = new ServerState.User();
            other.id = server.state.newId();
            other.phone = "0987654321";
            other.idno = "A123456789";
            server.state.users.put(other.id, other);
        }
        AccountSteps.row(identity, "身分證/居留證號").performClick();
        Activity password = AccountSteps.next(identity, PasswordVerifyActivity2.class);
        AccountSteps.type(password, R.id.password_input, "abc12345");
        AccountSteps.press(password, R.id.btn_to_confirm);
        Activity idno = AccountSteps.next(password, IdnoActivity.class);
        ((IdInputView) idno.findViewById(R.id.idno_input)).inputField.setText("A123456789");
        AccountSteps.press(idno, R.id.btn_next);

        // The dialog carries the app's own message for this case, and the user's ID number on the
        // server stays empty.
        assertEquals(idno.getString(R.string.msg_idno_already_exists), AccountSteps.dialogMessage());
        synchronized (server.state) {
            assertEquals("", user.idno);
        }
    }

    @Test
    public void theEmailBellOfTheSettingsScreenSetsTheEmailNotification() throws Exception {
        Activity settings = AccountSteps.open(ProfileSettingsActivity.class);
        // The first child of settings_container is taken as the transaction notification row, and
        // its email icon is clicked.
        NotificationToggleView payments = (NotificationToggleView) ((ViewGroup) settings.findViewById(R.id.settings_container)).getChildAt(0);
        payments.emailIcon.performClick();

        // The flags are read from the local ProfileRow, not from the server: the email flag for
        // transactions turns on while the device flag stays off.
        assertTrue(ProfileRow.getInstance().getEmailNotificationTrans());
        assertFalse(ProfileRow.getInstance().getDeviceNotificationTrans());
    }
}
