package app.payment;

import android.content.SharedPreferences;

/**
 * Gives access to a SharedPreferences file, its editor and committing an editor's changes.
 */
public interface PrefsWrapper {

    /**
     * Returns the result of committing the editor's changes.
     */
    boolean commit(SharedPreferences.Editor editor);

    SharedPreferences.Editor edit();

    SharedPreferences getPreferences();

}
