/*
 * Fetches the device location with GPSTracker and stores it as float "longitude" and "latitude"
 * preferences. onClick shows an indeterminate progress dialog and starts the tracker with a 10000
 * ms argument. It saves any location available right away when both values are positive. If the
 * tracker reports that it cannot get a location, it shows its settings alert instead.
 * gpsTrackerCallback closes the dialog, persists a result when both values are non-zero, and posts
 * a success or failure snackbar on the UI thread.
 */
package gr.dorvomex.athonitetime.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import com.afollestad.materialdialogs.MaterialDialog;

import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.utils.Utilities;
import gr.dorvomex.athonitetime.utils.gps.GPSTracker;

import java.text.DecimalFormat;

public class GPSProgressPreference extends DialogPreference {
    private MaterialDialog progressDialog = null;
    private double longitude = 0.0f;
    private double latitude = 0.0f;
    private GPSTracker gpsTracker = null;

    public GPSProgressPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        setPersistent(false);
    }


    private void saveCoordinates() {
        SharedPreferences.Editor editor = getEditor();
        editor.putFloat("longitude", (float) longitude);
        editor.putFloat("latitude", (float) latitude);
        editor.commit();
    }

    public void gpsTrackerCallback(double latitude, double longitude) {
        progressDialog.dismiss();
        // A result counts only when both values differ from zero; persistValues also updates the
        // fields that the message formats, so the snackbar shows the newly saved coordinates.
        if ((latitude != 0.0f) && (longitude != 0.0f)) {
            // Save preferences
            persistValues(latitude, longitude);

            final String message = getContext().getResources().getString(R.string.pref_gps_message) + " (" + (new DecimalFormat("0.000")).format(this.longitude) + ", " + (new DecimalFormat("0.000")).format(this.latitude) + ") " + getContext().getResources().getString(R.string.pref_gps_message_success);
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utilities.showSnackBar(message, ((Activity) getContext()));
                }
            });
        } else {
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utilities.showSnackBar(getContext().getResources().getString(R.string.pref_gps_message) + " " + getContext().getResources().getString(R.string.pref_gps_message_failure), (Activity) getContext());
                }
            });
        }
    }

    @Override
    protected void onClick() {
        progressDialog = new MaterialDialog.Builder(getContext())
                .title(R.string.pref_gps_title)
                .content(R.string.pref_gps_please_wait)
                .autoDismiss(false)
                .progress(true, 0)
                .build();

        // The tracker receives this preference, along with the 10000 ms argument.
        gpsTracker = new GPSTracker(getContext(), this, 10000L);
        if (gpsTracker.canGetLocation()) {
            progressDialog.show();
            // The cast requires the preference's context to be an Activity.
            Utilities.resizeDialog((Activity) getContext(), progressDialog);
            gpsTracker.getLocation();
            latitude = gpsTracker.getLatitude();
            longitude = gpsTracker.getLongitude();


            // Save only positive coordinates
            if ((latitude > 0.0) && (longitude > 0.0)) {
                saveCoordinates();
            }
        } else {
            gpsTracker.showSettingsAlert();
        }
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            saveCoordinates();
        }
    }

    /**
     * Updates the in-memory fields first and then writes both keys in a single synchronous commit.
     */
    public void persistValues(double latitude, double longitude) {
        SharedPreferences.Editor editor = getEditor();
        this.latitude = latitude;
        this.longitude = longitude;
        editor.putFloat("longitude", (float) this.longitude);
        editor.putFloat("latitude", (float) this.latitude);
        editor.commit();
    }
}
