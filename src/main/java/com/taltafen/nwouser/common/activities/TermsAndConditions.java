/*
 * Shows the activity_terms layout, whose only behavior is going back.
 */
package com.taltafen.nwouser.common.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.taltafen.nwouser.R;

public class TermsAndConditions extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        // Tapping backImgTerms finishes the activity, returning to the screen beneath it.
        findViewById(R.id.backImgTerms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
