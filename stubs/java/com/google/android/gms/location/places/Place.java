// Stand-in for the legacy Google Places SDK's Place (play-services-places, not served): a picked place.
package com.google.android.gms.location.places;

public interface Place {

    CharSequence getName();
}
