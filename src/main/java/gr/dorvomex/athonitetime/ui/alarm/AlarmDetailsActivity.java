/*
 * Hosts an AlarmDetailsFragment for one alarm, whose id comes from the "ALARM_ID" extra or is -1
 * when absent. Back and Up both go through finishActivity(true), which lets the fragment validate
 * and ask to save. finishActivity(false) closes with RESULT_OK once validation passes.
 * chooseExternalAudio checks the READ_EXTERNAL_STORAGE permission, requests it when missing and
 * otherwise opens an audio picker. onActivityResult gives the picked URI to the fragment or resets
 * its ringtone, and onRequestPermissionsResult reopens the picker after a grant.
 */
package gr.dorvomex.athonitetime.ui.alarm;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;

import gr.dorvomex.athonitetime.MyApplication;
import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.utils.Utilities;

import java.io.File;

public class AlarmDetailsActivity extends AppCompatActivity {

    public final String TAG = this.getClass().getSimpleName();
    /**
     * Request code for the audio picker; onActivityResult matches the result against it.
     */
    public static int AUDIO_REQUEST = 10111;
    private AlarmDetailsFragment fragment;
    private Toolbar toolbar;
    /**
     * -1 stands for no alarm id in the starting intent.
     */
    private long alarmId = -1;

    public void chooseExternalAudio() {
        try {
            String strVerifyPermissions = Manifest.permission.READ_EXTERNAL_STORAGE;
            int permissionCheck = ContextCompat.checkSelfPermission(this, strVerifyPermissions);
            // There are three paths. If permission is granted, open the picker. If a rationale
            // should be shown, show a dialog and then request. Otherwise request directly. Both
            // requests use PERMISSION_READ_EXTERNAL_STORAGE, which onRequestPermissionsResult
            // checks.
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                // We don't have permission so prompt the user
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, strVerifyPermissions)) {
                    // Show To User an explanation
                    new MaterialDialog.Builder(this)
                            .title(R.string.app_name)
                            .content(R.string.read_external_storage_permission_message)
                            .positiveText(R.string.btn_ok)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    dialog.dismiss();
                                    // Request permission
                                    ActivityCompat.requestPermissions(AlarmDetailsActivity.this,new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE}, MyApplication.PERMISSION_READ_EXTERNAL_STORAGE);

                                }
                            })
                            .show();
                } else {
                    //We have never asked for permission so now we ask for it
                    ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE}, MyApplication.PERMISSION_READ_EXTERNAL_STORAGE);
                }
            } else {
                Intent intent = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                // The picker is wrapped in a chooser, and its result comes back to
                // onActivityResult under AUDIO_REQUEST.
                startActivityForResult(Intent.createChooser(intent, "Select Audio"), AUDIO_REQUEST, null);
            }
        } catch (Exception e) {
            // Any exception while checking permission or launching the picker ends here with a
            // generic toast and a printed stack trace.
            Toast.makeText(getApplicationContext(), "Your call has failed...",
                    Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    public void finishActivity(boolean save) {
        // Nothing happens unless the fragment validates; with save set, closing is left to the
        // fragment's askToSaveChanges.
        if (fragment.validate()) {
            if (save) {
                fragment.askToSaveChanges();
            } else {
                setResult(Activity.RESULT_OK);
                // Calls the superclass onBackPressed, not this class's override, so closing does
                // not loop back into finishActivity(true).
                super.onBackPressed();
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only a successful picker result with data stores the full URI string as the ringtone; a
        // cancelled pick or any other request code resets the ringtone instead.
        if (resultCode == Activity.RESULT_OK && requestCode == AUDIO_REQUEST && data != null) {
            if (requestCode == AUDIO_REQUEST){
                Uri selectedAudio = data.getData();
                String path = selectedAudio.getPath();
                File file = new File(path);
                fragment.setExternalRingtonePath(selectedAudio.toString());
            }
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            fragment.resetAlarmRingtoneToTalanto();
        }
    }

    @Override
    public void onBackPressed() {
        finishActivity(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_details);

        //Get the ID of the alarm that the user selected to view details
        alarmId = getIntent().getLongExtra("ALARM_ID", -1);

        //The toolbar
        toolbar = (Toolbar) findViewById(R.id.alarm_details_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Create the fragment and add it to the container.
        fragment = AlarmDetailsFragment.newInstance(alarmId);
        // The fragment is kept in a field so finishActivity and the picker result can reach it
        // later.
        getSupportFragmentManager().beginTransaction().replace(R.id.alarm_details_fragment_container, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the main menu; only the about item and Up are handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.toolbar_menu_about) {
            Utilities.showAbout(this);
            return true;
        }

        //The up button was clicked
        if (id == android.R.id.home) {
            // Up takes the same validate-and-save path as the back button.
            finishActivity(true);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == MyApplication.PERMISSION_READ_EXTERNAL_STORAGE) {
            // The results array can be empty when the request is interrupted, which counts as a
            // denial; on a grant, chooseExternalAudio now takes its granted branch and opens the
            // picker.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission Granted
                new MaterialDialog.Builder(this)
                        .title(R.string.app_name)
                        .content(R.string.read_external_storage_permission_granted_message)
                        .positiveText(R.string.btn_ok).show();
                chooseExternalAudio();
            } else {
                // Permission Denied
                new MaterialDialog.Builder(this)
                        .title(R.string.app_name)
                        .content(R.string.read_external_storage_permission_denied_message)
                        .positiveText(R.string.btn_ok).show();
            }
        }
    }
}
