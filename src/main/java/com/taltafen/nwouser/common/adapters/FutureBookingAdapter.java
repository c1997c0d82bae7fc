/*
 * Lists upcoming bookings in a RecyclerView and lets the user cancel one from its row. Tapping the
 * cancel icon or text records the row index in deletedPosition and posts the trip id to the
 * booking-cancel endpoint, with this adapter as the callback. A successful reply removes that
 * index from the list and refreshes every row. The list is shared by reference with the caller.
 * Only one pending cancellation is tracked at a time, since each tap overwrites deletedPosition.
 */
package com.taltafen.nwouser.common.adapters;

import com.android.volley.Request;
import com.taltafen.nwouser.common.common.ApplicationGlobal;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.taltafen.nwouser.R;
import com.taltafen.nwouser.chat.interfaces.OnRecyclerViewItemClickListener;
import com.taltafen.nwouser.common.Models.BookedHistoryModel;
import com.taltafen.nwouser.common.common.CallBackInterface;
import com.taltafen.nwouser.common.common.CallWebService;

import in.workarounds.typography.AppCompatTextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FutureBookingAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder>implements CallBackInterface {

    Context context;
    OnRecyclerViewItemClickListener listener;
    public ArrayList<BookedHistoryModel> bookedHistoryModelArrayList;
    /**
     * Index of the row whose cancel request is pending; it is read when the server answers.
     */
    int deletedPosition;


    public FutureBookingAdapter(Context ctx, ArrayList<BookedHistoryModel> BookedHistoryModel) {
        this.context = ctx;
        this.bookedHistoryModelArrayList = BookedHistoryModel;
    }
    @Override
    public int getItemCount() {
        return bookedHistoryModelArrayList.size();
    }

    @Override
    public void onJsonObjectSuccess(JSONObject jsonObject) {
        // Removes the stored index whatever the response body says; notifyDataSetChanged rebinds
        // all rows, so their captured positions match the shortened list again.
        bookedHistoryModelArrayList.remove(deletedPosition);
        notifyDataSetChanged();
    }

    @Override
    public void onJsonArrarSuccess(JSONArray jsonArray) {

    }

    @Override
    public void onFailure(String errorString) {

    }

    @Override
    public void onJsonObjectSuccess(JsonObject jobj) {

    }

    static class ViewHolderItem extends RecyclerView.ViewHolder {

        private AppCompatTextView sourceTxt ,destinationTxt,tripDateTxt,cancelTxt ;

        private ImageView cancelImg;

        public ViewHolderItem(View itemLayoutView) {
            super(itemLayoutView);
            sourceTxt = itemLayoutView.findViewById(R.id.sourceTxt);
            destinationTxt = itemLayoutView.findViewById(R.id.destinationTxt);
            tripDateTxt =itemLayoutView.findViewById(R.id.tripDateTxt);

            cancelTxt =itemLayoutView.findViewById(R.id.cancelTxt);

            cancelImg =itemLayoutView.findViewById(R.id.cancelImg);

        }

    }
    @Override
    public ViewHolderItem onCreateViewHolder(ViewGroup parent, int viewType) {
        View viewHolder = LayoutInflater.from(context).inflate(R.layout.future_booking_row_layout, parent, false);
        return new ViewHolderItem(viewHolder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolderItem viewHolderItem = (ViewHolderItem) holder;
        bindDefaultFeedItem(position, viewHolderItem);
    }

    /**
     * Each bind creates new click listeners capturing this row's position, replacing the ones from
     * any earlier bind of the same holder.
     */
    private void bindDefaultFeedItem(final int position, final ViewHolderItem holder) {
        holder.sourceTxt.setText(bookedHistoryModelArrayList.get(position).getSource());
        holder.destinationTxt.setText(bookedHistoryModelArrayList.get(position).getDestination());
        holder.tripDateTxt.setText(bookedHistoryModelArrayList.get(position).getTripTime());
        // The icon and the text both run the same cancel path for this row.
        holder.cancelImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Must be set before the request so the success callback knows which row to drop.
                deletedPosition = position;
                 cancelRideApi(bookedHistoryModelArrayList.get(position).getTripId());
            }
        });
        holder.cancelTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deletedPosition = position;
                cancelRideApi(bookedHistoryModelArrayList.get(position).getTripId());
            }
        });
    }
    private void cancelRideApi(String id) {
        try{
            JSONObject reqObj = new JSONObject();
            JSONObject jObj = new JSONObject();
            // Builds {"booking": {"id": id}}; accumulate on a fresh object simply stores the
            // value.
            jObj.accumulate("id",id);
            reqObj.accumulate("booking",jObj);
            // The response is delivered to this adapter's CallBackInterface methods above.
            CallWebService.getInstance(context, true).hitJSONObjectVolleyWebServiceforPost(Request.Method.POST, ApplicationGlobal.BASE_URL + "bookings/cancle_booking", reqObj, true, FutureBookingAdapter.this);
        }catch(Exception e){

        }
    }
    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

}
