// Stand-in for actioncable-client-java's ActionCable (com.hosopy.actioncable, not served): makes a Consumer (see
// Consumer for how it talks to the server).
package com.hosopy.actioncable;

import java.net.URI;

public class ActionCable {

    public static Consumer createConsumer(URI uri, Consumer.Options options) {
        return new Consumer(uri, options);
    }
}
