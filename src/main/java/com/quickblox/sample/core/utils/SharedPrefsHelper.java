/*
 * Persists one user's id, login, password, full name and tags in a private preferences file and
 * rebuilds a user object from them. The lazily created singleton opens the file through CoreApp's
 * instance, so its first use must come after the application's onCreate.
 */
package com.quickblox.sample.core.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.quickblox.core.helper.StringifyArrayList;
import com.quickblox.sample.core.CoreApp;
import com.quickblox.users.model.QBUser;

public class SharedPrefsHelper {

    private static final String SHARED_PREFS_NAME = "qb";
    private static final String QB_USER_ID = "qb_user_id";
    private static final String QB_USER_LOGIN = "qb_user_login";
    private static final String QB_USER_PASSWORD = "qb_user_password";
    private static final String QB_USER_FULL_NAME = "qb_user_full_name";
    private static final String QB_USER_TAGS = "qb_user_tags";

    private static SharedPrefsHelper instance;
    private SharedPreferences sharedPreferences;

    /**
     * Synchronized so that two threads racing on first use still end up sharing one instance.
     */
    public static synchronized SharedPrefsHelper getInstance() {
        if (instance == null)
            instance = new SharedPrefsHelper();
        return instance;
    }

    private SharedPrefsHelper() {
        sharedPreferences = CoreApp.getInstance().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void save(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    /**
     * Writes every field through one editor and applies them asynchronously. A null id or null
     * tags leaves any earlier stored value in place. A null login, password or name removes that
     * key, because putString with null acts as remove.
     */
    public void saveQbUser(QBUser qbUser) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (qbUser.getId() != null)
            editor.putInt(QB_USER_ID, qbUser.getId());
        editor.putString(QB_USER_LOGIN, qbUser.getLogin());
        editor.putString(QB_USER_PASSWORD, qbUser.getPassword());
        editor.putString(QB_USER_FULL_NAME, qbUser.getFullName());
        // Tags are stored comma-joined, so ["a","b"] becomes "a,b". A tag that contains a comma
        // splits in two when it is read back.
        if (qbUser.getTags() != null)
            editor.putString(QB_USER_TAGS, TextUtils.join(",", qbUser.getTags()));
        editor.apply();
    }

    /**
     * Counts as a saved user only when both login and password are present; the id and name are
     * optional.
     */
    public boolean hasQbUser() {
        return sharedPreferences.contains(QB_USER_LOGIN) && sharedPreferences.contains(QB_USER_PASSWORD);
    }

    public QBUser getQbUser() {
        QBUser user = new QBUser();
        // The default of 0 is never returned here, because contains was checked first.
        if (sharedPreferences.contains(QB_USER_ID))
            user.setId(sharedPreferences.getInt(QB_USER_ID, 0));
        user.setLogin(sharedPreferences.getString(QB_USER_LOGIN, null));
        user.setPassword(sharedPreferences.getString(QB_USER_PASSWORD, null));
        user.setFullName(sharedPreferences.getString(QB_USER_FULL_NAME, null));
        String tags = sharedPreferences.getString(QB_USER_TAGS, null);
        if (tags != null) {
            StringifyArrayList<String> list = new StringifyArrayList<>();
            // TextUtils.split returns an empty array for an empty string, so a stored "" gives an
            // empty tag list rather than null.
            for (String tag : TextUtils.split(tags, ","))
                list.add(tag);
            user.setTags(list);
        }
        return user;
    }
}
