// Stand-in for the QuickBlox SDK's QBUser (not served by any registry): a plain user model (id, login, password, full name, tags).
package com.quickblox.users.model;

import com.quickblox.core.helper.StringifyArrayList;

public class QBUser {

    private Integer id;
    private String login;
    private String password;
    private String fullName;
    private StringifyArrayList<String> tags;

    public Integer getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public StringifyArrayList<String> getTags() {
        return tags;
    }

    public void setTags(StringifyArrayList<String> tags) {
        this.tags = tags;
    }
}
