/*
 * Hosts the app's cab map, chat list and call list as tabs in one frame container and swaps them
 * by fragment tag. Tab clicks, back presses and activity results all work through the static
 * fragmentManager and a set of public static flags (mapIsVisible, currentTag, curStr,
 * updatedProfile, updatedSettings), which code outside this class can also set. onCreate must run
 * initViews first, because the static fragment helpers read fragmentManager and it is assigned
 * there. EventBus events reopen the call screen or dismiss a busy dialog, and leaving a group
 * writes a local info message, then posts refresh events for the chat views.
 */
package com.taltafen.nwouser.common.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.gson.JsonObject;
import com.taltafen.nwouser.R;
import com.taltafen.nwouser.cab.fragments.MapCabFragment;
import com.taltafen.nwouser.chat.call.CallActivity;
import com.taltafen.nwouser.chat.fragments.CallListFragment;
import com.taltafen.nwouser.chat.fragments.ChatListFragment;
import com.taltafen.nwouser.chat.interfaces.ExitGroupInterface;
import com.taltafen.nwouser.chat.model.MessageModel;
import com.taltafen.nwouser.chat.utils.WebRtcSessionManager;
import com.taltafen.nwouser.common.common.ApplicationGlobal;
import com.taltafen.nwouser.common.fragments.SettingsFragment;
import com.taltafen.nwouser.common.utils.FinishBusyDialog;
import com.taltafen.nwouser.common.utils.RefreshChatListFragment;
import com.taltafen.nwouser.common.utils.RefreshMainActivity;
import com.taltafen.nwouser.common.utils.UpdatedUserMessageList;
import com.taltafen.nwouser.common.views.CustomDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.apache.commons.lang3.StringEscapeUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, ExitGroupInterface {

	/**
	 * Assigned in initViews and shared by every static helper below, so those helpers depend on
	 * onCreate having run.
	 */
	public static FragmentManager fragmentManager;
	ImageView mapImg, chatImg, callImg;

	/**
	 * Handlers fire only while registered, from onCreate until onDestroy; each RefreshMainActivity
	 * event reopens CallActivity.
	 */
	@Subscribe
	public void handleSomethingElse(RefreshMainActivity event) {
		CallActivity.start(this, true);

	}

	/**
	 * The event carries the dialog to close; a null dialog is ignored.
	 */
	@Subscribe
	public void handleSomethingElse(FinishBusyDialog dialog) {

		CustomDialog busyDialogue = dialog.getBusyDialogue();
		if(busyDialogue != null){
			busyDialogue.dismiss();
		}


	}

	/**
	 * True while the map tab is shown; onBackPressed finishes the activity when it is true instead
	 * of switching back to the map.
	 */
	public static Boolean mapIsVisible = false;
	public static Boolean updatedProfile = false;
	/**
	 * Stays true until a visible map fragment refreshes its locations, so a refresh missed while
	 * another tab was showing is retried on the next resume or back press.
	 */
	public static Boolean updatedSettings = false;
	public static Boolean isonGoingRide = false;
	/**
	 * currentTag is the tag last passed to updateFragmentwithTag; curStr is cleared when a non-map
	 * fragment is reshown and is compared with "myMap" on back press.
	 */
	public static String currentTag = "", curStr;
	/**
	 * Request code for the contact picker; a successful result is routed to contactPicked.
	 */
	private static final int RESULT_PICK_CONTACT = 8550;
	/**
	 * Read from the launch extras; together with a live WebRTC session it sends the user straight
	 * to CallActivity.
	 */
	private boolean isRunForCall;
	private WebRtcSessionManager webRtcSessionManager;
	public static MainActivity instance;


	/**
	 * Returns the activity that onCreate stored.
	 */
	public static MainActivity getInstance() {
		if (instance == null) instance = new MainActivity();
		return instance;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Pairs with the unregister in onDestroy; without it neither @Subscribe handler is called.
		EventBus.getDefault().register(this);
		initViews();
		instance = this;
		// logged in: typing events reach the chat list from here on
		ApplicationGlobal.getInstance().connectTypingChannel();
		// An "openFor" extra switches the map fragment to its driver UI; any other extras are read
		// as a call launch. With no extras, webRtcSessionManager stays null, but isRunForCall
		// stays false, so the check below short-circuits before it is used.
		Bundle extra=getIntent().getExtras();
		if(extra!=null ){
			if(extra.getString("openFor")!=null){
				MapCabFragment.openDriverUI = true;
			}else{
				isRunForCall = getIntent().getExtras().getBoolean("isRunForCall");
				webRtcSessionManager = WebRtcSessionManager.getInstance(getApplicationContext());
			}
		}

		// Only when launched for a call with a session still active: CallActivity takes over and
		// finish() closes this screen.
		if (isRunForCall && webRtcSessionManager.getCurrentSession() != null) {
			CallActivity.start(this, true);
			finish();
		}
		// A push launch opens the chat list on top of the map that initViews already added.
		if(getIntent().hasExtra("from_push") && getIntent().getBooleanExtra("from_push",false))
			updateFragmentwithTag(new ChatListFragment(),"myChat");

	}

	/**
	 * fragmentManager has to be assigned before updateFragmentwithTag runs, because that method
	 * reads it; the map is added first and kept off the back stack.
	 */
	void initViews() {
		fragmentManager = getSupportFragmentManager();
		updateFragmentwithTag(new MapCabFragment(),"myMap");
		mapImg =  findViewById(R.id.myCabTab);
		chatImg = findViewById(R.id.myChatTab);
		callImg = findViewById(R.id.myCallsTab);
		mapImg.setOnClickListener(this);
		chatImg.setOnClickListener(this);
		callImg.setOnClickListener(this);

	}

	/**
	 * REORDER_TO_FRONT brings an existing instance forward instead of creating another, and in
	 * that case onCreate, which reads isRunForCall, does not run again. NEW_TASK lets callers
	 * without an activity context start it.
	 */
	public static void start(Context context, boolean isRunForCall) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("isRunForCall", isRunForCall);
		context.startActivity(intent);
	}


	@Override
	protected void onStart() {
		// The active flag is true from onStart until onDestroy, not just while the screen is in
		// the foreground.
		ApplicationGlobal.getInstance().setMainActivity_isActive(true);
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		ApplicationGlobal.getInstance().setMainActivity_isActive(false);
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Replaces the container contents; every fragment except the map is put on the back stack, so
	 * pressing back from it restores what was there before.
	 */
	public static void updateFragment(Fragment fragment) {
		String backStateName = fragment.getClass().getName();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		if (fragment != null) {
			fragmentTransaction.replace(R.id.mainFrameContainer, fragment);
			if (!(fragment instanceof MapCabFragment))
				fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		}
	}



	/**
	 * Reuses a fragment already registered under the tag, except that a SettingsFragment is always
	 * created new and an existing map is removed and then added fresh. Example: tapping the chat
	 * tab a second time finds "myChat" and shows that instance again, and the new ChatListFragment
	 * passed in is discarded.
	 */
	public static void updateFragmentwithTag(Fragment fragment, String tag) {
		String backStateName = fragment.getClass().getName();
		currentTag = tag;
		Fragment previousFragment = fragmentManager.findFragmentByTag(tag);
		if (fragment instanceof SettingsFragment)
			previousFragment = null;
		// The map is removed in its own commit, then previousFragment is cleared so the new map
		// goes through the add path below.
		if (previousFragment instanceof MapCabFragment && previousFragment != null) {
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.remove(previousFragment);
			fragmentTransaction.commit();
			previousFragment = null;
		}
		if (previousFragment != null) {
			if (previousFragment.getTag().equals("myMap"))
				mapIsVisible = true;
			else {
				curStr = "";
				mapIsVisible = false;
			}
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			// Showing a reused fragment again uses replace with no back-stack entry.
			fragmentTransaction.replace(R.id.mainFrameContainer, previousFragment, tag);
			fragmentTransaction.commit();
		} else {

			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			if (fragment != null) {
				// A new fragment is added over the current one rather than replacing it.
				fragmentTransaction.add(R.id.mainFrameContainer, fragment, tag);
				if (!(fragment instanceof MapCabFragment))
					fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
		}
	}



	/**
	 * Each tab sets all three icons. The chat and call tabs first clear the map's ride-now and
	 * drag-mode flags.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.myCabTab:
			updateFragmentwithTag(new MapCabFragment(),"myMap");
			mapImg.setImageDrawable(getResources().getDrawable(R.drawable.location));
			chatImg.setImageDrawable(getResources().getDrawable(R.drawable.chat_background));
			callImg.setImageDrawable(getResources().getDrawable(R.drawable.call_background));

			break;

		case R.id.myChatTab:
			MapCabFragment.showRideNowLayout = false;
			MapCabFragment.mapInDragMode = false;
			mapImg.setImageDrawable(getResources().getDrawable(R.drawable.location_new));
			chatImg.setImageDrawable(getResources().getDrawable(R.drawable.media_pressed));
			callImg.setImageDrawable(getResources().getDrawable(R.drawable.call_background));
			updateFragmentwithTag(new ChatListFragment(),"myChat");
			break;
		case R.id.myCallsTab:

			MapCabFragment.showRideNowLayout = false;
			MapCabFragment.mapInDragMode = false;
			mapImg.setImageDrawable(getResources().getDrawable(R.drawable.location_new));
			chatImg.setImageDrawable(getResources().getDrawable(R.drawable.chat_background));
			callImg.setImageDrawable(getResources().getDrawable(R.drawable.callpressed));
			updateFragmentwithTag(new CallListFragment(),"myCalls");
			break;

		default:
			break;
		}

	}

	@Override
	public void onResume() {
		MapCabFragment mapFrag;
		// The profile flag is consumed on every resume; the map is looked up by the "myMap" tag
		// that initViews gave it.
		if (updatedProfile) {
			updatedProfile = false;
			mapFrag = (MapCabFragment) fragmentManager.findFragmentByTag("myMap");
			mapFrag.updateProfilePic();
		}
		// The settings flag is cleared only if the map is visible, otherwise it stays set for
		// later.
		if (updatedSettings) {
			mapFrag = (MapCabFragment) fragmentManager.findFragmentByTag("myMap");
			if (mapFrag != null && mapFrag.isVisible()) {
				updatedSettings = false;
				mapFrag.updateLocations();
			}
		}

		super.onResume();
	}

	/**
	 * A static entry point that refreshes the map's locations only when it is visible.
	 */
	public static void updateMapFragment()
	{
		MapCabFragment mapFrag = (MapCabFragment) fragmentManager.findFragmentByTag("myMap");
		if (mapFrag.isVisible()) {
			updatedSettings = false;
			mapFrag.updateLocations();
		}
	}



	/**
	 * Back is handled in priority order: dismiss the ride-later popup, then finish during an
	 * ongoing ride, then apply any pending settings refresh, then collapse the ride-now layout,
	 * and otherwise navigate. Example: on the chat tab with the map still registered and
	 * mapIsVisible false, the map is shown again and the icons are reset; a second back press,
	 * with mapIsVisible now true, finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		if (MapCabFragment.rideLaterUIshown) {
			MapCabFragment.mPopupWindow.dismiss();
			MapCabFragment.rideLaterUIshown = false;
		} else if (MapCabFragment.onGoingRide) {
			MapCabFragment.onGoingRide = false;
			finish();
		}
		else {
			if (updatedSettings) {
				MapCabFragment mapFrag = (MapCabFragment) fragmentManager.findFragmentByTag("myMap");
				if (mapFrag != null && mapFrag.isVisible()) {
					updatedSettings = false;
					mapFrag.updateLocations();
				}
			}

			if (MapCabFragment.rideLaterUIshown)
				MapCabFragment.mPopupWindow.dismiss();

			if (MapCabFragment.showRideNowLayout) {
				MapCabFragment mapFrag = (MapCabFragment) fragmentManager.findFragmentByTag("myMap");
				mapFrag.showFirstLayout(false);
				MapCabFragment.showRideNowLayout = false;
				MapCabFragment.rideEstimateFlag = false;
			} else {

				Fragment previousFragment = fragmentManager.findFragmentByTag("myMap");

				if ("myMap".equals(curStr))
					finish();
				else if (mapIsVisible) {

					finish();
				} else if (previousFragment != null) {
					mapIsVisible = true;
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.replace(R.id.mainFrameContainer, previousFragment, "myMap");
					fragmentTransaction.commit();
					mapImg.setImageDrawable(getResources().getDrawable(R.drawable.location));
					chatImg.setImageDrawable(getResources().getDrawable(R.drawable.chat_background));
					callImg.setImageDrawable(getResources().getDrawable(R.drawable.call_background));
				} else {
					mapIsVisible = true;
					mapImg.setImageDrawable(getResources().getDrawable(R.drawable.location));
					chatImg.setImageDrawable(getResources().getDrawable(R.drawable.chat_background));
					callImg.setImageDrawable(getResources().getDrawable(R.drawable.call_background));
					updateFragmentwithTag(new MapCabFragment(),"myMap");
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The checks below are independent ifs, so a single result can match several of them.
		int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;
		int PLACE_PICKER_REQUEST = 2;
		if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				Place place = PlaceAutocomplete.getPlace(this, data);
				MapCabFragment mapFrag = (MapCabFragment) fragmentManager.findFragmentByTag("myMap");
				mapFrag.updateTextView(place.getName().toString(),place);
			} else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
				// On an autocomplete error only the status is read; the map is left unchanged.
				PlaceAutocomplete.getStatus(this, data);

			}
		}
		if (requestCode == PLACE_PICKER_REQUEST) {
			if (resultCode == RESULT_OK) {
				Place place = PlaceAutocomplete.getPlace(this, data);

				MapCabFragment mapFrag = (MapCabFragment) fragmentManager.findFragmentByTag("myMap");
				mapFrag.updateTextViewForSource(place.getName().toString(),place);

			} else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
				PlaceAutocomplete.getStatus(this, data);

			}
		}

		// The contact result is handled only when the pick succeeded.
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			case RESULT_PICK_CONTACT:
				contactPicked(data);
				break;
			}

		} 

		// Request 110: on success the map fetches the current location, and a cancel closes the
		// whole activity.
		if (requestCode == 110) {
			if (resultCode == RESULT_OK) {
				MapCabFragment mapFrag = (MapCabFragment) fragmentManager.findFragmentByTag("myMap");
				mapFrag.getMyLocation();
			} else {
				if (resultCode == RESULT_CANCELED) {
					finish();
				}
			}
		}

		// This branch tests resultCode 147 whatever the request code, and passes the whole intent
		// to the map's payment update.
		if (resultCode == 147) {
			String strData = data.getStringExtra("message");
			MapCabFragment mapFrag = (MapCabFragment) fragmentManager.findFragmentByTag("myMap");
			mapFrag.updatePaymentStatus(data);
		}


	}

	/**
	 * Reads the number and display name from the first row of the picked contact; any exception
	 * from the query or the cursor is caught and printed.
	 */
	private void contactPicked(Intent data) {

		try {
			Uri uri = data.getData();
			Cursor cursor = getContentResolver().query(uri, null, null, null, null);
			cursor.moveToFirst();
			int indexNumber = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
			int indexName = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
			String number = cursor.getString(indexNumber);
			String name = cursor.getString(indexName);
			cursor.close();
		} catch (Exception e) {

			e.printStackTrace();
		}

	}


	/**
	 * Runs only if the local participant delete removed at least one row. group_id must parse as
	 * an int, otherwise Integer.parseInt throws NumberFormatException. The current user is both
	 * sender and receiver of the info message.
	 */
	@Override
	public void onExitGroupSuccess(JsonObject object, String group_id) {
		if(ApplicationGlobal.getInstance().getmDbHelperInstance().deleteParticiant(
				Integer.parseInt(group_id),
				ApplicationGlobal.getInstance().getPreference().getIntData("id")) > 0)
		{
			MessageModel message = new MessageModel();

			message.setMessageType("info");

			message.setMessageText(StringEscapeUtils.unescapeJava("You exit group"));

			message.setConversationId(Integer.parseInt(group_id));
			ApplicationGlobal.getInstance().setReceived_conversationId(Integer.parseInt(group_id));
			// The 'Z' is a literal suffix, so the zone is set to UTC to keep the text true; the
			// pattern gives millisecond ISO-8601 times.
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			df.setTimeZone(TimeZone.getTimeZone("UTC"));
			String createdAt = df.format(Calendar.getInstance().getTime());
			message.setCreateAt(createdAt);
			message.setUpdateAt(createdAt);
			message.setReceiver_id(ApplicationGlobal.getInstance().getPreference().getIntData("id"));
			message.setSender_id(ApplicationGlobal.getInstance().getPreference().getIntData("id"));
			message.setCurrentUser(true);
			message.setUserProfilePic(ApplicationGlobal.getInstance().getPreference().getStringData("image"));
			message.setSenderName("You");

			// The message list refreshes only if the insert stored a row; the chat list refresh
			// below is posted whenever the delete succeeded.
			if(ApplicationGlobal.getInstance().getmDbHelperInstance().insertGroupChatData(message, group_id) > 0)
			{
				EventBus.getDefault().post(new UpdatedUserMessageList());
			}

			EventBus.getDefault().post(new RefreshChatListFragment());

		}



	}

	/**
	 * The failure message is ignored; the chat list still refreshes so it matches the stored data.
	 */
	@Override
	public void onExitFailure(String msg) {

		EventBus.getDefault().post(new RefreshChatListFragment());
	}
}
