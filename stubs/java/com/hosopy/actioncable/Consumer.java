// Stand-in for actioncable-client-java's Consumer (com.hosopy.actioncable, not served). No WebSocket: plain HTTP with
// OkHttp to the consumer's address, each request carrying the options' headers. A subscription's perform(action, data)
// POSTs data as JSON to <address>/<channel>/<action>, in the order made. Once connected, each subscription's daemon
// thread asks GET <address>/<channel>?after=<id of the last event handed over>, which the server holds until it has
// events ({"events": [{"id", "message"}]}, an empty list after a while), and hands each message to the
// subscription's ReceivedCallback, until disconnect.
package com.hosopy.actioncable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Consumer {

    public static class Options {
        public Map<String, String> headers = new HashMap<>();
    }

    // one queued request at a time, so performs reach the server in order (as over one socket)
    private static final OkHttpClient client = new OkHttpClient();

    static {
        client.dispatcher().setMaxRequests(1);
    }

    private final String url;
    private final Headers headers;
    private final Subscriptions subscriptions = new Subscriptions(this);
    private boolean connected;

    Consumer(URI uri, Options options) {
        url = uri.toString();
        headers = Headers.of(options.headers);
    }

    public Subscriptions getSubscriptions() {
        return subscriptions;
    }

    public synchronized void connect() {
        connected = true;
        for (Joined subscription : subscriptions.joined) {
            Thread receiver = new Thread(subscription::receive, "actioncable " + subscription.channel);
            receiver.setDaemon(true);
            receiver.start();
        }
    }

    /** Stops receiving: waiting requests are cancelled; the server keeps their events for the next receive. */
    public synchronized void disconnect() {
        connected = false;
        for (Joined subscription : subscriptions.joined)
            if (subscription.waiting != null)
                subscription.waiting.cancel();
    }

    class Joined implements Subscription {
        final String channel;
        private ReceivedCallback received;
        private Call waiting;
        private int after;

        Joined(String channel) {
            this.channel = channel;
        }

        @Override
        public Subscription onReceived(ReceivedCallback callback) {
            received = callback;
            return this;
        }

        @Override
        public void perform(String action, JsonObject data) {
            client.newCall(new Request.Builder().url(url + "/" + channel + "/" + action).headers(headers)
                    .post(RequestBody.create(MediaType.get("application/json"), data.toString())).build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) {
                    response.close();
                }
            });
        }

        private Call next() {
            synchronized (Consumer.this) {
                return waiting = connected ? client.newCall(new Request.Builder().url(url + "/" + channel + "?after=" + after).headers(headers).build()) : null;
            }
        }

        void receive() {
            for (Call call; (call = next()) != null; ) {
                try (Response response = call.execute()) {
                    for (JsonElement event : JsonParser.parseString(response.body().string()).getAsJsonObject().getAsJsonArray("events")) {
                        received.call(event.getAsJsonObject().get("message"));
                        after = event.getAsJsonObject().get("id").getAsInt();
                    }
                } catch (IOException | RuntimeException e) {
                    try {
                        Thread.sleep(1000);  // no answer (or cancelled): ask again a little later
                    } catch (InterruptedException stop) {
                        return;
                    }
                }
            }
        }

        // the rest of Subscription, which nothing calls on a consumer's subscription
        @Override public String getIdentifier() { return channel; }
        @Override public Subscription onConnected(ConnectedCallback callback) { return this; }
        @Override public Subscription onDisconnected(DisconnectedCallback callback) { return this; }
        @Override public Subscription onRejected(RejectedCallback callback) { return this; }
        @Override public Subscription onFailed(FailedCallback callback) { return this; }
        @Override public void perform(String action) { perform(action, new JsonObject()); }
    }
}
