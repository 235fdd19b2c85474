package app.payment;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.PiServer;
import tw.com.quavazo.android.pi.R;

/**
 * Steps the payment tests share: the signed-in dashboard reached from the launcher, a person
 * pressing the app's number keys and picking a labelled entry, and a screen started for a result
 * handing that result back to the screen that asked for it.
 */
public final class PaySteps {
    /** The screens started here, by activity, so a finished one can be taken through its end. */
    private static final Map<Activity, ActivityController<? extends Activity>> STARTED = new HashMap<>();

    private PaySteps() {
    }

    /** The next service that this screen starts, waiting for the background work that leads to it. */
    public static Intent nextStartedService(Activity from) {
        Intent[] next = new Intent[1];
        AppRunner.idleUntil(() -> (next[0] = shadowOf(from).getNextStartedService()) != null, AppRunner.TIMEOUT_MS);
        assertNotNull("no service started from " + from, next[0]);
        return next[0];
    }

    /** Starts the screen an intent names, as the system does, keeping it to close it later. */
    public static Activity start(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        AppRunner.strictStarts();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        STARTED.put(controller.get(), controller);
        return controller.get();
    }

    /** The next screen that this screen starts, started. */
    public static Activity next(Activity from) throws Exception {
        Intent intent = AppRunner.nextStartedActivity(from);
        assertNotNull("no screen started from " + from, intent);
        return start(intent);
    }

    /** The launcher's start with a signed-in account, on to the dashboard it opens. */
    public static Activity dashboard() throws Exception {
        AppRunner.grantPhonePermission();
        AppRunner.grant(Manifest.permission.CAMERA);
        Activity welcome = AppRunner.launch();
        Intent next = AppRunner.nextStartedActivity(welcome);
        assertNotNull("the launcher opens no screen", next);
        return start(next);
    }

    /** Clicks the visible view that shows this text (or the nearest clickable view holding it). */
    public static void clickText(View root, String text) {
        View view = findText(root, text);
        assertNotNull("no view shows " + text, view);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppRunner.idleUntil(() -> true, 0);
    }

    /** The first visible TextView showing this text. */
    public static TextView findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Presses the button of the app's button bar with this id. */
    public static void pressBar(View root, int barId) {
        root.findViewById(barId).findViewById(R.id.button).performClick();
        AppRunner.idleUntil(() -> true, 0);
    }

    /** Taps the app's form field with this id, which makes it the number keyboard's target. */
    public static void focus(View root, int fieldId) {
        ((FormInputView) root.findViewById(fieldId)).editText.requestFocus();
    }

    /** Presses the number keys of the app's keyboard under root, one per digit. */
    public static void typeDigits(View root, String digits) {
        int[] keys = {R.id.key0, R.id.key1, R.id.key2, R.id.key3, R.id.key4, R.id.key5, R.id.key6,
                R.id.key7, R.id.key8, R.id.key9};
        for (char digit : digits.toCharArray()) {
            pressKey(root, keys[digit - '0']);
        }
    }

    /** Presses one key of the app's number keyboard (a digit or R.id.key_del). */
    public static void pressKey(View root, int keyId) {
        View key = root.findViewById(keyId);
        View button = key.findViewById(R.id.key_button);
        if (button.getVisibility() != View.VISIBLE) {
            button = key.findViewById(R.id.key_image_button);
        }
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        AppRunner.idleUntil(() -> true, 0);
    }

    /**
     * The screen that caller started for a result has finished: it closes, and its result goes
     * back to caller as the system hands it back.
     */
    public static void returnResult(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        STARTED.remove(finished).pause().stop().destroy();
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        AppRunner.idleUntil(() -> true, 0);
    }

    /** Closes every screen still open (a test's end). */
    public static void closeAll() {
        for (ActivityController<? extends Activity> controller : STARTED.values()) {
            controller.pause().stop().destroy();
        }
        STARTED.clear();
    }

    /** The texts of the dialog shown last, while it shows. */
    public static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return new ArrayList<>();
        }
        return AppRunner.visibleTexts(dialog.getWindow().getDecorView());
    }

    /** The window of the dialog shown last. */
    public static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /**
     * The camera, a device that is not here, stands in as Robolectric's camera: it hands the
     * scanner one preview frame (NV21, as a phone's camera gives it) showing this QR code in the
     * middle, as when the code is held in front of the lens.
     */
    public static void showToCamera(BarcodeScannerView scanner, String text) throws Exception {
        showToCamera(scanner, text, BarcodeFormat.QR_CODE);
    }

    /**
     * The same with a code of another format: a bill's bars are held across the (portrait)
     * screen, which is along the camera's frame, turned a quarter against it.
     */
    public static void showToCamera(BarcodeScannerView scanner, String text, BarcodeFormat format) throws Exception {
        CameraManager cameraManager = scanner.cameraInstance;
        int width = cameraManager.frameWidth;
        int height = cameraManager.frameHeight;
        int side = Math.min(width, height) / 2;
        BitMatrix code = new MultiFormatWriter().encode(text, format, side, side);
        boolean turned = format != BarcodeFormat.QR_CODE;
        int codeWidth = turned ? code.getHeight() : code.getWidth();
        int codeHeight = turned ? code.getWidth() : code.getHeight();
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 0xC0);
        int left = (width - codeWidth) / 2;
        int top = (height - codeHeight) / 2;
        for (int y = 0; y < codeHeight; y++) {
            for (int x = 0; x < codeWidth; x++) {
                boolean dark = turned ? code.get(y, x) : code.get(x, y);
                frame[(top + y) * width + left + x] = dark ? (byte) 0x10 : (byte) 0xF0;
            }
        }
        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(cameraManager);
        shadowOf(camera).invokePreviewCallback(frame);
    }

    /**
     * The device as its registration and the token refresh after a payment leave it: the client
     * id (which the app stores under a hidden key, read back as "C0") and the server's token ("C3").
     */
    public static void registeredDevice() {
        AppUtil.EncryptedPrefs prefs = AppUtil.getInstance().new EncryptedPrefs();
        prefs.putString("C0", "c0a1b2c3d4e5");
        prefs.save();
        AccountService.startRefreshToken(RuntimeEnvironment.getApplication());
        assertTrue(AppRunner.idleUntil(() -> !AppUtil.getInstance().new EncryptedPrefs().getString("C3", "").isEmpty(), AppRunner.TIMEOUT_MS));
    }

    /**
     * The text of the barcode or QR code an image shows, read as a shop's scanner reads it. The
     * image is the code alone, as drawn, so it is read as such (PURE_BARCODE): without that hint
     * ZXing's QR detector misses about one drawn code in twenty.
     */
    public static String decode(ImageView image) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[(width + 40) * (height + 40)];
        Arrays.fill(pixels, 0xFFFFFFFF);
        bitmap.getPixels(pixels, 20 * (width + 40) + 20, width + 40, 0, 0, width, height);
        LuminanceSource source = new RGBLuminanceSource(width + 40, height + 40, pixels);
        Map<DecodeHintType, Object> hints = new HashMap<>();
        hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
    }

    /** Points the stand-in server's shop list at one shop with this seller code. */
    public static void addShop(PiServer server, String sellerCode, String name) {
        com.google.gson.JsonObject shop = new com.google.gson.JsonObject();
        shop.addProperty("id", "S" + sellerCode);
        shop.addProperty("qrcode_otp", sellerCode);
        shop.addProperty("name", name);
        synchronized (server.state) {
            server.state.payees.add(shop);
        }
    }
}
