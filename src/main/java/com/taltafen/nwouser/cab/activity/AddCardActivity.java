/*
 * Collects the card number, holder name, expiry month and year, and CVC, checks that none is
 * blank, and posts them as one JSON body to the card endpoint. The web-service helper answers
 * through the CallBackInterface methods. A JSONObject success shows a confirmation and closes the
 * screen. A failure shows the error text and leaves the form filled in for another try.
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
import com.taltafen.nwouser.common.common.ApplicationGlobal;
import com.taltafen.nwouser.common.common.CallBackInterface;
import com.taltafen.nwouser.common.common.CallWebService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a card to the server's cards (payment/add_card), so that payment/cards lists it. The
 * callers (settings payments page, PaymentOptionsActivity) reload the list when they resume.
 */
public class AddCardActivity extends AppCompatActivity implements CallBackInterface {
    EditText numberEdt, nameEdt, monthEdt, yearEdt, cvcEdt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_card);
        numberEdt = (EditText) findViewById(R.id.cardNumberEdt);
        nameEdt = (EditText) findViewById(R.id.cardNameEdt);
        monthEdt = (EditText) findViewById(R.id.expMonthEdt);
        yearEdt = (EditText) findViewById(R.id.expYearEdt);
        cvcEdt = (EditText) findViewById(R.id.cvcEdt);
        findViewById(R.id.addCardBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCard();
            }
        });
    }

    /**
     * Fields are checked in on-screen order. The first one that is blank or only whitespace gets
     * focus and a single toast, and nothing is sent.
     */
    void addCard() {
        EditText[] fields = {numberEdt, nameEdt, monthEdt, yearEdt, cvcEdt};
        for (EditText field : fields) {
            if (field.getText().toString().trim().equals("")) {
                field.requestFocus();
                Toast.makeText(this, R.string.cab_card_details_req, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // The body has the shape {"cards": {"number", "name", "exp_month", "exp_year", "cvc"}},
        // with every value a trimmed string. Expiry is sent exactly as typed, with no range check.
        try {
            JSONObject card = new JSONObject();
            card.put("number", numberEdt.getText().toString().trim());
            card.put("name", nameEdt.getText().toString().trim());
            card.put("exp_month", monthEdt.getText().toString().trim());
            card.put("exp_year", yearEdt.getText().toString().trim());
            card.put("cvc", cvcEdt.getText().toString().trim());
            JSONObject cards = new JSONObject();
            cards.put("cards", card);
            CallWebService.getInstance(this, true).hitJSONObjectVolleyWebServiceforPost(Request.Method.POST,
                    ApplicationGlobal.BASE_URL + "payment/add_card", cards, true, this);
        } catch (JSONException e) {
            // put throws only for a null name or a non-finite number, and neither can occur here,
            // so this branch is not expected to run.
            e.printStackTrace();
        }
    }

    @Override
    public void onJsonObjectSuccess(JSONObject response) {
        Toast.makeText(this, R.string.cab_card_added, Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Only the org.json object callback reacts to this request; the array and Gson callbacks do
     * nothing.
     */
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
