// Stand-in for the QuickBlox SDK's QBPrivacyListItem (not served by any registry): one allow/deny rule (type + value).
package com.quickblox.chat.model;

public class QBPrivacyListItem {

    public enum Type {
        USER_ID
    }

    private boolean allow;
    private Type type;
    private String valueForType;

    public void setAllow(boolean allow) {
        this.allow = allow;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getValueForType() {
        return valueForType;
    }

    public void setValueForType(String valueForType) {
        this.valueForType = valueForType;
    }
}
