// Stand-in for Google Maps Android API (play-services-maps): a marker that GoogleMap.addMarker
// placed; it keeps the position and icon of its MarkerOptions at that moment.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private final BitmapDescriptor icon;

    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
        this.icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    @Override
    public String toString() {
        return "Marker{position=" + position + ", icon=" + icon + "}";
    }
}
