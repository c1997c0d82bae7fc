// Stand-in for actioncable-client-java's Subscriptions (com.hosopy.actioncable, not served): a consumer's
// subscriptions; create joins a channel (see Consumer for how a subscription talks to the server).
package com.hosopy.actioncable;

import java.util.ArrayList;
import java.util.List;

public class Subscriptions {

    final List<Consumer.Joined> joined = new ArrayList<>();
    private final Consumer consumer;

    Subscriptions(Consumer consumer) {
        this.consumer = consumer;
    }

    public Subscription create(Channel channel) {
        Consumer.Joined subscription = consumer.new Joined(channel.name);
        joined.add(subscription);
        return subscription;
    }
}
