/*
 * Holds fixed relative folder paths for the app's media and database storage behind a lazily
 * created single instance. Every media path is the root media folder plus a subfolder and a
 * trailing slash. The database folder sits beside the media folder rather than under it. The
 * getters only return strings, and no folder is created or checked here.
 */
package com.taltafen.nwouser.chat.utils;

public class Directories {

    private static Directories instance = null;
    private final String rootDirectoryPath = "/New World Order/Media/";
    private final String rootDirectoryDatabasePath = "/New World Order/Databases/";
    /**
     * The concatenation works because rootDirectoryPath is a constant, so imageDirecory is "/New
     * World Order/Media/Images/".
     */
    private final String imageDirecory = rootDirectoryPath + "Images/";
    private final String wallPaperDirecory = rootDirectoryPath + "WallPapers/";
    private final String audioDirecory = rootDirectoryPath + "Audios/";
    private final String recordingDirecory = rootDirectoryPath + "Recording/";
    private final String videoDirecory = rootDirectoryPath + "Videos/";
    private final String stickersDirecory = rootDirectoryPath + "Stickers/";
    private final String gifsDirecory = rootDirectoryPath + "Gifs/";
    private final String documentsDirecory = rootDirectoryPath + "Documents/";
    private final String profilePhotoDirecory = rootDirectoryPath + "Profile Photos/";
    private final String videoThumbnailDirectory = rootDirectoryPath + "VideoThumb/";

    /**
     * The instance is created on the first call and reused afterwards, so every caller gets the
     * same paths.
     */
    public static Directories getInstance() {
        if (instance == null) {
            instance = new Directories();
        }
        return instance;
    }
    /**
     * Returns "/New World Order/Databases/", which lies outside the Media tree.
     */
    public String getDBPath(){
        return rootDirectoryDatabasePath;
    }
    public String getImagePath() {
        return imageDirecory;
    }

    public String getAudioPath() {
        return audioDirecory;
    }

    public String getRecordingDirecory() {
        return recordingDirecory;
    }

    public String getVideoPath() {
        return videoDirecory;
    }

    public String getVideoThumbnailDirectory() {return videoThumbnailDirectory;}

    public String getDocumentsPath() {
        return documentsDirecory;
    }

    public String getStickersPath() {
        return stickersDirecory;
    }

    public String getWallPaperPath() {
        return wallPaperDirecory;
    }

    public String getGifsPath() {
        return gifsDirecory;
    }

    public String getProfilePhotosPath() {
        return profilePhotoDirecory;
    }
}
