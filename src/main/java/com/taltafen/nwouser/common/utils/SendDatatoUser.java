/*
 * Wraps the string list passed in; getDatalist returns that same list object, not a copy.
 */
package com.taltafen.nwouser.common.utils;

import java.util.ArrayList;

public class SendDatatoUser {

    ArrayList<String> datalist ;



    public SendDatatoUser(ArrayList<String> datalist) {
        this.datalist = datalist;

    }

    public ArrayList<String> getDatalist() {
        return datalist;
    }
}
