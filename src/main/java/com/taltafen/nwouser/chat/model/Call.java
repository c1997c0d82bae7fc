/*
 * Plain record of one call-log entry, as CallActivity fills it before DbHelper.insertCallData
 * stores it. Fields hold plain text and numbers, with no checks.
 */
package com.taltafen.nwouser.chat.model;

import java.util.ArrayList;

public class Call {

    private int _id;
    /**
     * The caller's ID for an incoming call and the first opponent's for an outgoing one, kept as
     * text.
     */
    private String userQBID;
    private String caller_name;
    private String image;
    private String call_type;
    /**
     * CallActivity writes "Incoming" or "OutGoing", with a capital G in the second.
     */
    private String call_way;
    private String call_time;
    /**
     * A count kept as text; CallActivity sets "1" for each new entry.
     */
    private String call_count;
    /**
     * Everyone in the call except this user, with the caller first on incoming calls.
     */
    private ArrayList<Integer> caller_list;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getUserQBID() {
        return userQBID;
    }

    public void setUserQBID(String userQBID) {
        this.userQBID = userQBID;
    }

    public String getCaller_name() {
        return caller_name;
    }

    public void setCaller_name(String caller_name) {
        this.caller_name = caller_name;
    }

    public String getImage() {
        return image;
    }

    public String getCall_type() {
        return call_type;
    }

    public void setCall_type(String call_type) {
        this.call_type = call_type;
    }

    public String getCall_way() {
        return call_way;
    }

    public void setCall_way(String call_way) {
        this.call_way = call_way;
    }

    public String getCall_time() {
        return call_time;
    }

    public void setCall_time(String call_time) {
        this.call_time = call_time;
    }

    public String getCall_count() {
        return call_count;
    }

    public void setCall_count(String call_count) {
        this.call_count = call_count;
    }

    public ArrayList<Integer> getCaller_list() {
        return caller_list;
    }

    public void setCaller_list(ArrayList<Integer> caller_list) {
        this.caller_list = caller_list;
    }
}
