/*
 * ActionCable subscription where only join is mapped to a channel action; the two typing methods
 * take an entity id.
 */
package com.taltafen.nwouser.chat.interfaces;

import com.hosopy.actioncable.Subscription;
import com.hosopy.actioncable.annotation.Perform;

public interface TypingSubscription extends Subscription {

    @Perform("join")
    void join();

    void onStartTyping(int entityId);

    void onStopTyping(int entityId);
}
