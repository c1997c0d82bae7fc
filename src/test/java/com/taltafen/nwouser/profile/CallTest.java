/*
 * These Robolectric tests cover voice and video calls and the call log, using ProfileBase's login,
 * contact, profile and row helpers. Most tests log in and then run runCallService, which finds the
 * CallService start the app issued, runs it and waits until QuickBlox chat is logged in; one test
 * logs out again to see the failure path. The running call is read through WebRtcSessionManager's
 * current session, and the @After method hangs up any session still open so the next test starts
 * without one. Call-log tests seed rows with logged() and check the Calls tab of MainActivity by
 * displayed name.
 */
package com.taltafen.nwouser.profile;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.quickblox.chat.QBChatService;
import com.quickblox.videochat.webrtc.QBRTCClient;
import com.quickblox.videochat.webrtc.QBRTCSession;
import com.quickblox.videochat.webrtc.QBRTCTypes;
import com.taltafen.nwouser.R;
import com.taltafen.nwouser.chat.activities.AllContactsActivity;
import com.taltafen.nwouser.chat.activities.UserChatActivity;
import com.taltafen.nwouser.chat.activities.UserChatProfileActivity;
import com.taltafen.nwouser.chat.call.CallActivity;
import com.taltafen.nwouser.chat.call.PermissionsActivity;
import com.taltafen.nwouser.chat.model.Call;
import com.taltafen.nwouser.chat.model.Contact;
import com.taltafen.nwouser.chat.services.CallService;
import com.taltafen.nwouser.chat.utils.Consts;
import com.taltafen.nwouser.chat.utils.WebRtcSessionManager;
import com.taltafen.nwouser.common.activities.MainActivity;
import com.taltafen.nwouser.common.push.FCMMessageHandler;
import com.taltafen.nwouser.common.utils.RefreshCallListFragment;

import org.greenrobot.eventbus.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallTest extends ProfileBase {

    /** Runs the call service the app started last: it logs in to chat and listens for calls. */
    private static void runCallService() throws Exception {
        Intent i;
        // Started services that are not CallService are consumed and skipped until the CallService
        // intent comes up.
        do i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!i.getComponent().getClassName().equals(CallService.class.getName()));
        // The service is created and given one start command, with flags 0 and start id 1, from
        // the intent the app issued.
        Robolectric.buildService(CallService.class, i).create().startCommand(0, 1);
        waitFor(() -> QBChatService.getInstance().isLoggedIn());
    }

    private static QBRTCSession session() {
        // Null when no call is running, as the profile test asserts after a hang-up.
        return WebRtcSessionManager.getInstance(RuntimeEnvironment.getApplication()).getCurrentSession();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The call screen the given screen opened. */
    private static CallActivity callScreen(Activity from) {
        Intent next = nextStarted(from);
        // The class is checked before the screen is started, so a different next screen fails
        // here.
        assertEquals(CallActivity.class.getName(), next.getComponent().getClassName());
        return start(CallActivity.class, next);
    }

    /** A call does not outlive its test: the user hangs up what is still going on. */
    @After
    public void hangUp() {
        // Hangs up with an empty header map.
        if (session() != null) session().hangUp(new HashMap<String, String>());
    }

    @Test
    public void audioAndVideoCallFromProfile() throws Exception {
        login();
        runCallService();
        // Both permissions are granted, so the call buttons open the call screen directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        UserChatProfileActivity a = profile(contact(BILAL, "bilal khan", "+919876500002", 50002));
        click(a, R.id.voice_call);
        CallActivity call = callScreen(a);
        // The name from the contact is shown capitalised.
        assertEquals("Bilal Khan", text(call, R.id.callerNameTxt));
        assertEquals(call.getString(R.string.audio_call_type), text(call, R.id.callTypeTxt));
        assertEquals(Arrays.asList(50002), session().getOpponents());
        click(call, R.id.hangUpBtn);
        assertTrue(call.isFinishing());
        // Hanging up finishes the screen and clears the current session.
        assertNull(session());
        click(a, R.id.video_call);
        call = callScreen(a);
        assertEquals(call.getString(R.string.video_call_type), text(call, R.id.callTypeTxt));
        // Calls made from the profile are logged as "OutGoing".
        assertEquals("OutGoing", db().getAllCallLog().get(0).getCall_way());
    }

    @Test
    public void callWithChatNotConnectedAndNoPermissions() throws Exception {
        login();
        runCallService();
        // Logging out of chat after the service started sets up the not-connected case.
        QBChatService.getInstance().logout();
        UserChatProfileActivity a = profile(contact(BILAL, "bilal khan", "+919876500002", 50002));
        click(a, R.id.video_call);
        // With chat down, a call attempt shows the signal error toast and starts CallService
        // again.
        assertEquals(a.getString(R.string.dlg_signal_error), ShadowToast.getTextOfLatestToast());
        assertEquals(CallService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // No camera or microphone permission was granted, so PermissionsActivity opens and
        // requests the Consts.PERMISSIONS list.
        PermissionsActivity ask = start(PermissionsActivity.class, nextStarted(a));
        assertEquals(Arrays.asList(Consts.PERMISSIONS), Arrays.asList(shadowOf(ask).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void groupCallOfUpToThreeContacts() throws Exception {
        login();
        runCallService();
        contact(94, "hari nair", "+919800000094", 50094);
        contact(95, "isha sen", "+919800000095", 50095);
        contact(96, "jai mehta", "+919800000096", 50096);
        contact(97, "kiran das", "+919800000097", 50097);
        AllContactsActivity all = start(AllContactsActivity.class, new Intent());
        waitFor(() -> ((RecyclerView) all.findViewById(R.id.chatRecyclerview)).getChildCount() >= 4);
        RecyclerView list = all.findViewById(R.id.chatRecyclerview);
        EditText search = all.findViewById(R.id.searchUserEditText);
        for (String name : new String[]{"Kiran Das", "Hari Nair", "Isha Sen", "Jai Mehta"}) {
            // Searching the lowercased name narrows the list to one row, which is then tapped.
            search.setText(name.toLowerCase());
            waitFor(() -> list.getChildCount() == 1);
            tap(all, R.id.chatRecyclerview, name, true);
        }
        // Only three contacts can be picked; the fourth tap is refused with this toast.
        assertEquals(all.getString(R.string.nomoreContacts), ShadowToast.getTextOfLatestToast());
        assertEquals("3", text(all, R.id.valueSelectedTxt));
        click(all, R.id.groupCallTxt);
        CallActivity call = callScreen(all);
        // The opponents are the first three tapped, 50097, 50094 and 50095; the set comparison
        // ignores order.
        assertEquals(new HashSet<>(Arrays.asList(50097, 50094, 50095)), new HashSet<>(session().getOpponents()));
        assertEquals(call.getString(R.string.video_call_type), text(call, R.id.callTypeTxt));
    }

    /**
     * Inserts one outgoing call row with a count of "1" for the given QuickBlox id.
     */
    private static void logged(int qb, String name, String type, String time) {
        Call call = new Call();
        call.setUserQBID("" + qb);
        call.setCaller_name(name);
        call.setCaller_list(new ArrayList<>(Arrays.asList(qb)));
        call.setCall_type(type);
        call.setCall_way("OutGoing");
        call.setCall_time(time);
        call.setCall_count("1");
        db().insertCallData(call);
    }

    @Test
    public void callLogMergesRepeatsCallsBackAndDeletes() throws Exception {
        login();
        runCallService();
        logged(50098, "lata bose", "Audio", "01/02/2025 10:00");
        logged(50098, "lata bose", "Audio", "01/02/2025 10:00");
        logged(50099, "mohan iyer", "Video", "01/02/2025 10:05");
        MainActivity main = start(MainActivity.class, new Intent());
        click(main, R.id.myCallsTab);
        waitFor(() -> row(main, R.id.callRecyclerview, "Lata Bose") != null);
        View lata = row(main, R.id.callRecyclerview, "Lata Bose");
        // The two identical rows merge into one row counted "2".
        assertEquals("2", ((TextView) lata.findViewById(R.id.counter)).getText().toString());
        // An audio-only entry hides the video call button.
        assertEquals(View.GONE, lata.findViewById(R.id.video_call_layout).getVisibility());
        lata.findViewById(R.id.audio_call_layout).performClick();
        callScreen(main);
        assertEquals(Arrays.asList(50098), session().getOpponents());
        // Calling back from the row starts an audio session to the same id.
        assertEquals(QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_AUDIO, session().getConferenceType());
        row(main, R.id.callRecyclerview, "Mohan Iyer").findViewById(R.id.delete_contact_layout).performClick();
        // 100 ms of fake time lets the work posted by the delete run before the list is checked.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNull(row(main, R.id.callRecyclerview, "Mohan Iyer"));
        // The deleted entry is gone from the database too.
        for (Call c : db().getAllCallLog()) assertTrue(!c.getCaller_name().equals("mohan iyer"));
    }

    @Test
    public void callLogReloadsLeaveNoDialogAndARowOpensTheChat() throws Exception {
        login();
        contact(BILAL, "bilal khan", "+919876500002", 50002);
        contact(CARLA, "carla weber", "+4915123450003", 50003);
        logged(50002, "bilal khan", "Video", "01/02/2025 11:00");
        logged(50003, "carla weber", "Audio", "01/02/2025 11:05");
        MainActivity main = start(MainActivity.class, new Intent());
        click(main, R.id.myCallsTab);
        // Two refresh events in a row; the wait below also requires that no dialog is left
        // showing.
        EventBus.getDefault().post(new RefreshCallListFragment());
        EventBus.getDefault().post(new RefreshCallListFragment());
        waitFor(() -> row(main, R.id.callRecyclerview, "Carla Weber") != null
                && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        View page = main.findViewById(R.id.callRecyclerview);
        while (page.findViewById(R.id.searchUserEditText) == null) page = (View) page.getParent();
        ((EditText) page.findViewById(R.id.searchUserEditText)).setText("bil");  // a row found by a search opens its own chat
        waitFor(() -> row(main, R.id.callRecyclerview, "Carla Weber") == null);
        row(main, R.id.callRecyclerview, "Bilal Khan").findViewById(R.id.parentLayout).performClick();
        Intent chat;
        do chat = nextStarted(main);
        while (chat.getComponent() == null || !chat.getComponent().getClassName().equals(UserChatActivity.class.getName()));
        // The chat opens for the contact whose row was clicked.
        assertEquals(BILAL, ((Contact) chat.getParcelableExtra("contact")).getUserId());
    }

    @Test
    public void callLogSearchShowsEachRowsOwnCallAndLeavesADeletedCallOut() throws Exception {
        login();
        logged(50096, "nina rao", "Audio", "01/02/2025 09:00");
        logged(50097, "omar ali", "Video", "01/02/2025 09:05");
        MainActivity main = start(MainActivity.class, new Intent());
        click(main, R.id.myCallsTab);
        waitFor(() -> row(main, R.id.callRecyclerview, "Omar Ali") != null);
        View page = main.findViewById(R.id.callRecyclerview);
        while (page.findViewById(R.id.searchUserEditText) == null) page = (View) page.getParent();
        EditText search = page.findViewById(R.id.searchUserEditText);
        search.setText("om");
        // The "om" search leaves only the other entry.
        waitFor(() -> row(main, R.id.callRecyclerview, "Nina Rao") == null);
        search.setText("ni"); // Nina's row takes the one that showed Omar's video call
        waitFor(() -> row(main, R.id.callRecyclerview, "Omar Ali") == null);
        View nina = row(main, R.id.callRecyclerview, "Nina Rao");
        // The row now shows this entry's own audio button, not the video button left from the
        // earlier row.
        assertEquals(View.VISIBLE, nina.findViewById(R.id.audio_call_layout).getVisibility());
        assertEquals(View.GONE, nina.findViewById(R.id.video_call_layout).getVisibility());
        nina.findViewById(R.id.delete_contact_layout).performClick();
        search.setText("");
        waitFor(() -> row(main, R.id.callRecyclerview, "Omar Ali") != null);
        // After the search is cleared, the entry deleted from the search result stays out.
        assertNull(row(main, R.id.callRecyclerview, "Nina Rao"));
    }

    @Test
    public void mainScreenStartedForCallOpensTheCurrentCall() throws Exception {
        login();
        runCallService();
        // A session is set by hand, so MainActivity has a current call to open.
        WebRtcSessionManager.getInstance(RuntimeEnvironment.getApplication()).setCurrentSession(QBRTCClient.getInstance(RuntimeEnvironment.getApplication())
                .createNewSessionWithOpponents(Arrays.asList(50002), QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_AUDIO));
        MainActivity.start(RuntimeEnvironment.getApplication(), true);
        Intent next;
        // Earlier activity starts are skipped until the one carrying "isRunForCall".
        do next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (!next.getBooleanExtra("isRunForCall", false));
        MainActivity main = start(MainActivity.class, next);
        assertEquals(CallActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        // MainActivity forwards to the call screen and finishes itself.
        assertTrue(main.isFinishing());
    }

    @Test
    public void incomingCallAcceptAndHangUp() throws Exception {
        login();
        contact(BILAL, "bilal khan", "+919876500002", 50002);
        Map<String, String> push = new HashMap<>();
        push.put("message", "+919876500002 is calling you");
        push.put("number", "+919876500002");
        push.put("thread_id", "call");
        // The call push is delivered before the call service runs.
        Robolectric.buildService(FCMMessageHandler.class).create().get().onMessageReceived(new RemoteMessage(push));
        runCallService();
        Map<String, String> info = new HashMap<>();
        info.put("phone_number", "+919876500002");
        info.put("user_name", "Asha Roy");
        info.put("caller_id", "50002");
        // Simulates an incoming video session from 50002 to 50001. The info map carries a
        // different user name than the local contact.
        QBRTCClient.getInstance(RuntimeEnvironment.getApplication()).receiveNewSession(50002, Arrays.asList(50001), QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_VIDEO, info);
        Intent next;
        do next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();  // after what the login and the app started
        while (next.getComponent() == null || !next.getComponent().getClassName().equals(CallActivity.class.getName()));
        CallActivity call = start(CallActivity.class, next);
        // The caller's name comes from the local contact for that number, not from the "user_name"
        // sent with the call.
        assertEquals("Bilal Khan", text(call, R.id.callerNameTxt));
        // Before the call is accepted, only the accept button is offered and hang-up stays hidden.
        assertEquals(View.GONE, call.findViewById(R.id.hangUpBtn).getVisibility());
        click(call, R.id.acceptBtn);
        assertEquals(QBRTCSession.QBRTCSessionState.QB_RTC_SESSION_CONNECTED, session().getState());
        assertEquals(call.getString(R.string.connected), text(call, R.id.callStatusTxt));
        click(call, R.id.hangUpBtn);
        assertTrue(call.isFinishing());
        // An accepted incoming call is logged as "Incoming".
        assertEquals("Incoming", db().getAllCallLog().get(0).getCall_way());
    }
}
