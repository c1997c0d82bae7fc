/*
 * String keys named once for reuse: status, success, message, msg and error.
 */
package com.taltafen.nwouser.common.common;

public class Constants {

    public static final String STATUS = "status";
    public static final String SUCCESS = "success";
    public static final String MESSAGE = "message";
    public static final String MSG = "msg";
    public static final String ERROR = "error";
}
