/*
 * Shows the invite screen with a promo code and share prompts, then sets custom fonts on its text
 * views. initViews must run before fontSet, because fontSet uses every field that initViews fills
 * and would fail on an unset one.
 */
package com.taltafen.nwouser.common.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.taltafen.nwouser.R;
import com.taltafen.nwouser.common.common.Config;

public class InviteActivity extends AppCompatActivity {
    /**
     * Holds this activity as the context passed to Config when loading fonts.
     */
    private Activity mActivity;
    private TextView mTextViewPromoCode;
    private TextView mTextViewCode;
    private TextView mTextViewCopy;
    private TextView mTextViewMake220;
    private TextView mTextViewInvite;
    private TextView mTextViewInviteYourFriends;
    private TextView mTextViewShareSocialNt;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_invite);
        mActivity = this;
        initViews();
        fontSet();
    }

    /**
     * Each view gets a typeface loaded by Config from a font file name: Medium for labels and
     * headings, Bold for the code and copy action, Book for body text.
     */
    private void fontSet(){
        mTextViewPromoCode.setTypeface(Config.getTypeFace(mActivity, "CircularStd-Medium.otf"));
        mTextViewCode.setTypeface(Config.getTypeFace(mActivity, "CircularStd-Bold.otf"));
        mTextViewCopy.setTypeface(Config.getTypeFace(mActivity, "CircularStd-Bold.otf"));
        mTextViewMake220.setTypeface(Config.getTypeFace(mActivity, "CircularStd-Book.otf"));
        mTextViewInvite.setTypeface(Config.getTypeFace(mActivity, "CircularStd-Book.otf"));
        mTextViewInviteYourFriends.setTypeface(Config.getTypeFace(mActivity, "CircularStd-Medium.otf"));
        mTextViewShareSocialNt.setTypeface(Config.getTypeFace(mActivity, "CircularStd-Medium.otf"));
    }

    private void initViews() {
        mTextViewPromoCode = (TextView) findViewById(R.id.tv_your_promo_code);
        mTextViewCode = (TextView) findViewById(R.id.tv_code);
        mTextViewCopy = (TextView) findViewById(R.id.tv_copy);
        mTextViewMake220 = (TextView) findViewById(R.id.tv_peso);
        mTextViewInvite = (TextView) findViewById(R.id.tv_invite_text);
        mTextViewInviteYourFriends = (TextView) findViewById(R.id.tv_invite_your_friends);
        mTextViewShareSocialNt = (TextView) findViewById(R.id.tv_share_social_networks);
    }
}
