/*
 * The Application object every screen reaches through getInstance, holding state shared across the
 * app. onCreate sets BASE_URL, the UserPreference and the DbHelper, so these are null before it
 * runs. The Volley queue, download manager and QuickBlox executor are made on first use instead.
 * connectTypingChannel opens an ActionCable connection that passes typing events to whichever
 * TypingSubscription is set at that moment. The remaining fields are shared screen state and the
 * maps that let upload and download callbacks find their message again by temp id or download id.
 */
package com.taltafen.nwouser.common.common;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hosopy.actioncable.ActionCable;
import com.hosopy.actioncable.Channel;
import com.hosopy.actioncable.Consumer;
import com.hosopy.actioncable.Subscription;
import com.quickblox.sample.core.CoreApp;
import com.taltafen.nwouser.R;
import com.taltafen.nwouser.chat.activities.UserChatActivity;
import com.taltafen.nwouser.chat.interfaces.TypingSubscription;
import com.taltafen.nwouser.chat.model.MessageModel;
import com.taltafen.nwouser.chat.utils.QBResRequestExecutor;
import com.taltafen.nwouser.common.helpers.DbHelper;
import com.thin.downloadmanager.ThinDownloadManager;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import retrofit2.Call;

public class ApplicationGlobal extends CoreApp {

    /**
     * The server every request goes to: R.string.base_url, or the System property
     * "nwouser.base_url" when it is set.
     */
    public static String BASE_URL;

    private UserPreference preference;
    private DbHelper mDbHelperInstance;
    private RequestQueue requestQueue;
    private ThinDownloadManager thinDownloadmanager;
    private QBResRequestExecutor qbResRequestExecutor;
    private TypingSubscription typingSubscription;
    private Consumer typingConsumer;
    private Subscription typingChannel;

    private int activity_opened;
    private int conversationId;
    private int received_conversationId;
    private boolean mainActivity_isActive;
    private String call_number;
    private String caller_name;
    /**
     * null until setPhotoPaths is called.
     */
    private ArrayList<String> photoPaths;

    // upload calls and their messages, keyed by the message's temp id
    private HashMap<Integer, Call<JsonElement>> getretrofitObject = new HashMap<>();
    /**
     * Insertion order is kept, so iterating gives the messages in the order they were filed.
     */
    private LinkedHashMap<Integer, MessageModel> messageModelLinkedHashMap = new LinkedHashMap<>();
    // running downloads: download id -> message id / is group / contact id, message id -> download id
    private HashMap<Integer, Integer> messageidFrom_ID = new HashMap<>();
    private HashMap<Integer, Integer> isdownloadbelongtoGroup = new HashMap<>();
    private HashMap<Integer, Integer> dowloadingCFileConatctId = new HashMap<>();
    private HashMap<Integer, Integer> uplodingFileid = new HashMap<>();

    /**
     * The cast throws ClassCastException if the running Application is not an ApplicationGlobal.
     */
    public static ApplicationGlobal getInstance() {
        return (ApplicationGlobal) CoreApp.getInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Read here because getString needs the Application's resources, which are only ready in
        // onCreate; BASE_URL stays null until then.
        BASE_URL = System.getProperty("nwouser.base_url", getString(R.string.base_url));
        preference = new UserPreference(this);
        mDbHelperInstance = new DbHelper(this);
    }

    @Override
    public void onTerminate() {
        // only an emulated process (the tests) ends here: its typing channel stops asking
        if (typingConsumer != null)
            typingConsumer.disconnect();
        super.onTerminate();
    }

    public UserPreference getPreference() {
        return preference;
    }

    public DbHelper getmDbHelperInstance() {
        return mDbHelperInstance;
    }

    /**
     * The queue is built on the first request and reused for every later one.
     */
    public <T> void addToRequestQueue(Request<T> request) {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        requestQueue.add(request);
    }

    public ThinDownloadManager getThinDownloadmanager() {
        if (thinDownloadmanager == null)
            thinDownloadmanager = new ThinDownloadManager();
        return thinDownloadmanager;
    }

    public QBResRequestExecutor getQbResRequestExecutor() {
        if (qbResRequestExecutor == null)
            qbResRequestExecutor = new QBResRequestExecutor();
        return qbResRequestExecutor;
    }

    public TypingSubscription getTypingSubscription() {
        return typingSubscription;
    }

    public void setTypingSubscription(TypingSubscription typingSubscription) {
        this.typingSubscription = typingSubscription;
    }

    /**
     * Subscribes the logged-in user to the typing channel, leaving the one subscribed before: a typing event received
     * there ({"user_id", "typing"}) goes to the TypingSubscription set above, when there is one.
     */
    public void connectTypingChannel() {
        // Does nothing until the "logged_id" preference is true. In that case typingChannel keeps
        // its earlier value, which is null the first time.
        if (!preference.getBooleanData("logged_id"))
            return;
        // Disconnecting the old consumer first keeps at most one open connection, so events are
        // not delivered twice.
        if (typingConsumer != null)
            typingConsumer.disconnect();
        Consumer.Options options = new Consumer.Options();
        // The stored email and authentication token go as headers on the socket handshake.
        options.headers.put("X-User-Email", preference.getStringData("email"));
        options.headers.put("X-User-Token", preference.getStringData("authentication_token"));
        typingConsumer = ActionCable.createConsumer(URI.create(BASE_URL + "cable"), options);
        typingChannel = typingConsumer.getSubscriptions().create(new Channel("TypingChannel"));
        // Each event must carry both "typing" and "user_id". A missing key makes get return null,
        // and the call on it throws inside the listener.
        typingChannel.onReceived(data -> {
            JsonObject event = data.getAsJsonObject();
            // typingSubscription is read when each event arrives, so swapping it redirects later
            // events without reconnecting. With none set, the event is dropped.
            if (typingSubscription != null && event.get("typing").getAsBoolean())
                typingSubscription.onStartTyping(event.get("user_id").getAsInt());
            else if (typingSubscription != null)
                typingSubscription.onStopTyping(event.get("user_id").getAsInt());
        });
        // connect runs last, after the listener is attached, so no event can arrive before the
        // listener is in place.
        typingConsumer.connect();
    }

    public Subscription getTypingChannel() {
        // Connects on first use, but still returns null when the user is not logged in.
        if (typingChannel == null)
            connectTypingChannel();
        return typingChannel;
    }

    public int getActivity_opened() {
        return activity_opened;
    }

    public void setActivity_opened(int activity_opened) {
        this.activity_opened = activity_opened;
    }

    public int getConversationId() {
        return conversationId;
    }

    public void setConversationId(int conversationId) {
        this.conversationId = conversationId;
    }

    public int getReceived_conversationId() {
        return received_conversationId;
    }

    public void setReceived_conversationId(int received_conversationId) {
        this.received_conversationId = received_conversationId;
    }

    public void setMainActivity_isActive(boolean mainActivity_isActive) {
        this.mainActivity_isActive = mainActivity_isActive;
    }

    public void setCall_number(String call_number) {
        this.call_number = call_number;
    }

    public String getCaller_name() {
        return caller_name;
    }

    public void setCaller_name(String caller_name) {
        this.caller_name = caller_name;
    }

    public ArrayList<String> getPhotoPaths() {
        return photoPaths;
    }

    public void setPhotoPaths(ArrayList<String> photoPaths) {
        this.photoPaths = photoPaths;
    }

    /**
     * Sends the picked media (photoPaths) from the screen that opened SendActivity; 1 = the user chat.
     */
    public void startCorrespondingActivty(int whichActivity) {
        // Only 1 is handled, and only while a UserChatActivity instance exists. Any other value,
        // or no chat screen, does nothing.
        if (whichActivity == 1 && UserChatActivity.getActivityInstance() != null)
            UserChatActivity.getActivityInstance().SendData();
    }

    public Call<JsonElement> getGetretrofitObject(int temp_id) {
        return getretrofitObject.get(temp_id);
    }

    public void setGetretrofitObject(Integer temp_id, Call<JsonElement> call) {
        getretrofitObject.put(temp_id, call);
    }

    /**
     * Matches by identity, not equals, to find the entry holding this exact Call, and returns its
     * key, the temp id. Returns -1 when the call was never filed. The scan is linear in the number
     * of filed calls.
     */
    public int getMessageidFrom_CallObject(Call<JsonElement> call) {
        for (Map.Entry<Integer, Call<JsonElement>> entry : getretrofitObject.entrySet()) {
            if (entry.getValue() == call)
                return entry.getKey();
        }
        return -1;
    }

    public MessageModel getMessageModelLinkedHashMap(int temp_id) {
        return messageModelLinkedHashMap.get(temp_id);
    }

    public void setMessageModelLinkedHashMap(Integer temp_id, MessageModel messageModel) {
        messageModelLinkedHashMap.put(temp_id, messageModel);
    }

    /**
     * Files one download under its id in three maps, plus the reverse link from message id to
     * download id. Filing the same message again replaces its old download id.
     */
    public void setHashMap_id_MessageModel(int downloadId, Integer message_id, Integer isGroup, Integer contact_id) {
        messageidFrom_ID.put(downloadId, message_id);
        isdownloadbelongtoGroup.put(downloadId, isGroup);
        dowloadingCFileConatctId.put(downloadId, contact_id);
        uplodingFileid.put(message_id, downloadId);
    }

    /**
     * Each of these lookups returns -1 through valueOf when the id was never filed.
     */
    public int getMessageidFrom_ID(int downloadId) {
        return valueOf(messageidFrom_ID.get(downloadId));
    }

    public int getIsdownloadbelongtoGroup(int downloadId) {
        return valueOf(isdownloadbelongtoGroup.get(downloadId));
    }

    public int getDowloadingCFileConatctId(int downloadId) {
        return valueOf(dowloadingCFileConatctId.get(downloadId));
    }

    public int getUplodingFileid(Integer message_id) {
        return valueOf(uplodingFileid.get(message_id));
    }

    /**
     * Turns a missing entry into -1, so a stored -1 looks the same as a missing one.
     */
    private static int valueOf(Integer value) {
        return value == null ? -1 : value;
    }
}
