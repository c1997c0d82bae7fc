/*
 * Shows the promo code screen, whose only wired control is the cancel button that closes it; the
 * CallBackInterface handlers are all empty and no request is sent, so nothing arrives through
 * them.
 */
package com.taltafen.nwouser.cab.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.taltafen.nwouser.R;
import com.taltafen.nwouser.common.common.CallBackInterface;

import in.workarounds.typography.AppCompatTextView;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromoCodeActivity extends AppCompatActivity implements CallBackInterface {
    ImageView bckImg;
    AppCompatTextView cancelbtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.promo_activity);
        cancelbtn = (AppCompatTextView) findViewById(R.id.cancelPromoBtn);
        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing without setResult leaves the caller with the default canceled result
                // and no data.
                finish();
            }
        });
    }

    @Override
    public void onJsonObjectSuccess(JSONObject jsonObject) {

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
