// Stand-in for the QuickBlox SDK's QBSettings (not served by any registry): holds the auto-create-session flag only.
package com.quickblox.auth.session;

public class QBSettings {

    private static final QBSettings instance = new QBSettings();

    private boolean autoCreateSession;

    public static QBSettings getInstance() {
        return instance;
    }

    public void setAutoCreateSession(boolean autoCreateSession) {
        this.autoCreateSession = autoCreateSession;
    }
}
