/*
 * ActionCable channel subscription whose annotated methods are sent as the named channel actions,
 * with each @Data key becoming a field of the message.
 */
package com.taltafen.nwouser.chat.interfaces;

import com.hosopy.actioncable.Subscription;
import com.hosopy.actioncable.annotation.Data;
import com.hosopy.actioncable.annotation.Perform;

public interface ChatSubscription extends Subscription {

    @Perform("follow")
    void follow(@Data("user_id") int userId);

    @Perform("join")
    void join();

    @Perform("touch")
    void touch();

    /**
     * isTemporary goes out under the key private.
     */
    @Perform("send_message")
    void sendMessage(@Data("body") String body, @Data("private") boolean isTemporary);
}
