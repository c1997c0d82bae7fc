/*
 * Holds no data and has only an empty public constructor.
 */
package com.taltafen.nwouser.common.utils;

public class FinishUserSecondChatAcvtivity {
    public FinishUserSecondChatAcvtivity() {
    }
}
