// Stand-in for Google Maps Android API (play-services-maps): a marker icon, named by what it
// shows.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final String name;

    BitmapDescriptor(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
