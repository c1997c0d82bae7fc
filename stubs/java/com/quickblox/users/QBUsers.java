// Stand-in for the QuickBlox SDK's QBUsers (not served by any registry): sign-in and sign-up answer with a user
// built from what was given; a user without an id gets one derived from its login.
package com.quickblox.users;

import com.quickblox.core.server.Performer;
import com.quickblox.users.model.QBUser;

public class QBUsers {

    public static Performer<QBUser> signIn(QBUser user) {
        return new Performer<>(copyWithId(user));
    }

    public static Performer<QBUser> signUp(QBUser user) {
        return new Performer<>(copyWithId(user));
    }

    private static QBUser copyWithId(QBUser user) {
        QBUser result = new QBUser();
        result.setLogin(user.getLogin());
        result.setPassword(user.getPassword());
        result.setFullName(user.getFullName());
        result.setTags(user.getTags());
        if (user.getId() != null) {
            result.setId(user.getId());
        } else {
            String login = user.getLogin() == null ? "" : user.getLogin();
            result.setId((login.hashCode() & 0x7fffffff) % 100000000 + 1);
        }
        return result;
    }
}
