package app.payment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.shadows.ShadowDialog;

import tw.com.quavazo.android.pi.R;

/**
 * The steps a person takes on the parking screens, shared by the parking tests (the dashboard and
 * its services as BillSteps reaches them): a city of the parking-fee grid, pressing buttons,
 * answering dialogs and handing a screen's result back to the screen that asked for it.
 */
final class ParkingSteps {

    private ParkingSteps() {
    }

    /** The app opened again from the launcher, signed in: its start syncs what the server holds now. */
    static Activity restart() throws Exception {
        return AppRunner.start(AppRunner.nextStartedActivity(AppRunner.launch()));
    }

    /** Taps the entry of the parking-fee city grid at this index (three entries a row). */
    static void city(Activity cities, int index) {
        RecyclerView grid = cities.findViewById(R.id.parkingFeeCityRecyclerView);
        grid.scrollToPosition(index / 3);
        AppRunner.idleUntil(() -> grid.findViewHolderForAdapterPosition(index / 3) != null, AppRunner.TIMEOUT_MS);
        View row = grid.findViewHolderForAdapterPosition(index / 3).itemView;
        row.findViewById(new int[]{R.id.first_cell, R.id.second_cell, R.id.third_cell}[index % 3]).performClick();
    }

    /** Waits for the screen that this one starts and starts it as the system does. */
    static Activity next(Activity from) throws Exception {
        Intent intent = AppRunner.nextStartedActivity(from);
        assertNotNull("a screen started from " + from.getClass().getSimpleName(), intent);
        return AppRunner.start(intent);
    }

    /** Presses a bottom button bar, which a person can do only once it is enabled. */
    static void press(Activity screen, int barId) {
        BottomButtonBar bar = screen.findViewById(barId);
        assertTrue("button enabled", bar.isEnabled());
        bar.findViewById(R.id.button).performClick();
    }

    /** Waits for a dialog of this type with this text among its texts, and gives it. */
    static <T extends Dialog> T dialog(Class<T> type, String text) {
        final Dialog[] shown = new Dialog[1];
        AppRunner.idleUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            shown[0] = dialog;
            return type.isInstance(dialog) && dialog.isShowing()
                    && AppRunner.visibleTexts(dialog.getWindow().getDecorView()).stream().anyMatch(t -> t.contains(text));
        }, AppRunner.TIMEOUT_MS);
        assertTrue("dialog with " + text + ", got " + (shown[0] == null ? null
                : AppRunner.visibleTexts(shown[0].getWindow().getDecorView())), type.isInstance(shown[0]) && shown[0].isShowing());
        return type.cast(shown[0]);
    }

    /** Hands the result a finished screen set back to the screen that started it for one. */
    static void returnResult(Activity from, Activity finished) {
        assertTrue(finished.isFinishing());
        Intent started = finished.getIntent();
        shadowOf(from).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** The person comes back to a screen from the one above it: it pauses and resumes. */
    static void comeBack(Activity screen) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(screen);
        instrumentation.callActivityOnResume(screen);
    }

    /** The view showing exactly this text under a view, or null. */
    static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
