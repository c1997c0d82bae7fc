/*
 * Record of one receiver's part in a call: call id, receiver id, a numeric status and creation
 * time text, each filled in by its setter.
 */
package com.taltafen.nwouser.chat.model;

public class Caller {

    private int call_id;
    private int receiver_id;
    private int call_status;
    private String createAt;

    public void setCall_id(int call_id) {
        this.call_id = call_id;
    }

    public void setReceiver_id(int receiver_id) {
        this.receiver_id = receiver_id;
    }

    public void setCall_status(int call_status) {
        this.call_status = call_status;
    }

    public void setCreateAt(String createAt) {
        this.createAt = createAt;
    }
}
