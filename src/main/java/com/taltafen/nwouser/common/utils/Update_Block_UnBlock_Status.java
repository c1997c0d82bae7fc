/*
 * Pairs an int status with an int user id, both set in the constructor and read through getters.
 */
package com.taltafen.nwouser.common.utils;

public class Update_Block_UnBlock_Status  {
     int status;
    int user_id;


    public Update_Block_UnBlock_Status(int status, int user_id) {
        this.status = status;
        this.user_id = user_id;
    }

    public int getStatus() {
        return status;
    }

    public int getUser_id() {
        return user_id;
    }
}
