// Stand-in for the QuickBlox SDK's QBPrivacyList (not served by any registry): a named list of privacy items.
package com.quickblox.chat.model;

import java.util.ArrayList;
import java.util.List;

public class QBPrivacyList {

    private String name;
    private ArrayList<QBPrivacyListItem> items = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<QBPrivacyListItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<QBPrivacyListItem> items) {
        this.items = items;
    }
}
