/*
 * Lists the payment methods a rider can pick: a fixed cash entry followed by saved cards loaded
 * from the server's payment/cards endpoint. Each resume rebuilds the list as cash only, attaches a
 * fresh adapter and sends the GET request. The JSON reply comes back through onJsonObjectSuccess,
 * which appends one entry per card and refreshes the adapter. A choice ends in finishActivity,
 * which saves it to user preferences and returns it to the caller under result code 147. Cancel
 * returns that same code with the message "none".
 */
package com.taltafen.nwouser.cab.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.Request;
import com.google.gson.JsonObject;
import com.taltafen.nwouser.R;
import com.taltafen.nwouser.cab.Models.PaymentModel;
import com.taltafen.nwouser.cab.adapters.PaymentDetailAdapter;
import com.taltafen.nwouser.common.common.ApplicationGlobal;
import com.taltafen.nwouser.common.common.CallBackInterface;
import com.taltafen.nwouser.common.common.CallWebService;
import com.taltafen.nwouser.common.common.UserPreference;

import in.workarounds.typography.AppCompatTextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentOptionsActivity extends AppCompatActivity implements CallBackInterface {
    RecyclerView paymentRecyclerView;
    SwipeRefreshLayout paymentSwipeRefreshLayout;
    AppCompatTextView addanother,cancelBtn;
    /**
     * Shared by every adapter built here and by the network callback, so rows appended in
     * onJsonObjectSuccess show up in whichever adapter is attached.
     */
    ArrayList<PaymentModel> paymentModelArrayList;
    PaymentDetailAdapter paymentDetailAdapter;

    ApplicationGlobal applicationGlobal;
    UserPreference userPreference;
    int i;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_options);
        initViews();
    }

    void initViews()
    {
        applicationGlobal = ApplicationGlobal.getInstance();
        userPreference = applicationGlobal.getPreference();
        paymentSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.paymentswipeRefreshLayout);
        paymentRecyclerView = (RecyclerView) findViewById(R.id.paymentRecyclerView);
        paymentSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            }
        });
        paymentModelArrayList = new ArrayList<>();
        addanother = (AppCompatTextView) findViewById(R.id.addAnotherTxt);
        cancelBtn = (AppCompatTextView) findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel returns result code 147 just like a real selection, so the caller can
                // only tell them apart by the message extra, which is "none" here; nothing is
                // written to preferences.
                Intent intent = new Intent();
                intent.putExtra("message", "none");
                setResult(147, intent);
                finish();

            }
        });
        addanother.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ActivityNotFoundException is swallowed, so if AddCardActivity cannot be started
                // the tap does nothing. A card added there shows up here because onResume reloads
                // the list on return.
                try {
                    Intent addCardActivity = new Intent(PaymentOptionsActivity.this, AddCardActivity.class);
                    startActivity(addCardActivity);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } catch (ActivityNotFoundException exception) {

                }
            }
        });
        // The 300 extra pixels of layout space make RecyclerView lay out rows beyond the visible
        // area, so rows just off screen are ready before they scroll in.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 300;
            }
        };
        paymentRecyclerView.setLayoutManager(linearLayoutManager);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the cards every time the screen returns
        // to the foreground, including after AddCardActivity closes.
        getData();
    }

    void getData() {
        // Clearing first keeps repeated resumes from stacking duplicate cash and card rows; the
        // cash row is rebuilt with empty card fields so it sits at position 0, ahead of any cards.
        paymentModelArrayList.clear();
        PaymentModel paymentModel = new PaymentModel();
        paymentModel.setPaymentID("cash");
        paymentModel.setPaymentText("Cash");
        paymentModel.setPaymentCardHolder("");
        paymentModel.setExpiryMonth("");
        paymentModel.setExpiryYear("");
        paymentModel.setPaymentType("cash");
        paymentModel.setCardLastNumbers("");
        paymentModel.setBrandType("cash");
        paymentModelArrayList.add(paymentModel);
        paymentDetailAdapter = new PaymentDetailAdapter(this, paymentModelArrayList);
        paymentRecyclerView.setAdapter(paymentDetailAdapter);
        // The reply is delivered to onJsonObjectSuccess(JSONObject); until it arrives only the
        // cash row is shown.
        CallWebService.getInstance(this, true).hitJSONObjectVolleyWebServiceforGet(Request.Method.GET, ApplicationGlobal.BASE_URL + "payment/cards", null, true, this);
    }

    /**
     * Appends a fixed sample of cash and two masked cards without clearing first, then attaches a
     * new adapter and layout manager.
     */
    void setDummyData() {
        PaymentModel paymentModel = new PaymentModel();
        paymentModel.setPaymentText("Cash");
        paymentModel.setPaymentImage("cash");
        paymentModel.setPaymentType("cash");
        paymentModelArrayList.add(paymentModel);
        PaymentModel paymentModel1 = new PaymentModel();
        paymentModel1.setPaymentText("**** 3042");
        paymentModel1.setPaymentImage("visa");
        paymentModel1.setPaymentType("card");
        paymentModelArrayList.add(paymentModel1);
        PaymentModel paymentModel2 = new PaymentModel();
        paymentModel2.setPaymentText("**** 5542");
        paymentModel2.setPaymentImage("mastercard");
        paymentModel2.setPaymentType("card");
        paymentModelArrayList.add(paymentModel2);
        paymentDetailAdapter = new PaymentDetailAdapter(this, paymentModelArrayList);
        paymentRecyclerView.setAdapter(paymentDetailAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 300;
            }
        };
        paymentRecyclerView.setLayoutManager(linearLayoutManager);
    }


    /**
     * Each element of the "Card" array becomes a card row after the cash entry. For a reply
     * holding one card whose number is "4242", the list grows to two rows, the second labelled
     * "xxxx xxxx xxxx 4242". A missing key throws JSONException, which is only printed; rows added
     * before it stay in the list, but the adapter is not notified.
     */
    @Override
    public void onJsonObjectSuccess(JSONObject jsonObject) {
        try {
            JSONArray cardArray = jsonObject.getJSONArray("Card");
            for (int i = 0; i < cardArray.length(); i++) {
                JSONObject cardObj = cardArray.getJSONObject(i);
                PaymentModel paymentModel = new PaymentModel();
                paymentModel.setPaymentID(cardObj.getString("id"));
                paymentModel.setPaymentText("xxxx xxxx xxxx " + cardObj.getString("number"));
                paymentModel.setCardLastNumbers(cardObj.getString("number"));
                paymentModel.setPaymentCardHolder(cardObj.getString("name"));
                paymentModel.setExpiryMonth(cardObj.getString("exp_month"));
                paymentModel.setExpiryYear(cardObj.getString("exp_year"));
                paymentModel.setPaymentType("card");
                paymentModel.setBrandType(cardObj.getString("brand"));
                paymentModelArrayList.add(paymentModel);
            }
            paymentDetailAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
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

    /**
     * Persists the selection under pay_type, card_id, card_type and card_num, then returns the
     * same four values as extras with result code 147 and closes the screen. The flag value
     * becomes both the message extra and the saved pay type.
     */
    public void finishActivity(String flag, String id, String num, String cardBrand) {
        Intent intent = new Intent();
        intent.putExtra("message", flag);
        intent.putExtra("cardID",id);
        intent.putExtra("cardNum",num);
        intent.putExtra("cardBrand",cardBrand);
        userPreference.saveData("pay_type",flag);
        userPreference.saveData("card_id",id);
        userPreference.saveData("card_type",cardBrand);
        userPreference.saveData("card_num",num);
        setResult(147, intent);
        finish();
    }
}
