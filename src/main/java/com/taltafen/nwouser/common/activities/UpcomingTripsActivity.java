/*
 * Shows a list of trips in a RecyclerView filled with three source and destination pairs fixed in
 * code, not with a server reply. onCreate sets the layout, then initViews binds the back button,
 * which just finishes, and calls showDummyData. showDummyData builds the list and attaches
 * BookedHistoryAdapter and a vertical LinearLayoutManager. The CallBackInterface methods have
 * empty bodies, so no network reply changes what is shown.
 */
package com.taltafen.nwouser.common.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.taltafen.nwouser.R;
import com.taltafen.nwouser.common.Models.BookedHistoryModel;
import com.taltafen.nwouser.common.adapters.BookedHistoryAdapter;
import com.taltafen.nwouser.common.common.CallBackInterface;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpcomingTripsActivity extends AppCompatActivity implements CallBackInterface  {

    RecyclerView bookedHistoryRecyclerView;
    BookedHistoryAdapter bookedHistoryAdapter;
    ArrayList<BookedHistoryModel> bookedHistoryModelArrayList;
    ImageView backImg;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.booking_history_layout);
        initViews();
    }



    /**
     * Must run after setContentView, since it looks up views in booking_history_layout.
     */
    void initViews() {
        bookedHistoryRecyclerView = (RecyclerView) findViewById(R.id.bookedHistoryRecyclerView);
        backImg = (ImageView) findViewById(R.id.backImg);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        showDummyData();
    }

    /**
     * Looks up the same views and sets the same back action again, then builds a fresh list on
     * each call, so it does not depend on initViews having bound anything.
     */
    void showDummyData() {
        bookedHistoryRecyclerView = (RecyclerView) findViewById(R.id.bookedHistoryRecyclerView);
        backImg = (ImageView) findViewById(R.id.backImg);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bookedHistoryModelArrayList = new ArrayList<>();
        BookedHistoryModel bookedHistoryModel = new BookedHistoryModel();
        bookedHistoryModel.setSource("452 Grant Avenue");
        bookedHistoryModel.setDestination("Convention Centre");
        bookedHistoryModelArrayList.add(bookedHistoryModel);

        BookedHistoryModel bookedHistoryModel1 = new BookedHistoryModel();
        bookedHistoryModel1.setSource("910 Sea Avenue");
        bookedHistoryModel1.setDestination("Convention Plaza");
        bookedHistoryModelArrayList.add(bookedHistoryModel1);

        BookedHistoryModel bookedHistoryModel2 = new BookedHistoryModel();
        bookedHistoryModel2.setSource("Sea Avenue");
        bookedHistoryModel2.setDestination("Home");
        bookedHistoryModelArrayList.add(bookedHistoryModel2);
        // The adapter is set before the layout manager; RecyclerView lays out no rows until both
        // are present.
        bookedHistoryAdapter = new BookedHistoryAdapter(this, bookedHistoryModelArrayList);
        bookedHistoryRecyclerView.setAdapter(bookedHistoryAdapter);

        // Extra layout space so that off-screen rows are laid out in advance
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this){
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                // Returns 300 pixels, whatever the state.
                return 300;
            }

        };

        bookedHistoryRecyclerView.setLayoutManager(linearLayoutManager);
    }

    /**
     * These callback bodies are empty, and this screen issues no request of its own.
     */
    @Override
    public void onJsonObjectSuccess(JSONObject response) {

    }

    @Override
    public void onJsonArrarSuccess(JSONArray response) {

    }

    @Override
    public void onFailure(String error) {

    }

    @Override
    public void onJsonObjectSuccess(JsonObject jsonObject) {

    }
}
