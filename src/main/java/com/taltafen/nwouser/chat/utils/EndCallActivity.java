/*
 * Declares an empty class with no fields or methods.
 */
package com.taltafen.nwouser.chat.utils;

public class EndCallActivity {
}
