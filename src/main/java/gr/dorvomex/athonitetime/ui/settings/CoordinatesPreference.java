/*
 * Lets the user type a longitude and latitude in a custom dialog and stores both as floats under
 * the "longitude" and "latitude" shared preference keys. onClick builds the dialog with
 * auto-dismiss turned off. Its show listener fills both fields from the stored values. The OK
 * callback checks each field first for emptiness and then for range, and only then copies the
 * values into the fields and calls saveCoordinates, which commits them and refreshes the
 * preference. getSummary rebuilds its text from the stored values each time it is read.
 */
package gr.dorvomex.athonitetime.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import androidx.preference.PreferenceManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.utils.Utilities;

import java.text.DecimalFormat;

public class CoordinatesPreference extends DialogPreference {
    private MaterialDialog dialog = null;
    /**
     * Hold the last accepted values in degrees; saveCoordinates narrows them to float when
     * writing.
     */
    private double longitude = 0, latitude = 0;
    private Context context = null;

    public CoordinatesPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        // Turns off the framework's automatic persistence of a single value, because this
        // preference writes two keys itself through getEditor.
        setPersistent(false);
    }

    private void saveCoordinates() {
        SharedPreferences.Editor editor = getEditor();
        editor.putFloat("longitude", (float) longitude);
        editor.putFloat("latitude", (float) latitude);
        // commit writes synchronously, so the next getSummary call already reads the new values;
        // notifyChanged then lets the list redraw this preference.
        editor.commit();
        notifyChanged();
    }

    // Text that is not a number yields a value outside every range, so the range checks reject it.
    private static double parseCoordinate(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return Double.POSITIVE_INFINITY;
        }
    }

    @Override
    public CharSequence getSummary() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Formats each stored value to three decimals, so a stored 24.383 shows as "24.383" and
        // 40.17 as "40.170"; a missing key falls back to the same defaults the dialog uses.
        setSummary(context.getResources().getString(R.string.pref_coords_longitude) + ": " + (new DecimalFormat("0.000")).format(prefs.getFloat("longitude", 24.383f)) + "\n" +
                context.getResources().getString(R.string.pref_coords_latitude) + ": " + (new DecimalFormat("0.000")).format(prefs.getFloat("latitude", 40.17f)));
        return super.getSummary();
    }

    @Override
    protected void onClick() {
        // With auto-dismiss off, a failed check in onPositive keeps the dialog open; only a
        // successful save or Cancel closes it.
        dialog = new MaterialDialog.Builder(getContext())
                .title(R.string.pref_coords_title_short)
                .customView(R.layout.pref_dialog_coordinates, true)
                .positiveText(R.string.btn_ok)
                .negativeText(R.string.btn_cancel)
                .autoDismiss(false)
                .showListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        final MaterialDialog dialog = (MaterialDialog) dialogInterface;
                        final EditText longitudeEdit = (EditText) dialog.getCustomView().findViewById(R.id.pref_coord_longitude_value);
                        final EditText latitudeEdit = (EditText) dialog.getCustomView().findViewById(R.id.pref_coord_latitude_value);
                        SharedPreferences prefs = getSharedPreferences();


                        // Prefills both fields from the stored values, or from the same defaults
                        // the summary uses when nothing is stored yet.
                        longitudeEdit.setText(Float.toString(prefs.getFloat("longitude", 24.383f)));
                        latitudeEdit.setText(Float.toString(prefs.getFloat("latitude", 40.17f)));
                    }
                })
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.cancel();
                    }

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        final EditText longitudeEdit = (EditText) dialog.getCustomView().findViewById(R.id.pref_coord_longitude_value);
                        final EditText latitudeEdit = (EditText) dialog.getCustomView().findViewById(R.id.pref_coord_latitude_value);

                        // Clears earlier errors so that only the field failing this attempt is
                        // marked.
                        longitudeEdit.setError(null);
                        latitudeEdit.setError(null);

                        // Each failed check marks its field, shakes it for 700 ms, focuses it and
                        // returns without saving, so each tap of OK reports only the first
                        // failure.
                        if (TextUtils.isEmpty(longitudeEdit.getText().toString())) {
                            longitudeEdit.setError(getContext().getResources().getString(R.string.pref_coords_longitude_error));
                            YoYo.with(Techniques.Shake)
                                    .duration(700)
                                    .playOn(dialog.getCustomView().findViewById(R.id.pref_coord_longitude_value));
                            longitudeEdit.requestFocus();
                            return;
                        }
                        if (TextUtils.isEmpty(latitudeEdit.getText().toString())) {
                            latitudeEdit.setError(getContext().getResources().getString(R.string.pref_coords_latitude_error));
                            YoYo.with(Techniques.Shake)
                                    .duration(700)
                                    .playOn(dialog.getCustomView().findViewById(R.id.pref_coord_latitude_value));
                            latitudeEdit.requestFocus();
                            return;
                        }

                        // For instance, "abc" fails the longitude check below in the same way that
                        // 200 does.
                        double longitudeValue = parseCoordinate(longitudeEdit.getText().toString());
                        double latitudeValue = parseCoordinate(latitudeEdit.getText().toString());
                        // Bounds are inclusive: 180 and -90 are accepted, while 180.5 and -90.1
                        // are rejected.
                        if ((longitudeValue < -180.0) || (longitudeValue > 180.0)) {
                            longitudeEdit.setError(getContext().getResources().getString(R.string.pref_coords_longitude_error));
                            YoYo.with(Techniques.Shake)
                                    .duration(700)
                                    .playOn(dialog.getCustomView().findViewById(R.id.pref_coord_longitude_value));
                            longitudeEdit.requestFocus();
                            return;
                        }
                        if ((latitudeValue < -90.0) || (latitudeValue > 90.0)) {
                            latitudeEdit.setError(getContext().getResources().getString(R.string.pref_coords_latitude_error));
                            YoYo.with(Techniques.Shake)
                                    .duration(700)
                                    .playOn(dialog.getCustomView().findViewById(R.id.pref_coord_latitude_value));
                            latitudeEdit.requestFocus();
                            return;
                        }

                        // The fields change only after both checks pass, so a rejected entry
                        // leaves the previously accepted coordinates in place.
                        longitude = longitudeValue;
                        latitude = latitudeValue;
                        saveCoordinates();
                        dialog.dismiss();
                    }
                })
                .build();
        dialog.show();
        // The cast requires the preference's context to be an Activity.
        Utilities.resizeDialog((Activity) getContext(), dialog);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // Writes the current fields, which hold the last coordinates accepted by the OK callback.
        if (positiveResult) {
            saveCoordinates();
        }
    }
}
