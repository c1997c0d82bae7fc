/*
 * Drives five user screens from a single fragment, picking the layout and setup by the fragment
 * tag: settings, saved payment cards, contact-us form, trip history and upcoming bookings. Each
 * screen sends requests through the shared CallWebService singleton with this fragment as
 * callback. Before each request a Boolean flag is raised to mark which request is waiting.
 * onJsonObjectSuccess checks those flags in a fixed order, clears the first one set and handles
 * the answer for that screen. onFailure clears every flag and shows an error dialog. Settings and
 * payment data reload on each resume, so edits made in the activities launched from here show up
 * when the user comes back.
 */
package com.taltafen.nwouser.common.fragments;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.google.gson.JsonObject;
import com.taltafen.nwouser.R;
import com.taltafen.nwouser.cab.Models.PaymentModel;
import com.taltafen.nwouser.cab.activity.AddCardActivity;
import com.taltafen.nwouser.cab.activity.FavoriteLocationActivity;
import com.taltafen.nwouser.cab.activity.TripHistoryActivity;
import com.taltafen.nwouser.cab.fragments.MapCabFragment;
import com.taltafen.nwouser.chat.activities.ContactsPickerActivity;
import com.taltafen.nwouser.chat.utils.AppUtils;
import com.taltafen.nwouser.common.Models.BookedHistoryModel;
import com.taltafen.nwouser.common.activities.ChangeEmailActivity;
import com.taltafen.nwouser.common.activities.ChangeNumberActivity;
import com.taltafen.nwouser.common.activities.ChangePasswordActivity;
import com.taltafen.nwouser.common.activities.MainActivity;
import com.taltafen.nwouser.common.adapters.BookedHistoryAdapter;
import com.taltafen.nwouser.common.adapters.CardPaymentAdapter;
import com.taltafen.nwouser.common.adapters.FutureBookingAdapter;
import com.taltafen.nwouser.common.common.ApplicationGlobal;
import com.taltafen.nwouser.common.common.CallBackInterface;
import com.taltafen.nwouser.common.common.CallWebService;
import com.taltafen.nwouser.common.common.UserPreference;
import com.taltafen.nwouser.common.utils.RecyclerItemClickListener;

import in.workarounds.typography.AppCompatButton;
import in.workarounds.typography.AppCompatEditText;
import in.workarounds.typography.AppCompatTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsFragment extends Fragment implements CallBackInterface, View.OnClickListener
{
    /**
     * Inflated layout for whichever screen the tag chose; every find and setup method reads views
     * from it, so it must be set before they run.
     */
    View rootView;
    String tag;
    ImageView backImg;
    RelativeLayout changePasswordLayout, emailLayout, contactLayout, favoriteLocationLayout, phoneLayout;
    SwitchCompat pushSwitch;
    ApplicationGlobal applicationGlobal;
    UserPreference userPreference;
    AppCompatTextView emailTxt, phonenumTxt, addLocation, contactTxt, clearTxt, tripHistoryTxt;
    /**
     * Pending-request flags. One is set just before a request, and onJsonObjectSuccess clears the
     * first set one in its checking order to decide how to read the answer.
     */
    Boolean settingsApi = false;
    Boolean paymentApi = false;
    Boolean upcomingtripsApi = false;
    Boolean tripsApi = false;
    Boolean clearTrip = false;
    Boolean deleteContactFlag = false;
    Boolean deleteCardFlag = false;
    AppCompatEditText subjectEdt, messageEdt;
    AppCompatButton submitQuery;
    ViewPager paymentViewpager;
    ImageView plusImg,deleteContact;
    CardPaymentAdapter cardPaymentAdapter;
    RecyclerView bookedHistoryRecyclerView;
    BookedHistoryAdapter bookedHistoryAdapter;
    ArrayList<BookedHistoryModel> bookedHistoryModelArrayList;
    ArrayList<PaymentModel> paymentModelArrayList;
    String phnNo;
    private static final int RESULT_PICK_CONTACT = 8550;
    /**
     * Favourite places kept from the last settings answer and passed as extras to
     * FavoriteLocationActivity; an empty string means that place is unset.
     */
    String homePlace = "", workPlace = "", clubPlace = "", emergency_userId;
    //Recycler view paging
    private boolean isLoading = false;
    /**
     * Set once the trips endpoint answers with a "No Trips" message; after that, scrolling never
     * asks for another page.
     */
    private boolean isLastPage = false;
    private boolean pushFlag = false;
    private boolean reportFlag = false;
    /**
     * Last page number requested. loadMoreItems and loadItems increment it before sending, so the
     * first request asks for page 1.
     */
    int currentPosition = 0;
    SwipeRevealLayout contactSwipeLayout;
    //Upcoming trips adapter
    FutureBookingAdapter futureBookingAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Chooses the layout and setup method by getTag(). The tag must be one of the five cases,
     * because rootView is inflated only there and is read right after the switch. It also writes
     * the tag and a hidden-map state into MainActivity's static fields.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        tag = getTag();
        MainActivity.curStr = tag;
        MainActivity.mapIsVisible = false;
        switch(tag)
        {
            case "mySettings":
                rootView = inflater.inflate(R.layout.fragment_setting, container, false);
                initSettingsView();
                break;
            case "myPayments":
                rootView = inflater.inflate(R.layout.payment_cards_layout, container, false);
                showPaymentData();
                break;
            case "myContactUs":
                rootView = inflater.inflate(R.layout.contact_us_layout, container, false);
                showContactData();
                break;
            case "myBookings":
                rootView = inflater.inflate(R.layout.booking_history_layout, container, false);
                showTripData();
                break;
            case "myUpcomingBookings":
                rootView = inflater.inflate(R.layout.booking_history_layout, container, false);
                showUpcomingTripData();
                break;
        }
        // Every one of the five layouts is expected to contain backImg. It leads back to the map
        // screen and sets updatedSettings to false, so the settings answer has to arrive again
        // before MainActivity treats settings as loaded.
        backImg = (ImageView)rootView.findViewById(R.id.backImg);
        backImg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                MainActivity.updatedSettings = false;
                MainActivity.updateFragmentwithTag(new MapCabFragment(), "myMap");
                MainActivity.updateMapFragment();
            }
        });
        return rootView;
    }

    /**
     * Runs on every resume, including a return from the card, email, number or location
     * activities, so the settings and card lists are fetched again. The trip lists load once, from
     * onCreateView.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if(tag.equals("mySettings"))
        {
            settingsApi = true;
            CallWebService.getInstance(getActivity(), true).hitJSONObjectVolleyWebServiceforGet(Request.Method.GET, ApplicationGlobal.BASE_URL + "users/emergency_contact", null, true, this);
        }
        if(tag.equals("myPayments")) {
            paymentApi = true;
            CallWebService.getInstance(getActivity(), true).hitJSONObjectVolleyWebServiceforGet(Request.Method.GET, ApplicationGlobal.BASE_URL + "payment/cards", null, true, this);
        }
    }

    /**
     * Wires up only the card pager and the add button. The cards themselves fill in later, when
     * the payment answer from onResume arrives.
     */
    void showPaymentData()
    {
        applicationGlobal = ApplicationGlobal.getInstance();
        userPreference = applicationGlobal.getPreference();
        paymentViewpager=(ViewPager)rootView.findViewById(R.id.paymentviewPager);
        plusImg = (ImageView)rootView.findViewById(R.id.plusImg);
        plusImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent addCardActivity = new Intent(getActivity(), AddCardActivity.class);
                    startActivity(addCardActivity);
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } catch (ActivityNotFoundException e) {
                }
            }
        });
    }

    /**
     * Builds the contact-us form. A tap on the background layout hides the soft keyboard.
     */
    void showContactData() {
        subjectEdt=(AppCompatEditText)rootView.findViewById(R.id.subjectEdt);
        messageEdt=(AppCompatEditText)rootView.findViewById(R.id.messageEdt);
        submitQuery=(AppCompatButton)rootView.findViewById(R.id.sendQuery);
        RelativeLayout contactLayout = (RelativeLayout)rootView.findViewById(R.id.contactLayout);
        contactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyBoard(getActivity());
            }
        });

        submitQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be non-empty before sending, but the request body carries only
                // the message, under report.body. On success the flag handler clears both fields.
                if(subjectEdt.getText().toString().equals(""))
                    Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.enter_subject),Toast.LENGTH_SHORT).show();
                else if(messageEdt.getText().toString().equals(""))
                    Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.enter_message),Toast.LENGTH_SHORT).show();
                else {
                    try {
                        JSONObject report = new JSONObject();
                        JSONObject message = new JSONObject();
                        message.accumulate("body", messageEdt.getText().toString());
                        report.accumulate("report", message);
                        reportFlag = true;
                        CallWebService.getInstance(getActivity(), false).hitJSONObjectVolleyWebServiceforPost(Request.Method.POST, ApplicationGlobal.BASE_URL + "reports", report, true, SettingsFragment.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Sets up the paged trip history list. It shares bookedHistoryModelArrayList with the adapter,
     * so the trips handler fills that list and calls notifyDataSetChanged. The first page is
     * requested at the end.
     */
    void showTripData()
    {
        bookedHistoryRecyclerView = (RecyclerView)rootView.findViewById(R.id.bookedHistoryRecyclerView);
        clearTxt = (AppCompatTextView)rootView.findViewById(R.id.clearTxt);
        clearTxt.setOnClickListener(this);
        bookedHistoryModelArrayList = new ArrayList<>();
        // Asks the layout manager to lay out 300 extra pixels beyond the screen, so rows near the
        // edge are bound before they scroll into view.
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 300;
            }
        };
        bookedHistoryRecyclerView.setLayoutManager(linearLayoutManager);
        bookedHistoryRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                // Opens trip details for the tapped row, passing the trip id from the same list
                // the adapter shows.
                Intent i = new Intent(getActivity(), TripHistoryActivity.class);
                i.putExtra("tripId",bookedHistoryModelArrayList.get(position).getTripId());
                getActivity().startActivity(i);
            }

            @Override
            public void onItemLongClick(View view, int position)
            {

            }
        }));
        RecyclerView.OnScrollListener recyclerViewOnScrollListener=new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                super.onScrollStateChanged(recyclerView, newState);
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);


                // Loads the next page when the last loaded row is in view. Example: 10 items,
                // first visible at 5 and 5 visible gives 5 + 5 >= 10, so page 2 is requested. With
                // fewer than 10 items, or while a request is loading or after the last page,
                // nothing is sent.
                int visibleItemCount = linearLayoutManager.getChildCount();
                int totalItemCount = linearLayoutManager.getItemCount();
                int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();

                if (!isLoading && !isLastPage) {
                    if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount && firstVisibleItemPosition >= 0 && totalItemCount>=10) {
                        loadMoreItems();
                    }
                }
            }
        };
        bookedHistoryAdapter=new BookedHistoryAdapter(getActivity(),bookedHistoryModelArrayList);
        bookedHistoryRecyclerView.setAdapter(bookedHistoryAdapter);
        bookedHistoryRecyclerView.addOnScrollListener(recyclerViewOnScrollListener);
        loadMoreItems();
    }

    //Upcoming trip
    void showUpcomingTripData()
    {
        bookedHistoryRecyclerView     = (RecyclerView)rootView.findViewById(R.id.bookedHistoryRecyclerView);
        clearTxt                      = (AppCompatTextView)rootView.findViewById(R.id.clearTxt);
        tripHistoryTxt                = (AppCompatTextView)rootView.findViewById(R.id.triphistorytxt);
        tripHistoryTxt.setText(getActivity().getResources().getString(R.string.upcoming_trip));
        clearTxt.setVisibility(View.GONE);
        bookedHistoryModelArrayList   = new ArrayList<>();
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 300;
            }
        };
        bookedHistoryRecyclerView.setLayoutManager(linearLayoutManager);
        bookedHistoryRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                Intent i = new Intent(getActivity(), TripHistoryActivity.class);
                i.putExtra("tripId",bookedHistoryModelArrayList.get(position).getTripId());
            }

            @Override
            public void onItemLongClick(View view, int position)
            {

            }
        }));
        futureBookingAdapter=new FutureBookingAdapter(getActivity(),bookedHistoryModelArrayList);
        bookedHistoryRecyclerView.setAdapter(futureBookingAdapter);
        loadItems();
    }

    //Loading upcoming trips
    void loadItems()
    {
        currentPosition=currentPosition+1;
        upcomingtripsApi = true;
        CallWebService.getInstance(getActivity(), true).hitJSONObjectVolleyWebServiceforGet(Request.Method.GET, ApplicationGlobal.BASE_URL + "bookings/booking_list", null, true, SettingsFragment.this);
    }

    //Loading more items
    void loadMoreItems()
    {
        currentPosition=currentPosition+1;
        isLoading = true;
        tripsApi = true;
        CallWebService.getInstance(getActivity(), true).hitJSONObjectVolleyWebServiceforGet(Request.Method.GET, ApplicationGlobal.BASE_URL + "trips" + "?"+"page="+String.valueOf(currentPosition), null, true, SettingsFragment.this);
    }
    /**
     * Binds the settings rows, pointing most clicks at this fragment's onClick. The email, phone,
     * contact and location texts stay as in the layout until the settings answer from onResume
     * fills them.
     */
    private void initSettingsView() {
        applicationGlobal = ApplicationGlobal.getInstance();
        userPreference = applicationGlobal.getPreference();
        addLocation=(AppCompatTextView)rootView.findViewById(R.id.addLocation);
        phonenumTxt=(AppCompatTextView)rootView.findViewById(R.id.tv_number);
        emailTxt = (AppCompatTextView)rootView.findViewById(R.id.emailTxt);
        contactTxt = (AppCompatTextView)rootView.findViewById(R.id.tv_contact_name);
        deleteContact=(ImageView)rootView.findViewById(R.id.deleteContact);
        contactTxt=(AppCompatTextView)rootView.findViewById(R.id.tv_contact_name);
        contactSwipeLayout = (SwipeRevealLayout)rootView.findViewById(R.id.contactSwipeLayout);
        deleteContact.setOnClickListener(this);
        addLocation.setOnClickListener(this);
        changePasswordLayout = (RelativeLayout)rootView.findViewById(R.id.changePasswordLayout);
        changePasswordLayout.setOnClickListener(this);

        contactLayout = (RelativeLayout)rootView.findViewById(R.id.contactLayout);
        contactLayout.setOnClickListener(this);

        phoneLayout = (RelativeLayout)rootView.findViewById(R.id.phoneLayout);
        phoneLayout.setOnClickListener(this);

        favoriteLocationLayout = (RelativeLayout)rootView.findViewById(R.id.addLocationLayout);
        favoriteLocationLayout.setOnClickListener(this);

        emailLayout = (RelativeLayout)rootView.findViewById(R.id.changeEmailLayout);
        emailLayout.setOnClickListener(this);

        pushSwitch = (SwitchCompat)rootView.findViewById(R.id.pushSwitch);
        // The switch starts from the saved pushStatus. A change sends the update at once, and
        // pushStatus is saved only when the server answers with success.
        pushSwitch.setChecked(userPreference.getBooleanData("pushStatus"));
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Turning the switch on sends notification_on "0" and turning it off sends "1".
                // The request goes out as POST with a JSON body even though the helper's name says
                // Get.
                if(isChecked)
                {
                    pushFlag = true;
                    CallWebService.getInstance(getActivity(), true).hitJSONObjectVolleyWebServiceforGet(Request.Method.POST, ApplicationGlobal.BASE_URL + "users/update_notifaction", getPushPackage("0"), true, SettingsFragment.this);
                }
                else
                {
                    pushFlag = true;
                    CallWebService.getInstance(getActivity(), true).hitJSONObjectVolleyWebServiceforGet(Request.Method.POST, ApplicationGlobal.BASE_URL + "users/update_notifaction", getPushPackage("1"), true, SettingsFragment.this);
                }
            }
        });
    }

    /**
     * Wraps the status as {"user":{"notification_on":status}} for the notification update request.
     */
    JSONObject getPushPackage(String status)
    {
        JSONObject user = null;
        try
        {
            user =new JSONObject();
            JSONObject reg = new JSONObject();
            reg.accumulate("notification_on", status);
            user.accumulate("user", reg);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return user;
    }

    @Override
    public void onJsonArrarSuccess(JSONArray array)
    {

    }

    /**
     * Handles only one pending request per answer, checking flags in this order: push, report,
     * clear, delete contact, delete card, trips, upcoming, payments, settings. The first flag
     * found set is cleared and decides how the object is parsed. Any later flag stays set for the
     * next answer.
     */
    @Override
    public void onJsonObjectSuccess(JSONObject object)
    {
        if(pushFlag) {
            pushFlag = false;
            userPreference.saveData("pushStatus", pushSwitch.isChecked());
        }
        else if(reportFlag)
        {
            reportFlag = false;
            messageEdt.setText("");
            subjectEdt.setText("");
            Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.report_msg),Toast.LENGTH_SHORT).show();
        }
        else if(clearTrip)
        {
            clearTrip = false;
            // Only the local list is emptied. isLastPage and currentPosition keep their values
            // after the server clears the history.
            bookedHistoryModelArrayList.clear();
            bookedHistoryAdapter.notifyDataSetChanged();
        }
        else if(deleteContactFlag)
        {
          deleteContactFlag = false;
          Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.deleteContact), Toast.LENGTH_SHORT).show();
            contactSwipeLayout.close(true);
            // Closes the swiped row and puts back the add-contact prompt. emergency_userId keeps
            // its old value until the next settings load.
            contactTxt.setText(getActivity().getResources().getString(R.string.add_contact));
        }
        else if(deleteCardFlag)
        {
            deleteCardFlag=false;
            Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.deleteCard),Toast.LENGTH_SHORT).show();
        }
        else if(tripsApi)
        {
              tripsApi = false;
              isLoading = false;
            try {
                // A message containing "No Trips" marks the end of paging. Otherwise each entry in
                // your_trips is appended to the list the adapter already holds, so pages build up
                // in order.
                if(object.has("message") && object.getString("message").contains("No Trips"))
                    isLastPage = true;
                else
                {
                    JSONArray yourTrips = object.getJSONArray("your_trips");
                    for(int i=0 ; i < yourTrips.length(); i++)
                    {
                        JSONObject tripObj = yourTrips.getJSONObject(i);
                        BookedHistoryModel bookedHistoryModel=new BookedHistoryModel();
                        bookedHistoryModel.setSource(tripObj.getString("source_address"));
                        bookedHistoryModel.setDestination(tripObj.getString("destination_address"));
                        bookedHistoryModel.setTripId(tripObj.getString("id"));
                        bookedHistoryModelArrayList.add(bookedHistoryModel);
                    }
                    bookedHistoryAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        //Upcoming trips
        else if(upcomingtripsApi)
        {
            upcomingtripsApi = false;
            isLoading = false;
            try
            {
                // Converts each booking_time from a 24-hour year-month-day layout into
                // day/month/year with a 12-hour clock and an AM/PM marker. A JSONException or
                // ParseException ends the loop; items added before it stay in the list, but
                // notifyDataSetChanged is skipped.
                JSONArray yourTrips = object.getJSONArray("future_bookings");
                SimpleDateFormat month_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.ENGLISH);
                for(int i=0 ; i < yourTrips.length(); i++)
                {
                    JSONObject tripObj = yourTrips.getJSONObject(i);
                    BookedHistoryModel bookedHistoryModel=new BookedHistoryModel();
                    bookedHistoryModel.setSource(tripObj.getString("source_address"));
                    bookedHistoryModel.setDestination(tripObj.getString("destination_address"));
                    bookedHistoryModel.setTripId(tripObj.getString("id"));
                    String dateRcvd    = tripObj.getString("booking_time");
                    // This output format uses the device's default locale, while the input parser
                    // is fixed to English.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
                    Date date = month_date.parse(dateRcvd);
                    String month_name1 = sdf.format(date);
                    bookedHistoryModel.setTripTime(month_name1);
                    bookedHistoryModelArrayList.add(bookedHistoryModel);
                }
                futureBookingAdapter.notifyDataSetChanged();
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
        }
        //Payment list api
        else if(paymentApi)
        {
            paymentApi = false;
            try {
                // An empty Card array leaves the pager and any earlier card list as they were.
                // Otherwise a new list and adapter replace the old ones, so card indexes match
                // this answer. The fragment is passed to the adapter.
                JSONArray cardArray = object.getJSONArray("Card");
                if(cardArray.length() > 0)
                {
                    paymentModelArrayList = new ArrayList<>();
                    paymentModelArrayList.clear();
                    for (int i =0; i < cardArray.length(); i++)
                    {
                        JSONObject cardObject = cardArray.getJSONObject(i);
                        PaymentModel paymentModel1=new PaymentModel();
                        paymentModel1.setPaymentID(cardObject.getString("id"));
                        // The shown card text is a fixed masked prefix followed by the server's
                        // number field; brand is stored both as payment type and as brand type.
                        paymentModel1.setPaymentText("xxxx xxxx xxxx "+cardObject.getString("number"));
                        paymentModel1.setPaymentCardHolder(cardObject.getString("name"));
                        paymentModel1.setExpiryMonth(cardObject.getString("exp_month"));
                        paymentModel1.setExpiryYear(cardObject.getString("exp_year"));
                        paymentModel1.setPaymentType(cardObject.getString("brand"));
                        paymentModel1.setBrandType(cardObject.getString("brand"));
                        paymentModelArrayList.add(paymentModel1);
                    }
                    cardPaymentAdapter = new CardPaymentAdapter(getActivity(),paymentModelArrayList,this);
                    paymentViewpager.setAdapter(cardPaymentAdapter);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if(settingsApi)
        {
            settingsApi = false;
            // Tells MainActivity the settings arrived. Only the first user and that user's first
            // emergency contact and first favourite-location entry are read.
            MainActivity.updatedSettings = true;
            StringBuilder locationBuilder = new StringBuilder();
            try {
                object.getJSONArray("users");
                JSONArray favArray = object.getJSONArray("users").getJSONObject(0).getJSONArray("favorite_locations");
                JSONArray emergencyArray = object.getJSONArray("users").getJSONObject(0).getJSONArray("emergency_contacts");
                if(emergencyArray.length() > 0)
                {
                    contactTxt.setText(emergencyArray.getJSONObject(0).getString("name"));
                   // Kept for the delete button, which builds the emergency_contacts delete URL
                   // from this id.
                   emergency_userId=emergencyArray.getJSONObject(0).getString("id");
                }
                else
                {
                    contactTxt.setText(getActivity().getResources().getString(R.string.add_contact));
                }
                if(favArray.length() > 0)
                {
                    JSONObject favLoc = object.getJSONArray("users").getJSONObject(0).getJSONArray("favorite_locations").getJSONObject(0);
                    // For each of home, work and club, a non-empty address is saved to preferences
                    // with its coordinates and added to the label, while an empty one clears those
                    // preferences. Example: home empty, work and club set gives "Work, Club". The
                    // comma is added only when the label already has text.
                    if (!favLoc.getString("home").equals("")) {
                        locationBuilder.append("Home");
                        homePlace = favLoc.getString("home");
                        userPreference.saveData("home_loc", favLoc.getString("home"));
                        userPreference.saveData("home_lat", favLoc.getString("home_latitude"));
                        userPreference.saveData("home_long", favLoc.getString("home_longitude"));
                    }
                    else
                    {
                        homePlace = favLoc.getString("home");
                        homePlace="";
                        userPreference.saveData("home_loc", "");
                        userPreference.saveData("home_lat", "");
                        userPreference.saveData("home_long", "");
                    }
                    if (!favLoc.getString("work").equals("")) {
                        userPreference.saveData("work_loc", favLoc.getString("work"));
                        userPreference.saveData("work_lat", favLoc.getString("work_latitude"));
                        userPreference.saveData("work_long", favLoc.getString("work_longitude"));
                        if (locationBuilder.toString().length() > 0) {
                            locationBuilder.append(", Work");
                            workPlace = favLoc.getString("work");
                        } else
                            {
                            userPreference.saveData("work_loc", favLoc.getString("work"));
                            userPreference.saveData("work_lat", favLoc.getString("work_latitude"));
                            userPreference.saveData("work_long", favLoc.getString("work_longitude"));
                            workPlace=favLoc.getString("work");
                            locationBuilder.append("Work");
                            }
                        } else {
                        userPreference.saveData("work_loc", "");
                        userPreference.saveData("work_lat", "");
                        userPreference.saveData("work_long", "");
                        workPlace = "";
                    }
                    if (!favLoc.getString("club").equals("")) {
                        userPreference.saveData("club_loc", favLoc.getString("club"));
                        userPreference.saveData("club_lat", favLoc.getString("club_latitude"));
                        userPreference.saveData("club_long", favLoc.getString("club_longitude"));
                        if (locationBuilder.toString().length() > 0) {
                            locationBuilder.append(", Club");
                            clubPlace = favLoc.getString("club");
                        } else {
                            userPreference.saveData("club_loc", favLoc.getString("club"));
                            userPreference.saveData("club_lat", favLoc.getString("club_latitude"));
                            userPreference.saveData("club_long", favLoc.getString("club_longitude"));
                            clubPlace=favLoc.getString("club");
                            locationBuilder.append("Club");
                        }
                    } else {
                        userPreference.saveData("club_loc", "");
                        userPreference.saveData("club_lat", "");
                        userPreference.saveData("club_long", "");
                        clubPlace = "";
                    }

                    // The label is replaced only when a favourite-location entry exists, so with
                    // no entries the layout's own text stays.
                    if (favLoc.toString().length() > 0)
                        addLocation.setText(locationBuilder.toString());
                }
                // Phone and email come from saved preferences, not from this answer. phnNo is kept
                // for the ChangeNumberActivity extra.
                phnNo = userPreference.getStringData("phone_number");
                phonenumTxt.setText(phnNo);
                emailTxt.setText(userPreference.getStringData("email"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onJsonObjectSuccess(JsonObject jobj)
    {

    }

    @Override
        public void onFailure(String message)
        {
            // the failed request's answer will not come: no flag waits for it, and a trips page is asked again
            if(tripsApi)
                currentPosition = currentPosition - 1;
            pushFlag = reportFlag = clearTrip = deleteContactFlag = deleteCardFlag = false;
            settingsApi = paymentApi = upcomingtripsApi = tripsApi = false;
            isLoading = false;
            errordialog(message);
        }

    /**
     * Shows a one-button dialog from a custom layout with the given message. The OK text is found
     * after show(), so its click handler is attached to the live dialog.
     */
    private void errordialog(String message)
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.single_button_dialog_new, null);
        dialogBuilder.setView(dialogView);

        final AlertDialog alertDialog = dialogBuilder.create();

        alertDialog.show();

        AppCompatTextView positiveTxt    = (AppCompatTextView)dialogView.findViewById(R.id.txt_ok);
        AppCompatTextView title          = (AppCompatTextView)dialogView.findViewById(R.id.dialog_msg);
        title.setText(message);


        positiveTxt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Every action first checks connectivity. When offline, isOnline shows a toast and then the
     * network error dialog is shown, so the user sees both.
     */
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.deleteContact:
                if(isOnline())
                {
                    deleteContactFlag=true;
                    // The answer comes to deleteContactFlag's branch, which resets the contact row
                    // text.
                    CallWebService.getInstance(getActivity(), true).hitJSONObjectVolleyWebServiceforGet(Request.Method.DELETE, ApplicationGlobal.BASE_URL + "emergency_contacts/" + emergency_userId, null, true, this);
                }
                else
                errordialog(getActivity().getResources().getString(R.string.network_error));
                break;
            // The location text and its row both open FavoriteLocationActivity with the three
            // current places, so either tap gives the same screen.
            case R.id.addLocation:
                if(isOnline()) {
                    Intent il = new Intent(getActivity(), FavoriteLocationActivity.class);
                    il.putExtra("homeLoc", homePlace);
                    il.putExtra("workLoc", workPlace);
                    il.putExtra("clubLoc", clubPlace);
                    getActivity().startActivity(il);
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
                else
                    errordialog(getActivity().getResources().getString(R.string.network_error));

                break;
            case R.id.addLocationLayout:
                if(isOnline()) {
                    Intent ill = new Intent(getActivity(), FavoriteLocationActivity.class);
                    ill.putExtra("homeLoc", homePlace);
                    ill.putExtra("workLoc", workPlace);
                    ill.putExtra("clubLoc", clubPlace);
                    getActivity().startActivity(ill);
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
                else
                    errordialog(getActivity().getResources().getString(R.string.network_error));
                break;
            case R.id.changeEmailLayout:
                if(isOnline()) {
                    Intent i = new Intent(getActivity(), ChangeEmailActivity.class);
                    i.putExtra("emailId", userPreference.getStringData("email"));
                    getActivity().startActivity(i);
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
                else
                    errordialog(getActivity().getResources().getString(R.string.network_error));

                break;

            case R.id.changePasswordLayout:
                if(isOnline()) {
                    getActivity().startActivity(new Intent(getActivity(), ChangePasswordActivity.class));
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
                else
                    errordialog(getActivity().getResources().getString(R.string.network_error));

                break;

            case R.id.clearTxt:
                if(isOnline())
                {
                    clearTrip = true;
                    // Sent as GET to trips/cleartrip. The visible list empties only after the
                    // server answers with success.
                    CallWebService.getInstance(getActivity(), true).hitJSONObjectVolleyWebServiceforGet(Request.Method.GET, ApplicationGlobal.BASE_URL + "trips/cleartrip", null, true, SettingsFragment.this);
                }
                else
                    errordialog(getActivity().getResources().getString(R.string.network_error));
                break;
            case R.id.contactLayout:
                if(isOnline())
                {
                    Intent i3 = new Intent(getActivity(), ContactsPickerActivity.class);
                    getActivity().startActivity(i3);
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
                else
                    errordialog(getActivity().getResources().getString(R.string.network_error));

                break;

            case R.id.phoneLayout:
                if(isOnline())
                {
                    Intent i1 = new Intent(getActivity(), ChangeNumberActivity.class);
                    i1.putExtra("phnNum", phnNo);
                    getActivity().startActivity(i1);
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
                else
                    errordialog(getActivity().getResources().getString(R.string.network_error));
                break;
        }
    }
    /**
     * Counts as online only when an active network exists and reports both connected and
     * available. Otherwise it shows a long toast and returns false.
     */
    public boolean isOnline()
    {
        boolean online=true;
        ConnectivityManager conMgr = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        if (netInfo == null || !netInfo.isConnected() || !netInfo.isAvailable()) {
            Toast.makeText(getActivity(), "No Internet connection!", Toast.LENGTH_LONG).show();
            online=false;
        }
        return online;
    }

    public void sendContactsToServer()
    {

    }

    /**
     * Resets the saved payment choice to cash before anything else, then removes the card from the
     * list and pager at once, before the server answers. The parameter hides the paging field of
     * the same name and is used only as the index into paymentModelArrayList. An index out of
     * range throws IndexOutOfBoundsException, which the JSONException handler does not catch.
     */
    public void deleteCard(int currentPosition) {
        try {
            userPreference.saveData("pay_type", "cash");
            userPreference.saveData("card_id", "cash");
            userPreference.saveData("card_type", "cash");
            userPreference.saveData("card_num", "");
            JSONObject cards = new JSONObject();
            JSONObject cardId = new JSONObject();
            cardId.accumulate("card_id",paymentModelArrayList.get(currentPosition).getPaymentID());
            cards.accumulate("cards",cardId);
            paymentModelArrayList.remove(currentPosition);
            cardPaymentAdapter.notifyDataSetChanged();
            deleteCardFlag=true;
            // The answer goes to deleteCardFlag's branch, which only shows a toast; the card list
            // is not fetched again until the next resume.
            CallWebService.getInstance(getActivity(),false).hitJSONObjectVolleyWebServiceforPost(Request.Method.POST, ApplicationGlobal.BASE_URL + "payment/remove_card", cards, true, SettingsFragment.this);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
