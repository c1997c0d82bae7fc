/*
 * Shows call records in a RecyclerView. The user can search them by caller name, delete a record,
 * call back by audio or video, or tap a row, which is reported to a listener. Three lists are
 * kept: userLists holds the shown rows, filteredList is a full copy that the name filter searches,
 * and list_for_position is the caller's own list. A delete goes to the database first and then to
 * all three lists. Starting a call builds a QuickBlox WebRTC session, sends a push message and
 * opens CallActivity.
 */
package com.taltafen.nwouser.chat.adapters;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.taltafen.nwouser.R;
import com.taltafen.nwouser.chat.call.CallActivity;
import com.taltafen.nwouser.chat.interfaces.OnRecyclerViewItemClickListener;
import com.taltafen.nwouser.chat.model.Call;
import com.taltafen.nwouser.chat.utils.PushNotificationSender;
import com.taltafen.nwouser.chat.utils.WebRtcSessionManager;
import com.taltafen.nwouser.common.common.ApplicationGlobal;
import com.taltafen.nwouser.common.common.CallWebService;
import com.taltafen.nwouser.common.common.Config;
import com.taltafen.nwouser.common.utils.ConnectionDetector;
import com.quickblox.videochat.webrtc.QBRTCClient;
import com.quickblox.videochat.webrtc.QBRTCSession;
import com.quickblox.videochat.webrtc.QBRTCTypes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class CallListAdapter extends RecyclerView.Adapter<CallListAdapter.ViewHolderItem> implements Filterable {
    /**
     * Rows shown now, read by every bind and click handler. It is the same object as
     * list_for_position until the first published filter result replaces it with a separate copy.
     */
    private ArrayList<Call> userLists;
    /**
     * Full copy taken at construction and searched by the filter. Items the caller adds to its own
     * list later never reach it; only removals made by this adapter change it.
     */
    private ArrayList<Call> filteredList;
    /**
     * The caller's own list, whose places the item listener reads.
     */
    private ArrayList<Call> list_for_position;
    private Context context;
    /**
     * Created on the first getFilter call and reused afterwards, so every search goes through one
     * filter object.
     */
    private ContactFilterByName mFilter;
    private OnRecyclerViewItemClickListener listener;
    public CallListAdapter(Context c, ArrayList<Call> userLists) {
        this.context = c;
        this.userLists = userLists;
        this.list_for_position = userLists;
        this.filteredList = new ArrayList<>();
        this.filteredList.addAll(userLists);
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new ContactFilterByName();
        }
        return mFilter;
    }

    @Override
    public int getItemCount() {
        // Counts only the shown rows, so after a search the count is the number of matches.
        return this.userLists.size();
    }

    @Override
    public ViewHolderItem onCreateViewHolder(final ViewGroup viewGroup, final int i) {
        // Inflating with no parent drops the layout root's own size, so full width and wrapped
        // height are set here by hand.
        View viewHolder = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.call_list_view, null, false);
        viewHolder.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new ViewHolderItem(viewHolder);
    }

    @Override
    public void onBindViewHolder(final ViewHolderItem mViewHolder, final int i) {

        mViewHolder.counter.setText(userLists.get(mViewHolder.getAdapterPosition()).getCall_count());
        // The record's image path is appended to BASE_URL to form the address loaded into
        // profilePic.
        CallWebService.getInstance(context, false).loadImageVolleyApi(ApplicationGlobal.BASE_URL
                        + userLists.get(mViewHolder.getAdapterPosition()).getImage(),
                mViewHolder.profilePic,R.drawable.eyeicon);

        mViewHolder.name.setText(Config.capitalizeString(userLists.get(mViewHolder.getAdapterPosition()).getCaller_name()));

        // Only the exact strings Incoming and OutGoing change the direction icon; an Incoming
        // record gets the missed-call drawable.
        if(userLists.get(mViewHolder.getAdapterPosition()).getCall_way().toString().equals("Incoming")) {
            mViewHolder.callStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.missed_call));
        }else if(userLists.get(mViewHolder.getAdapterPosition()).getCall_way().toString().equals("OutGoing")) {
            mViewHolder.callStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.outgoing_call));
        }
        // A video entry hides the audio button and an audio entry hides the video button, so each
        // row only offers a call of its own type. The other button is shown again, as a recycled
        // row may have hidden it.
        if(userLists.get(mViewHolder.getAdapterPosition()).getCall_type().equals("Video")) {
            mViewHolder.audio_call_layout.setVisibility(View.GONE);
            mViewHolder.video_call_layout.setVisibility(View.VISIBLE);
        }else if(userLists.get(mViewHolder.getAdapterPosition()).getCall_type().equals("Audio")) {
            mViewHolder.video_call_layout.setVisibility(View.GONE);
            mViewHolder.audio_call_layout.setVisibility(View.VISIBLE);
        }

        mViewHolder.delete_contact_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The database row is deleted first. The shown list shrinks only when the helper
                // reports at least one deleted row, and the filter's copy and the caller's list lose
                // the record too.
                long rows = ApplicationGlobal.getInstance().getmDbHelperInstance().deleteCall(String.valueOf(userLists.get(mViewHolder.getAdapterPosition()).get_id()));
                if (rows > 0) {
                    Call deleted = userLists.remove(mViewHolder.getAdapterPosition());
                    filteredList.remove(deleted);
                    list_for_position.remove(deleted);
                    notifyDataSetChanged();
                }
            }
        });

        mViewHolder.audio_call_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startCall(false, userLists.get(mViewHolder.getAdapterPosition()));
            }
        });
        mViewHolder.video_call_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startCall(true, userLists.get(mViewHolder.getAdapterPosition()));
            }
        });
        mViewHolder.time.setText(userLists.get(mViewHolder.getAdapterPosition()).getCall_time());

        mViewHolder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The second argument is always -1. setOnItemClickListener must be called before
                // the first click, because listener starts as null. The listener reads the
                // caller's list: a filtered row passes its place there.
                listener.onRecyclerViewItemClicked(list_for_position.indexOf(userLists.get(mViewHolder.getAdapterPosition())), -1);
            }
        });
    }
    /**
     * Calls back the record's caller list when a connection is present, and otherwise shows the
     * no-connection toast. The session is created first because its caller id goes into the extra
     * info. The call is then started and stored as WebRtcSessionManager's current session, a push
     * is sent to the same caller list, and CallActivity opens last.
     */
    private void startCall(boolean isVideoCall, Call call) {
        ArrayList<Integer> opponentsList = new ArrayList<>();
        opponentsList.add(Integer.valueOf(call.getUserQBID()));
        // True comes from the video button and false from the audio button, choosing between the
        // two conference types.
        QBRTCTypes.QBConferenceType conferenceType = null;
        if (isVideoCall) {
            conferenceType = QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_VIDEO;
        } else {
            conferenceType = QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_AUDIO;
        }
        QBRTCClient qbrtcClient = QBRTCClient.getInstance(ApplicationGlobal.getInstance().getApplicationContext());
        if (ConnectionDetector.isConnectingToInternet(context)) {
            QBRTCSession newQbRtcSession = qbrtcClient.createNewSessionWithOpponents(call.getCaller_list(), conferenceType);
            HashMap<String, String> additionalInfo = new HashMap<>();
            // The map sent with the call carries three strings: the user's own number from
            // preferences, the record's caller name, and the id the new session reports as caller.
            additionalInfo.put("phone_number", ApplicationGlobal.getInstance().getPreference().getStringData("phone_number"));
            additionalInfo.put("user_name", call.getCaller_name());
            additionalInfo.put("caller_id", String.valueOf(newQbRtcSession.getCallerID()));
            // With a null context the session is created but is not started, stored or announced.
            if (context != null) {
                ApplicationGlobal.getInstance().setCaller_name(call.getCaller_name());
                newQbRtcSession.startCall(additionalInfo);
                WebRtcSessionManager.getInstance(context).setCurrentSession(newQbRtcSession);
                PushNotificationSender.sendPushMessage(call.getCaller_list(), ApplicationGlobal.getInstance().getPreference().getStringData("phone_number"));
                CallActivity.start(context, false);
            }
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Holds one row's views, looked up once per inflated row so that later binds reuse them.
     */
    static class ViewHolderItem extends RecyclerView.ViewHolder {
        private RelativeLayout parentLayout;
        private ImageView profilePic;
        private AppCompatTextView name;
        private AppCompatTextView counter;
        private ImageView callStatus;
        private AppCompatTextView time;

        LinearLayout video_call_layout, audio_call_layout,delete_contact_layout;

        public ViewHolderItem(View itemLayoutView) {
            super(itemLayoutView);
            parentLayout = (RelativeLayout) itemLayoutView.findViewById(R.id.parentLayout);
            profilePic = (ImageView) itemLayoutView.findViewById(R.id.profile_pic);
            name = (AppCompatTextView) itemLayoutView.findViewById(R.id.name);
            counter = (AppCompatTextView) itemLayoutView.findViewById(R.id.counter);
            callStatus = (ImageView) itemLayoutView.findViewById(R.id.callStatus);
            time = (AppCompatTextView) itemLayoutView.findViewById(R.id.call_time);
            audio_call_layout = (LinearLayout) itemLayoutView.findViewById(R.id.audio_call_layout);
            video_call_layout = (LinearLayout) itemLayoutView.findViewById(R.id.video_call_layout);
            delete_contact_layout = (LinearLayout) itemLayoutView.findViewById(R.id.delete_contact_layout);
        }
    }
    /**
     * Replaces any earlier listener; one listener serves every row.
     */
    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Android's Filter runs performFiltering on a worker thread and publishResults on the UI
     * thread. Within this class only publishResults replaces userLists.
     */
    private class ContactFilterByName extends Filter {

        public ContactFilterByName() {
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();
            // We implement here the filter logic
            if (constraint == null || constraint.length() <= 0) {
                // No filter implemented we return all the list
                synchronized (this) {
                    // An empty query returns filteredList itself, not a copy.
                    results.values = filteredList;
                    results.count = filteredList.size();
                }
            } else {
                // We perform filtering operation
                ArrayList<Call> filteredUser = new ArrayList<>();
                // The query is lowercased and trimmed, while names are only lowercased and then
                // tested with startsWith. For example, ' Ab ' becomes 'ab', which matches 'Abcd'
                // but not 'Xabc'.
                String filterPattern = constraint.toString().toLowerCase().trim();
                for (Call data : filteredList) {
                    if (data.getCaller_name().toLowerCase().startsWith(filterPattern))
                        filteredUser.add(data);
                }
                results.count = filteredUser.size();
                results.values = filteredUser;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Now we have to inform the adapter about the new list filtered
            userLists = new ArrayList<Call>();
            // Copying means that removing a shown row never shrinks the result list, which for an
            // empty query is filteredList itself.
            userLists.addAll((Collection<? extends Call>) results.values);
            notifyDataSetChanged();
        }
    }
}
