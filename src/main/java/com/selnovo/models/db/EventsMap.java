/*
 * Holds one event location record: venue and address text plus a latitude and longitude pair, with
 * a LatLng built from that pair on first request. Most fields carry a SerializedName fieldName
 * naming a snake_case key such as geo_lat, while id and location carry none. The coordinate
 * setters and getLocation share state: once getLocation has built and cached the LatLng, later
 * setGeoLatitude or setGeoLongitude calls leave it unchanged, so coordinates must be set first, or
 * setLocation used to replace the point.
 */
package com.selnovo.models.db;

import com.google.android.gms.maps.model.LatLng;

/**
 * Class used to store information about Events Map Location
 */
public class EventsMap implements IModel {

    private String id;
    @SerializedName(fieldName = "description") private String description;
    @SerializedName(fieldName = "page_id") private String page_id;
    @SerializedName(fieldName = "venue") private String venue;
    @SerializedName(fieldName = "venue_administrative_area_level_3")
    private String venueAdministrativeAreaLevel3;
    @SerializedName(fieldName = "geo_lat") private double geoLatitude;
    @SerializedName(fieldName = "geo_long") private double geoLongitude;

    /**
     * Cached point, null until getLocation or setLocation fills it, and not kept in step with
     * geoLatitude and geoLongitude afterwards.
     */
    private LatLng location;

    @SerializedName(fieldName = "venue_locality") private String venueLocality;
    /**
     * Kept as a long, so a postal code with leading zeros loses them: 01234 is held as 1234.
     */
    @SerializedName(fieldName = "venue_postal_code") private long venuePostalCode;
    @SerializedName(fieldName = "venue_street") private String venueStreet;
    @SerializedName(fieldName = "venue_street_number") private String venueStreetNumber;
    @SerializedName(fieldName = "room") private String room;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPage_id() {
        return page_id;
    }

    public void setPage_id(String page_id) {
        this.page_id = page_id;
    }

    public String getVenue() {
        return venue;
    }

    public void setVenue(String venue) {
        this.venue = venue;
    }

    public String getVenueAdministrativeAreaLevel3() {
        return venueAdministrativeAreaLevel3;
    }

    public void setVenueAdministrativeAreaLevel3(String venueAdministrativeAreaLevel3) {
        this.venueAdministrativeAreaLevel3 = venueAdministrativeAreaLevel3;
    }

    public double getGeoLatitude() {
        return geoLatitude;
    }

    public void setGeoLatitude(double geoLatitude) {
        this.geoLatitude = geoLatitude;
    }

    public double getGeoLongitude() {
        return geoLongitude;
    }

    public void setGeoLongitude(double geoLongitude) {
        this.geoLongitude = geoLongitude;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    public String getVenueLocality() {
        return venueLocality;
    }

    public void setVenueLocality(String venueLocality) {
        this.venueLocality = venueLocality;
    }

    public long getVenuePostalCode() {
        return venuePostalCode;
    }

    public void setVenuePostalCode(long venuePostalCode) {
        this.venuePostalCode = venuePostalCode;
    }

    public String getVenueStreet() {
        return venueStreet;
    }

    public void setVenueStreet(String venueStreet) {
        this.venueStreet = venueStreet;
    }

    public String getVenueStreetNumber() {
        return venueStreetNumber;
    }

    public void setVenueStreetNumber(String venueStreetNumber) {
        this.venueStreetNumber = venueStreetNumber;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public LatLng getLocation() {
        if (location == null) {
            // Built lazily from the two coordinate fields; if neither was set both are 0.0, giving
            // the point at latitude 0, longitude 0. The LatLng constructor clamps latitude into
            // -90..90 and wraps longitude into -180..180, so a stored longitude of 190 yields
            // -170.
            location = new LatLng(geoLatitude, geoLongitude);
        }
        return location;
    }
}
