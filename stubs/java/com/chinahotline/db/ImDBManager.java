/*
 * Stand-in for the com.chinahotline SDK's IM store (the SDK is served by no registry), on SQLite:
 * members with their unread counts, groups, group members, and private and group chat messages.
 */
package com.chinahotline.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.chinahotline.bean.ChatInfo;
import com.chinahotline.bean.GroupBean;
import com.chinahotline.bean.MemberBean;

import java.util.ArrayList;
import java.util.List;

public class ImDBManager extends SQLiteOpenHelper {

    private static ImDBManager instance;

    private ImDBManager(Context context) {
        super(context.getApplicationContext(), "chl_im.db", null, 1);
    }

    public static synchronized ImDBManager instance(Context context) {
        if (instance == null) {
            instance = new ImDBManager(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE member (im_number TEXT PRIMARY KEY, extension TEXT, real_name TEXT,"
                + " user_jid TEXT, unread INTEGER NOT NULL DEFAULT 0, is_creator TEXT)");
        db.execSQL("CREATE TABLE group_info (room_jid TEXT PRIMARY KEY, room_name TEXT, room_num TEXT,"
                + " creator TEXT, unread INTEGER NOT NULL DEFAULT 0, info TEXT)");
        db.execSQL("CREATE TABLE group_member (room_jid TEXT, im_number TEXT, extension TEXT, real_name TEXT,"
                + " user_jid TEXT, is_creator TEXT, PRIMARY KEY (room_jid, im_number))");
        db.execSQL("CREATE TABLE single_chat (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id TEXT, im_number TEXT,"
                + " is_send INTEGER, content TEXT, file_type TEXT, file_url TEXT)");
        db.execSQL("CREATE TABLE multi_chat (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id TEXT, room_jid TEXT,"
                + " im_number TEXT, content TEXT, file_type TEXT, file_url TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Adds the member; a number already stored is left as it is. */
    public void saveMember(MemberBean member) {
        ContentValues values = memberValues(member);
        values.put("unread", member.getUnRead() == null ? "0" : member.getUnRead());
        getWritableDatabase().insertWithOnConflict("member", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public List<MemberBean> getMemberList() {
        Cursor c = getReadableDatabase().rawQuery("SELECT * FROM member ORDER BY rowid", null);
        List<MemberBean> list = new ArrayList<MemberBean>();
        while (c.moveToNext()) {
            MemberBean member = readMember(c);
            member.setUnRead(c.getString(c.getColumnIndexOrThrow("unread")));
            list.add(member);
        }
        c.close();
        return list;
    }

    public void addMemberUnread(String imNumber) {
        getWritableDatabase().execSQL("UPDATE member SET unread = unread + 1 WHERE im_number = ?", new Object[]{imNumber});
    }

    public void clearMemberUnread(String imNumber) {
        getWritableDatabase().execSQL("UPDATE member SET unread = 0 WHERE im_number = ?", new Object[]{imNumber});
    }

    public boolean isGroupExsit(String roomJid) {
        return exists("SELECT 1 FROM group_info WHERE room_jid = ?", roomJid);
    }

    public void saveGroupInfo(GroupBean group) {
        ContentValues values = new ContentValues();
        values.put("room_jid", group.getRoomJid());
        values.put("room_name", group.getRoomName());
        values.put("room_num", group.getRoomNum());
        values.put("creator", group.getCreator());
        values.put("unread", group.getUnread());
        values.put("info", group.getInfo());
        getWritableDatabase().insertWithOnConflict("group_info", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The group, or null where it is not stored. */
    public GroupBean getGroupInfo(String roomJid) {
        Cursor c = getReadableDatabase().rawQuery("SELECT * FROM group_info WHERE room_jid = ?", new String[]{roomJid});
        GroupBean group = null;
        if (c.moveToFirst()) {
            group = new GroupBean();
            group.setRoomJid(roomJid);
            group.setRoomName(c.getString(c.getColumnIndexOrThrow("room_name")));
            group.setRoomNum(c.getString(c.getColumnIndexOrThrow("room_num")));
            group.setCreator(c.getString(c.getColumnIndexOrThrow("creator")));
            group.setUnread(c.getString(c.getColumnIndexOrThrow("unread")));
            group.setInfo(c.getString(c.getColumnIndexOrThrow("info")));
        }
        c.close();
        return group;
    }

    public void updateGroupInfo(String roomJid, String info) {
        ContentValues values = new ContentValues();
        values.put("info", info);
        getWritableDatabase().update("group_info", values, "room_jid = ?", new String[]{roomJid});
    }

    public void addGroupUnread(String roomJid) {
        getWritableDatabase().execSQL("UPDATE group_info SET unread = unread + 1 WHERE room_jid = ?", new Object[]{roomJid});
    }

    /** Drops the group and its members. */
    public void deleteGroup(String roomJid) {
        getWritableDatabase().delete("group_info", "room_jid = ?", new String[]{roomJid});
        getWritableDatabase().delete("group_member", "room_jid = ?", new String[]{roomJid});
    }

    public void insertGroupMember(String roomJid, MemberBean member) {
        ContentValues values = memberValues(member);
        values.put("room_jid", roomJid);
        getWritableDatabase().insertWithOnConflict("group_member", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The member, or null where it is not in the group. */
    public MemberBean getGroupMemberByImNum(String roomJid, String imNumber) {
        Cursor c = getReadableDatabase().rawQuery("SELECT * FROM group_member WHERE room_jid = ? AND im_number = ?",
                new String[]{roomJid, imNumber});
        MemberBean member = c.moveToFirst() ? readMember(c) : null;
        c.close();
        return member;
    }

    /** Removes the member from the group; a null member removes nothing. */
    public void deleteGroupMember(String roomJid, MemberBean member) {
        if (member != null) {
            getWritableDatabase().delete("group_member", "room_jid = ? AND im_number = ?",
                    new String[]{roomJid, member.getImNumber()});
        }
    }

    public void saveSingleChatInfo(ChatInfo chat) {
        ContentValues values = new ContentValues();
        values.put("msg_id", chat.getMsgId());
        values.put("im_number", chat.getImNumber());
        values.put("is_send", chat.isSend() ? 1 : 0);
        values.put("content", chat.getMsgContent());
        values.put("file_type", chat.getMsgFileType());
        values.put("file_url", chat.getMsgFileUrl());
        getWritableDatabase().insert("single_chat", null, values);
    }

    /** The private chat with imNumber, oldest first. */
    public List<ChatInfo> getSingleChatInfoList(String imNumber) {
        Cursor c = getReadableDatabase().rawQuery("SELECT * FROM single_chat WHERE im_number = ? ORDER BY _id",
                new String[]{imNumber});
        List<ChatInfo> list = new ArrayList<ChatInfo>();
        while (c.moveToNext()) {
            ChatInfo chat = new ChatInfo();
            chat.setMsgId(c.getString(c.getColumnIndexOrThrow("msg_id")));
            chat.setImNumber(imNumber);
            chat.setSend(c.getInt(c.getColumnIndexOrThrow("is_send")) == 1);
            chat.setMsgContent(c.getString(c.getColumnIndexOrThrow("content")));
            chat.setMsgFileType(c.getString(c.getColumnIndexOrThrow("file_type")));
            chat.setMsgFileUrl(c.getString(c.getColumnIndexOrThrow("file_url")));
            list.add(chat);
        }
        c.close();
        return list;
    }

    public void saveMultiChatInfo(String roomJid, String imNumber, ChatInfo chat) {
        ContentValues values = new ContentValues();
        values.put("msg_id", chat.getMsgId());
        values.put("room_jid", roomJid);
        values.put("im_number", imNumber);
        values.put("content", chat.getMsgContent());
        values.put("file_type", chat.getMsgFileType());
        values.put("file_url", chat.getMsgFileUrl());
        getWritableDatabase().insert("multi_chat", null, values);
    }

    /** A null id is never stored as a duplicate. */
    public boolean isSingleChatInfoExist(String msgId) {
        return msgId != null && exists("SELECT 1 FROM single_chat WHERE msg_id = ?", msgId);
    }

    public boolean isMultiChatInfoExist(String msgId) {
        return msgId != null && exists("SELECT 1 FROM multi_chat WHERE msg_id = ?", msgId);
    }

    private boolean exists(String sql, String arg) {
        Cursor c = getReadableDatabase().rawQuery(sql, new String[]{arg});
        boolean found = c.moveToFirst();
        c.close();
        return found;
    }

    private static ContentValues memberValues(MemberBean member) {
        ContentValues values = new ContentValues();
        values.put("im_number", member.getImNumber());
        values.put("extension", member.getExtension());
        values.put("real_name", member.getRealName());
        values.put("user_jid", member.getUserJid());
        values.put("is_creator", member.getIsCreator());
        return values;
    }

    private static MemberBean readMember(Cursor c) {
        MemberBean member = new MemberBean();
        member.setImNumber(c.getString(c.getColumnIndexOrThrow("im_number")));
        member.setExtension(c.getString(c.getColumnIndexOrThrow("extension")));
        member.setRealName(c.getString(c.getColumnIndexOrThrow("real_name")));
        member.setUserJid(c.getString(c.getColumnIndexOrThrow("user_jid")));
        member.setIsCreator(c.getString(c.getColumnIndexOrThrow("is_creator")));
        return member;
    }
}
