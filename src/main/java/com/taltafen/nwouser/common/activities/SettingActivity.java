/*
 * Shows a settings screen whose only behaviour is styling and navigation. onCreate inflates
 * fragment_setting, stores the context, looks up four text views and the back image, and then
 * applies a medium typeface to those four views. The back image finishes the activity.
 */
package com.taltafen.nwouser.common.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltafen.nwouser.R;
import com.taltafen.nwouser.common.common.Config;

public class SettingActivity extends AppCompatActivity {

    private Context mcontext;
    private TextView mTextViewPhoneNumber;
    private TextView mTextViewNumber;
    private TextView mTextViewCar;
    private TextView mTextViewCarNumber;
    private TextView mTextViewColor;
    private TextView mTextViewColorName;
    private TextView mTextViewEmail;
    private TextView mTextViewEmailName;
    private TextView mTextViewCarNo;
    private TextView mTextViewCarName;
    private TextView mTextViewType;
    private TextView mTextViewDriverSince;
    private TextView mTextViewDriver;
    private TextView mTextViewDriverType;
    private TextView mTextViewPassword;
    private TextView mTextViewPasswordText;
    ImageView backImg;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_setting);
        // mcontext must be set before fontSet, because it is passed to Config.getTypeFace.
        mcontext = SettingActivity.this;
        initViews();
        // fontSet dereferences the views found in initViews, so the two calls must stay in this
        // order.
        fontSet();
    }

    private void fontSet() {
        // Only the four views assigned in initViews receive the CircularStd-Medium typeface. The
        // other TextView fields are never looked up.
        mTextViewPhoneNumber.setTypeface(Config.getTypeFace(mcontext, "CircularStd-Medium.otf"));
        mTextViewNumber.setTypeface(Config.getTypeFace(mcontext, "CircularStd-Medium.otf"));
        mTextViewCar.setTypeface(Config.getTypeFace(mcontext, "CircularStd-Medium.otf"));
        mTextViewColor.setTypeface(Config.getTypeFace(mcontext, "CircularStd-Medium.otf"));
    }

    private void initViews() {
        mTextViewPhoneNumber = (TextView) findViewById(R.id.tv_phone_number);
        mTextViewNumber = (TextView) findViewById(R.id.tv_number);
        mTextViewCar = (TextView) findViewById(R.id.tv_car_name);
        mTextViewColor = (TextView) findViewById(R.id.tv_color);
        backImg=(ImageView)findViewById(R.id.backImg);
        // Closing returns to the previous activity with no result and no saved changes.
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingActivity.this.finish();
            }
        });
    }

}
