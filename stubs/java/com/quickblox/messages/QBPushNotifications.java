// Stand-in for the QuickBlox SDK's QBPushNotifications (not served by any registry): sending a push event answers
// with the event; no push service is reached.
package com.quickblox.messages;

import com.quickblox.core.server.Performer;
import com.quickblox.messages.model.QBEvent;

public class QBPushNotifications {

    public static Performer<QBEvent> createEvent(QBEvent event) {
        return new Performer<>(event);
    }
}
