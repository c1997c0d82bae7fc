/*
 * Empty FileProvider subclass that adds no behaviour to the support class.
 */
package com.taltafen.nwouser.chat.helpers;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
