/*
 * Stand-in for the com.chinahotline SDK's message file paths (the SDK is served by no registry).
 */
package com.chinahotline.im;

import android.os.Environment;

public class MsgUtils {

    /** chatType/peer for a private chat, chatType/room for a group chat. */
    public static String getChatDir(String chatType, String roomJid, String from) {
        return chatType + "/" + (roomJid == null ? from : ImManager.getRoomByRoomJid(roomJid));
    }

    /** The external storage folder chl/msg/fileType/childDir/. */
    public static String getLocalFileDir(String fileType, String childDir) {
        return Environment.getExternalStorageDirectory().getPath() + "/chl/msg/" + fileType + "/" + childDir + "/";
    }
}
