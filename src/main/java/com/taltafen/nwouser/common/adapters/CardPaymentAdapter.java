/*
 * Supplies pages for a ViewPager of saved payment cards. Each page shows the card text, the holder
 * name and a brand icon, plus a remove button that hands the page position to the owning
 * SettingsFragment. Pages are inflated fresh in instantiateItem. getItemPosition reports every
 * page as gone, so a data change rebuilds all pages with current positions.
 */
package com.taltafen.nwouser.common.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.taltafen.nwouser.R;
import com.taltafen.nwouser.cab.Models.PaymentModel;
import com.taltafen.nwouser.common.fragments.SettingsFragment;

import in.workarounds.typography.AppCompatTextView;

import java.util.ArrayList;

public class CardPaymentAdapter extends PagerAdapter {

    Context mContext;
    LayoutInflater mLayoutInflater;
    /**
     * These fields are overwritten on each instantiateItem, so after several pages are created
     * they point at the views of the most recently inflated page.
     */
    AppCompatTextView txtCardName,txtCardNumber;
    ImageView cardTypeImg;
    ArrayList<PaymentModel> paymentModelArrayList;
    SettingsFragment settingsFragment;
    ImageView removeCardImg;


    public CardPaymentAdapter(Context context, ArrayList<PaymentModel> paymentModels,SettingsFragment settingsFragment) {
        mContext = context;
        this.settingsFragment = settingsFragment;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        paymentModelArrayList = paymentModels;
    }

    @Override
    public int getCount() {
        return (paymentModelArrayList.size());
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so an identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        View itemView = mLayoutInflater.inflate(R.layout.payment_card_adapter, container, false);

        txtCardName=itemView.findViewById(R.id.txtCardName);
        txtCardNumber=itemView.findViewById(R.id.txtCardNumber);
        cardTypeImg=itemView.findViewById(R.id.cardImage);
        removeCardImg=itemView.findViewById(R.id.removeCardImg);


        txtCardNumber.setText(paymentModelArrayList.get(position).getPaymentText());
        txtCardName.setText(paymentModelArrayList.get(position).getPaymentCardHolder());

        // Only the exact strings "Visa" and "MasterCard" choose an icon; any other brand falls
        // back to the Visa icon.
        if(paymentModelArrayList.get(position).getBrandType().equals("Visa")){
            cardTypeImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.visa_icon));
        } else  if(paymentModelArrayList.get(position).getBrandType().equals("MasterCard")){
            cardTypeImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.master_card));
        } else cardTypeImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.visa_icon));


        container.addView(itemView);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        removeCardImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position captured here is the one at inflation time; it stays valid because
                // getItemPosition forces pages to be rebuilt after a change.
                settingsFragment.deleteCard(position);
            }
        });

        return itemView;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Assumes the root of payment_card_adapter is a RelativeLayout; the cast fails otherwise.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged destroy and recreate every page, e.g. after a
        // card is deleted.
        return PagerAdapter.POSITION_NONE;
    }
}
