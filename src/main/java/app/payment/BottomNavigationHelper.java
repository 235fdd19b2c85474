package app.payment;

import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.widget.BottomNavigationView;

/**
 * Sets up the dashboard's bottom navigation: every tab keeps its label, and no tab shifts when
 * it is selected, so the four tabs keep their places.
 */
public final class BottomNavigationHelper {

    private BottomNavigationHelper() {
    }

    public static void configure(BottomNavigationView navigationView) {
        navigationView.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        navigationView.setItemHorizontalTranslationEnabled(false);
    }
}
