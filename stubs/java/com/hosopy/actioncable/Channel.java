// Stand-in for actioncable-client-java's Channel (com.hosopy.actioncable, not served): the name of the channel a
// subscription joins.
package com.hosopy.actioncable;

public class Channel {

    final String name;

    public Channel(String name) {
        this.name = name;
    }
}
