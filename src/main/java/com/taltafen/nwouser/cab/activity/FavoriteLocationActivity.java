/*
 * Builds a favourite-locations payload from three text fields and posts it, then copies the sent
 * values into local preferences once the server accepts them. KEYS, the fields in locationEdts and
 * the preference keys line up by index: home, work, club. saveLocations keeps the payload in the
 * locations field so that onJsonObjectSuccess can store exactly what was sent. It then sets
 * MainActivity.updatedSettings.
 */
package com.taltafen.nwouser.cab.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.gson.JsonObject;
import com.taltafen.nwouser.R;
import com.taltafen.nwouser.common.activities.MainActivity;
import com.taltafen.nwouser.common.common.ApplicationGlobal;
import com.taltafen.nwouser.common.common.CallBackInterface;
import com.taltafen.nwouser.common.common.CallWebService;
import com.taltafen.nwouser.common.common.UserPreference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the home, work and club locations (extras homeLoc, workLoc, clubLoc) and saves them to the
 * server's favourite locations, which the settings page reads back. An empty field unsets it; a
 * place keeps its saved coordinates while its name is unchanged.
 */
public class FavoriteLocationActivity extends AppCompatActivity implements CallBackInterface {
    /**
     * Order matters. Index i here must match locationEdts[i], and each key also prefixes the
     * preference names key_loc, key_lat and key_long.
     */
    static final String[] KEYS = {"home", "work", "club"};
    UserPreference userPreference;
    EditText[] locationEdts;
    JSONObject locations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_location);
        userPreference = ApplicationGlobal.getInstance().getPreference();
        locationEdts = new EditText[]{(EditText) findViewById(R.id.homeLocEdt), (EditText) findViewById(R.id.workLocEdt),
                (EditText) findViewById(R.id.clubLocEdt)};
        // A missing extra is null, and TextView shows null as an empty field.
        locationEdts[0].setText(getIntent().getStringExtra("homeLoc"));
        locationEdts[1].setText(getIntent().getStringExtra("workLoc"));
        locationEdts[2].setText(getIntent().getStringExtra("clubLoc"));
        findViewById(R.id.saveLocationBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveLocations();
            }
        });
    }

    void saveLocations() {
        try {
            locations = new JSONObject();
            for (int i = 0; i < KEYS.length; i++) {
                String name = locationEdts[i].getText().toString().trim();
                // Saved coordinates are reused only when the trimmed name is non-empty and equals
                // the saved name. For example, if "Office" is saved and "Office" is typed, its
                // lat/long are kept; typing "Office 2", or leaving the field blank, sends empty
                // coordinates.
                boolean same = !name.equals("") && name.equals(userPreference.getStringData(KEYS[i] + "_loc"));
                locations.put(KEYS[i], name);
                locations.put(KEYS[i] + "_latitude", same ? userPreference.getStringData(KEYS[i] + "_lat") : "");
                locations.put(KEYS[i] + "_longitude", same ? userPreference.getStringData(KEYS[i] + "_long") : "");
            }
            JSONObject favorite = new JSONObject();
            favorite.put("favorite_location", locations);
            // The request is asynchronous, and locations keeps this payload until the success
            // callback reads it.
            CallWebService.getInstance(this, true).hitJSONObjectVolleyWebServiceforPost(Request.Method.POST,
                    ApplicationGlobal.BASE_URL + "favorite_locations", favorite, true, this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onJsonObjectSuccess(JSONObject response) {
        // Preferences change only after success, so a failed post leaves the old names and
        // coordinates in place.
        for (String key : KEYS) {
            userPreference.saveData(key + "_loc", locations.optString(key));
            userPreference.saveData(key + "_lat", locations.optString(key + "_latitude"));
            userPreference.saveData(key + "_long", locations.optString(key + "_longitude"));
        }
        MainActivity.updatedSettings = true;
        Toast.makeText(this, R.string.cab_locations_saved, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onJsonArrarSuccess(JSONArray response) {

    }

    @Override
    public void onJsonObjectSuccess(JsonObject response) {

    }

    @Override
    public void onFailure(String error) {
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }
}
