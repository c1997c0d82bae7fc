/*
 * Sets up the cab screen from saved preferences and from static flags shared with MainActivity,
 * then handles its clicks. The place pickers and the payment screen are launched on the host
 * activity, so their results land there. The public update methods let that side write the chosen
 * place or payment into the views. Static flags such as openDriverUI and onGoingRide outlive each
 * view and decide whether a rebuilt view opens on the driver panel.
 */
package com.taltafen.nwouser.cab.fragments;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.taltafen.nwouser.R;
import com.taltafen.nwouser.cab.Models.DriverModel;
import com.taltafen.nwouser.cab.activity.PaymentOptionsActivity;
import com.taltafen.nwouser.cab.activity.PromoCodeActivity;
import com.taltafen.nwouser.common.activities.InviteActivity;
import com.taltafen.nwouser.common.activities.MainActivity;
import com.taltafen.nwouser.common.common.ApplicationGlobal;
import com.taltafen.nwouser.common.common.UserPreference;
import com.taltafen.nwouser.common.fragments.SettingsFragment;

/**
 * The map tab: pick-up and destination (picked through PlaceAutocomplete, answered in
 * MainActivity.onActivityResult with request codes 1 and 2), favourite-location shortcuts, the
 * payment chosen in PaymentOptionsActivity (result 147), the assigned driver, and the menu.
 */
public class MapCabFragment extends Fragment implements View.OnClickListener {
    public static PopupWindow mPopupWindow;
    /**
     * These flags are public and static, so they survive the view being rebuilt. In this class
     * only onGoingRide, openDriverUI and showRideNowLayout are changed.
     */
    public static boolean mapInDragMode = false;
    public static boolean onGoingRide = false;
    public static boolean openDriverUI = false;
    public static boolean rideEstimateFlag = false;
    public static boolean rideLaterUIshown = false;
    public static boolean showRideNowLayout = false;

    /**
     * Code 1 goes to the destination and code 2 to the pick-up, crossing what the names suggest;
     * onClick decides which field uses which.
     */
    private static final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;
    private static final int PLACE_PICKER_REQUEST = 2;
    /**
     * Kept distinct from the place codes because all three results arrive at the same activity.
     */
    private static final int PAYMENT_REQUEST = 147;

    View rootView, menuLayout, firstLayout, driverLayout;
    ImageView profileImg;
    TextView sourceTxt, destinationTxt, paymentTxt, driverTxt, homeBtn, workBtn, clubBtn;
    UserPreference userPreference;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        MainActivity.curStr = getTag();
        MainActivity.mapIsVisible = true;
        userPreference = ApplicationGlobal.getInstance().getPreference();
        rootView = inflater.inflate(R.layout.fragment_map_cab, container, false);
        menuLayout = rootView.findViewById(R.id.cabMenuLayout);
        firstLayout = rootView.findViewById(R.id.cabFirstLayout);
        driverLayout = rootView.findViewById(R.id.cabDriverLayout);
        profileImg = (ImageView) rootView.findViewById(R.id.cabProfileImg);
        sourceTxt = (TextView) rootView.findViewById(R.id.sourceTxt);
        destinationTxt = (TextView) rootView.findViewById(R.id.destinationTxt);
        paymentTxt = (TextView) rootView.findViewById(R.id.cabPaymentTxt);
        driverTxt = (TextView) rootView.findViewById(R.id.cabDriverTxt);
        homeBtn = (TextView) rootView.findViewById(R.id.cabHomeBtn);
        workBtn = (TextView) rootView.findViewById(R.id.cabWorkBtn);
        clubBtn = (TextView) rootView.findViewById(R.id.cabClubBtn);
        int[] clickable = {R.id.cabMenuBtn, R.id.cabSettingsBtn, R.id.cabPaymentsBtn, R.id.cabBookingsBtn, R.id.cabUpcomingBtn,
                R.id.cabContactUsBtn, R.id.cabPromoBtn, R.id.cabInviteBtn, R.id.sourceTxt, R.id.destinationTxt,
                R.id.cabPaymentTxt, R.id.cabHomeBtn, R.id.cabWorkBtn, R.id.cabClubBtn};
        // A single listener serves all fourteen ids, and onClick switches on the id. Every id must
        // exist in the layout, or findViewById returns null and this loop throws.
        for (int id : clickable)
            rootView.findViewById(id).setOnClickListener(this);

        // Restores the last saved payment. Anything other than "card", including no saved value at
        // all, shows the cash label.
        showPayment(userPreference.getStringData("pay_type"), userPreference.getStringData("card_type"), userPreference.getStringData("card_num"));
        updateProfilePic();
        updateLocations();
        getMyLocation();
        // openDriverUI is static, so it stays true across re-creations until showFirstLayout(true)
        // clears it.
        if (openDriverUI)
            showDriver();
        return rootView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cabMenuBtn:
                menuLayout.setVisibility(menuLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.cabSettingsBtn:
                openSettings("mySettings");
                break;
            case R.id.cabPaymentsBtn:
                openSettings("myPayments");
                break;
            case R.id.cabBookingsBtn:
                openSettings("myBookings");
                break;
            case R.id.cabUpcomingBtn:
                openSettings("myUpcomingBookings");
                break;
            case R.id.cabContactUsBtn:
                openSettings("myContactUs");
                break;
            case R.id.cabPromoBtn:
                startActivity(new Intent(getActivity(), PromoCodeActivity.class));
                break;
            case R.id.cabInviteBtn:
                startActivity(new Intent(getActivity(), InviteActivity.class));
                break;
            case R.id.sourceTxt:
                openPlacePicker(PLACE_PICKER_REQUEST);
                break;
            case R.id.destinationTxt:
                openPlacePicker(PLACE_AUTOCOMPLETE_REQUEST_CODE);
                break;
            case R.id.cabPaymentTxt:
                // Started from the activity so MainActivity.onActivityResult receives result 147.
                getActivity().startActivityForResult(new Intent(getActivity(), PaymentOptionsActivity.class), PAYMENT_REQUEST);
                break;
            // Favourite shortcuts fill the destination with the saved name only and set no
            // coordinates. updateLocations hides the button when that name is empty.
            case R.id.cabHomeBtn:
                destinationTxt.setText(userPreference.getStringData("home_loc"));
                break;
            case R.id.cabWorkBtn:
                destinationTxt.setText(userPreference.getStringData("work_loc"));
                break;
            case R.id.cabClubBtn:
                destinationTxt.setText(userPreference.getStringData("club_loc"));
                break;
        }
    }

    /**
     * Closes the menu, then asks MainActivity to swap in a new SettingsFragment under the given
     * tag.
     */
    void openSettings(String tag) {
        menuLayout.setVisibility(View.GONE);
        MainActivity.updateFragmentwithTag(new SettingsFragment(), tag);
    }

    void openPlacePicker(int requestCode) {
        // Started on the activity rather than the fragment, so the result reaches the activity's
        // onActivityResult with this exact request code.
        Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY).build(getActivity());
        getActivity().startActivityForResult(intent, requestCode);
    }

    public void updateTextView(String placeName, Place place) {
        destinationTxt.setText(placeName);
    }

    public void updateTextViewForSource(String placeName, Place place) {
        sourceTxt.setText(placeName);
    }

    /** Sets the pick-up to the device's last known location, when there is one. */
    public void getMyLocation() {
        // GPS is tried first, and the network provider only when GPS has no last fix. Neither call
        // requests a fresh location.
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // SecurityException comes from missing location permission and IllegalArgumentException
        // from an unknown provider. Both leave sourceTxt as it was.
        try {
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null)
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            // Shows a fixed label, not coordinates or an address. If no provider has a last
            // location, the field keeps its current text.
            if (location != null)
                sourceTxt.setText(getString(R.string.cab_my_location));
        } catch (SecurityException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /** Shows a shortcut for each favourite location the settings page saved. */
    public void updateLocations() {
        // Empty and missing names both hide a shortcut, since TextUtils.isEmpty is true for null
        // and for "".
        homeBtn.setVisibility(TextUtils.isEmpty(userPreference.getStringData("home_loc")) ? View.GONE : View.VISIBLE);
        workBtn.setVisibility(TextUtils.isEmpty(userPreference.getStringData("work_loc")) ? View.GONE : View.VISIBLE);
        clubBtn.setVisibility(TextUtils.isEmpty(userPreference.getStringData("club_loc")) ? View.GONE : View.VISIBLE);
    }

    /** Result of PaymentOptionsActivity: message is "cash", "card" or "none" (cancelled). */
    public void updatePaymentStatus(Intent data) {
        // The constant comes first, so a missing "message" extra (null) passes this check.
        // showPayment then falls back to the cash label.
        if (!"none".equals(data.getStringExtra("message")))
            showPayment(data.getStringExtra("message"), data.getStringExtra("cardBrand"), data.getStringExtra("cardNum"));
    }

    void showPayment(String payType, String cardBrand, String cardNum) {
        // Example: payType "card", brand "B" and digits "1234" give "B xxxx 1234". Any other
        // payType gives the cash label.
        if ("card".equals(payType))
            paymentTxt.setText(cardBrand + " xxxx " + cardNum);
        else
            paymentTxt.setText(getString(R.string.cab_cash));
    }

    public void updateProfilePic() {
        // The relative path from preferences is appended to BASE_URL, and the placeholder shows
        // while the image loads. When no path is saved, the bundled profile drawable is set
        // directly.
        String image = userPreference.getStringData("image");
        if (TextUtils.isEmpty(image))
            profileImg.setImageResource(R.drawable.profile);
        else
            Glide.with(this).load(ApplicationGlobal.BASE_URL + image).apply(new RequestOptions().placeholder(R.drawable.profile)).into(profileImg);
    }

    /**
     * Back to the pick-up/destination layout. rideEnded (a cancelled ride) also drops the driver and
     * the destination. Called from the push handler's thread too, so views are touched on the main
     * thread.
     */
    public void showFirstLayout(final boolean rideEnded) {
        // Off the main thread, the same call is reposted to the main looper and this call returns
        // at once. The work therefore runs later, not before the method returns.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showFirstLayout(rideEnded);
                }
            });
            return;
        }
        showRideNowLayout = false;
        if (rideEnded) {
            openDriverUI = false;
            onGoingRide = false;
            destinationTxt.setText("");
        }
        // When rideEnded is false, openDriverUI keeps its value, so a rebuilt view can reopen the
        // driver panel.
        driverLayout.setVisibility(View.GONE);
        firstLayout.setVisibility(View.VISIBLE);
    }

    /** The driver assigned by the ride push, which MainActivity was started with ("driverInfo"). */
    void showDriver() {
        // Reads the host activity's launch intent, so the driver comes from whatever extras
        // started MainActivity. A missing bundle or key returns early without touching the layouts
        // or flags.
        Bundle extras = getActivity().getIntent().getExtras();
        DriverModel driver = extras == null ? null : (DriverModel) extras.get("driverInfo");
        if (driver == null)
            return;
        // Set only once a driver is found, so a missing extra leaves onGoingRide as it was.
        onGoingRide = true;
        driverTxt.setText(driver.getDriver_full_name() + "\n" + driver.getDriver_car() + "\n"
                + driver.getDriver_phone_number() + "\n" + driver.getDriver_rating());
        firstLayout.setVisibility(View.GONE);
        driverLayout.setVisibility(View.VISIBLE);
    }
}
