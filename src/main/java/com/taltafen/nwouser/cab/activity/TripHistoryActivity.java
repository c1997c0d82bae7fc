/*
 * Shows the details of one past trip whose id arrives in the "tripId" intent extra. onCreate binds
 * the views and requests driver_trips/<id>. The JSON reply lands in onJsonObjectSuccess, which
 * fills in source, destination, price, date and vehicle, keeps the driver's phone number and loads
 * the trip's map image with Glide. The call-driver row opens the dialer only after that number has
 * been read.
 */
package com.taltafen.nwouser.cab.activity;

import com.taltafen.nwouser.common.common.ApplicationGlobal;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.gson.JsonObject;
import com.taltafen.nwouser.R;
import com.taltafen.nwouser.common.common.CallBackInterface;
import com.taltafen.nwouser.common.common.CallWebService;

import in.workarounds.typography.AppCompatTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TripHistoryActivity extends AppCompatActivity implements CallBackInterface {

    MapView mapView;
    private GoogleMap mMap;
    ImageView backImg,mapViewImg;
    AppCompatTextView sourceTxt,destinationTxt,priceTxt,dateText,vehicleTxt;
    LinearLayout callDriverLayout;
    String trip_id,driverPhoneNum;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trip_history_layout);
        trip_id = getIntent().getStringExtra("tripId");
        backImg = (ImageView) findViewById(R.id.backImgMap);
        mapViewImg = (ImageView) findViewById(R.id.mapViewImg);
        sourceTxt = (AppCompatTextView) findViewById(R.id.sourceTxt);
        destinationTxt = (AppCompatTextView) findViewById(R.id.destinationTxt);
        priceTxt = (AppCompatTextView) findViewById(R.id.amountTxt);
        dateText = (AppCompatTextView) findViewById(R.id.dateTxt);
        vehicleTxt = (AppCompatTextView) findViewById(R.id.carTxt);
        callDriverLayout = (LinearLayout) findViewById(R.id.callDriverLayout);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        callDriverLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (driverPhoneNum == null)
                    return; // the trip (and its driver's number) has not been read
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL only opens the dialer with the number filled in, so no call
                // permission is needed and the user still has to place the call.
                intent.setData(Uri.parse("tel:" + driverPhoneNum));
                startActivity(intent);
            }
        });
        // If the extra is absent, trip_id is null and string concatenation puts the text "null" at
        // the end of the path.
        CallWebService.getInstance(this, true).hitJSONObjectVolleyWebServiceforGet(Request.Method.GET, ApplicationGlobal.BASE_URL + "driver_trips/"+trip_id, null, true, this);
    }

    @Override
    public void onJsonObjectSuccess(JSONObject jsonObject) {
        try {
            // Every field comes from the "trip" object and the steps run in order, so a missing
            // key or an unparsable start_time stops processing at that point. Views set earlier
            // keep their new text, while driverPhoneNum, read near the end, stays null and the
            // call row does nothing.
            String source = jsonObject.getJSONObject("trip").getString("source_address");
            sourceTxt.setText(source);
            String destination = jsonObject.getJSONObject("trip").getString("destination_address");
            destinationTxt.setText(destination);
            String price =  jsonObject.getJSONObject("trip").getString("price");
            String date = jsonObject.getJSONObject("trip").getString("start_time");
            String image = jsonObject.getJSONObject("trip").getJSONObject("image").getString("url");
            // An empty price leaves the layout's text in place; a price of "12.50" shows as "$
            // 12.50".
            if (!price.equals("")) {
                priceTxt.setText("$ " + price);
            }
            // The start time is parsed as "yyyy-MM-dd HH:mm:ss" under English rules and rewritten
            // as abbreviated month, day and year. The output formatter uses the device's default
            // locale, so the month name follows the device language.
            SimpleDateFormat month_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
            Date dateObj = month_date.parse(date);
            String month_name = sdf.format(dateObj);
            dateText.setText(month_name);
            String vehicle = jsonObject.getJSONObject("trip").getJSONObject("DriverInfo").getString("CarName");
            vehicleTxt.setText(vehicle);
            driverPhoneNum = jsonObject.getJSONObject("trip").getJSONObject("DriverInfo").getString("Driverphone");
            // The image url is a path appended to BASE_URL. Glide sizes the request to the image
            // view's current width and height, center-crops it and shows the placeholder until it
            // loads.
            String imgUrl = ApplicationGlobal.BASE_URL+image;
            Glide.with(this).load(imgUrl).apply(new RequestOptions().override(mapViewImg.getWidth(), mapViewImg.getHeight()).centerCrop().placeholder(R.drawable.image_placeholder)).into(mapViewImg);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onJsonArrarSuccess(JSONArray jsonArray) {

    }

    @Override
    public void onJsonObjectSuccess(JsonObject jobj) {

    }

    @Override
    public void onFailure(String error) {

    }
}
