// Stand-in for the QuickBlox SDK's QBEvent (not served by any registry): a push to send, its recipients' user ids
// and its message text.
package com.quickblox.messages.model;

import com.quickblox.core.helper.StringifyArrayList;

public class QBEvent {

    private StringifyArrayList<Integer> userIds;
    private String message;

    public void setUserIds(StringifyArrayList<Integer> userIds) {
        this.userIds = userIds;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
