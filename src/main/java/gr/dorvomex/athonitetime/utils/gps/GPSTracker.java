/*
 * Reads the device position through LocationManager and can turn it into address fields with
 * Geocoder. getLocation clears the coordinates, checks permission and registers this object for
 * network updates. It registers for GPS updates only if no cached network position was found, and
 * it seeds the result from the last known location. With a positive timeout a Timer is armed, and
 * either the first fix or the timer's expiry runs onLocationTimeout, which unregisters the
 * listener and cancels the timer. Coordinates are pushed to the progress preference when one is
 * set, and the geocoder helpers look up the stored location.
 */
package gr.dorvomex.athonitetime.utils.gps;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;

import gr.dorvomex.athonitetime.MyApplication;
import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.ui.settings.GPSProgressPreference;
import gr.dorvomex.athonitetime.ui.settings.SettingsActivity;
import gr.dorvomex.athonitetime.utils.Utilities;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class GPSTracker extends Service implements LocationListener {
  /**
   * Two minutes: 1000 × 60 × 2 = 120000 ms.
   */
  public static final long LOCATION_UPDATE_TIMEOUT = 1000 * 60 * 2;
  Location location; // location
  double latitude; // latitude
  double longitude; // longitude
  boolean gpsEnabled = false;
  boolean networkEnabled = false;
  /**
   * Set to true only when a provider is enabled and permission is held; getLocation never resets
   * it to false.
   */
  boolean locationAvailable = false;
  protected long mLocationUpdateTimeout;
  protected LocationManager locationManager;
  /**
   * Cancelled and nulled once it fires or a fix arrives, because a cancelled Timer cannot schedule
   * again; getLocation builds a new one when it is null.
   */
  protected Timer timerTimeout = new Timer();
  private final Context context;
  private final GPSProgressPreference progressPreference;

  /**
   * A zero timeout keeps updates running after the first fix until stopUsingGPS is called, and no
   * preference is notified.
   */
  public GPSTracker(Context context) {
    this.context = context;
    progressPreference = null;
    mLocationUpdateTimeout = 0;
  }

  /**
   * Constructor
   *
   * @param firstFixTimeoutMillis If no updates received for this time (in milliseconds), it will be dismissed with data are 0.0
   */
  public GPSTracker(Context context, GPSProgressPreference progressPreference, long firstFixTimeoutMillis) {
    this.context             = context;
    this.progressPreference  = progressPreference;
    mLocationUpdateTimeout   = firstFixTimeoutMillis;
  }

  /**
   * Checks if the user has granted access to location and requests it if not.
   *
   * @return true if a location permission is granted
   */
  private boolean hasLocationPermission() {
    // Check if the Location permission is already available.
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
        != PackageManager.PERMISSION_GRANTED &&
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED) {
      // Location permission has not been granted.
      // Provide an additional rationalefor the Location permission if the user
      // has denied the permission previously or the permission has not been
      // requested previously.
      final boolean shouldProvideRationale =
          (ActivityCompat.shouldShowRequestPermissionRationale((SettingsActivity) context,
              Manifest.permission.ACCESS_COARSE_LOCATION)
              || ActivityCompat.shouldShowRequestPermissionRationale((SettingsActivity) context,
              Manifest.permission.ACCESS_FINE_LOCATION));

      // Reached only when neither coarse nor fine permission is granted, so either one alone is
      // enough. The context is cast to SettingsActivity here, so it must be one whenever
      // permission is missing, or the cast throws.
      if (!shouldProvideRationale) {
        // Location Permission has not been granted yet. Request it directly.
        ActivityCompat.requestPermissions((SettingsActivity) context,
            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION}, MyApplication.PERMISSION_RETRIEVE_GPS_LOCATION);
      } else {
        new MaterialDialog.Builder(context)
            .title(R.string.app_name)
            .content(R.string.gps_permission_message)
            .positiveText(R.string.btn_ok)
            .callback(new MaterialDialog.ButtonCallback() {
              @Override
              public void onPositive(MaterialDialog dialog) {
                dialog.dismiss();
                ActivityCompat.requestPermissions((SettingsActivity) context,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION}, MyApplication.PERMISSION_RETRIEVE_GPS_LOCATION);
              }
            })
            .show();
      }
      // The request is asynchronous and its answer comes back to the activity under
      // MyApplication.PERMISSION_RETRIEVE_GPS_LOCATION, so this call still reports no permission.
      return false;
    } else {
      // Permissions are granted
      return true;
    }
  }

  /**
   * Runs on the timer's thread when the timer expires, or on the caller's thread from
   * onLocationChanged. It is synchronized so the two paths do not tear down the timer at the same
   * time.
   */
  private synchronized void onLocationTimeout() { // On timeout
    if (hasLocationPermission()) {
      locationManager.removeUpdates(GPSTracker.this);
    }
    if (timerTimeout != null) {
      timerTimeout.cancel();
      timerTimeout.purge();
      timerTimeout = null;
    }

    // Coordinates that are still both 0.0 mean no fix arrived, so the preference receives 0.0,
    // 0.0. After a real fix, onLocationChanged reports instead, which avoids a double callback.
    if (progressPreference != null && latitude == 0.0 && longitude == 0.0) {
      progressPreference.gpsTrackerCallback(latitude, longitude);
    }
  } // onLocationTimeout

  public boolean canGetLocation() {
    // Also refreshes locationManager, which stopUsingGPS needs. Because of short-circuit
    // evaluation, permission is only checked, and possibly requested, when at least one provider
    // is enabled.
    locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);

    gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER); // getting GPS status
    networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);  // getting network status
    locationAvailable = (gpsEnabled || networkEnabled) && hasLocationPermission();
    return locationAvailable;
  }

  public String getAddressLine(Context context) {
    final List<Address> addresses = getGeocoderAddress(context);
    // Null when there is no stored location, when the geocoder fails or when it finds nothing.
    return (addresses != null && addresses.size() > 0 ? addresses.get(0).getAddressLine(0) : null);
  }

  public String getCountryName(Context context) {
    final List<Address> addresses = getGeocoderAddress(context);
    return (addresses != null && addresses.size() > 0 ? addresses.get(0).getCountryName() : null);
  }

  public List<Address> getGeocoderAddress(Context context) {
    if (location != null) {
      // Locale.ENGLISH makes address names come back in English whatever the device language, and
      // at most one result is requested.
      final Geocoder geocoder = new Geocoder(context, Locale.ENGLISH);
      try {
        // Uses the coordinates of location itself.
        final List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        return addresses;
      } catch (IOException e) {
        Log.e("Error : Geocoder", "Impossible to connect to Geocoder", e);
      }
    }
    return null;
  }

  /**
   * Function to get latitude
   */
  public double getLatitude() {
    // Without a location this returns the stored field, which getLocation resets to 0.0.
    if (location != null) {
      latitude = location.getLatitude();
    }
    // return latitude
    return latitude;
  }

  public String getLocality(Context context) {
    final List<Address> addresses = getGeocoderAddress(context);
    return (addresses != null && addresses.size() > 0 ? addresses.get(0).getLocality() : null);
  }

  public Location getLocation() {
    // Reset first so that callers and onLocationTimeout can treat 0.0, 0.0 as no fix.
    longitude = 0.0;
    latitude = 0.0;

    if (hasLocationPermission()) {
      try {
        locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);

        // Get GPS status
        gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // Get network status
        networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (gpsEnabled || networkEnabled) {
          locationAvailable = true;

          // The timer is armed before any cached location is delivered, so a fix found below
          // cancels it straight away through onLocationChanged.
          if (mLocationUpdateTimeout > 0) {
            if (timerTimeout == null) timerTimeout = new Timer();
            timerTimeout.schedule(new TimerTask() {
              @Override
              public void run() {
                onLocationTimeout();
              }
            }, mLocationUpdateTimeout);
          }

          // First get location from Network Provider
          if (networkEnabled) {
            // Updates come at most every 60000 ms and only after the device moves 10 metres.
            locationManager.requestLocationUpdates(
                LocationManager.NETWORK_PROVIDER,
                60000L,
                10.0F, this);
            if (MyApplication.showDebugMessages) Log.d("Network", "Network");

            if (locationManager != null) {
              location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

              // getLastKnownLocation may return null; the coordinates then stay 0.0 and only later
              // updates or the timer report.
              updateGPSCoordinates();

              if (location != null) {
                // Delivering the cached fix as an update means that, with a timeout set, the
                // listener is removed at once and no fresh reading is awaited.
                onLocationChanged(location);
              } // location not null
            } //locationManager != null
          } // isProviderEnabled

          // if GPS Enabled get lat/long using GPS Services
          if (gpsEnabled) {
            // GPS is requested only when the network gave no cached position, so a cached network
            // fix skips GPS entirely.
            if (location == null) {
              locationManager.requestLocationUpdates(
                  LocationManager.GPS_PROVIDER,
                  60000L,
                  10.0F, this);
              if (MyApplication.showDebugMessages) Log.d("GPS Enabled", "GPS Enabled");

              if (locationManager != null) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                updateGPSCoordinates();

                if (location != null) {
                  onLocationChanged(location);
                } // location not null
              } // locationManager != null
            } // location == null
          } // if network not available & gps enabled
        } // if network or gps provider enabled
      } catch (Exception e) {
        // Any failure is logged, and the method returns whatever location was found so far, which
        // may be null.
        Log.e("Error : Location",
            "Impossible to connect to LocationManager", e);
      }
    } // hasLocationPermission()

    return location;
  }

  /**
   * Function to get longitude
   */
  public double getLongitude() {
    if (location != null) {
      longitude = location.getLongitude();
    }
    // return longitude
    return longitude;
  }

  public String getPostalCode(Context context) {
    final List<Address> addresses = getGeocoderAddress(context);
    return (addresses != null && addresses.size() > 0 ? addresses.get(0).getPostalCode() : null);
  }

  @Override
  public void onLocationChanged(Location thelocation) {
    // Stored before onLocationTimeout runs, so its 0.0 check sees the real fix and leaves the
    // callback to the line below.
    latitude = thelocation.getLatitude();
    longitude = thelocation.getLongitude();

    // Disable the Timeout timer as soon as we get the first reading
    if (mLocationUpdateTimeout > 0) {
      // A positive timeout means only one reading is wanted, so this removes the listener and
      // cancels the timer.
      onLocationTimeout();
    } // mLocationUpdateTimeout > 0

    if (progressPreference != null) progressPreference.gpsTrackerCallback(latitude, longitude);
  } // onLocationchanged

  public void showSettingsAlert() {
    // The context must be an Activity, since it is cast for resizeDialog. OK opens the system
    // location settings screen and Cancel just closes the dialog.
    final MaterialDialog dialog = new MaterialDialog.Builder(context)
        .title(R.string.gps_alert_dialog_title)
        .content(R.string.gps_alert_dialog_message)
        .positiveText(R.string.btn_ok)
        .negativeText(R.string.btn_cancel)
        .callback(new MaterialDialog.ButtonCallback() {
          @Override
          public void onNegative(MaterialDialog dialog) {
            dialog.cancel();
          }

          @Override
          public void onPositive(MaterialDialog dialog) {
            final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            context.startActivity(intent);
          }
        })
        .show();
    Utilities.resizeDialog((Activity) context, dialog);
  } // showSettingsAlert

  public void stopUsingGPS() {
    // locationManager is only set after canGetLocation or getLocation, so calling this earlier
    // does nothing.
    if (locationManager != null && hasLocationPermission()) {
      locationManager.removeUpdates(GPSTracker.this);
    }
  } // stopUsingGPS

  public void updateGPSCoordinates() {
    // Leaves the coordinates untouched when location is null, so the previous values remain.
    if (location != null) {
      latitude = location.getLatitude();
      longitude = location.getLongitude();
    } //location != null
  } // updateGPSCoordinates

  @Override public IBinder onBind(Intent intent) {
    return null;
  }

  @Override public void onProviderDisabled(String provider) {
  }

  @Override public void onProviderEnabled(String provider) {
  }

  @Override public void onStatusChanged(String provider, int status, Bundle extras) {
  }

  public interface TimeoutLisener {
    void onTimeouted(LocationListener listener);
  } // TimeoutLisener
} // gpsTracker
