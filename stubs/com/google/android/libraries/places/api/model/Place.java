/*
 * Stand-in for the Places client's Place (see Places): a named point; the stand-in knows no
 * addresses, so getAddress() is null.
 */
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public class Place {

    public enum Field {
        ID, NAME, LAT_LNG, ADDRESS
    }

    private final String name;
    private final LatLng latLng;

    public Place(String name, LatLng latLng) {
        this.name = name;
        this.latLng = latLng;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return null;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
