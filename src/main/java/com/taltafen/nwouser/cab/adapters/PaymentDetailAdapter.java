/*
 * Shows a list of payment options in a RecyclerView, one row per PaymentModel, with the option's
 * text and an icon chosen from its brand string. Each row's views are looked up once in
 * ViewHolderItem and filled in bindDefaultFeedItem whenever a row is bound. Tapping a row passes
 * that option's payment type, id, last card digits and brand to the hosting PaymentOptionsActivity
 * through finishActivity, then ticks the row's checkbox.
 */
package com.taltafen.nwouser.cab.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.taltafen.nwouser.R;
import com.taltafen.nwouser.cab.Models.PaymentModel;
import com.taltafen.nwouser.cab.activity.PaymentOptionsActivity;
import com.taltafen.nwouser.chat.interfaces.OnRecyclerViewItemClickListener;

import in.workarounds.typography.AppCompatTextView;

import java.util.ArrayList;

public class PaymentDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    OnRecyclerViewItemClickListener listener;
    /**
     * Item count and binding both read this public list directly, so a caller that changes it must
     * notify the adapter for rows to stay in step.
     */
    public ArrayList<PaymentModel> paymentModelArrayList;

    public PaymentDetailAdapter(Context context, ArrayList<PaymentModel> paymentModelArrayList) {
        this.context = context;
        this.paymentModelArrayList = paymentModelArrayList;
    }

    @Override
    public int getItemCount() {
        return paymentModelArrayList.size();
    }

    @Override
    public ViewHolderItem onCreateViewHolder(final ViewGroup parent, int viewType)  {
        View viewHolder = LayoutInflater.from(context).
                inflate(R.layout.payment_detail_row, parent, false);
        return new ViewHolderItem(viewHolder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        final ViewHolderItem holder = (ViewHolderItem) viewHolder;

        // call method for default view element bind
        bindDefaultFeedItem(position, holder);
    }

    private void bindDefaultFeedItem(final int position, final ViewHolderItem holder) {

        holder.paymentTypeTxt.setText(paymentModelArrayList.get(position).getPaymentText());



        if (position == 0){
            holder.paymentImg.setImageDrawable(context.getResources().getDrawable(R.drawable.cash_icon));
        }
        // The brand match is exact and case-sensitive: "Visa" gives the visa icon, "MasterCard"
        // the card icon and "cash" the cash icon, while anything else, for example "mastercard" in
        // lower case, falls back to the visa icon; the brand type must be non-null because equals
        // is called on it.
        if (paymentModelArrayList.get(position).getBrandType().equals("Visa")){
            holder.paymentImg.setImageDrawable(context.getResources().getDrawable(R.drawable.visa_icon));

        }else if (paymentModelArrayList.get(position).getBrandType().equals("MasterCard")) {
            holder.paymentImg.setImageDrawable(context.getResources().getDrawable(R.drawable.master_card));
        }else if (paymentModelArrayList.get(position).getBrandType().equals("cash")) {
            holder.paymentImg.setImageDrawable(context.getResources().getDrawable(R.drawable.cash_icon));
        }
        else {
            holder.paymentImg.setImageDrawable(context.getResources().getDrawable(R.drawable.visa_icon));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // The adapter must be built with a PaymentOptionsActivity as its context, otherwise
              // this cast throws ClassCastException when a row is tapped.
              PaymentOptionsActivity activity = (PaymentOptionsActivity)context;
              activity.finishActivity(paymentModelArrayList.get(position).getPaymentType(),
                      paymentModelArrayList.get(position).getPaymentID(),
                      paymentModelArrayList.get(position).getCardLastNumbers(),
                      paymentModelArrayList.get(position).getBrandType());
                holder.paymentCheckbox.setChecked(true);

            }
        });


    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener itemClickListener) {

        this.listener = itemClickListener;
    }

    /**
     * Holds the three row views so they are found once per inflated row rather than on every bind;
     * the ids must exist in payment_detail_row.
     */
    static class ViewHolderItem extends RecyclerView.ViewHolder {

        private AppCompatTextView paymentTypeTxt;
        private ImageView paymentImg;
        private CheckBox paymentCheckbox;


        public ViewHolderItem(View itemLayoutView) {
            super(itemLayoutView);

            paymentTypeTxt = (AppCompatTextView) itemLayoutView.findViewById(R.id.paymentTypeTxt);
            paymentImg = (ImageView) itemLayoutView.findViewById(R.id.payImgView);
            paymentCheckbox = (CheckBox)itemLayoutView.findViewById(R.id.payCheckbox);

        }
    }
}
