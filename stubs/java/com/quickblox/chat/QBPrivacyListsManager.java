// Stand-in for the QuickBlox SDK's QBPrivacyListsManager (not served by any registry): privacy lists kept in memory
// by name; the methods declare the smack exceptions the real ones throw.
package com.quickblox.chat;

import com.quickblox.chat.model.QBPrivacyList;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;

import java.util.HashMap;
import java.util.Map;

/**
 * Lists stay in a local map and are never sent to the chat server, so none of the declared
 * exceptions is ever thrown.
 */
public class QBPrivacyListsManager {

    private final Map<String, QBPrivacyList> lists = new HashMap<>();
    private String activeList;

    QBPrivacyListsManager() {
    }

    public QBPrivacyList getPrivacyList(String name) throws SmackException.NotConnectedException, XMPPException.XMPPErrorException, SmackException.NoResponseException {
        return lists.get(name);
    }

    public void createPrivacyList(QBPrivacyList list) throws SmackException.NotConnectedException, XMPPException.XMPPErrorException, SmackException.NoResponseException {
        lists.put(list.getName(), list);
    }

    public void applyPrivacyList(String name) throws SmackException.NotConnectedException, XMPPException.XMPPErrorException, SmackException.NoResponseException {
        activeList = name;
    }

    public void declinePrivacyList() throws SmackException.NotConnectedException, XMPPException.XMPPErrorException, SmackException.NoResponseException {
        activeList = null;
    }

    public void deletePrivacyList(String name) throws SmackException.NotConnectedException, XMPPException.XMPPErrorException, SmackException.NoResponseException {
        lists.remove(name);
        if (name.equals(activeList)) {
            activeList = null;
        }
    }
}
