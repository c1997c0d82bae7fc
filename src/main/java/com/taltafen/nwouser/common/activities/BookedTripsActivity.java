/*
 * Shows a screen listing booked trips: onCreate inflates the layout and calls initViews, which
 * wires the back arrow to close the screen and then calls showDummyData. showDummyData builds
 * three fixed source-to-destination entries in memory, hands the list to BookedHistoryAdapter and
 * attaches a vertical LinearLayoutManager. The class implements CallBackInterface, but all four
 * callbacks have empty bodies, so no network response changes the list.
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

public class BookedTripsActivity extends AppCompatActivity implements CallBackInterface {
    RecyclerView bookedHistoryRecyclerView;
    /**
     * Backing list owned by this activity and passed to the adapter; it is rebuilt from scratch
     * each time showDummyData runs.
     */
    ArrayList<BookedHistoryModel> bookedHistoryModelArrayList;
    BookedHistoryAdapter bookedHistoryAdapter;
    ImageView backImg;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.booking_history_layout);
        initViews();
    }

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
     * Looks up the same views and sets the same back-arrow listener as initViews, so it also works
     * when called on its own after setContentView. It then replaces the list, adapter and layout
     * manager, so calling it twice simply rebuilds the screen.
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
        // For first item
        BookedHistoryModel bookedHistoryModel = new BookedHistoryModel();
        bookedHistoryModel.setSource("452 Grant Avenue");
        bookedHistoryModel.setDestination("Convention Centre");
        bookedHistoryModelArrayList.add(bookedHistoryModel);
        // For second item
        bookedHistoryModel = new BookedHistoryModel();
        bookedHistoryModel.setSource("910 Sea Avenue");
        bookedHistoryModel.setDestination("Convention Plaza");
        bookedHistoryModelArrayList.add(bookedHistoryModel);
        // For third item
        bookedHistoryModel = new BookedHistoryModel();
        bookedHistoryModel.setSource("Sea Avenue");
        bookedHistoryModel.setDestination("Home");
        bookedHistoryModelArrayList.add(bookedHistoryModel);

        // The adapter is set before the layout manager; RecyclerView lays out no items until both
        // are present, so this order is harmless.
        bookedHistoryAdapter = new BookedHistoryAdapter(this, bookedHistoryModelArrayList);
        bookedHistoryRecyclerView.setAdapter(bookedHistoryAdapter);

        RecyclerView.LayoutManager layoutManager =
                new LinearLayoutManager(this) {
                    @Override
                    protected int getExtraLayoutSpace(RecyclerView.State state) {
                        return 300;
                    }
                };
        bookedHistoryRecyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Required by CallBackInterface; the body is empty because this screen sends no web request.
     */
    @Override
    public void onJsonObjectSuccess(JSONObject response) {

    }

    @Override
    public void onJsonArrarSuccess(JSONArray response) {

    }

    @Override
    public void onFailure(String errorCode) {

    }

    @Override
    public void onJsonObjectSuccess(JsonObject response) {

    }
}
