/*
 * Actions for exiting or deleting a chat-list entry, each given the conversation id and its type
 * as strings.
 */
package com.taltafen.nwouser.chat.interfaces;

public interface Exit_Delete_ChatListFragment {

    void exit_ChatListFragment(String conversation_id,String conersation_type);

    void delete_ChatListFragment(String conversation_id,String conersation_type);

}
