/*
 * Process-wide singleton that feeds the device location into AppSingleton. start() builds and
 * connects a Google Play services API client; only when the connection callback fires is the
 * status set to WORKING and a high-accuracy fused location request made, with updates every 10 s
 * and at most every 5 s. Each fix then overwrites the current location held by AppSingleton.
 * destroy() disconnects the client and drops the singleton, so the next getInstance() builds a
 * fresh manager.
 */
package com.selnovo.managers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.selnovo.singletons.AppSingleton;

public class HCLocationManager {
    private static HCLocationManager sInstance;
    private static final long LOCATION_INTERVAL = 10 * 1000;
    private static final long LOCATION_FASTEST_INTERVAL = 5 * 1000;
    /**
     * Null until the first connection, and start() treats null like STOPPED; it becomes WORKING
     * only in onConnected, so a second start() before connecting rebuilds the client.
     */
    private Status currentStatus;
    private GoogleApiClient apiClient;
    private LocationManager locationManager;
    private Context ctx;

    private HCLocationManager(Context context) {
        this.ctx = context;
    }

    /**
     * The first context passed is kept for the lifetime of the instance; contexts passed on later
     * calls are ignored.
     */
    public static HCLocationManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new HCLocationManager(context);
        }
        return sInstance;
    }

    // location methods
    private void startTrackLocation() {
        initGoogleApiClient();
    }

    private void stopTrackLocation() {
        if (apiClient != null) {
            apiClient.disconnect();
        }
        currentStatus = Status.STOPPED;
    }

    private void initGoogleApiClient() {
        // Any earlier client is disconnected first, so at most one client is connected by this
        // manager at a time.
        if (apiClient != null) {
            apiClient.disconnect();
        }
        apiClient = new GoogleApiClient.Builder(ctx)
                .addConnectionCallbacks(new ApiClientConnectionCallback())
                .addOnConnectionFailedListener(new ApiClientConnectionFailedListener())
                .addApi(LocationServices.API)
                .build();
        apiClient.connect();
    }

    public void destroy() {
        stopTrackLocation();
        sInstance = null;
    }

    public void start() {
        if (currentStatus != Status.WORKING) {
            startTrackLocation();
        }
    }

    /**
     * Each non-null fix is stored in AppSingleton as a LatLng; null fixes are skipped. An exception
     * is logged and resets the status, so a later start() tries again.
     */
    private void startLocationService(GoogleApiClient googleApiClient, final LocationRequest locationRequest) {
        try {
            // Both branches issue the same request; without either location permission the call
            // can throw SecurityException, which the catch below turns into STOPPED.
            if ((ActivityCompat.checkSelfPermission(ctx, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(ctx, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                // TODO: Consider calling
                //    ActivityCompat#requestPermissions
                // here to request the missing permissions, and then overriding
                //   public void onRequestPermissionsResult(int requestCode, String[] permissions,
                //                                          int[] grantResults)
                // to handle the case where the user grants the permission. See the documentation
                // for ActivityCompat#requestPermissions for more details.
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        if (location != null) {
                            Log.v("LOCATION", "IS CHANGED");
                            AppSingleton.getInstance().setCurrentLocation(new LatLng(location.getLatitude(), location.getLongitude()));
                        }
                    }
                });
            } else
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        if (location != null) {
                            Log.v("LOCATION", "IS CHANGED");
                            AppSingleton.getInstance().setCurrentLocation(new LatLng(location.getLatitude(), location.getLongitude()));
                        }
                    }
                });
        } catch (Exception e) {
            currentStatus = Status.STOPPED;
            e.printStackTrace();
        }
    }

    /**
     * Creating location request object
     */
    protected LocationRequest createLocationRequest() {
        // 10000 ms preferred interval and 5000 ms fastest interval come from the constants above.
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(LOCATION_INTERVAL);
        mLocationRequest.setFastestInterval(LOCATION_FASTEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        return mLocationRequest;
    }

    private enum Status {
        WORKING, STOPPED
    }

    private class ApiClientConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {

        /**
         * A failed connection is only logged and leaves the status unchanged, so a later start()
         * still tries again.
         */
        @Override
        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
            Log.d("API_CLIENT", "FAILED");
        }
    }

    private class ApiClientConnectionCallback implements GoogleApiClient.ConnectionCallbacks {
        @Override
        public void onConnected(@Nullable Bundle bundle) {
            // The status is set before requesting updates so that an exception inside
            // startLocationService can reset it to STOPPED.
            currentStatus = Status.WORKING;
            startLocationService(apiClient, createLocationRequest());
            Log.d("API_CLIENT", "CONNECTED");
        }

        @Override
        public void onConnectionSuspended(int i) {
            Log.d("API_CLIENT", "SUSPENDED");
        }
    }
}
