/*
 * Shows a searchable list of countries fetched from the server and returns the chosen item's text
 * to the caller. onCreate sets up the RecyclerView and a click listener that puts the item's text
 * under "result" with RESULT_OK and then finishes. It then starts the countries GET.
 * onJsonObjectSuccess builds the adapter from the reply only while apicountryFlag is set. The
 * toolbar search box filters that adapter once it exists.
 */
package com.taltafen.nwouser.common.activities;

import com.android.volley.Request;
import com.taltafen.nwouser.common.common.ApplicationGlobal;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.taltafen.nwouser.R;
import com.taltafen.nwouser.chat.interfaces.OnCountryRecyclerViewClickListener;
import com.taltafen.nwouser.common.Models.CountryModel;
import com.taltafen.nwouser.common.adapters.SelectCountryAdapter;
import com.taltafen.nwouser.common.common.CallBackInterface;
import com.taltafen.nwouser.common.common.CallWebService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectCountryActivity extends AppCompatActivity implements CallBackInterface {

    ImageView backImg;
    ArrayList<CountryModel> countryModelArrayList;
    RecyclerView countryRecyclerView;
    SelectCountryAdapter selectCountryAdapter;
    /**
     * Set by getCountries just before the request and cleared once the list is built. A reply that
     * arrives while it is false is ignored.
     */
    Boolean apicountryFlag = false;
    private OnCountryRecyclerViewClickListener listener;
    String selectedCode;

    @Override
    public void onCreate(Bundle saved) {
        super.onCreate(saved);
        setContentView(R.layout.spinner_layout);
        countryRecyclerView = (RecyclerView) findViewById(R.id.countryRecyclerView);
        backImg = (ImageView) findViewById(R.id.backImgCountry);
        countryModelArrayList = new ArrayList<>();
        // The extra 300 px of layout space makes the LayoutManager lay out rows beyond the visible
        // area ahead of scrolling.
        LinearLayoutManager llm = new LinearLayoutManager(this) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 300;
            }
        };
        countryRecyclerView.setLayoutManager(llm);

        // The item text is the value RegisterMobileActivity reads under "result" and uses directly
        // as the dialing prefix.
        listener = new OnCountryRecyclerViewClickListener() {
            @Override
            public void onRecyclerViewItemClicked(int position, int listCountry, String text_To_Show) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("result", text_To_Show);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        };


        // The request is sent before the toolbar listeners are wired. Its reply is delivered later
        // through this activity's CallBackInterface methods.
        getCountries();


        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarHomePage);
        final RelativeLayout titleLayout = (RelativeLayout) toolbar.findViewById(R.id.countryBarLayout);
        final RelativeLayout searchViewLayout = (RelativeLayout) toolbar.findViewById(R.id.searchViewLayout);
        final AppCompatEditText searchViewEditText = (AppCompatEditText) toolbar.findViewById(R.id.searchUserEditText);
        ImageView backButton = (ImageView) toolbar.findViewById(R.id.backButton);
        ImageView locationButton = (ImageView) toolbar.findViewById(R.id.homeButton);
        ImageView searchUser = (ImageView) toolbar.findViewById(R.id.searchCountryImg);

        // The search icon and the back arrow only swap which toolbar layout is visible. Hiding the
        // search box does not clear the current filter.
        searchUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                titleLayout.setVisibility(View.GONE);
                searchViewLayout.setVisibility(View.VISIBLE);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                titleLayout.setVisibility(View.VISIBLE);
                searchViewLayout.setVisibility(View.GONE);
            }
        });

        searchViewEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text typed before the country list has loaded is not applied, because the
                // adapter is created only in onJsonObjectSuccess.
                if (selectCountryAdapter != null)
                    selectCountryAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity finishes without calling setResult, so the caller receives
                // RESULT_CANCELED and keeps its prefix.
                finish();
            }
        });

    }

    void showDialog() {

    }

    @Override
    public void onJsonObjectSuccess(JSONObject jsonObject) {
        if (apicountryFlag) {
            try {
                JSONObject results = jsonObject.getJSONObject("results");
                JSONArray countryArray = results.getJSONArray("countries");
                for (int l = 0; l < countryArray.length(); l++) {
                    JSONObject object = countryArray.getJSONObject(l);
                    CountryModel countryModel = new CountryModel();
                    countryModel.setId(object.getString("id"));
                    countryModel.setCountry_code("+" + object.getString("phonecode"));
                    // This screen builds image URLs from the nested image.thumb.url field,
                    // prefixed with BASE_URL. A country missing any of these keys aborts the whole
                    // list.
                    countryModel.setCountry_Img(ApplicationGlobal.BASE_URL + object.getJSONObject("image").getJSONObject("thumb").getString("url"));
                    countryModel.setCountry_name(object.getString("name"));
                    countryModel.setText_to_show(object.getString("name") + " (+" + object.getString("phonecode") + ")");
                    countryModelArrayList.add(countryModel);
                }
                selectCountryAdapter = new SelectCountryAdapter(getApplicationContext(), countryModelArrayList);
                selectCountryAdapter.setOnItemClickListener(listener);
                // The listener must be attached before the adapter is shown, so that taps return a
                // result.
                countryRecyclerView.setAdapter(selectCountryAdapter);
                apicountryFlag = false;
            } catch (JSONException e) {
                e.printStackTrace();
                // On a parse error no adapter is set, so the list stays empty and search does
                // nothing.
                Toast.makeText(this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onJsonArrarSuccess(JSONArray jsonArray) {

    }

    @Override
    public void onFailure(String s) {

    }

    @Override
    public void onJsonObjectSuccess(JsonObject jobj) {

    }

    public void getCountries() {
        apicountryFlag = true;
        // The flag is raised before the call so that the reply is recognised as the country list.
        // Each call appends to countryModelArrayList rather than replacing it.
        CallWebService.getInstance(this, true).hitJSONObjectVolleyWebServiceforGet(Request.Method.GET, ApplicationGlobal.BASE_URL + "countries", null, true, this);
    }

}
