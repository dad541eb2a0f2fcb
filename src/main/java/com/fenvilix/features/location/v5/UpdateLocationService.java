package com.fenvilix.features.location.v5;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.features.metrics.events.interfaces.IUploadEvent;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.webservices.core.dto.LocationDTO;

import java.util.Date;

/**
 * One-shot job that uploads the device location through IUploadEvent. It prefers a cached fix up
 * to five minutes old and otherwise waits for one live high-accuracy update. Every path ends in
 * stopSelf.
 */
public class UpdateLocationService extends JobIntentService {
    public static final String LOCATION_COMMAND = "COMMAND_TYPE";
    public static final String TAG = "UpdateLocationService";
    public static final String PREFS_NAME = "SuperheroPrefsFile";
    public static final int ONE_MINUTE_MS = 60 * 1000;
    public static final String TYPE_GPS = "GPS";
    public static final String TYPE_WIFI = "WIFI";
    public static final String TYPE_UNKNOWN = "UNKNOWN";
    public static final String DEFAULT_COMMAND_TYPE = "LOCATION";
    public static final int JOB_ID = 1209;
    public LocationUpdateListener locationListener;
    public ISettings settings;
    public String commandType;
    public FusedLocationProviderClient fusedLocationClient;

    /**
     * Static bridge for the inner callbacks. buildDto also stores the coordinates in settings.
     */
    public static LocationDTO toLocationDto(UpdateLocationService service, Location location) {
        return service.buildDto(location);
    }

    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, UpdateLocationService.class, JOB_ID, intent);
    }

    public final void requestLastLocation() {
        try {
            // A SecurityException here means location permission was missing at call time. The
            // catch records analytics and stops.
            fusedLocationClient.getLastLocation()
                    .addOnCompleteListener(task -> {
                        Location last = task.isSuccessful() ? task.getResult() : null;
                        // A null or stale last location falls through to a single live request.
                        if (last != null) {
                            // If last location available and fresh, use it
                            long ageMs = System.currentTimeMillis() - last.getTime();
                            // 5 * ONE_MINUTE_MS is 300000 ms, and a fix exactly that old still
                            // counts as fresh.
                            if (ageMs <= 5 * ONE_MINUTE_MS) {
                                LocationDTO dto = buildDto(last);
                                Hub.getInstance(getApplicationContext()).events()
                                        .raiseEvent(IUploadEvent.class, dto);
                                stopSelf(); // done
                                return;
                            }
                        }
                        // fallback to a single live update
                        requestLocationUpdates();
                    });
        } catch (SecurityException e) {
            if (settings != null)
                AnalyticsTracker.sendException(getApplicationContext(), "LocationService Exception", settings.getTagCode(), e);
            AnalyticsTracker.sendAnalyticsEvent(getApplicationContext(), "PROCESS_START", AnalyticsTracker.EventAction.LOCATION_PERMISSION_DENIED, "LOCATION_PERMISSION_DENIED");
            stopSelf();
        }
    }

    @SuppressLint("MissingPermission")
    public final void requestLocationUpdates() {
        locationListener = new LocationUpdateListener();
        // Intervals are in milliseconds. setNumUpdates(1) ends the request after the first fix.
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(5);
        locationRequest.setFastestInterval(0);
        locationRequest.setNumUpdates(1);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        // Asks the settings check to show its dialog even when settings would otherwise be left as
        // they are.
        builder.setAlwaysShow(true);

        LocationCallback locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                Location lastLocation = locationResult.getLastLocation();
                LocationDTO dto = toLocationDto(UpdateLocationService.this, lastLocation);
                Hub.getInstance(getApplicationContext()).events()
                        .raiseEvent(IUploadEvent.class, dto);
                stopSelf();
            }
        };

        // The update is requested whether the settings check succeeds or fails. A failure only
        // adds a LOCATION_SETTINGS_DISABLED analytics event first.
        Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(this).checkLocationSettings(builder.build());
        task.addOnSuccessListener((OnSuccessListener<LocationSettingsResponse>) locationSettingsResponse -> {
            try {
                fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            } catch (SecurityException e) {
                if (settings != null)
                    AnalyticsTracker.sendException(getApplicationContext(), "LocationService Exception", settings.getTagCode(), e);
                AnalyticsTracker.sendAnalyticsEvent(getApplicationContext(), "PROCESS_START", AnalyticsTracker.EventAction.LOCATION_PERMISSION_DENIED, "LOCATION_PERMISSION_DENIED");
                stopSelf();

            }
        });

        task.addOnFailureListener(e -> {
            AnalyticsTracker.sendAnalyticsEvent(getApplicationContext(), "PROCESS_START", AnalyticsTracker.EventAction.LOCATION_SETTINGS_DISABLED, "LOCATION_SETTINGS_DISABLED");
            try {
                fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            } catch (SecurityException ex) {
                if (settings != null)
                    AnalyticsTracker.sendException(getApplicationContext(), "LocationService Exception", settings.getTagCode(), ex);
                AnalyticsTracker.sendAnalyticsEvent(getApplicationContext(), "PROCESS_START", AnalyticsTracker.EventAction.LOCATION_PERMISSION_DENIED, "LOCATION_PERMISSION_DENIED");
                stopSelf();
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Initialise Google Play Service Fused Location Provider
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // With fine or coarse permission, a lookup starts here, before onHandleWork has set
        // commandType and settings. buildDto defaults the command type for that case.
        if (PermissionHelper.hasPermission(getApplicationContext(), UserPermission.LOCATION) || PermissionHelper.hasPermission(getApplicationContext(), UserPermission.COARSE_LOCATION)) {
            requestLastLocation();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        // A missing extra gives the default "LOCATION" command.
        commandType = intent.getStringExtra(LOCATION_COMMAND) == null ? DEFAULT_COMMAND_TYPE : intent.getStringExtra(LOCATION_COMMAND);
        settings = Hub.getSettings(getApplicationContext());

        boolean canGetLocation = PermissionHelper.hasPermission(getApplicationContext(), UserPermission.LOCATION) ||
                PermissionHelper.hasPermission(getApplicationContext(), UserPermission.COARSE_LOCATION);

        // Needs both stored location consent and at least one of fine or coarse permission.
        // Otherwise it logs a denial and stops without reading location.
        if (!settings.getLocationAgreed() || !canGetLocation) {
            AnalyticsTracker.sendAnalyticsEvent(getApplicationContext(), "PROCESS_START", AnalyticsTracker.EventAction.LOCATION_PERMISSION_DENIED, "LOCATION_PERMISSION_DENIED");
            stopSelf();
            return;
        }

        requestLastLocation();
    }

    public final String getBatteryLevel() {
        // The battery level is kept as a string in shared preferences, and an empty value means
        // none is stored.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getString("batteryLevel", "");
    }

    @NonNull
    public final LocationDTO buildDto(Location location) {
        LocationDTO dto = new LocationDTO();
        dto.setLatitude(location.getLatitude());
        dto.setLongitude(location.getLongitude());
        dto.setAccuracy(location.getAccuracy());
        // A null or empty command falls back to LOCATION, which covers lookups started before
        // onHandleWork runs.
        dto.setCmdType(!TextUtils.isEmpty(commandType) ? commandType : DEFAULT_COMMAND_TYPE);
        dto.setTimestamp(new Date(location.getTime()));
        // Location.getTime is epoch milliseconds, so the zone is always reported as UTC.
        dto.setTimeZoneId("UTC");
        // Network fixes are reported as WIFI; any other provider, including fused, is reported as
        // UNKNOWN.
        switch (location.getProvider()) {
            case LocationManager.GPS_PROVIDER:
                dto.setType(TYPE_GPS);
                break;
            case LocationManager.NETWORK_PROVIDER:
                dto.setType(TYPE_WIFI);
                break;
            default:
                dto.setType(TYPE_UNKNOWN);
        }
        // Battery level is sent only when a value has been stored.
        if (!TextUtils.isEmpty(getBatteryLevel())) {
            dto.setBatteryLevel(Integer.parseInt(getBatteryLevel()));
        }
        // The latest coordinates are also saved as decimal strings, for example "51.5".
        new SettingsAdapter(UpdateLocationService.this).setLatitude(location.getLatitude() + "");
        new SettingsAdapter(UpdateLocationService.this).setLongitude(location.getLongitude() + "");
        return dto;
    }

    /**
     * Drops fixes coarser than 500 m or older than five minutes; an accepted fix is uploaded and
     * the service stops.
     */
    public class LocationUpdateListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            float accuracy = location.getAccuracy();
            long ageMs = System.currentTimeMillis() - location.getTime();
            if (accuracy > 500f) return;           // too coarse
            if (ageMs > 5 * ONE_MINUTE_MS) return;  // too old

            LocationDTO dto = toLocationDto(UpdateLocationService.this, location);
            Hub.getInstance(getApplicationContext()).events().raiseEvent(IUploadEvent.class, dto);
            stopSelf();
        }
    }
}
