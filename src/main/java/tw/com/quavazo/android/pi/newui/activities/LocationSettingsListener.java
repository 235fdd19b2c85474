/*
 * Completes a location-settings check, and a successful task does nothing. When getResult throws
 * an ApiException with status 6, which Play services uses for resolution-required, it starts the
 * system dialog for turning location on. It does so only if the activity reports no dialog already
 * shown, then notifies the activity. The outcome reaches the activity's onActivityResult under
 * request code 1021.
 */
package tw.com.quavazo.android.pi.newui.activities;

import android.content.IntentSender;
import android.support.annotation.NonNull;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class LocationSettingsListener implements OnCompleteListener<LocationSettingsResponse> {
    private NewDashboardActivity activity;

    LocationSettingsListener(NewDashboardActivity activity) {
        this.activity = activity;
    }

    public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
        try {
            // Throws ApiException when the current settings don't satisfy the request.
            task.getResult(ApiException.class);
        } catch (ApiException e) {
            // Status codes other than 6 fall through with no action.
            switch (e.getStatusCode()) {
                case 6:
                    ResolvableApiException resolvable = (ResolvableApiException) e;

                    try {
                        // Skips starting a second dialog while the activity reports one as shown.
                        if(!NewDashboardActivity.isLocationDialogShown(this.activity)) {
                            resolvable.startResolutionForResult(this.activity, 1021);
                            NewDashboardActivity.onResolutionStarted(this.activity);
                        }
                    } catch (IntentSender.SendIntentException ignored) {
                    }
            }
        }

    }
}
