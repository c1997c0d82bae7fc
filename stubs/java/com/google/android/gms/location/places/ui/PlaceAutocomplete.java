// Stand-in for the legacy Google Places SDK's PlaceAutocomplete (play-services-places, not served): reads the picked
// place from the result Intent's extra "place_name" (String); on RESULT_ERROR the extra "place_status" (String)
// carries the error text. The picker is the host's: IntentBuilder only names it with an action; whoever answers
// it returns those extras.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.places.Place;

public class PlaceAutocomplete {

    public static final int RESULT_ERROR = 2;
    public static final int MODE_OVERLAY = 2;

    public static class IntentBuilder {

        public IntentBuilder(int mode) {
        }

        public Intent build(Activity activity) {
            return new Intent("com.google.android.gms.location.places.ui.PICK_PLACE");
        }
    }

    public static Place getPlace(Context context, Intent intent) {
        final String name = intent.getStringExtra("place_name");
        return new Place() {
            @Override
            public CharSequence getName() {
                return name;
            }
        };
    }

    public static String getStatus(Context context, Intent intent) {
        return intent.getStringExtra("place_status");
    }
}
