package com.taltafen.nwouser.chat.utils;

import android.Manifest;

public class Consts {

    // [0] video, [1] audio: a voice call checks only PERMISSIONS[1]
    public static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
}
