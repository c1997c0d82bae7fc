/*
 * Keeps a messaging client's local data in SQLite. It stores contacts and groups (a group is a
 * contact row with is_group 1), group participants, and one-to-one messages in chatHistory. Each
 * group's messages live in their own table, "user_" plus the group id, and there is also a call
 * log. DbHelper turns model objects into rows through one process-wide myDbHelper that owns the
 * schema. Server message events enter through updateMessage and updateGroupMessage: they confirm a
 * local message by its _id or insert a new one, bump unread counts and queue media downloads whose
 * callbacks later set file status and thumbnails. EventBus events tell listeners to refresh.
 */
package com.taltafen.nwouser.common.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteAbortException;
import android.database.sqlite.SQLiteAccessPermException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.taltafen.nwouser.chat.activities.UserChatActivity;
import com.taltafen.nwouser.chat.model.Call;
import com.taltafen.nwouser.chat.model.Caller;
import com.taltafen.nwouser.chat.model.Contact;
import com.taltafen.nwouser.chat.model.MessageModel;
import com.taltafen.nwouser.chat.model.Participant;
import com.taltafen.nwouser.chat.utils.Directories;
import com.taltafen.nwouser.chat.utils.DownloadProgressUpdation;
import com.taltafen.nwouser.chat.utils.OnDownloadFileFailure;
import com.taltafen.nwouser.chat.utils.ProgressUpdation;
import com.taltafen.nwouser.common.common.ApplicationGlobal;
import com.taltafen.nwouser.common.common.Config;
import com.taltafen.nwouser.common.utils.RefreshCallListFragment;
import com.taltafen.nwouser.common.utils.RefreshChatListFragment;
import com.taltafen.nwouser.common.utils.RefreshUserChatActivity;
import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance is a thin facade over the one process-wide myDbHelper, so creating many DbHelper
 * objects is cheap and they all read and write the same database file. Every method asks the
 * helper for a database on each call, and the helper hands back its cached connection. Callers
 * therefore have no open/close pairing to follow. The exceptions are createGroupTable and
 * dropGroupTable, which close the shared connection; the next getReadableDatabase or
 * getWritableDatabase call opens it again.
 */
public class DbHelper {
    private static final int MEDIA_TYPE_AUDIO = 3;
    private static final int MEDIA_TYPE_DOC = 5;
    private static final int MEDIA_TYPE_GIF = 4;
    private static final int MEDIA_TYPE_IMAGE = 1;
    private static final int MEDIA_TYPE_VIDEO = 2;
    /**
     * The shared singleton taken in the constructor; every query below goes through it, and its
     * nested constants supply all table and column names.
     */
    private myDbHelper myhelper;

    /**
     * Any Context can be passed, including an Activity, because getInstance only keeps the
     * application context derived from it.
     */
    public DbHelper(Context context) {
        myhelper = myDbHelper.getInstance(context);
    }

    /**
     * Overwrites the unread counter of the contacts row whose user_id equals contact_id and
     * returns the number of rows changed, 0 when no contact has that id. The counter column is
     * text, so the value arrives as a string; updateMessage passes the current count plus one,
     * turning "3" into "4". contact_id is spliced into the SQL as a number.
     */
    public long updateMessageCount(int contact_id, String message_count) {
        SQLiteDatabase dbb = myhelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(myDbHelper.CONTACT_MESSAGE_COUNT, message_count);
        long value = dbb.update(myDbHelper.TABLE_CONTACTS, contentValues, myDbHelper.USERID + "=" + contact_id, null);
        return value;
    }

    /**
     * Reads the unread counter for a contact id, returning 0 when no row matches or SQLite raises
     * an error. The column is text and is parsed here, so a NULL or non-numeric value makes
     * parseInt throw NumberFormatException out of this method, because the catch only covers
     * SQLiteException. If several rows shared the id, only the first in cursor order is read.
     */
    public int getMessageCount(String contactid) {
        Cursor cursor = null;
        int message_count = 0;
        try {
            SQLiteDatabase db = myhelper.getReadableDatabase();
            cursor = db.query(myDbHelper.TABLE_CONTACTS, null, myDbHelper.USERID + "=?", new String[]{contactid}, null, null, null);
            int count = cursor.getCount();
            if (count > 0) {
                cursor.moveToFirst();
                message_count = Integer.parseInt(cursor.getString(cursor.getColumnIndex(myDbHelper.CONTACT_MESSAGE_COUNT)));
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return message_count;
    }

    /**
     * Upserts a contact keyed by phone number rather than by user id: an existing phone row is
     * updated in place, otherwise a new row is inserted. updated_at becomes the current time in
     * UTC ISO-8601 form with milliseconds and a literal Z, the same fixed-width text that
     * getAllContactsforChats sorts on. Returns rows changed for an update, or the new row id for
     * an insert.
     */
    public long insertOrUpdateContact(int userId, String name, String image, String phone, String email, int user_qbid, String message_count, Integer isgroup) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        String updatedAt = df.format(Calendar.getInstance().getTime());
        long value;
        // phone_number is UNIQUE in the contacts schema, so inserting an existing number would be
        // rejected; checking first turns that case into an update. A null phone is reported as
        // absent by isPhoneNumberAvailabe, so it goes to the insert branch.
        if (isPhoneNumberAvailabe(phone)) {
            SQLiteDatabase dbb = myhelper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(myDbHelper.USERID, userId);
            contentValues.put(myDbHelper.NAME, name);
            contentValues.put(myDbHelper.PROFILE_IMAGE, image);
            contentValues.put(myDbHelper.EMAIL, email);
            contentValues.put(myDbHelper.UserQBID, user_qbid);
            contentValues.put(myDbHelper.CONTACT_MESSAGE_COUNT, message_count);
            contentValues.put(myDbHelper.ISGROUP, isgroup);
            contentValues.put(myDbHelper.UPDATED_AT, updatedAt);
            // The phone itself is not rewritten because it is the match key; user id, name,
            // picture, email, user_qbid, counter, is_group and updated_at are all replaced, so
            // passing null for any of them clears that column.
            value = dbb.update(myDbHelper.TABLE_CONTACTS, contentValues, myDbHelper.PHONE + "=?", new String[]{phone});
        } else {
            SQLiteDatabase dbb = myhelper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(myDbHelper.USERID, userId);
            contentValues.put(myDbHelper.NAME, name);
            contentValues.put(myDbHelper.PROFILE_IMAGE, image);
            contentValues.put(myDbHelper.PHONE, phone);
            contentValues.put(myDbHelper.EMAIL, email);
            contentValues.put(myDbHelper.UserQBID, user_qbid);
            contentValues.put(myDbHelper.CONTACT_MESSAGE_COUNT, message_count);
            contentValues.put(myDbHelper.ISGROUP, isgroup);
            contentValues.put(myDbHelper.UPDATED_AT, updatedAt);
            // SQLiteDatabase.insert logs a constraint failure and returns -1 rather than throwing,
            // so a caller must check the returned id to know whether the contact was stored.
            value = dbb.insert(myDbHelper.TABLE_CONTACTS, null, contentValues);
        }
        return value;
    }

    /**
     * Renames a group's contacts row and replaces its picture. Both user_id and is_group must
     * match, so a person and a group that share the same numeric id are kept apart; with isgroup 1
     * only the group row changes. group_id is spliced into the SQL text, so it must be numeric
     * text such as "12". Returns the number of rows updated.
     */
    public long update_name_image_ofGroup(String group_id, String user_name, String image_url, int isgroup) {
        SQLiteDatabase dbb = myhelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(myDbHelper.NAME, user_name);
        contentValues.put(myDbHelper.PROFILE_IMAGE, image_url);
        contentValues.put(myDbHelper.ISGROUP, isgroup);
        long value = dbb.update(myDbHelper.TABLE_CONTACTS, contentValues, myDbHelper.USERID + " =" + group_id + " AND " + myDbHelper.ISGROUP + " =" + isgroup, null);
        return value;
    }


    /**
     * Copies a Contact into the participants table for one group, starting its counter at 0 and
     * storing is_admin as given; amIAdmin reads 1 as admin. The table has no unique key on user
     * and group, so calling this twice for the same pair produces two rows, and deleteParticiant
     * later removes both.
     */
    public long insertParticipants(Contact contact, int group_id, int is_admin) {
        SQLiteDatabase dbb = myhelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(myDbHelper.USERID, contact.getUserId());
        contentValues.put(myDbHelper.NAME, contact.getUserName());
        contentValues.put(myDbHelper.PROFILE_IMAGE, contact.getProfilePic());
        contentValues.put(myDbHelper.PHONE, contact.getPhone());
        contentValues.put(myDbHelper.EMAIL, contact.getEmail());
        contentValues.put(myDbHelper.UserQBID, contact.getUser_qbId());
        contentValues.put(myDbHelper.CONTACT_MESSAGE_COUNT, 0);
        contentValues.put(myDbHelper.IS_ADMIN, is_admin);
        contentValues.put(myDbHelper.GROUP_ID, group_id);
        long value = dbb.insert(myDbHelper.TABLE_PARTICIPANTS, null, contentValues);
        return value;
    }

    /**
     * Returns true only when a participants row for this user and group exists and its is_admin is
     * 1; no row gives false. The WHERE clause is embedded in the table argument of query(), which
     * SQLite assembles into SELECT * FROM participants WHERE (...); several methods below use the
     * same pattern. With duplicate rows the first one decides.
     */
    public boolean amIAdmin(int group_id, int user_id) {
        SQLiteDatabase db = myhelper.getReadableDatabase();
        String query = myDbHelper.TABLE_PARTICIPANTS + " WHERE (" + myDbHelper.USERID + " =" + user_id + " AND " + myDbHelper.GROUP_ID + " =" + group_id + ") ";
        Cursor cursor = db.query(query, null, null, null, null, null, null);
        cursor.moveToFirst();
        int amIadmin = 0;

        int count = cursor.getCount();
        if (count > 0) {
            amIadmin = cursor.getInt(cursor.getColumnIndex(myDbHelper.IS_ADMIN));
            return amIadmin == 1;
        } else
            return false;
    }

    /**
     * Removes one user from one group and returns how many participant rows were deleted, removing
     * every duplicate for that pair. The ids are bound as strings, and SQLite converts them to
     * integers for comparison because the columns have INTEGER affinity.
     */
    public long deleteParticiant(int group_id, int user_id) {
        SQLiteDatabase db = myhelper.getReadableDatabase();
        String where = myDbHelper.USERID + " = ? AND " + myDbHelper.GROUP_ID + " = ?";
        String[] whereArgs = {user_id + "", group_id + ""};
        return db.delete(myDbHelper.TABLE_PARTICIPANTS, where, whereArgs);
    }

    /**
     * Sets is_admin to 1 for the user's row in this group and returns the number of rows changed;
     * 0 means the user is not a stored participant, and no row is created in that case.
     */
    public long makeas_groupAdmin(int group_id, int user_id) {
        String where = myDbHelper.USERID + " = ? AND " + myDbHelper.GROUP_ID + " = ?";
        String[] whereArgs = {user_id + "", group_id + ""};

        SQLiteDatabase db = myhelper.getReadableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(myDbHelper.IS_ADMIN, 1);
        long result = db.update(myDbHelper.TABLE_PARTICIPANTS, contentValues, where, whereArgs);
        return result;
    }


    /**
     * Counterpart of makeas_groupAdmin that writes is_admin 0; the participant row stays and only
     * the flag changes, so the user remains listed by getAllParticipants.
     */
    public long remove_as_groupAdmin(int group_id, int user_id) {
        String where = myDbHelper.USERID + " = ? AND " + myDbHelper.GROUP_ID + " = ?";
        String[] whereArgs = {user_id + "", group_id + ""};
        SQLiteDatabase db = myhelper.getReadableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(myDbHelper.IS_ADMIN, 0);
        long result = db.update(myDbHelper.TABLE_PARTICIPANTS, contentValues, where, whereArgs);
        return result;
    }

    /**
     * Checks whether any contacts row has exactly this phone text. The comparison is on the stored
     * string, so the same number written with and without a country prefix counts as two different
     * numbers. insertOrUpdateContact uses the answer to pick update versus insert.
     */
    public boolean isPhoneNumberAvailabe(String phone_number) {
        // a null number never matches a stored row
        if (phone_number == null) {
            return false;
        }
        SQLiteDatabase sqldb = myhelper.getReadableDatabase();
        String Query = "Select * from " + myDbHelper.TABLE_CONTACTS + " where " + myDbHelper.PHONE + "=?";
        Cursor cursor = sqldb.rawQuery(Query, new String[]{phone_number});
        if (cursor.getCount() <= 0) {
            cursor.close();
            return false;
        } else {
            cursor.close();
            return true;
        }
    }

    /**
     * Lists individual contacts only: rows whose is_group is 1 are skipped, and rows with is_group
     * 0, the column default, are kept. There is no ORDER BY, so the order is whatever SQLite
     * returns. The block flag and unread counter are copied into each Contact along with the
     * profile fields.
     */
    public ArrayList<Contact> getAllContacts() {
        ArrayList<Contact> contacts = new ArrayList<>();
        SQLiteDatabase db = myhelper.getReadableDatabase();
        String query = myDbHelper.TABLE_CONTACTS;
        Cursor cursor = db.query(query, null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            if (cursor.getInt(cursor.getColumnIndex(myDbHelper.ISGROUP)) != 1) {
                Contact contact = new Contact();
                contact.setUserId(cursor.getInt(cursor.getColumnIndex(myDbHelper.USERID)));
                contact.setUserName(cursor.getString(cursor.getColumnIndex(myDbHelper.NAME)));
                contact.setPhone(cursor.getString(cursor.getColumnIndex(myDbHelper.PHONE)));
                contact.setProfilePic(cursor.getString(cursor.getColumnIndex(myDbHelper.PROFILE_IMAGE)));
                contact.setEmail(cursor.getString(cursor.getColumnIndex(myDbHelper.EMAIL)));
                contact.setUser_qbId(cursor.getInt(cursor.getColumnIndex(myDbHelper.UserQBID)));
                contact.setMessageCount(cursor.getInt(cursor.getColumnIndex(myDbHelper.CONTACT_MESSAGE_COUNT)));
                contact.setIsGroup(cursor.getInt(cursor.getColumnIndex(myDbHelper.ISGROUP)));
                contact.setBlock(cursor.getInt(cursor.getColumnIndex(myDbHelper.BLOCK)));
                contacts.add(contact);
            }
        }
        return contacts;
    }

    /**
     * Returns every participant of a group as Participant objects, or an empty list if the group
     * has none. groupid is concatenated into the SQL, so it must be numeric text such as "12"; the
     * admin flag and group id are copied for each member.
     */
    public ArrayList<Participant> getAllParticipants(String groupid) {
        ArrayList<Participant> contacts = new ArrayList<>();
        SQLiteDatabase db = myhelper.getReadableDatabase();
        String Query = "Select * from " + myDbHelper.TABLE_PARTICIPANTS + " where " + myDbHelper.GROUP_ID + "=" + groupid;
        Cursor cursor = db.rawQuery(Query, null);
        // moveToFirst runs before the count check so the do-while below starts on the first row;
        // with zero rows the method returns before any column is read, since reading a column on
        // an empty cursor would throw.
        cursor.moveToFirst();
        if (cursor.getCount() == 0)
            return contacts;
        do {
            Participant contact = new Participant();
            contact.setUserId(cursor.getInt(cursor.getColumnIndex(myDbHelper.USERID)));
            contact.setUserName(cursor.getString(cursor.getColumnIndex(myDbHelper.NAME)));
            contact.setPhone(cursor.getString(cursor.getColumnIndex(myDbHelper.PHONE)));
            contact.setProfilePic(cursor.getString(cursor.getColumnIndex(myDbHelper.PROFILE_IMAGE)));
            contact.setEmail(cursor.getString(cursor.getColumnIndex(myDbHelper.EMAIL)));
            contact.setUser_qbId(cursor.getInt(cursor.getColumnIndex(myDbHelper.UserQBID)));
            contact.setIsAdmin(cursor.getInt(cursor.getColumnIndex(myDbHelper.IS_ADMIN)));
            contact.setGroup_id(cursor.getInt(cursor.getColumnIndex(myDbHelper.GROUP_ID)));

            contacts.add(contact);

        } while (cursor.moveToNext());


        return contacts;
    }

    /**
     * Runs the same query as getAllParticipants but keeps only each member's user_id, turned into
     * a string; members with ids 3 and 7 give the list ["3", "7"].
     */
    public ArrayList<String> getAllParticipantsIds(String groupid) {
        ArrayList<String> contacts = new ArrayList<>();
        SQLiteDatabase db = myhelper.getReadableDatabase();
        String Query = "Select * from " + myDbHelper.TABLE_PARTICIPANTS + " where " + myDbHelper.GROUP_ID + "=" + groupid;
        Cursor cursor = db.rawQuery(Query, null);
        cursor.moveToFirst();
        if (cursor.getCount() == 0)
            return contacts;
        do {
            String user_ID = String.valueOf(cursor.getInt(cursor.getColumnIndex(myDbHelper.USERID)));
            contacts.add(user_ID);

        } while (cursor.moveToNext());
        return contacts;
    }


    /**
     * Prepares the per-group message table named "user_" plus the group id, for example "user_42"
     * for "42", with the same columns as chatHistory. table_name must parse as an integer because
     * it is also used to look the group up among contacts, otherwise Integer.parseInt throws.
     */
    public void createGroupTable(String table_name) {
        String CREATE_NEW_GROUP_TABLE = "CREATE TABLE if not exists " + "user_" + table_name + " ("
                + myDbHelper.UID + " INTEGER PRIMARY KEY AUTOINCREMENT" + ", "
                + myDbHelper.USERID + " INTEGER " + ", "
                + myDbHelper.RECEIVER_ID + " INTEGER" + ", "
                + myDbHelper.MESSAGE_ID + " INTEGER UNIQUE" + ", "
                + myDbHelper.CONVERSATION_ID + " INTEGER " + ", "
                + myDbHelper.NAME + " VARCHAR(255)" + ", "
                + myDbHelper.BODY + " VARCHAR(255)" + ", "
                + myDbHelper.MESSAGE_STATUS + " INTEGER" + ", "
                + myDbHelper.FILE_STATUS + " INTEGER" + ", "
                + myDbHelper.FILE_URL + " VARCHAR(255)" + ", "
                + myDbHelper.MESSAGE_TYPE + " VARCHAR(255)" + ", "
                + myDbHelper.FILE_PATH + " VARCHAR(255)" + ", "
                + myDbHelper.CREATED_AT + " VARCHAR(255)" + ", "
                + myDbHelper.VIDEO_THUMB + " VARCHAR(255)" + ", "
                + myDbHelper.UPDATED_AT + " VARCHAR(225)" + ");";

        SQLiteDatabase db = myhelper.getWritableDatabase();
        // If no group contact with this id exists yet, the table is created, and IF NOT EXISTS
        // makes a repeat harmless. If the group contact already exists, the existing table is
        // emptied instead. Order therefore matters: calling this after the group row has been
        // stored wipes the group's messages instead of creating anything.
        Contact cntc = getContactDetails(Integer.parseInt(table_name), 1);
        if (cntc == null) {
            db.execSQL(CREATE_NEW_GROUP_TABLE);
            // This closes the shared connection held by the singleton helper; the next get call on
            // it opens a new one.
            db.close();
        } else {
            String where_Statement = null;
            String[] where_args = null;
            // A null where clause deletes every row of the group table while keeping the table and
            // its schema.
            db.delete("user_" + table_name, where_Statement, where_args);
        }
    }


    /**
     * Removes a group's message table completely, "user_42" for "42"; IF EXISTS makes a second
     * call a no-op. The group's contacts and participants rows are not touched here and have to be
     * removed separately, for example with deleteContact and deleteParticiant.
     */
    public void dropGroupTable(String table_name) {
        SQLiteDatabase db = myhelper.getWritableDatabase();
        String DROP_TABLE = "DROP TABLE IF EXISTS " + "user_" + table_name;
        db.execSQL(DROP_TABLE);
        db.close();
    }


    /**
     * Unlike getAllContacts this keeps groups too and sorts by updated_at, newest first. The
     * timestamps are text, so the sort is lexicographic; it matches time order only while every
     * row uses the same fixed-width format, such as the UTC ISO form written by
     * insertOrUpdateContact and updateMessage.
     */
    public ArrayList<Contact> getAllContactsforChats() {
        ArrayList<Contact> contacts = new ArrayList<>();

        SQLiteDatabase db = myhelper.getReadableDatabase();
        String query = myDbHelper.TABLE_CONTACTS;
        Cursor cursor = db.query(query, null, null, null, null, null, myDbHelper.UPDATED_AT + " DESC");
        while (cursor.moveToNext()) {
            Contact contact = new Contact();
            contact.setUserId(cursor.getInt(cursor.getColumnIndex(myDbHelper.USERID)));
            contact.setUserName(cursor.getString(cursor.getColumnIndex(myDbHelper.NAME)));
            contact.setPhone(cursor.getString(cursor.getColumnIndex(myDbHelper.PHONE)));
            contact.setProfilePic(cursor.getString(cursor.getColumnIndex(myDbHelper.PROFILE_IMAGE)));
            contact.setEmail(cursor.getString(cursor.getColumnIndex(myDbHelper.EMAIL)));
            contact.setUser_qbId(cursor.getInt(cursor.getColumnIndex(myDbHelper.UserQBID)));
            contact.setMessageCount(cursor.getInt(cursor.getColumnIndex(myDbHelper.CONTACT_MESSAGE_COUNT)));
            contact.setIsGroup(cursor.getInt(cursor.getColumnIndex(myDbHelper.ISGROUP)));
            contact.setBlock(cursor.getInt(cursor.getColumnIndex(myDbHelper.BLOCK)));
            contacts.add(contact);
        }
        return contacts;
    }

    /**
     * True when at least one contacts row has this user_id, whether that row is a person or a
     * group; the id is concatenated into the SQL.
     */
    public boolean isContactAvailabe(int user_id) {
        SQLiteDatabase sqldb = myhelper.getReadableDatabase();
        String Query = "Select * from " + myDbHelper.TABLE_CONTACTS + " where " + myDbHelper.USERID + "=" + user_id;
        Cursor cursor = sqldb.rawQuery(Query, null);
        if (cursor.getCount() <= 0) {
            cursor.close();
            return false;
        }
        cursor.close();
        return true;
    }

    /**
     * Looks a profile image up by the stored user_qbid; the INTEGER column is compared with the
     * bound string through type affinity. Returns null when no contact matches or the query fails;
     * with several matches the first row wins.
     */
    public String getProfilepicofCaller(String qb_id) {
        Cursor cursor = null;
        String profile_pic = null;
        try {
            SQLiteDatabase db = myhelper.getReadableDatabase();
            cursor = db.query(myDbHelper.TABLE_CONTACTS, null, myDbHelper.UserQBID + "=?", new String[]{qb_id}, null, null, null);
            int count = cursor.getCount();
            if (count > 0) {
                cursor.moveToFirst();
                profile_pic = cursor.getString(cursor.getColumnIndex(myDbHelper.PROFILE_IMAGE));
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return profile_pic;
    }

    /**
     * Same lookup as getProfilepicofCaller but matched against phone_number; null when no contact
     * has exactly that phone text.
     */
    public String getProfilepicofCallerFromnumber(String qb_id) {
        Cursor cursor = null;
        String profile_pic = null;
        try {
            SQLiteDatabase db = myhelper.getReadableDatabase();
            cursor = db.query(myDbHelper.TABLE_CONTACTS, null, myDbHelper.PHONE + "=?", new String[]{qb_id}, null, null, null);
            int count = cursor.getCount();
            if (count > 0) {
                cursor.moveToFirst();
                profile_pic = cursor.getString(cursor.getColumnIndex(myDbHelper.PROFILE_IMAGE));
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return profile_pic;
    }

    /**
     * returns the stored file path of the message if it is a video, otherwise null
     */
    public String getfilepathFromDb(String message_id) {
        // Searches only chatHistory by server message id, so a message stored only in a user_
        // group table is not found and gives null. downloadFile's completion listener depends on
        // the null result to skip thumbnail generation.
        Cursor cursor = null;
        String profile_pic = null;
        try {
            SQLiteDatabase db = myhelper.getReadableDatabase();
            cursor = db.query(myDbHelper.TABLE_MESSAGE, null, myDbHelper.MESSAGE_ID + "=?", new String[]{message_id}, null, null, null);
            int count = cursor.getCount();
            if (count > 0) {
                cursor.moveToFirst();
                String message_type = cursor.getString(cursor.getColumnIndex(myDbHelper.MESSAGE_TYPE));
                // Only the exact lower-case text "video" yields a path; "Video", "image" or "doc"
                // leave the result null.
                if (message_type.equals("video")) {
                    profile_pic = cursor.getString(cursor.getColumnIndex(myDbHelper.FILE_PATH));
                }
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return profile_pic;
    }

    /**
     * Stores the thumbnail path on the chatHistory row with this server message id and returns
     * rows updated, 0 when the id is unknown, for example for a group message whose row lives in a
     * user_ table.
     */
    public long updateThumbUrl(int messageId, String thumb_file_path) {
        SQLiteDatabase dbb = myhelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(myDbHelper.VIDEO_THUMB, thumb_file_path);
        long value = dbb.update(myDbHelper.TABLE_MESSAGE, contentValues, myDbHelper.MESSAGE_ID + "=" + messageId, null);
        return value;
    }

    /**
     * Fetches the contacts row matching both user id and is_group, so getContactDetails(5, 0) and
     * getContactDetails(5, 1) can return different rows. Returns null when nothing matches or
     * SQLite fails, because the error is swallowed. With several matches the loop keeps the last
     * one. The unread counter and user_qbid are not copied into the result.
     */
    public Contact getContactDetails(int user_id, int isgroup) {
        Contact contact = null;
        try {
            SQLiteDatabase db = myhelper.getReadableDatabase();
            String query = myDbHelper.TABLE_CONTACTS + " WHERE ((" + myDbHelper.USERID + " =" + user_id + " AND " + myDbHelper.ISGROUP + " =" + isgroup + "))";
            Cursor cursor = db.query(query, null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                contact = new Contact();
                contact.setUserId(cursor.getInt(cursor.getColumnIndex(myDbHelper.USERID)));
                contact.setUserName(cursor.getString(cursor.getColumnIndex(myDbHelper.NAME)));
                contact.setPhone(cursor.getString(cursor.getColumnIndex(myDbHelper.PHONE)));
                contact.setProfilePic(cursor.getString(cursor.getColumnIndex(myDbHelper.PROFILE_IMAGE)));
                contact.setEmail(cursor.getString(cursor.getColumnIndex(myDbHelper.EMAIL)));
                contact.setIsGroup(cursor.getInt(cursor.getColumnIndex(myDbHelper.ISGROUP)));
                contact.setBlock(cursor.getInt(cursor.getColumnIndex(myDbHelper.BLOCK)));
            }
        } catch (SQLiteException e) {
        }
        return contact;
    }

    /**
     * Looks a user up in participants across all groups and returns name, phone, picture and email
     * from the last matching row. Unlike getContactDetails it returns an empty Contact, not null,
     * when there is no match, so its result cannot serve as a membership test;
     * isPaticipants_in_group does that.
     */
    public Contact getParticipantsDetails(int user_id) {
        Contact contact = new Contact();
        try {
            SQLiteDatabase db = myhelper.getReadableDatabase();
            String query = myDbHelper.TABLE_PARTICIPANTS + " WHERE " + myDbHelper.USERID + " =" + user_id;
            Cursor cursor = db.query(query, null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                contact = new Contact();
                contact.setUserId(cursor.getInt(cursor.getColumnIndex(myDbHelper.USERID)));
                contact.setUserName(cursor.getString(cursor.getColumnIndex(myDbHelper.NAME)));
                contact.setPhone(cursor.getString(cursor.getColumnIndex(myDbHelper.PHONE)));
                contact.setProfilePic(cursor.getString(cursor.getColumnIndex(myDbHelper.PROFILE_IMAGE)));
                contact.setEmail(cursor.getString(cursor.getColumnIndex(myDbHelper.EMAIL)));
            }
        } catch (SQLiteException e) {
        }
        return contact;
    }

    /**
     * Returns the Participant for this user in this group, or null when the user is not a member
     * or the query fails; the null result is what lets callers use it as a membership check for
     * one specific group.
     */
    public Participant isPaticipants_in_group(int user_id, int group_id) {
        Participant contact = null;
        try {
            SQLiteDatabase db = myhelper.getReadableDatabase();
            String query = myDbHelper.TABLE_PARTICIPANTS + " WHERE (" + myDbHelper.USERID + " =" + user_id + " AND " + myDbHelper.GROUP_ID + " =" + group_id + ") ";
            Cursor cursor = db.query(query, null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                contact = new Participant();
                contact.setUserId(cursor.getInt(cursor.getColumnIndex(myDbHelper.USERID)));
                contact.setUserName(cursor.getString(cursor.getColumnIndex(myDbHelper.NAME)));
                contact.setPhone(cursor.getString(cursor.getColumnIndex(myDbHelper.PHONE)));
                contact.setProfilePic(cursor.getString(cursor.getColumnIndex(myDbHelper.PROFILE_IMAGE)));
                contact.setEmail(cursor.getString(cursor.getColumnIndex(myDbHelper.EMAIL)));
                contact.setUser_qbId(cursor.getInt(cursor.getColumnIndex(myDbHelper.UserQBID)));
                contact.setIsAdmin(cursor.getInt(cursor.getColumnIndex(myDbHelper.IS_ADMIN)));
                contact.setGroup_id(cursor.getInt(cursor.getColumnIndex(myDbHelper.GROUP_ID)));
            }
        } catch (SQLiteException e) {
        }
        return contact;
    }


    /**
     * Deletes every contacts row with this user_id, person or group alike, and returns the number
     * removed. Messages in chatHistory and any user_ group table are left in place.
     */
    public long deleteContact(int user) {
        SQLiteDatabase db = myhelper.getWritableDatabase();
        String where = myDbHelper.USERID + " = ?";
        String[] whereArgs = {user + ""};
        return db.delete(myDbHelper.TABLE_CONTACTS, where, whereArgs);
    }

    /**
     * Empties contacts without dropping the table, because a null where clause matches every row,
     * so later inserts work without recreating the schema.
     */
    public void clearContactTable() {
        SQLiteDatabase db = myhelper.getWritableDatabase();
        String where = null;
        String[] whereArgs = null;
        db.delete(myDbHelper.TABLE_CONTACTS, where, whereArgs);
    }

    /**
     * Empties participants for all groups at once in the same way; group message tables and
     * contacts rows are unaffected.
     */
    public void clearParticipantTable() {
        SQLiteDatabase db = myhelper.getWritableDatabase();
        String where = null;
        String[] whereArgs = null;
        db.delete(myDbHelper.TABLE_PARTICIPANTS, where, whereArgs);
    }

    /**
     * Adds one call-log row. The caller id list is stored as JSON text of the form
     * {"callArrays":[...]}, which getAllCallLog unpacks. A positive row id triggers a
     * RefreshCallListFragment event, so listeners reload only after a stored insert. When SQLite
     * throws, the exception is swallowed and 0 is returned.
     */
    public long insertCallData(Call call) {
        long value = 0;
        try {
            SQLiteDatabase dbb = myhelper.getWritableDatabase();
            JSONObject json = new JSONObject();
            try {
                // new JSONArray(collection) wraps each element, so a caller list [12, 34] is
                // serialised as {"callArrays":[12,34]}.
                json.put("callArrays", new JSONArray(call.getCaller_list()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String callarrayList = json.toString();
            ContentValues contentValues = new ContentValues();
            contentValues.put(myDbHelper.UserQBID, call.getUserQBID());
            contentValues.put(myDbHelper.CALL_TYPE, call.getCall_type());
            contentValues.put(myDbHelper.CALL_LIST, callarrayList);
            contentValues.put(myDbHelper.CALLER_NAME, call.getCaller_name());
            contentValues.put(myDbHelper.CALL_TIME, call.getCall_time());
            contentValues.put(myDbHelper.CALL_WAY, call.getCall_way());
            contentValues.put(myDbHelper.CALL_COUNT, call.getCall_count());
            value = dbb.insertOrThrow(myDbHelper.TABLE_CALL, null, contentValues);
            if (value > 0) {
                EventBus.getDefault().post(new RefreshCallListFragment());
            }
        } catch (SQLiteException e) {
        }
        return value;
    }


    /**
     * Rewrites type, name, time, direction and count on every callHistory row whose user_qbid
     * equals the call's value, so all earlier entries for that caller change together. The stored
     * caller list in call_list is left unchanged. The id is concatenated into the SQL and must be
     * numeric. Returns rows changed, or 0 when SQLite throws.
     */
    public long UpdateCallData(Call call) {
        long value = 0;
        try {
            SQLiteDatabase dbb = myhelper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(myDbHelper.UserQBID, call.getUserQBID());
            contentValues.put(myDbHelper.CALL_TYPE, call.getCall_type());
            contentValues.put(myDbHelper.CALLER_NAME, call.getCaller_name());
            contentValues.put(myDbHelper.CALL_TIME, call.getCall_time());
            contentValues.put(myDbHelper.CALL_WAY, call.getCall_way());
            contentValues.put(myDbHelper.CALL_COUNT, call.getCall_count());
            value = dbb.update(myDbHelper.TABLE_CALL, contentValues, myDbHelper.UserQBID + "=" + call.getUserQBID(), null);

        } catch (SQLiteException e) {
        }
        return value;
    }

    /**
     * marks the file of a message (by local _id) as uploaded; always returns 0
     */
    public long updateuploadFileStatus(int message_id, int file_status) {
        // Finds the row by local _id, the autoincrement key that insertChatData returned when the
        // outgoing message was stored, and sets file_status to 2. updateMessage calls this during
        // confirmation of an own message.
        long value;
        try {
            SQLiteDatabase dbb = myhelper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(myDbHelper.FILE_STATUS, 2);
            dbb.update(myDbHelper.TABLE_MESSAGE, contentValues, myDbHelper.UID + "=" + message_id, null);
            value = 0;
        } catch (SQLiteException e) {
        }
        value = 0;
        return value;
    }

    /**
     * Group counterpart of updateuploadFileStatus: same _id match and same file_status 2, applied
     * to the table "user_" + table_name. SQLite errors are swallowed and the result is 0 in every
     * case.
     */
    public long updateuploadGroupFileStatus(int message_id, int file_status, String table_name) {
        long value;
        try {
            SQLiteDatabase dbb = myhelper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(myDbHelper.FILE_STATUS, 2);
            dbb.update("user_" + table_name, contentValues, myDbHelper.UID + "=" + message_id, null);
            value = 0;
        } catch (SQLiteException e) {
        }
        value = 0;
        return value;
    }

    /**
     * marks the file of a message (by server message_id) as downloaded; always returns 0
     */
    public long updateDownloadedFileStatus(int message_id, int file_status) {
        // Matches on server message_id rather than _id, because received files are tracked by the
        // id the server sent; downloadFile's completion listener calls this with the id mapped
        // from the download id.
        long value = 0;
        try {
            SQLiteDatabase dbb = myhelper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(myDbHelper.FILE_STATUS, 2);
            dbb.update(myDbHelper.TABLE_MESSAGE, contentValues, myDbHelper.MESSAGE_ID + "=" + message_id, null);
        } catch (SQLiteException e) {
        }
        return value;

    }

    /**
     * Group form of updateDownloadedFileStatus, matching message_id in "user_" + table_name;
     * downloadFile passes the group id recorded when the download was queued as table_name.
     */
    public long updateDownloadedGroupFileStatus(int message_id, int file_status, String table_name) {
        long value = 0;
        try {
            SQLiteDatabase dbb = myhelper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(myDbHelper.FILE_STATUS, 2);
            dbb.update("user_" + table_name, contentValues, myDbHelper.MESSAGE_ID + "=" + message_id, null);
        } catch (SQLiteException e) {
        }
        return value;

    }

    /**
     * Stores an outgoing or local message in chatHistory with file_status -1 and returns the new
     * _id. That _id becomes the message's temp id, which updateMessage and updateuploadFileStatus
     * later match on. Returns 0 when SQLite throws and -1 when insert rejects the row.
     * synchronized only serialises calls made on the same DbHelper instance.
     */
    public synchronized long insertChatData(MessageModel message) {
        long value = 0;
        try {
            SQLiteDatabase dbb = myhelper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            // A status of 0 leaves message_id NULL. The column is UNIQUE, but SQLite allows many
            // NULLs in a UNIQUE column, so several unconfirmed messages can coexist until
            // updateMessage fills in their server ids.
            if (message.getMessageStatus() != 0) {
                contentValues.put(myDbHelper.MESSAGE_ID, message.getMessageId());
            }
            contentValues.put(myDbHelper.FILE_STATUS, -1);
            contentValues.put(myDbHelper.RECEIVER_ID, message.getReceiver_id());

            contentValues.put(myDbHelper.USERID, message.getSender_id());
            contentValues.put(myDbHelper.CONVERSATION_ID, message.getConversationId());
            contentValues.put(myDbHelper.VIDEO_THUMB, message.getVideo_thumb());
            contentValues.put(myDbHelper.MESSAGE_STATUS, message.getMessageStatus());
            contentValues.put(myDbHelper.BODY, message.getMessageText());
            contentValues.put(myDbHelper.MESSAGE_TYPE, message.getMessageType());
            contentValues.put(myDbHelper.FILE_PATH, message.getFilePath());
            contentValues.put(myDbHelper.CREATED_AT, message.getCreateAt());
            contentValues.put(myDbHelper.UPDATED_AT, message.getUpdateAt());
            value = dbb.insert(myDbHelper.TABLE_MESSAGE, null, contentValues);
        } catch (SQLiteException e) {
        }
        return value;
    }

    //forward..........
    public synchronized long insertChatDataForward(MessageModel message) {
        // Like insertChatData but it stores no message_id whatever the status, so the forwarded
        // copy cannot clash with the original's UNIQUE server id; the id is added later by
        // updateMessage matching on the returned _id.
        long value = 0;
        try {
            SQLiteDatabase dbb = myhelper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();

            contentValues.put(myDbHelper.FILE_STATUS, -1);
            contentValues.put(myDbHelper.RECEIVER_ID, message.getReceiver_id());
            contentValues.put(myDbHelper.USERID, message.getSender_id());
            contentValues.put(myDbHelper.CONVERSATION_ID, message.getConversationId());
            contentValues.put(myDbHelper.VIDEO_THUMB, message.getVideo_thumb());
            contentValues.put(myDbHelper.MESSAGE_STATUS, message.getMessageStatus());
            contentValues.put(myDbHelper.BODY, message.getMessageText());
            contentValues.put(myDbHelper.MESSAGE_TYPE, message.getMessageType());
            contentValues.put(myDbHelper.FILE_PATH, message.getFilePath());
            contentValues.put(myDbHelper.CREATED_AT, message.getCreateAt());
            contentValues.put(myDbHelper.UPDATED_AT, message.getUpdateAt());
            value = dbb.insert(myDbHelper.TABLE_MESSAGE, null, contentValues);
        } catch (SQLiteException e) {
        }
        return value;
    }

    /**
     * Group version of insertChatData writing to "user_" + table_name, with the same rule that
     * status 0 leaves message_id NULL. The table must already exist (see createGroupTable);
     * otherwise insert logs the error and returns -1.
     */
    public long insertGroupChatData(MessageModel message, String table_name) {
        long value = 0;
        try {
            SQLiteDatabase dbb = myhelper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            if (message.getMessageStatus() != 0) {
                contentValues.put(myDbHelper.MESSAGE_ID, message.getMessageId());
            }
            contentValues.put(myDbHelper.FILE_STATUS, -1);
            contentValues.put(myDbHelper.RECEIVER_ID, message.getReceiver_id());
            contentValues.put(myDbHelper.USERID, message.getSender_id());
            contentValues.put(myDbHelper.CONVERSATION_ID, message.getConversationId());
            contentValues.put(myDbHelper.VIDEO_THUMB, message.getVideo_thumb());
            contentValues.put(myDbHelper.MESSAGE_STATUS, message.getMessageStatus());
            contentValues.put(myDbHelper.BODY, message.getMessageText());
            contentValues.put(myDbHelper.MESSAGE_TYPE, message.getMessageType());
            contentValues.put(myDbHelper.FILE_PATH, message.getFilePath());
            contentValues.put(myDbHelper.CREATED_AT, message.getCreateAt());
            contentValues.put(myDbHelper.UPDATED_AT, message.getUpdateAt());

            value = dbb.insert("user_" + table_name, null, contentValues);
        } catch (SQLiteException e) {
        }
        return value;
    }


    //updating message updated@T in contact table .........//
    public long update_contact_UpdatedAT(String type, String updated_at, String where_value) {
        // type selects the match column. "user_id" matches user_id by concatenating where_value
        // into the SQL. "contact" matches phone_number with a bound argument, and only when
        // where_value is not null. Any other type changes nothing and returns 0. Callers in this
        // class pass myDbHelper.USERID, whose value is exactly "user_id", so they take the first
        // branch. A null type throws NullPointerException at equals.
        SQLiteDatabase dbb = myhelper.getWritableDatabase();
        long value = 0;
        ContentValues contentValues = new ContentValues();
        contentValues.put(myDbHelper.UPDATED_AT, updated_at);
        if (type.equals("user_id"))
            value = dbb.update(myDbHelper.TABLE_CONTACTS, contentValues, myDbHelper.USERID + "=" + where_value, null);
        else if (type.equals("contact") && where_value != null)
            value = dbb.update(myDbHelper.TABLE_CONTACTS, contentValues, myDbHelper.PHONE + "=?", new String[]{where_value});

        return value;
    }


    //update contact updated at for forwardmessages...... //
    public long update_contact_UpdatedAT_forforwardmessage(String type, String updated_at, String where_value) {
        // Same update rules as update_contact_UpdatedAT; the only difference is the
        // RefreshChatListFragment event posted afterwards, which is sent even when no row matched.
        SQLiteDatabase dbb = myhelper.getWritableDatabase();
        long value = 0;
        ContentValues contentValues = new ContentValues();
        contentValues.put(myDbHelper.UPDATED_AT, updated_at);
        if (type.equals("user_id"))
            value = dbb.update(myDbHelper.TABLE_CONTACTS, contentValues, myDbHelper.USERID + "=" + where_value, null);
        else if (type.equals("contact") && where_value != null)
            value = dbb.update(myDbHelper.TABLE_CONTACTS, contentValues, myDbHelper.PHONE + "=?", new String[]{where_value});

        EventBus.getDefault().post(new RefreshChatListFragment());
        return value;
    }

    //reading the block status from database, -1 if the contact is unknown
    public long isUserBlocked(String user_id) {
        // Starts at -1 so an unknown contact can be told apart from a stored block value of 0 or
        // 1; if several rows shared the id, the loop leaves the last row's value.
        long value = -1;
        SQLiteDatabase db = myhelper.getReadableDatabase();
        try {
            Cursor cursor = db.query(myDbHelper.TABLE_CONTACTS, null, myDbHelper.USERID + "=?", new String[]{user_id}, null, null, null);
            int count = cursor.getCount();
            if (count > 0) {
                cursor.moveToFirst();
                do {
                    value = cursor.getInt(cursor.getColumnIndex(myDbHelper.BLOCK));
                }
                while (cursor.moveToNext());
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Writes the block flag of the contacts rows with this user_id; isUserBlocked, getAllContacts
     * and getContactDetails read it back. contact_id is concatenated into the SQL, so it must be
     * numeric text.
     */
    public long update_block_status(String contact_id, int block_status) {
        SQLiteDatabase dbb = myhelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(myDbHelper.BLOCK, block_status);
        long value = dbb.update(myDbHelper.TABLE_CONTACTS, contentValues, myDbHelper.USERID + "=" + contact_id, null);
        return value;
    }

    //is message exist in DB
    public boolean isMessageExists(MessageModel message) {
        // Checks by local _id, the temp id, not by server id. It tells whether this device stored
        // the row itself, which updateMessage combines with the sender check to spot the
        // confirmation of an own message.
        SQLiteDatabase sqldb = myhelper.getReadableDatabase();
        String Query = "Select * from " + myDbHelper.TABLE_MESSAGE + " where " + myDbHelper.UID + "=" + message.getMessageTemp_id();
        Cursor cursor = sqldb.rawQuery(Query, null);
        if (cursor.getCount() <= 0) {
            cursor.close();
            return false;
        }
        cursor.close();
        return true;
    }

    //is group message exists
    public boolean isMessageExistsinGroup(MessageModel message, String table_name) {
        // Group equivalent of isMessageExists, looking the temp id up as _id in "user_" +
        // table_name.
        SQLiteDatabase sqldb = myhelper.getReadableDatabase();
        String Query = "Select * from " + "user_" + table_name + " where " + myDbHelper.UID + "=" + message.getMessageTemp_id();
        Cursor cursor = sqldb.rawQuery(Query, null);
        if (cursor.getCount() <= 0) {
            cursor.close();
            return false;
        }
        cursor.close();
        return true;
    }


    /**
     * Handles a message event from the server for a one-to-one chat. When the temp id names a
     * local row and the sender is the logged-in user (preference "id"), the row is the device's
     * own outgoing message and is updated in place. Otherwise the message is inserted as a new
     * row. Returns rows updated or the inserted _id, -1 on a rejected insert, and 0 when SQLite
     * throws.
     */
    public long updateMessage(MessageModel message) {
        long value;
        try {
            SQLiteDatabase dbb = myhelper.getWritableDatabase();
            // Both conditions must hold: when a local row has this temp id but the sender is
            // another user, the else branch inserts a fresh row rather than overwriting the own
            // message.
            if (isMessageExists(message) && message.getSender_id() == ApplicationGlobal.getInstance().getPreference().getIntData("id")) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(myDbHelper.MESSAGE_ID, message.getMessageId());
                contentValues.put(myDbHelper.CONVERSATION_ID, message.getConversationId());
                contentValues.put(myDbHelper.MESSAGE_STATUS, message.getMessageStatus());
                contentValues.put(myDbHelper.FILE_STATUS, 2);
                contentValues.put(myDbHelper.NAME, message.getSenderName());
                contentValues.put(myDbHelper.UPDATED_AT, message.getUpdateAt());
                // The upload status update and the 100 percent ProgressUpdation event run before
                // the row update below, so listeners see completion even if that update changes
                // nothing. The event carries the model that ApplicationGlobal cached under the
                // temp id.
                ApplicationGlobal.getInstance().getmDbHelperInstance().updateuploadFileStatus(message.getMessageTemp_id(), 2);
                EventBus.getDefault().post(new ProgressUpdation(100, ApplicationGlobal.getInstance().getMessageModelLinkedHashMap(message.getMessageTemp_id())));
                value = dbb.update(myDbHelper.TABLE_MESSAGE, contentValues, myDbHelper.UID + "=" + message.getMessageTemp_id(), null);
                if (value != -1) {
                    if (message.getSender_id() != ApplicationGlobal.getInstance().getPreference().getIntData("id"))
                        EventBus.getDefault().post(new RefreshUserChatActivity(message.getSender_id()));
                }

            } else {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                df.setTimeZone(TimeZone.getTimeZone("UTC"));
                // createdAt is the current time in UTC ISO form. It becomes the contact's
                // updated_at, which getAllContactsforChats sorts on, while the message row keeps
                // the server's created and updated values.
                String createdAt = df.format(Calendar.getInstance().getTime());

                ContentValues contentValues = new ContentValues();
                contentValues.put(myDbHelper.MESSAGE_ID, message.getMessageId());
                contentValues.put(myDbHelper.RECEIVER_ID, message.getReceiver_id());
                contentValues.put(myDbHelper.CONVERSATION_ID, message.getConversationId());
                contentValues.put(myDbHelper.MESSAGE_STATUS, message.getMessageStatus());
                contentValues.put(myDbHelper.FILE_STATUS, -1);
                contentValues.put(myDbHelper.FILE_URL, message.getUrl_todownloadFile());
                contentValues.put(myDbHelper.USERID, message.getSender_id());
                contentValues.put(myDbHelper.NAME, message.getSenderName());
                contentValues.put(myDbHelper.BODY, message.getMessageText());
                contentValues.put(myDbHelper.MESSAGE_TYPE, message.getMessageType());
                contentValues.put(myDbHelper.FILE_PATH, message.getFilePath());
                contentValues.put(myDbHelper.CREATED_AT, message.getCreateAt());
                contentValues.put(myDbHelper.UPDATED_AT, message.getUpdateAt());
                //updating Updated_at for contact list....
                update_contact_UpdatedAT(myDbHelper.USERID, createdAt, String.valueOf(message.getSender_id()));
                // message_id is UNIQUE, so a repeat delivery of an already stored server id makes
                // insert return -1; that skips the counter bump, the refresh event and the
                // download below.
                value = dbb.insert(myDbHelper.TABLE_MESSAGE, null, contentValues);
                if (value != -1) {
                    // Only messages from other users raise the unread counter. getMessageCount
                    // reads the sender's contact row and the value is written back plus one, so 2
                    // becomes "3". If the sender has no contacts row, the count reads 0 and the
                    // update matches nothing.
                    if (message.getSender_id() != ApplicationGlobal.getInstance().getPreference().getIntData("id")) {
                        int message_count;
                        if (message.getSender_id() != ApplicationGlobal.getInstance().getPreference().getIntData("id")) {
                            message_count = getMessageCount(String.valueOf(message.getSender_id()));
                            updateMessageCount(message.getSender_id(), String.valueOf(message_count + 1));
                        }
                        EventBus.getDefault().post(new RefreshUserChatActivity(message.getSender_id()));
                        // The five media types start a download from FILE_URL to the message's
                        // file_path under external storage, tagged isGroup 0 and group -1. Any
                        // other type, such as plain text, downloads nothing. The model's path is
                        // replaced by the returned value, which is null when downloadFile refuses
                        // the path.
                        if (message.getMessageType().equals("image")) {
                            String file_path = downloadFile(message.getUrl_todownloadFile(), message.getFilePath(), message.getMessageId(), 0, -1);
                            message.setFilePath(file_path);
                        } else if (message.getMessageType().equals("audio")) {
                            String file_path = downloadFile(message.getUrl_todownloadFile(), message.getFilePath(), message.getMessageId(), 0, -1);
                            message.setFilePath(file_path);
                        } else if (message.getMessageType().equals("video")) {
                            String file_path = downloadFile(message.getUrl_todownloadFile(), message.getFilePath(), message.getMessageId(), 0, -1);
                            message.setFilePath(file_path);
                        } else if (message.getMessageType().equals("gif")) {
                            String file_path = downloadFile(message.getUrl_todownloadFile(), message.getFilePath(), message.getMessageId(), 0, -1);
                            message.setFilePath(file_path);
                        } else if (message.getMessageType().equals("doc")) {
                            String file_path = downloadFile(message.getUrl_todownloadFile(), message.getFilePath(), message.getMessageId(), 0, -1);
                            message.setFilePath(file_path);
                        }
                    }
                }
            }
        } catch (SQLiteException e) {
            value = 0;
        }
        return value;
    }

    /**
     * Group version of updateMessage working on "user_" + table_name. In the confirmation branch
     * it does not rewrite conversation_id. The contact timestamp and unread counter are keyed by
     * conversation id, the group's contacts row, instead of the sender id. Downloads are tagged
     * isGroup 1 with the numeric group id.
     */
    public long updateGroupMessage(MessageModel message, String table_name) {
        long value;
        try {
            SQLiteDatabase dbb = myhelper.getWritableDatabase();
            if (isMessageExistsinGroup(message, table_name) && message.getSender_id() == ApplicationGlobal.getInstance().getPreference().getIntData("id")) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(myDbHelper.MESSAGE_ID, message.getMessageId());
                contentValues.put(myDbHelper.MESSAGE_STATUS, message.getMessageStatus());
                contentValues.put(myDbHelper.FILE_STATUS, 2);
                contentValues.put(myDbHelper.NAME, message.getSenderName());
                contentValues.put(myDbHelper.UPDATED_AT, message.getUpdateAt());
                String group_id = table_name;
                // table_name serves as the group id for the upload status update, since both name
                // the same user_ table.
                ApplicationGlobal.getInstance().getmDbHelperInstance().updateuploadGroupFileStatus(message.getMessageTemp_id(), 2, group_id);
                EventBus.getDefault().post(new ProgressUpdation(100, ApplicationGlobal.getInstance().getMessageModelLinkedHashMap(message.getMessageTemp_id())));
                value = dbb.update("user_" + table_name, contentValues, myDbHelper.UID + "=" + message.getMessageTemp_id(), null);
                if (value != -1) {
                    if (message.getSender_id() != ApplicationGlobal.getInstance().getPreference().getIntData("id"))
                        EventBus.getDefault().post(new RefreshUserChatActivity(message.getConversationId()));
                }

            } else {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                df.setTimeZone(TimeZone.getTimeZone("UTC"));
                String createdAt = df.format(Calendar.getInstance().getTime());
                ContentValues contentValues = new ContentValues();
                contentValues.put(myDbHelper.MESSAGE_ID, message.getMessageId());
                contentValues.put(myDbHelper.RECEIVER_ID, message.getReceiver_id());
                contentValues.put(myDbHelper.CONVERSATION_ID, message.getConversationId());
                contentValues.put(myDbHelper.MESSAGE_STATUS, message.getMessageStatus());
                contentValues.put(myDbHelper.FILE_STATUS, -1);
                contentValues.put(myDbHelper.FILE_URL, message.getUrl_todownloadFile());
                contentValues.put(myDbHelper.USERID, message.getSender_id());
                contentValues.put(myDbHelper.NAME, message.getSenderName());
                contentValues.put(myDbHelper.BODY, message.getMessageText());
                contentValues.put(myDbHelper.MESSAGE_TYPE, message.getMessageType());
                contentValues.put(myDbHelper.FILE_PATH, message.getFilePath());
                contentValues.put(myDbHelper.CREATED_AT, message.getCreateAt());
                contentValues.put(myDbHelper.UPDATED_AT, message.getUpdateAt());
                //updating Updated_at for contact list....
                update_contact_UpdatedAT(myDbHelper.USERID, createdAt, String.valueOf(message.getConversationId()));
                // The insert fails and returns -1 when the group table was never created or the
                // server id is already stored, which skips the counter, refresh and download
                // steps.
                value = dbb.insert("user_" + table_name, null, contentValues);
                if (value != -1) {
                    if (message.getSender_id() != ApplicationGlobal.getInstance().getPreference().getIntData("id")) {
                        int message_count;
                        if (message.getSender_id() != ApplicationGlobal.getInstance().getPreference().getIntData("id")) {
                            message_count = getMessageCount(String.valueOf(message.getConversationId()));
                            updateMessageCount(message.getConversationId(), String.valueOf(message_count + 1));
                        }
                        EventBus.getDefault().post(new RefreshUserChatActivity(message.getSender_id()));
                        if (message.getMessageType().equals("image")) {
                            // Integer.valueOf(table_name) records the group id with the download
                            // so the completion listener can find the right user_ table; a
                            // non-numeric table_name throws NumberFormatException here, which the
                            // SQLiteException catch does not cover.
                            String file_path = downloadFile(message.getUrl_todownloadFile(), message.getFilePath(), message.getMessageId(), 1, Integer.valueOf(table_name));
                            message.setFilePath(file_path);
                        } else if (message.getMessageType().equals("audio")) {
                            String file_path = downloadFile(message.getUrl_todownloadFile(), message.getFilePath(), message.getMessageId(), 1, Integer.valueOf(table_name));
                            message.setFilePath(file_path);
                        } else if (message.getMessageType().equals("video")) {
                            String file_path = downloadFile(message.getUrl_todownloadFile(), message.getFilePath(), message.getMessageId(), 1, Integer.valueOf(table_name));
                            message.setFilePath(file_path);
                        } else if (message.getMessageType().equals("gif")) {
                            String file_path = downloadFile(message.getUrl_todownloadFile(), message.getFilePath(), message.getMessageId(), 1, Integer.valueOf(table_name));
                            message.setFilePath(file_path);
                        } else if (message.getMessageType().equals("doc")) {
                            String file_path = downloadFile(message.getUrl_todownloadFile(), message.getFilePath(), message.getMessageId(), 1, Integer.valueOf(table_name));
                            message.setFilePath(file_path);
                        }
                    }
                }
            }
        } catch (SQLiteException e) {
            value = 0;
        }
        return value;
    }

    /**
     * Queues an asynchronous download and returns at once with imageuri, the intended relative
     * path, or null. The source is BASE_URL + uRl. The destination is the external storage root
     * followed by imageuri, for example "/Media/a.jpg" appended to that root. ApplicationGlobal
     * maps the returned download id to the message id, the group flag and the group id; the
     * listener reads that map back for progress, completion and failure.
     */
    public String downloadFile(String uRl, String imageuri, final Integer fetched_message_id, final Integer isGroup, final Integer group_id) {
        String value;
        try {
            Uri downloadUri = Uri.parse(ApplicationGlobal.BASE_URL + uRl);
            File storageDir = Environment.getExternalStorageDirectory();
            // imageuri is appended to the storage path by plain concatenation, so it must begin
            // with a separator. A path that resolves outside the storage directory, for instance
            // through "..", is answered with null before any request is queued.
            if (!isInsideDirectory(storageDir, new File(storageDir + imageuri))) {
                return null;
            }
            Uri destinationUri = Uri.parse(
                    storageDir + imageuri);
            DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
                    .setRetryPolicy(new DefaultRetryPolicy())
                    .setDestinationURI(destinationUri).setPriority(DownloadRequest.Priority.HIGH)
                    .setDownloadListener(new DownloadStatusListener() {
                        @Override
                        public void onDownloadComplete(int id) {
                            // The message id and group flag come from the mapping stored at
                            // enqueue time, so the file status goes to the group table or to
                            // chatHistory as recorded when the download was added.
                            int message_id = ApplicationGlobal.getInstance().getMessageidFrom_ID(id);
                            if (ApplicationGlobal.getInstance().getIsdownloadbelongtoGroup(id) == 1) {
                                updateDownloadedGroupFileStatus(message_id, 2, String.valueOf(ApplicationGlobal.getInstance().getDowloadingCFileConatctId(id)));
                            } else
                                updateDownloadedFileStatus(message_id, 2);
                            // getfilepathFromDb returns a path only for video rows in chatHistory,
                            // so thumbnails are produced for one-to-one videos and skipped for
                            // every other download.
                            String file_path = getfilepathFromDb(String.valueOf(message_id));
                            String thumb_url = Environment.getExternalStorageDirectory().getAbsolutePath() + Directories.getInstance().getVideoThumbnailDirectory();
                            if (file_path != null) {
                                // A full-screen frame is taken from the downloaded video. The
                                // thumbnail file is named "Image-" plus a random number from 0 to
                                // 9999 with ".jpg", and an existing file of that name is deleted
                                // first so the new image replaces it.
                                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(Environment.getExternalStorageDirectory() + file_path, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                                File mediaStorageDir = UserChatActivity.getVideoThumbnailPath();
                                mediaStorageDir.mkdirs();
                                Random generator = new Random();
                                int n = 10000;
                                n = generator.nextInt(n);
                                String fname = "Image-" + n + ".jpg";
                                thumb_url = thumb_url + fname;
                                File file = new File(mediaStorageDir, fname);
                                if (file.exists())
                                    file.delete();
                                try {
                                    FileOutputStream out = new FileOutputStream(file);
                                    // The JPEG is written at quality 75. thumb_url is built from
                                    // the Directories thumbnail directory, while the file goes to
                                    // UserChatActivity.getVideoThumbnailPath(), so the stored path
                                    // only resolves when both name the same folder.
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
                                    out.flush();
                                    out.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Saved by server message id on the chatHistory row, where
                                // getUserMessageList and the paged loaders pick it up as
                                // video_thumb.
                                updateThumbUrl(message_id, thumb_url);
                            }
                        }

                        @Override
                        public void onDownloadFailed(int id, int errorCode,
                                                     String errorMessage) {
                            // A failure leaves the database as it was, so a received row keeps its
                            // file_status of -1; the OnDownloadFileFailure event carries the
                            // message id for listeners.
                            int message_id = ApplicationGlobal.getInstance().getMessageidFrom_ID(id);
                            EventBus.getDefault().post(new OnDownloadFileFailure(message_id));
                        }

                        @Override
                        public void onProgress(int id, long totalBytes,
                                               long downlaodedBytes, int progress) {
                            // Each progress report is forwarded with the message id mapped from
                            // the download id, so DownloadProgressUpdation subscribers can tell
                            // which message it belongs to.
                            EventBus.getDefault().post(new DownloadProgressUpdation(progress, ApplicationGlobal.getInstance().getMessageidFrom_ID(id)));
                        }
                    });
            // The id returned by add() is the key the callbacks above receive, so the mapping has
            // to be stored right after queuing for their lookups to succeed.
            int downloadId = ApplicationGlobal.getInstance().getThinDownloadmanager().add(downloadRequest);
            ApplicationGlobal.getInstance().setHashMap_id_MessageModel(downloadId, fetched_message_id, isGroup, group_id);
            value = imageuri;
        } catch (IllegalArgumentException iea) {
            value = null;
        } catch (SecurityException se) {
            value = null;
        }
        return value;
    }

    /**
     * Compares canonical paths, which resolve ".", ".." and symbolic links. The base gets a
     * trailing separator before the prefix test, so "/storage/emulated/0" accepts
     * "/storage/emulated/0/Media/x.jpg" but rejects "/storage/emulated/01/x.jpg". The base
     * directory itself is not accepted as a target. If either path cannot be resolved, the answer
     * is false.
     */
    private static boolean isInsideDirectory(File baseDir, File file) {
        try {
            String base = baseDir.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Loads the whole one-to-one conversation in both directions, rows from user_id to receiverId
     * and back, in SQLite's default row order. Before each day's first message it inserts an
     * "info" item carrying a date header. Returns an empty list when there are no messages. Header
     * items are attributed to the current user as "You", carry the current time and copy the row's
     * conversation and receiver ids.
     */
    public ArrayList<MessageModel> getUserMessageList(int user_id, int receiverId) {
        ArrayList<MessageModel> messageArrayList = new ArrayList<>();
        SQLiteDatabase db = myhelper.getReadableDatabase();
        String query = myDbHelper.TABLE_MESSAGE + " WHERE ((" + myDbHelper.USERID + " =" + user_id + " AND " + myDbHelper.RECEIVER_ID + " =" + receiverId + ") OR (" + myDbHelper.USERID + " =" + receiverId + " AND " + myDbHelper.RECEIVER_ID + " =" + user_id + "))";
        Cursor cursor = db.query(query, null, null, null, null, null, null);
        int count = cursor.getCount();
        Date currentdate = Calendar.getInstance().getTime();
        Date prev_date = null;
        cursor.moveToFirst();
        if (count == 0)
            return messageArrayList;
        do {

            MessageModel message = new MessageModel();
            message.setMessageId(cursor.getInt(cursor.getColumnIndex(myDbHelper.MESSAGE_ID)));
            message.setMessageTemp_id(cursor.getInt(cursor.getColumnIndex(myDbHelper.UID)));
            message.setMessageStatus(cursor.getInt(cursor.getColumnIndex(myDbHelper.MESSAGE_STATUS)));
            message.setReceiver_id(cursor.getInt(cursor.getColumnIndex(myDbHelper.RECEIVER_ID)));
            message.setConversationId(cursor.getInt(cursor.getColumnIndex(myDbHelper.CONVERSATION_ID)));
            message.setSender_id(cursor.getInt(cursor.getColumnIndex(myDbHelper.USERID)));
            message.setMessageText(cursor.getString(cursor.getColumnIndex(myDbHelper.BODY)));
            message.setMessageType(cursor.getString(cursor.getColumnIndex(myDbHelper.MESSAGE_TYPE)));
            message.setFilePath(cursor.getString(cursor.getColumnIndex(myDbHelper.FILE_PATH)));
            message.setVideo_thumb(cursor.getString(cursor.getColumnIndex(myDbHelper.VIDEO_THUMB)));
            message.setCreateAt(cursor.getString(cursor.getColumnIndex(myDbHelper.CREATED_AT)));
            message.setUpdateAt(cursor.getString(cursor.getColumnIndex(myDbHelper.UPDATED_AT)));
            message.setFileStatus(cursor.getInt(cursor.getColumnIndex(myDbHelper.FILE_STATUS)));
            message.setUrl_todownloadFile(cursor.getString(cursor.getColumnIndex(myDbHelper.FILE_URL)));

            Date date;
            String updated_date_string = cursor.getString(cursor.getColumnIndex(myDbHelper.UPDATED_AT));
            // updated_at comes in two text shapes, ISO with a trailing Z or "yyyy-MM-dd HH:mm:ss";
            // the presence of Z picks the parse pattern. Both are reduced to a date-only value, so
            // only day, month and year take part in the comparisons below.
            if (updated_date_string.contains("Z"))
                date = Config.returnDateTimeUtc(cursor.getString(cursor.getColumnIndex(myDbHelper.UPDATED_AT)), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd");
            else
                date = Config.returnDateTimeUtc(cursor.getString(cursor.getColumnIndex(myDbHelper.UPDATED_AT)), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
            SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            dft.setTimeZone(TimeZone.getTimeZone("UTC"));
            String todaydate = dft.format(Calendar.getInstance().getTime());
            // Today's date is produced the same way, formatting the current time in UTC and
            // reducing it to yyyy-MM-dd, so it is compared in the same representation as the row
            // dates.
            Date currentdate1 = Config.returnDateTimeUtc(todaydate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd");
            System.out.println(date);
            // A header is added when the day differs from the previous message's: "Today" if the
            // new day is today, otherwise "Month d, yyyy". With rows on day A, A, B where B is
            // today, the result is header A, message, message, "Today", message. The first row,
            // with no previous date, also gets a header through the branches below.
            if (date != null && prev_date != null) {
                if (prev_date.getDate() != date.getDate() || prev_date.getMonth() != date.getMonth() || prev_date.getYear() != date.getYear()) {
                    if (currentdate1.getDate() == date.getDate() && currentdate1.getMonth() == date.getMonth() && currentdate1.getYear() == date.getYear()) {
                        MessageModel message1 = new MessageModel();
                        message1.setMessageType("info");
                        message1.setMessageText(StringEscapeUtils.unescapeJava("Today"));
                        message1.setConversationId(cursor.getInt(cursor.getColumnIndex(myDbHelper.CONVERSATION_ID)));
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                        df.setTimeZone(TimeZone.getTimeZone("UTC"));
                        String createdAt = df.format(Calendar.getInstance().getTime());
                        message1.setCreateAt(createdAt);
                        message1.setUpdateAt(createdAt);
                        message1.setReceiver_id(cursor.getInt(cursor.getColumnIndex(myDbHelper.RECEIVER_ID)));
                        message1.setSender_id(ApplicationGlobal.getInstance().getPreference().getIntData("id"));
                        message1.setCurrentUser(true);
                        message1.setUserProfilePic(ApplicationGlobal.getInstance().getPreference().getStringData("image"));
                        message1.setSenderName("You");
                        messageArrayList.add(message1);
                    } else {
                        MessageModel message1 = new MessageModel();
                        message1.setMessageType("info");
                        String monthname = (String) android.text.format.DateFormat.format("MMMM", date);
                        // Date.getYear counts years from 1900, hence the + 1900; getDate is the
                        // day of the month, so the text shows the full month name, the day and the
                        // four-digit year.
                        message1.setMessageText(StringEscapeUtils.unescapeJava(monthname + " " + date.getDate() + ", " + (date.getYear() + 1900)));
                        message1.setConversationId(cursor.getInt(cursor.getColumnIndex(myDbHelper.CONVERSATION_ID)));
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                        df.setTimeZone(TimeZone.getTimeZone("UTC"));
                        String createdAt = df.format(Calendar.getInstance().getTime());
                        message1.setCreateAt(createdAt);
                        message1.setUpdateAt(createdAt);
                        message1.setReceiver_id(cursor.getInt(cursor.getColumnIndex(myDbHelper.RECEIVER_ID)));
                        message1.setSender_id(ApplicationGlobal.getInstance().getPreference().getIntData("id"));
                        message1.setCurrentUser(true);
                        message1.setUserProfilePic(ApplicationGlobal.getInstance().getPreference().getStringData("image"));
                        message1.setSenderName("You");
                        messageArrayList.add(message1);
                    }
                }
            } else if (currentdate1.getDate() == date.getDate() && currentdate1.getMonth() == date.getMonth() && currentdate1.getYear() == date.getYear()) {
                MessageModel message1 = new MessageModel();
                message1.setMessageType("info");
                message1.setMessageText(StringEscapeUtils.unescapeJava("Today"));
                message1.setConversationId(cursor.getInt(cursor.getColumnIndex(myDbHelper.CONVERSATION_ID)));
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                df.setTimeZone(TimeZone.getTimeZone("UTC"));
                String createdAt = df.format(Calendar.getInstance().getTime());
                message1.setCreateAt(createdAt);
                message1.setUpdateAt(createdAt);
                message1.setReceiver_id(cursor.getInt(cursor.getColumnIndex(myDbHelper.RECEIVER_ID)));
                message1.setSender_id(ApplicationGlobal.getInstance().getPreference().getIntData("id"));
                message1.setCurrentUser(true);
                message1.setUserProfilePic(ApplicationGlobal.getInstance().getPreference().getStringData("image"));
                message1.setSenderName("You");
                messageArrayList.add(message1);
            } else {
                // Month header for a first message that is not from today; an exception while
                // building it is printed and only the header is lost, the message itself is still
                // added below.
                try {
                    MessageModel message1 = new MessageModel();
                    message1.setMessageType("info");
                    String monthname = (String) android.text.format.DateFormat.format("MMMM", date);
                    message1.setMessageText(StringEscapeUtils.unescapeJava(monthname + " " + date.getDate() + ", " + (date.getYear() + 1900)));
                    message1.setConversationId(cursor.getInt(cursor.getColumnIndex(myDbHelper.CONVERSATION_ID)));
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                    df.setTimeZone(TimeZone.getTimeZone("UTC"));
                    String createdAt = df.format(Calendar.getInstance().getTime());
                    message1.setCreateAt(createdAt);
                    message1.setUpdateAt(createdAt);
                    message1.setReceiver_id(cursor.getInt(cursor.getColumnIndex(myDbHelper.RECEIVER_ID)));
                    message1.setSender_id(ApplicationGlobal.getInstance().getPreference().getIntData("id"));
                    message1.setCurrentUser(true);
                    message1.setUserProfilePic(ApplicationGlobal.getInstance().getPreference().getStringData("image"));
                    message1.setSenderName("You");
                    messageArrayList.add(message1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // prev_date advances only with real messages, so the next row is compared against the
            // last message's day, never against a header.
            prev_date = date;
            messageArrayList.add(message);

        } while (cursor.moveToNext());
        return messageArrayList;


    }

    //getting the first index for loading previous   ...//

    public int getfirstindexid(int user_id, int receiverId) {
        // Returns the local _id of the first row of this conversation in SQLite's default order,
        // or -1 when the conversation is empty.
        ArrayList<MessageModel> messageArrayList = new ArrayList<>();
        SQLiteDatabase db = myhelper.getReadableDatabase();
        String query = myDbHelper.TABLE_MESSAGE + " WHERE ((" + myDbHelper.USERID + " =" + user_id + " AND " + myDbHelper.RECEIVER_ID + " =" + receiverId + ") OR (" + myDbHelper.USERID + " =" + receiverId + " AND " + myDbHelper.RECEIVER_ID + " =" + user_id + "))";
        Cursor cursor = db.query(query, null, null, null, null, null, null);
        int count = cursor.getCount();
        Date currentdate = Calendar.getInstance().getTime();
        cursor.moveToFirst();
        int lastindexId = -1;
        if (cursor.getCount() > 0) {
            lastindexId = cursor.getInt(cursor.getColumnIndex(myDbHelper.UID));

        }
        return lastindexId;
    }

    //getting the last message id .....
    public int getLastMessageid(int user_id, int receiverId) {
        // Reads the _id of the last row of the same two-way query, or -1 for an empty
        // conversation. With AUTOINCREMENT keys this is normally the most recently inserted
        // message, but without ORDER BY SQLite does not promise an order.
        ArrayList<MessageModel> messageArrayList = new ArrayList<>();
        SQLiteDatabase db = myhelper.getReadableDatabase();
        String query = myDbHelper.TABLE_MESSAGE + " WHERE ((" + myDbHelper.USERID + " =" + user_id + " AND " + myDbHelper.RECEIVER_ID + " =" + receiverId + ") OR (" + myDbHelper.USERID + " =" + receiverId + " AND " + myDbHelper.RECEIVER_ID + " =" + user_id + "))";
        Cursor cursor = db.query(query, null, null, null, null, null, null);
        int count = cursor.getCount();
        Date currentdate = Calendar.getInstance().getTime();
        Log.d("messagecount",""+cursor.getCount());
        cursor.moveToLast();
        int lastindexId = -1;
        if (cursor.getCount() > 0) {
            lastindexId = cursor.getInt(cursor.getColumnIndex(myDbHelper.UID));
        }
        return lastindexId;
    }


    /**
     * Loads one page of a one-to-one chat. The offset is startindex * 30, so page 0 covers rows 1
     * to 30 and page 2 skips 60 and returns rows 61 to 90. Returns null, not an empty list, when
     * the page is empty, so callers must check for null before using the result.
     */
    public ArrayList<MessageModel> getUserMessageListwithindex(int user_id, int receiverId, int startindex, String previous_dateString) {
        Log.d("starting_index:", "" + startindex);

        ArrayList<MessageModel> messageArrayList = new ArrayList<>();
        SQLiteDatabase db = myhelper.getReadableDatabase();
        String nextvalue = "" + startindex * 30;
        String query = myDbHelper.TABLE_MESSAGE + " WHERE ((" + myDbHelper.USERID + " =" + user_id + " AND " + myDbHelper.RECEIVER_ID + " =" + receiverId + ") OR (" + myDbHelper.USERID + " =" + receiverId + " AND " + myDbHelper.RECEIVER_ID + " =" + user_id + "))";
        // newest first, pages of 30 messages
        Cursor cursor = db.query(query, null, null, null, null, null, myDbHelper.UID + " DESC", nextvalue + ",30");
        Date currentdate = Calendar.getInstance().getTime();
        Date prev_date = null;
        // previous_dateString is the updated_at text of the last item the caller already holds;
        // seeding prev_date with it lets a day change across the page boundary produce a header.
        // With null, the first row only starts the comparison and gets no header.
        if (previous_dateString == null) {
        } else if (previous_dateString.contains("Z")) {
            prev_date = Config.returnDateTimeUtc(previous_dateString, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd");
        } else {
            prev_date = Config.returnDateTimeUtc(previous_dateString, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
        }

        cursor.moveToFirst();
        if (cursor.getCount() == 0)
            return null;
        do {

            MessageModel message = new MessageModel();
            message.setMessageId(cursor.getInt(cursor.getColumnIndex(myDbHelper.MESSAGE_ID)));
            message.setMessageTemp_id(cursor.getInt(cursor.getColumnIndex(myDbHelper.UID)));
            message.setMessageStatus(cursor.getInt(cursor.getColumnIndex(myDbHelper.MESSAGE_STATUS)));
            message.setReceiver_id(cursor.getInt(cursor.getColumnIndex(myDbHelper.RECEIVER_ID)));
            message.setConversationId(cursor.getInt(cursor.getColumnIndex(myDbHelper.CONVERSATION_ID)));
            message.setSender_id(cursor.getInt(cursor.getColumnIndex(myDbHelper.USERID)));
            message.setMessageText(cursor.getString(cursor.getColumnIndex(myDbHelper.BODY)));
            message.setMessageType(cursor.getString(cursor.getColumnIndex(myDbHelper.MESSAGE_TYPE)));
            message.setFilePath(cursor.getString(cursor.getColumnIndex(myDbHelper.FILE_PATH)));
            message.setVideo_thumb(cursor.getString(cursor.getColumnIndex(myDbHelper.VIDEO_THUMB)));
            message.setCreateAt(cursor.getString(cursor.getColumnIndex(myDbHelper.CREATED_AT)));
            message.setUpdateAt(cursor.getString(cursor.getColumnIndex(myDbHelper.UPDATED_AT)));
            message.setFileStatus(cursor.getInt(cursor.getColumnIndex(myDbHelper.FILE_STATUS)));
            message.setUrl_todownloadFile(cursor.getString(cursor.getColumnIndex(myDbHelper.FILE_URL)));
            Log.d("datagetlist:", " text: " + message.getMessageText() + " mesaage_type: " + message.getMessageType() + " imageurl: " + message.getFilePath());
            int main_id=cursor.getInt(cursor.getColumnIndex(myDbHelper.UID));
            String updated_date_string = cursor.getString(cursor.getColumnIndex(myDbHelper.UPDATED_AT));
            Date date;
            if (updated_date_string.contains("Z"))
                date = Config.returnDateTimeUtc(cursor.getString(cursor.getColumnIndex(myDbHelper.UPDATED_AT)), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd");
            else
                date = Config.returnDateTimeUtc(cursor.getString(cursor.getColumnIndex(myDbHelper.UPDATED_AT)), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
            SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            dft.setTimeZone(TimeZone.getTimeZone("UTC"));
            String todaydate = dft.format(Calendar.getInstance().getTime());
            Date currentdate1 = Config.returnDateTimeUtc(todaydate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd");
            System.out.println(date);
            if (date != null && prev_date != null) {
                if (prev_date.getDate() != date.getDate() || prev_date.getMonth() != date.getMonth() || prev_date.getYear() != date.getYear()) {
                    if (currentdate1.getDate() == date.getDate() && currentdate1.getMonth() == date.getMonth() && currentdate1.getYear() == date.getYear()) {
                        MessageModel message1 = new MessageModel();
                        message1.setMessageType("info");
                        message1.setMessageText(StringEscapeUtils.unescapeJava("Today"));
                        message1.setConversationId(cursor.getInt(cursor.getColumnIndex(myDbHelper.CONVERSATION_ID)));
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                        df.setTimeZone(TimeZone.getTimeZone("UTC"));
                        String createdAt = df.format(Calendar.getInstance().getTime());
                        message1.setCreateAt(createdAt);
                        message1.setUpdateAt(createdAt);
                        message1.setReceiver_id(cursor.getInt(cursor.getColumnIndex(myDbHelper.RECEIVER_ID)));
                        message1.setSender_id(ApplicationGlobal.getInstance().getPreference().getIntData("id"));
                        message1.setCurrentUser(true);
                        message1.setUserProfilePic(ApplicationGlobal.getInstance().getPreference().getStringData("image"));
                        message1.setSenderName("You");
                        messageArrayList.add(message1);
                    } else {
                        // Rows run from newest to oldest here, so the header added at a day change
                        // names prev_date, the newer day whose messages were just added; each
                        // header therefore follows its day's messages, reading "Today" when that
                        // day is today.
                        MessageModel message1 = new MessageModel();
                        message1.setMessageType("info");
                        String monthname = (String) android.text.format.DateFormat.format("MMMM", prev_date);
                        if (currentdate1.getDate() == prev_date.getDate() && currentdate1.getMonth() == prev_date.getMonth() && currentdate1.getYear() == prev_date.getYear())
                            message1.setMessageText(StringEscapeUtils.unescapeJava("Today"));
                        else
                            message1.setMessageText(StringEscapeUtils.unescapeJava(monthname + " " + prev_date.getDate() + ", " + (prev_date.getYear() + 1900)));
                        message1.setConversationId(cursor.getInt(cursor.getColumnIndex(myDbHelper.CONVERSATION_ID)));
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                        df.setTimeZone(TimeZone.getTimeZone("UTC"));
                        String createdAt = df.format(Calendar.getInstance().getTime());
                        message1.setCreateAt(createdAt);
                        message1.setUpdateAt(createdAt);
                        message1.setReceiver_id(cursor.getInt(cursor.getColumnIndex(myDbHelper.RECEIVER_ID)));
                        message1.setSender_id(ApplicationGlobal.getInstance().getPreference().getIntData("id"));
                        message1.setCurrentUser(true);
                        message1.setUserProfilePic(ApplicationGlobal.getInstance().getPreference().getStringData("image"));
                        message1.setSenderName("You");
                        messageArrayList.add(message1);
                    }
                }
            } else if (currentdate1.getDate() == date.getDate() && currentdate1.getMonth() == date.getMonth() && currentdate1.getYear() == date.getYear()) {

            }
            prev_date = date;
            messageArrayList.add(message);

        } while (cursor.moveToNext());
        return messageArrayList;


    }


    /**
     * Group version of getUserMessageListwithindex: pages of 30 from "user_" + table_name by
     * descending _id, offset startindex * 30, the same header rules, and null on an empty page.
     * There is no branch for the first row, so headers appear only at a day change, including one
     * detected against previous_dateString.
     */
    public ArrayList<MessageModel> getGroupMessageListwithindex(String table_name, int startindex, String previous_dateString) {
        ArrayList<MessageModel> messageArrayList = new ArrayList<>();
        SQLiteDatabase db = myhelper.getReadableDatabase();
        String nextvalue = "" + startindex * 30;
        String query = "user_" + table_name;
        // newest first, pages of 30 messages
        Cursor cursor = db.query(query, null, null, null, null, null, myDbHelper.UID + " DESC", nextvalue + ",30");
        Date prev_date = null;
        if (previous_dateString == null) {
        } else if (previous_dateString.contains("Z")) {
            prev_date = Config.returnDateTimeUtc(previous_dateString, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd");
        } else {
            prev_date = Config.returnDateTimeUtc(previous_dateString, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
        }

        cursor.moveToFirst();
        if (cursor.getCount() == 0)
            return null;
        do {

            MessageModel message = new MessageModel();
            message.setMessageId(cursor.getInt(cursor.getColumnIndex(myDbHelper.MESSAGE_ID)));
            message.setMessageTemp_id(cursor.getInt(cursor.getColumnIndex(myDbHelper.UID)));
            message.setMessageStatus(cursor.getInt(cursor.getColumnIndex(myDbHelper.MESSAGE_STATUS)));
            message.setReceiver_id(cursor.getInt(cursor.getColumnIndex(myDbHelper.RECEIVER_ID)));
            message.setConversationId(cursor.getInt(cursor.getColumnIndex(myDbHelper.CONVERSATION_ID)));
            message.setSender_id(cursor.getInt(cursor.getColumnIndex(myDbHelper.USERID)));
            message.setMessageText(cursor.getString(cursor.getColumnIndex(myDbHelper.BODY)));
            message.setMessageType(cursor.getString(cursor.getColumnIndex(myDbHelper.MESSAGE_TYPE)));
            message.setFilePath(cursor.getString(cursor.getColumnIndex(myDbHelper.FILE_PATH)));
            message.setVideo_thumb(cursor.getString(cursor.getColumnIndex(myDbHelper.VIDEO_THUMB)));
            message.setCreateAt(cursor.getString(cursor.getColumnIndex(myDbHelper.CREATED_AT)));
            message.setUpdateAt(cursor.getString(cursor.getColumnIndex(myDbHelper.UPDATED_AT)));
            message.setFileStatus(cursor.getInt(cursor.getColumnIndex(myDbHelper.FILE_STATUS)));
            message.setUrl_todownloadFile(cursor.getString(cursor.getColumnIndex(myDbHelper.FILE_URL)));

            Date date;
            String updated_date_string = cursor.getString(cursor.getColumnIndex(myDbHelper.UPDATED_AT));
            if (updated_date_string.contains("Z"))
                date = Config.returnDateTimeUtc(cursor.getString(cursor.getColumnIndex(myDbHelper.UPDATED_AT)), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd");
            else
                date = Config.returnDateTimeUtc(cursor.getString(cursor.getColumnIndex(myDbHelper.UPDATED_AT)), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
            SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            dft.setTimeZone(TimeZone.getTimeZone("UTC"));
            String todaydate = dft.format(Calendar.getInstance().getTime());
            Date currentdate1 = Config.returnDateTimeUtc(todaydate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd");
            System.out.println(date);
            if (date != null && prev_date != null) {
                if (prev_date.getDate() != date.getDate() || prev_date.getMonth() != date.getMonth() || prev_date.getYear() != date.getYear()) {
                    if (currentdate1.getDate() == date.getDate() && currentdate1.getMonth() == date.getMonth() && currentdate1.getYear() == date.getYear()) {
                        MessageModel message1 = new MessageModel();
                        message1.setMessageType("info");
                        message1.setMessageText(StringEscapeUtils.unescapeJava("Today"));
                        message1.setConversationId(cursor.getInt(cursor.getColumnIndex(myDbHelper.CONVERSATION_ID)));
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                        df.setTimeZone(TimeZone.getTimeZone("UTC"));
                        String createdAt = df.format(Calendar.getInstance().getTime());
                        message1.setCreateAt(createdAt);
                        message1.setUpdateAt(createdAt);
                        message1.setReceiver_id(cursor.getInt(cursor.getColumnIndex(myDbHelper.RECEIVER_ID)));
                        message1.setSender_id(ApplicationGlobal.getInstance().getPreference().getIntData("id"));
                        message1.setCurrentUser(true);
                        message1.setUserProfilePic(ApplicationGlobal.getInstance().getPreference().getStringData("image"));
                        message1.setSenderName("You");
                        messageArrayList.add(message1);
                    } else {
                        MessageModel message1 = new MessageModel();
                        message1.setMessageType("info");
                        String monthname = (String) android.text.format.DateFormat.format("MMMM", prev_date);
                        if (currentdate1.getDate() == prev_date.getDate() && currentdate1.getMonth() == prev_date.getMonth() && currentdate1.getYear() == prev_date.getYear())
                            message1.setMessageText(StringEscapeUtils.unescapeJava("Today"));
                        else
                            message1.setMessageText(StringEscapeUtils.unescapeJava(monthname + " " + prev_date.getDate() + ", " + (prev_date.getYear() + 1900)));
                        message1.setConversationId(cursor.getInt(cursor.getColumnIndex(myDbHelper.CONVERSATION_ID)));
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                        df.setTimeZone(TimeZone.getTimeZone("UTC"));
                        String createdAt = df.format(Calendar.getInstance().getTime());
                        message1.setCreateAt(createdAt);
                        message1.setUpdateAt(createdAt);
                        message1.setReceiver_id(cursor.getInt(cursor.getColumnIndex(myDbHelper.RECEIVER_ID)));
                        message1.setSender_id(ApplicationGlobal.getInstance().getPreference().getIntData("id"));
                        message1.setCurrentUser(true);
                        message1.setUserProfilePic(ApplicationGlobal.getInstance().getPreference().getStringData("image"));
                        message1.setSenderName("You");
                        messageArrayList.add(message1);
                    }
                }
            }
            prev_date = date;
            messageArrayList.add(message);

        } while (cursor.moveToNext());
        return messageArrayList;


    }


    /**
     * Loads a whole group table in default order with the same date-header rules as
     * getUserMessageList, including a header before the first message; returns an empty list when
     * the group has no messages. The table must exist, since query() on a missing table throws
     * SQLiteException and nothing here catches it.
     */
    public ArrayList<MessageModel> getGroupMessageList(String table_name) {
        ArrayList<MessageModel> messageArrayList = new ArrayList<>();
        SQLiteDatabase db = myhelper.getReadableDatabase();
        String query = "user_" + table_name;
        Cursor cursor = db.query(query, null, null, null, null, null, null);
        int count = cursor.getCount();
        Date currentdate = Calendar.getInstance().getTime();
        Date prev_date = null;
        cursor.moveToFirst();
        if (count == 0)
            return messageArrayList;
        do {

            MessageModel message = new MessageModel();
            message.setMessageId(cursor.getInt(cursor.getColumnIndex(myDbHelper.MESSAGE_ID)));
            message.setMessageTemp_id(cursor.getInt(cursor.getColumnIndex(myDbHelper.UID)));
            message.setMessageStatus(cursor.getInt(cursor.getColumnIndex(myDbHelper.MESSAGE_STATUS)));
            message.setReceiver_id(cursor.getInt(cursor.getColumnIndex(myDbHelper.RECEIVER_ID)));
            message.setConversationId(cursor.getInt(cursor.getColumnIndex(myDbHelper.CONVERSATION_ID)));
            message.setSender_id(cursor.getInt(cursor.getColumnIndex(myDbHelper.USERID)));
            message.setMessageText(cursor.getString(cursor.getColumnIndex(myDbHelper.BODY)));
            message.setMessageType(cursor.getString(cursor.getColumnIndex(myDbHelper.MESSAGE_TYPE)));
            message.setFilePath(cursor.getString(cursor.getColumnIndex(myDbHelper.FILE_PATH)));
            message.setVideo_thumb(cursor.getString(cursor.getColumnIndex(myDbHelper.VIDEO_THUMB)));
            message.setCreateAt(cursor.getString(cursor.getColumnIndex(myDbHelper.CREATED_AT)));
            message.setUpdateAt(cursor.getString(cursor.getColumnIndex(myDbHelper.UPDATED_AT)));
            message.setFileStatus(cursor.getInt(cursor.getColumnIndex(myDbHelper.FILE_STATUS)));
            message.setUrl_todownloadFile(cursor.getString(cursor.getColumnIndex(myDbHelper.FILE_URL)));

            Date date;
            String updated_date_string = cursor.getString(cursor.getColumnIndex(myDbHelper.UPDATED_AT));
            if (updated_date_string.contains("Z"))
                date = Config.returnDateTimeUtc(cursor.getString(cursor.getColumnIndex(myDbHelper.UPDATED_AT)), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd");
            else
                date = Config.returnDateTimeUtc(cursor.getString(cursor.getColumnIndex(myDbHelper.UPDATED_AT)), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
            SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            dft.setTimeZone(TimeZone.getTimeZone("UTC"));
            String todaydate = dft.format(Calendar.getInstance().getTime());
            Date currentdate1 = Config.returnDateTimeUtc(todaydate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd");
            System.out.println(date);
            if (date != null && prev_date != null) {
                if (prev_date.getDate() != date.getDate() || prev_date.getMonth() != date.getMonth() || prev_date.getYear() != date.getYear()) {
                    if (currentdate1.getDate() == date.getDate() && currentdate1.getMonth() == date.getMonth() && currentdate1.getYear() == date.getYear()) {
                        MessageModel message1 = new MessageModel();
                        message1.setMessageType("info");
                        message1.setMessageText(StringEscapeUtils.unescapeJava("Today"));
                        message1.setConversationId(cursor.getInt(cursor.getColumnIndex(myDbHelper.CONVERSATION_ID)));
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                        df.setTimeZone(TimeZone.getTimeZone("UTC"));
                        String createdAt = df.format(Calendar.getInstance().getTime());
                        message1.setCreateAt(createdAt);
                        message1.setUpdateAt(createdAt);
                        message1.setReceiver_id(cursor.getInt(cursor.getColumnIndex(myDbHelper.RECEIVER_ID)));
                        message1.setSender_id(ApplicationGlobal.getInstance().getPreference().getIntData("id"));
                        message1.setCurrentUser(true);
                        message1.setUserProfilePic(ApplicationGlobal.getInstance().getPreference().getStringData("image"));
                        message1.setSenderName("You");
                        messageArrayList.add(message1);
                    } else {
                        MessageModel message1 = new MessageModel();
                        message1.setMessageType("info");
                        String monthname = (String) android.text.format.DateFormat.format("MMMM", date);
                        message1.setMessageText(StringEscapeUtils.unescapeJava(monthname + " " + date.getDate() + ", " + (date.getYear() + 1900)));
                        message1.setConversationId(cursor.getInt(cursor.getColumnIndex(myDbHelper.CONVERSATION_ID)));
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                        df.setTimeZone(TimeZone.getTimeZone("UTC"));
                        String createdAt = df.format(Calendar.getInstance().getTime());
                        message1.setCreateAt(createdAt);
                        message1.setUpdateAt(createdAt);
                        message1.setReceiver_id(cursor.getInt(cursor.getColumnIndex(myDbHelper.RECEIVER_ID)));
                        message1.setSender_id(ApplicationGlobal.getInstance().getPreference().getIntData("id"));
                        message1.setCurrentUser(true);
                        message1.setUserProfilePic(ApplicationGlobal.getInstance().getPreference().getStringData("image"));
                        message1.setSenderName("You");
                        messageArrayList.add(message1);
                    }
                }
            } else if (currentdate1.getDate() == date.getDate() && currentdate1.getMonth() == date.getMonth() && currentdate1.getYear() == date.getYear()) {
                MessageModel message1 = new MessageModel();
                message1.setMessageType("info");
                message1.setMessageText(StringEscapeUtils.unescapeJava("Today"));
                message1.setConversationId(cursor.getInt(cursor.getColumnIndex(myDbHelper.CONVERSATION_ID)));
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                df.setTimeZone(TimeZone.getTimeZone("UTC"));
                String createdAt = df.format(Calendar.getInstance().getTime());
                message1.setCreateAt(createdAt);
                message1.setUpdateAt(createdAt);
                message1.setReceiver_id(cursor.getInt(cursor.getColumnIndex(myDbHelper.RECEIVER_ID)));
                message1.setSender_id(ApplicationGlobal.getInstance().getPreference().getIntData("id"));
                message1.setCurrentUser(true);
                message1.setUserProfilePic(ApplicationGlobal.getInstance().getPreference().getStringData("image"));
                message1.setSenderName("You");
                messageArrayList.add(message1);
            } else {
                try {
                    MessageModel message1 = new MessageModel();
                    message1.setMessageType("info");
                    String monthname = (String) android.text.format.DateFormat.format("MMMM", date);
                    message1.setMessageText(StringEscapeUtils.unescapeJava(monthname + " " + date.getDate() + ", " + (date.getYear() + 1900)));
                    message1.setConversationId(cursor.getInt(cursor.getColumnIndex(myDbHelper.CONVERSATION_ID)));
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                    df.setTimeZone(TimeZone.getTimeZone("UTC"));
                    String createdAt = df.format(Calendar.getInstance().getTime());
                    message1.setCreateAt(createdAt);
                    message1.setUpdateAt(createdAt);
                    message1.setReceiver_id(cursor.getInt(cursor.getColumnIndex(myDbHelper.RECEIVER_ID)));
                    message1.setSender_id(ApplicationGlobal.getInstance().getPreference().getIntData("id"));
                    message1.setCurrentUser(true);
                    message1.setUserProfilePic(ApplicationGlobal.getInstance().getPreference().getStringData("image"));
                    message1.setSenderName("You");
                    messageArrayList.add(message1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            prev_date = date;
            messageArrayList.add(message);

        } while (cursor.moveToNext());
        return messageArrayList;


    }

    /**
     * Collects every message of the two-way conversation that has a file_path, whatever its
     * message type, in default row order; rows with a NULL path, such as plain text, are skipped.
     */
    public ArrayList<MessageModel> getUserSharedMessageList(int user_id, int receiverId) {
        ArrayList<MessageModel> messageArrayList = new ArrayList<>();
        SQLiteDatabase db = myhelper.getReadableDatabase();
        String query = myDbHelper.TABLE_MESSAGE + " WHERE ((" + myDbHelper.USERID + " =" + user_id + " AND " + myDbHelper.RECEIVER_ID + " =" + receiverId + ") OR (" + myDbHelper.USERID + " =" + receiverId + " AND " + myDbHelper.RECEIVER_ID + " =" + user_id + "))";
        Cursor cursor = db.query(query, null, null, null, null, null, null);
        int count = cursor.getCount();
        while (cursor.moveToNext()) {
            String path = cursor.getString(cursor.getColumnIndex(myDbHelper.FILE_PATH));

            if (path != null) {
                MessageModel message = new MessageModel();
                message.setMessageId(cursor.getInt(cursor.getColumnIndex(myDbHelper.MESSAGE_ID)));
                message.setMessageTemp_id(cursor.getInt(cursor.getColumnIndex(myDbHelper.UID)));
                message.setMessageStatus(cursor.getInt(cursor.getColumnIndex(myDbHelper.MESSAGE_STATUS)));
                message.setReceiver_id(cursor.getInt(cursor.getColumnIndex(myDbHelper.RECEIVER_ID)));
                message.setConversationId(cursor.getInt(cursor.getColumnIndex(myDbHelper.CONVERSATION_ID)));
                message.setSender_id(cursor.getInt(cursor.getColumnIndex(myDbHelper.USERID)));
                message.setMessageText(cursor.getString(cursor.getColumnIndex(myDbHelper.BODY)));
                message.setMessageType(cursor.getString(cursor.getColumnIndex(myDbHelper.MESSAGE_TYPE)));
                message.setFilePath(cursor.getString(cursor.getColumnIndex(myDbHelper.FILE_PATH)));
                message.setVideo_thumb(cursor.getString(cursor.getColumnIndex(myDbHelper.VIDEO_THUMB)));
                message.setCreateAt(cursor.getString(cursor.getColumnIndex(myDbHelper.CREATED_AT)));
                message.setUpdateAt(cursor.getString(cursor.getColumnIndex(myDbHelper.UPDATED_AT)));
                message.setFileStatus(cursor.getInt(cursor.getColumnIndex(myDbHelper.FILE_STATUS)));
                message.setUrl_todownloadFile(cursor.getString(cursor.getColumnIndex(myDbHelper.FILE_URL)));
                messageArrayList.add(message);
            }
        }
        return messageArrayList;
    }

    /**
     * Like getUserSharedMessageList but it drops files whose extension, as FilenameUtils reads it,
     * is exactly "doc" in lower case. "a.jpg" and "b.mp4" are kept and "c.doc" is dropped, while
     * "d.pdf", "e.docx" and "f.DOC" end up in this media list rather than the document list.
     */
    public ArrayList<MessageModel> getUserSharedMediaList(int user_id, int receiverId) {
        ArrayList<MessageModel> messageArrayList = new ArrayList<>();
        SQLiteDatabase db = myhelper.getReadableDatabase();
        String query = myDbHelper.TABLE_MESSAGE + " WHERE ((" + myDbHelper.USERID + " =" + user_id + " AND " + myDbHelper.RECEIVER_ID + " =" + receiverId + ") OR (" + myDbHelper.USERID + " =" + receiverId + " AND " + myDbHelper.RECEIVER_ID + " =" + user_id + "))";
        Cursor cursor = db.query(query, null, null, null, null, null, null);
        int count = cursor.getCount();
        while (cursor.moveToNext()) {
            String path = cursor.getString(cursor.getColumnIndex(myDbHelper.FILE_PATH));
            String extension = FilenameUtils.getExtension(path);
            if (path != null && !extension.equals("doc")) {
                MessageModel message = new MessageModel();
                message.setMessageId(cursor.getInt(cursor.getColumnIndex(myDbHelper.MESSAGE_ID)));
                message.setMessageTemp_id(cursor.getInt(cursor.getColumnIndex(myDbHelper.UID)));
                message.setMessageStatus(cursor.getInt(cursor.getColumnIndex(myDbHelper.MESSAGE_STATUS)));
                message.setReceiver_id(cursor.getInt(cursor.getColumnIndex(myDbHelper.RECEIVER_ID)));
                message.setConversationId(cursor.getInt(cursor.getColumnIndex(myDbHelper.CONVERSATION_ID)));
                message.setSender_id(cursor.getInt(cursor.getColumnIndex(myDbHelper.USERID)));
                message.setMessageText(cursor.getString(cursor.getColumnIndex(myDbHelper.BODY)));
                message.setMessageType(cursor.getString(cursor.getColumnIndex(myDbHelper.MESSAGE_TYPE)));
                message.setFilePath(cursor.getString(cursor.getColumnIndex(myDbHelper.FILE_PATH)));
                message.setVideo_thumb(cursor.getString(cursor.getColumnIndex(myDbHelper.VIDEO_THUMB)));
                message.setCreateAt(cursor.getString(cursor.getColumnIndex(myDbHelper.CREATED_AT)));
                message.setUpdateAt(cursor.getString(cursor.getColumnIndex(myDbHelper.UPDATED_AT)));
                message.setFileStatus(cursor.getInt(cursor.getColumnIndex(myDbHelper.FILE_STATUS)));
                message.setUrl_todownloadFile(cursor.getString(cursor.getColumnIndex(myDbHelper.FILE_URL)));
                messageArrayList.add(message);
            }
        }
        return messageArrayList;
    }

    /**
     * Complement of getUserSharedMediaList: only paths whose extension is exactly "doc" are kept.
     * The null check comes first in the condition, so rows without a path never reach equals.
     */
    public ArrayList<MessageModel> getUserSharedDocumentList(int user_id, int receiverId) {
        ArrayList<MessageModel> messageArrayList = new ArrayList<>();
        SQLiteDatabase db = myhelper.getReadableDatabase();
        String query = myDbHelper.TABLE_MESSAGE + " WHERE ((" + myDbHelper.USERID + " =" + user_id + " AND " + myDbHelper.RECEIVER_ID + " =" + receiverId + ") OR (" + myDbHelper.USERID + " =" + receiverId + " AND " + myDbHelper.RECEIVER_ID + " =" + user_id + "))";
        Cursor cursor = db.query(query, null, null, null, null, null, null);
        int count = cursor.getCount();
        while (cursor.moveToNext()) {
            String path = cursor.getString(cursor.getColumnIndex(myDbHelper.FILE_PATH));
            String extension = FilenameUtils.getExtension(path);
            if (path != null && extension.equals("doc")) {
                MessageModel message = new MessageModel();
                message.setMessageId(cursor.getInt(cursor.getColumnIndex(myDbHelper.MESSAGE_ID)));
                message.setMessageTemp_id(cursor.getInt(cursor.getColumnIndex(myDbHelper.UID)));
                message.setMessageStatus(cursor.getInt(cursor.getColumnIndex(myDbHelper.MESSAGE_STATUS)));
                message.setReceiver_id(cursor.getInt(cursor.getColumnIndex(myDbHelper.RECEIVER_ID)));
                message.setConversationId(cursor.getInt(cursor.getColumnIndex(myDbHelper.CONVERSATION_ID)));
                message.setSender_id(cursor.getInt(cursor.getColumnIndex(myDbHelper.USERID)));
                message.setMessageText(cursor.getString(cursor.getColumnIndex(myDbHelper.BODY)));
                message.setMessageType(cursor.getString(cursor.getColumnIndex(myDbHelper.MESSAGE_TYPE)));
                message.setFilePath(cursor.getString(cursor.getColumnIndex(myDbHelper.FILE_PATH)));
                message.setVideo_thumb(cursor.getString(cursor.getColumnIndex(myDbHelper.VIDEO_THUMB)));
                message.setCreateAt(cursor.getString(cursor.getColumnIndex(myDbHelper.CREATED_AT)));
                message.setUpdateAt(cursor.getString(cursor.getColumnIndex(myDbHelper.UPDATED_AT)));
                message.setFileStatus(cursor.getInt(cursor.getColumnIndex(myDbHelper.FILE_STATUS)));
                message.setUrl_todownloadFile(cursor.getString(cursor.getColumnIndex(myDbHelper.FILE_URL)));
                messageArrayList.add(message);
            }
        }
        return messageArrayList;
    }


    /**
     * Returns a Call holding the count and time of the last callHistory row for this user_qbid.
     * When the caller has no history or the query fails, the result is an empty Call with those
     * fields unset rather than null, so callers have to test the fields.
     */
    public Call isCallerCalledBefore(String qb_id) {
        Cursor cursor = null;
        SQLiteDatabase db = myhelper.getReadableDatabase();
        Call caller = new Call();
        try {
            cursor = db.query(myDbHelper.TABLE_CALL, null, myDbHelper.UserQBID + "=?", new String[]{qb_id}, null, null, null);
            int count = cursor.getCount();
            if (count > 0) {

                cursor.moveToFirst();
                do {
                    caller.setCall_count(cursor.getString(cursor.getColumnIndex(myDbHelper.CALL_COUNT)));
                    caller.setCall_time(cursor.getString(cursor.getColumnIndex(myDbHelper.CALL_TIME)));
                    String call_count = cursor.getString(cursor.getColumnIndex(myDbHelper.CALL_COUNT));
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return caller;
    }

    /**
     * Builds the call list newest first by walking the cursor from its last row backwards, and
     * folds runs of repeated calls into one entry. Returns null, not an empty list, when the table
     * is empty.
     */
    public ArrayList<Call> getAllCallLog() {
        ArrayList<Call> callArrayList = new ArrayList<>();
        SQLiteDatabase db = myhelper.getReadableDatabase();
        String query = myDbHelper.TABLE_CALL;
        Cursor cursor = db.query(query, null, null, null, null, null, null);
        int count = cursor.getCount();
        Call previous = null;
        if (cursor.getCount() == 0)
            return null;
        cursor.moveToLast();
        int i = 0;
        do {
            ArrayList<Integer> arrStr = new ArrayList<>();
            try {
                // call_list holds the JSON written by insertCallData; the integers under
                // "callArrays" become the Call's caller list. A JSON parse error is printed and
                // leaves that list empty.
                JSONObject json = new JSONObject(cursor.getString(cursor.getColumnIndex(myDbHelper.CALL_LIST)));
                JSONArray jArray = json.optJSONArray("callArrays");
                for (int ii = 0; ii < jArray.length(); ii++)
                    arrStr.add(jArray.getInt(ii));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Call call = new Call();
            call.setUserQBID(cursor.getString(cursor.getColumnIndex(myDbHelper.UserQBID)));
            call.setCaller_list(arrStr);
            call.setCall_time(cursor.getString(cursor.getColumnIndex(myDbHelper.CALL_TIME)));
            call.setCall_type(cursor.getString(cursor.getColumnIndex(myDbHelper.CALL_TYPE)));
            call.setCaller_name(cursor.getString(cursor.getColumnIndex(myDbHelper.CALLER_NAME)));
            call.setCall_way(cursor.getString(cursor.getColumnIndex(myDbHelper.CALL_WAY)));
            call.setCall_count(cursor.getString(cursor.getColumnIndex(myDbHelper.CALL_COUNT)));
            call.set_id(cursor.getInt(cursor.getColumnIndex(myDbHelper.UID)));

            // The first row read, the newest, is added unchanged; later rows are compared with the
            // entry added just before them.
            if (i == 0) {
                callArrayList.add(call);
            } else {
                DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                Date date1 = null, date2 = null;
                try {
                    date1 = dateFormat.parse(call.getCall_time());
                    date2 = dateFormat.parse(previous.getCall_time());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // consecutive calls of the same kind from the same caller in the same minute are merged
                if (previous.getUserQBID().equals(call.getUserQBID()) && previous.getCall_type().equals(call.getCall_type())) {
                    if (date1.compareTo(date2) == 0) {
                        // The merged entry keeps the newer call's fields, takes the previous count
                        // plus one and replaces the previous entry. Three such calls with stored
                        // counts "1" become a single entry with count 3: 1 + 1 = 2, then 2 + 1 =
                        // 3. Times are parsed with dd/MM/yyyy HH:mm, so seconds play no part in
                        // the comparison.
                        int count1 = Integer.parseInt(previous.getCall_count()) + 1;
                        call.setCall_count(String.valueOf(count1));
                        callArrayList.remove(callArrayList.size() - 1);
                        callArrayList.add(call);
                    } else
                        callArrayList.add(call);
                } else
                    callArrayList.add(call);
            }
            // previous points at the call just handled, which after a merge is the combined entry,
            // so its count keeps growing over a run of repeats.
            previous = call;
            i++;
        } while (cursor.moveToPrevious());

        return callArrayList;
    }

    /**
     * Returns chatHistory rows whose status is -1 in default row order; user_ group tables are not
     * searched, and thumbnail, file status and file URL are not filled in.
     */
    public ArrayList<MessageModel> getAllUnSentMessageList() {

        ArrayList<MessageModel> messageArrayList = new ArrayList<>();

        SQLiteDatabase db = myhelper.getReadableDatabase();
        String query = myDbHelper.TABLE_MESSAGE + " WHERE (" + myDbHelper.MESSAGE_STATUS + " =" + -1 + ")";
        Cursor cursor = db.query(query, null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            MessageModel message = new MessageModel();
            message.setMessageId(cursor.getInt(cursor.getColumnIndex(myDbHelper.MESSAGE_ID)));
            message.setMessageTemp_id(cursor.getInt(cursor.getColumnIndex(myDbHelper.UID)));
            message.setMessageStatus(cursor.getInt(cursor.getColumnIndex(myDbHelper.MESSAGE_STATUS)));
            message.setReceiver_id(cursor.getInt(cursor.getColumnIndex(myDbHelper.RECEIVER_ID)));
            message.setConversationId(cursor.getInt(cursor.getColumnIndex(myDbHelper.CONVERSATION_ID)));
            message.setSender_id(cursor.getInt(cursor.getColumnIndex(myDbHelper.USERID)));
            message.setMessageText(cursor.getString(cursor.getColumnIndex(myDbHelper.BODY)));
            message.setMessageType(cursor.getString(cursor.getColumnIndex(myDbHelper.MESSAGE_TYPE)));
            message.setFilePath(cursor.getString(cursor.getColumnIndex(myDbHelper.FILE_PATH)));
            message.setCreateAt(cursor.getString(cursor.getColumnIndex(myDbHelper.CREATED_AT)));
            message.setUpdateAt(cursor.getString(cursor.getColumnIndex(myDbHelper.UPDATED_AT)));
            messageArrayList.add(message);
        }
        return messageArrayList;
    }

    /**
     * Deletes by server message_id from chatHistory and returns the number of rows removed, at
     * most one because the column is UNIQUE; rows whose id is still NULL never match.
     */
    public int deleteMessage(int messageId) {
        SQLiteDatabase db = myhelper.getReadableDatabase();
        String where = myDbHelper.MESSAGE_ID + " = ?";
        String[] whereArgs = {messageId + ""};
        return db.delete(myDbHelper.TABLE_MESSAGE, where, whereArgs);
    }


    /**
     * Group form of deleteMessage, deleting by server message_id from "user_" + tableId.
     */
    public int deleteMessage_from_group(int messageId, String tableId) {
        SQLiteDatabase db = myhelper.getReadableDatabase();
        String where = myDbHelper.MESSAGE_ID + " = ?";
        String[] whereArgs = {messageId + ""};
        return db.delete("user_" + tableId, where, whereArgs);
    }

    /**
     * Deletes by local _id instead, which reaches messages that never received a server id.
     */
    public int deleteMessageByTempId(int messageId) {
        SQLiteDatabase db = myhelper.getReadableDatabase();
        String where = myDbHelper.UID + " = ?";
        String[] whereArgs = {messageId + ""};
        return db.delete(myDbHelper.TABLE_MESSAGE, where, whereArgs);
    }

    /**
     * Group form of deleteMessageByTempId, deleting by _id from "user_" + tableId.
     */
    public int deleteMessageByTempId_from_group(int messageId, String tableId) {
        SQLiteDatabase db = myhelper.getReadableDatabase();
        String where = myDbHelper.UID + " = ?";
        String[] whereArgs = {messageId + ""};
        return db.delete("user_" + tableId, where, whereArgs);
    }


    /**
     * Removes every chatHistory row with this conversation id; the contact row and its unread
     * counter are left as they are.
     */
    public int deleteConversation(int conversationId) {
        SQLiteDatabase db = myhelper.getReadableDatabase();
        String where = myDbHelper.CONVERSATION_ID + " = ?";
        String[] whereArgs = {conversationId + ""};
        return db.delete(myDbHelper.TABLE_MESSAGE, where, whereArgs);
    }


    public ArrayList<Caller> getUserCallList(int user_id, int receiverId) {
        ArrayList<Caller> messageArrayList = new ArrayList<>();
        SQLiteDatabase db = myhelper.getReadableDatabase();
        String query = myDbHelper.TABLE_CALL + " WHERE ((" + myDbHelper.USERID + " =" + user_id + " AND " + myDbHelper.RECEIVER_ID + " =" + receiverId + ") OR (" + myDbHelper.USERID + " =" + receiverId + " AND " + myDbHelper.RECEIVER_ID + " =" + user_id + "))";
        Cursor cursor = db.query(query, null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            Caller message = new Caller();
            message.setCall_id(cursor.getInt(cursor.getColumnIndex(myDbHelper.MESSAGE_ID)));
            message.setCall_status(cursor.getInt(cursor.getColumnIndex(myDbHelper.CALL_TYPE)));
            message.setReceiver_id(cursor.getInt(cursor.getColumnIndex(myDbHelper.RECEIVER_ID)));
            message.setCreateAt(cursor.getString(cursor.getColumnIndex(myDbHelper.CALL_TIME)));
            messageArrayList.add(message);
        }
        return messageArrayList;
    }

    /**
     * Returns the Name of the contact whose phone text matches exactly, or null when none does;
     * phone_number is UNIQUE, so at most one row is read.
     */
    public String getCallerName(String phone_no) {
        Cursor cursor = null;
        SQLiteDatabase db = myhelper.getReadableDatabase();
        String callerName = null;
        try {
            cursor = db.query(myDbHelper.TABLE_CONTACTS, null, myDbHelper.PHONE + "=?", new String[]{phone_no}, null, null, null);
            int count = cursor.getCount();
            if (count > 0) {
                cursor.moveToFirst();
                do {
                    callerName = cursor.getString(cursor.getColumnIndex(myDbHelper.NAME));
                }
                while (cursor.moveToNext());
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return callerName;
    }

    /**
     * Returns the last row of the two-way conversation in default order as a MessageModel, or null
     * when the two users have exchanged nothing; status, thumbnail and file status are not copied.
     */
    public MessageModel getLastMessageOfChattedUsers(int user_id, int receiverId) {
        SQLiteDatabase db = myhelper.getReadableDatabase();

        String query = myDbHelper.TABLE_MESSAGE + " WHERE ((" + myDbHelper.USERID + " =" + user_id + " AND " + myDbHelper.RECEIVER_ID + " =" + receiverId + ") OR (" + myDbHelper.USERID + " =" + receiverId + " AND " + myDbHelper.RECEIVER_ID + " =" + user_id + "))";
        Cursor cursor = db.query(query, null, null, null, null, null, null);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        String createdAt = df.format(Calendar.getInstance().getTime());

        MessageModel message = null;
        if (cursor.moveToLast()) {
            message = new MessageModel();
            message.setMessageId(cursor.getInt(cursor.getColumnIndex(myDbHelper.MESSAGE_ID)));
            message.setMessageTemp_id(cursor.getInt(cursor.getColumnIndex(myDbHelper.UID)));
            message.setReceiver_id(cursor.getInt(cursor.getColumnIndex(myDbHelper.RECEIVER_ID)));
            message.setConversationId(cursor.getInt(cursor.getColumnIndex(myDbHelper.CONVERSATION_ID)));
            message.setSender_id(cursor.getInt(cursor.getColumnIndex(myDbHelper.USERID)));
            message.setMessageText(cursor.getString(cursor.getColumnIndex(myDbHelper.BODY)));
            message.setMessageType(cursor.getString(cursor.getColumnIndex(myDbHelper.MESSAGE_TYPE)));
            message.setFilePath(cursor.getString(cursor.getColumnIndex(myDbHelper.FILE_PATH)));
            message.setCreateAt(cursor.getString(cursor.getColumnIndex(myDbHelper.CREATED_AT)));
            message.setUpdateAt(cursor.getString(cursor.getColumnIndex(myDbHelper.UPDATED_AT)));
        }
        return message;
    }


    /**
     * Group counterpart reading the last row of "user_" + table_name, or null for an empty group;
     * the table must exist, because a missing one makes query() throw.
     */
    public MessageModel getLastMessageOfGroup(String table_name) {
        SQLiteDatabase db = myhelper.getReadableDatabase();

        String query = "user_" + table_name;
        Cursor cursor = db.query(query, null, null, null, null, null, null);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        String createdAt = df.format(Calendar.getInstance().getTime());

        MessageModel message = null;
        if (cursor.moveToLast()) {
            message = new MessageModel();
            message.setMessageId(cursor.getInt(cursor.getColumnIndex(myDbHelper.MESSAGE_ID)));
            message.setMessageTemp_id(cursor.getInt(cursor.getColumnIndex(myDbHelper.UID)));
            message.setReceiver_id(cursor.getInt(cursor.getColumnIndex(myDbHelper.RECEIVER_ID)));
            message.setConversationId(cursor.getInt(cursor.getColumnIndex(myDbHelper.CONVERSATION_ID)));
            message.setSender_id(cursor.getInt(cursor.getColumnIndex(myDbHelper.USERID)));
            message.setMessageText(cursor.getString(cursor.getColumnIndex(myDbHelper.BODY)));
            message.setMessageType(cursor.getString(cursor.getColumnIndex(myDbHelper.MESSAGE_TYPE)));
            message.setFilePath(cursor.getString(cursor.getColumnIndex(myDbHelper.FILE_PATH)));
            message.setCreateAt(cursor.getString(cursor.getColumnIndex(myDbHelper.CREATED_AT)));
            message.setUpdateAt(cursor.getString(cursor.getColumnIndex(myDbHelper.UPDATED_AT)));
        }
        return message;
    }


    /**
     * Deletes every chatHistory row whose Name column equals uname and returns the count; only
     * rows whose Name was filled, as updateMessage does with the sender name, can match.
     */
    public int deleteChat(String uname) {
        SQLiteDatabase db = myhelper.getWritableDatabase();
        String where = myDbHelper.NAME + " = ?";
        String[] whereArgs = {uname};
        return db.delete(myDbHelper.TABLE_MESSAGE, where, whereArgs);

    }

    public long insertCallData(String name, String pass) {
        SQLiteDatabase dbb = myhelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(myDbHelper.NAME, name);
        contentValues.put(myDbHelper.CALL_TYPE, pass);
        long value = dbb.insert(myDbHelper.TABLE_CALL, null, contentValues);
        return value;
    }

    /**
     * Removes one call-log row by its _id given as text, the value getAllCallLog exposes through
     * set_id; a merged entry carries only the _id of its newest row, so the older rows it folded
     * in stay.
     */
    public int deleteCall(String id) {
        SQLiteDatabase db = myhelper.getWritableDatabase();
        String where = myDbHelper.UID + " = ?";
        String[] whereArgs = {id};
        return db.delete(myDbHelper.TABLE_CALL, where, whereArgs);
    }

    /**
     * Renames the sender name on every chatHistory row that had oldName and returns how many rows
     * changed; contacts and group tables are not updated.
     */
    public int updateName(String oldName, String newName) {
        SQLiteDatabase db = myhelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(myDbHelper.NAME, newName);
        String[] whereArgs = {oldName};
        int count = db.update(myDbHelper.TABLE_MESSAGE, contentValues, myDbHelper.NAME + " = ?", whereArgs);
        return count;
    }

    /**
     * SQLiteOpenHelper for the database DATABASE_NAME, version 1, kept as one instance per process
     * through getInstance. It holds every table and column name DbHelper uses, creates the fixed
     * tables on first open, and drops and recreates them when the version changes. Per-group user_
     * tables are not part of this schema; DbHelper creates them on demand.
     */
    static class myDbHelper extends SQLiteOpenHelper {
        public static final String DB_TABLE_NAME = "users";
        public static final String DB_COLUMN_USER_ID = "userID";
        public static final String DB_COLUMN_USER_LOGIN = "userLogin";
        public static final String DB_COLUMN_USER_PASSWORD = "userPass";
        public static final String DB_COLUMN_USER_FULL_NAME = "userFullName";
        public static final String DB_COLUMN_USER_TAG = "userTag";
        public static final String DB_COLUMN_ID = "ID";
        public static final String DATABASE_FILE_PATH = Environment.getExternalStorageDirectory().toString() + Directories.getInstance().getDBPath();


        /**
         * Raising this number makes onUpgrade run on the next open, which drops the contact, call,
         * message and participant tables, so all rows stored in them are lost.
         */
        private static final int DATABASE_Version = 1;
        private static final String DATABASE_NAME = "NewWorldOrderDB";
        /*
         * Contacts Table Columns names
         */
        private static final String TABLE_CONTACTS = "contacts";
        /**
         * Shared by contacts, participants, chatHistory and the group tables: a contact or group
         * id in the first two, the sender id in the message tables.
         */
        private static final String USERID = "user_id";
        private static final String NAME = "Name";
        private static final String PROFILE_IMAGE = "profile_image";
        private static final String PHONE = "phone_number";
        private static final String EMAIL = "email";
        private static final String UserQBID = "user_qbid";
        /**
         * The string is the real column name on disk; the unread counter lives here as text, which
         * is why reads parse it and writes pass strings.
         */
        private static final String CONTACT_MESSAGE_COUNT = "contact_message_contact";
        /**
         * Text timestamp; in contacts it drives the chat list order, in message tables it decides
         * where date headers go.
         */
        private static final String UPDATED_AT = "updated_at";
        private static final String ISGROUP = "is_group";
        private static final String BLOCK = "block";
        /**
         * The autoincrement key of every table; for messages it doubles as the local temp id that
         * confirmations and temp-id deletes match on.
         */
        private static final String UID = "_id";


        /*
         * Messages Table Columns names
         */
        private static final String TABLE_MESSAGE = "chatHistory";
        private static final String TABLE_GROUP = "groupHistory";

        private static final String TABLE_PARTICIPANTS = "participants";


        /**
         * Server-assigned id, UNIQUE in message tables and NULL until the server confirms a local
         * message.
         */
        private static final String MESSAGE_ID = "message_id";
        private static final String RECEIVER_ID = "receiver_id";
        private static final String CONVERSATION_ID = "conversation_id";
        /**
         * Stored as "status"; rows inserted with 0 get no message_id, and rows with -1 are
         * returned by getAllUnSentMessageList.
         */
        private static final String MESSAGE_STATUS = "status";
        private static final String BODY = "body";
        private static final String MESSAGE_TYPE = "message_type";
        private static final String FILE_PATH = "file_path";
        private static final String CREATED_AT = "created_at";
        private static final String VIDEO_THUMB = "video_thumb";
        /**
         * Inserts write -1; upload confirmation and download completion write 2.
         */
        private static final String FILE_STATUS = "file_status";
        private static final String FILE_URL = "file_url";
        /*
         *Participant Table Columns
         */
        private static final String GROUP_ID = "group_id";
        /**
         * 1 marks a group admin and 0 a plain member, the values amIAdmin and the admin setters
         * use.
         */
        private static final String IS_ADMIN = "is_admin";


        /**
         * Call TABLE Columns Names
         */
        private static final String TABLE_CALL = "callHistory";
        private static final String CALL_TYPE = "call_type";
        private static final String CALL_LIST = "call_list";
        private static final String CALL_WAY = "call_way";
        private static final String CALL_TIME = "call_time";
        private static final String CALLER_NAME = "caller_name";
        /**
         * Count kept as text, which getAllCallLog parses and increments while merging repeated
         * calls.
         */
        private static final String CALL_COUNT = "call_count";

        /**
         * Single process-wide instance, created lazily inside the synchronized getInstance.
         */
        private static myDbHelper mInstance;
        private SQLiteDatabase database;
        private Context context;

        /**
         * Message schema, repeated column for column by createGroupTable for group tables. The
         * UNIQUE on message_id is what makes a second insert of the same server id fail. SQLite
         * does not enforce VARCHAR lengths, so longer bodies are stored whole.
         */
        private static final String CREATE_TABLE_MESSAGE = "CREATE TABLE " + TABLE_MESSAGE + " (" + UID + " INTEGER PRIMARY KEY AUTOINCREMENT" +
                ", " + USERID + " INTEGER " +
                ", " + RECEIVER_ID + " INTEGER" +
                ", " + MESSAGE_ID + " INTEGER UNIQUE" +
                ", " + CONVERSATION_ID + " INTEGER " +
                ", " + NAME + " VARCHAR(255)" +
                ", " + BODY + " VARCHAR(255)" +
                ", " + MESSAGE_STATUS + " INTEGER" +
                ", " + FILE_STATUS + " INTEGER" +
                ", " + FILE_URL + " VARCHAR(255)" +
                ", " + MESSAGE_TYPE + " VARCHAR(255)" +
                ", " + FILE_PATH + " VARCHAR(255)" +
                ", " + CREATED_AT + " VARCHAR(255)" +
                ", " + VIDEO_THUMB + " VARCHAR(255)" +
                ", " + UPDATED_AT + " VARCHAR(225)" +
                ");";

        /**
         * phone_number is UNIQUE, which is why insertOrUpdateContact looks for an existing number
         * before inserting; is_group and block default to 0, so plain contacts need not set them.
         */
        private static final String CREATE_TABLE_CONTACTS = "CREATE TABLE IF NOT EXISTS " + TABLE_CONTACTS + " (" + UID + " INTEGER PRIMARY KEY AUTOINCREMENT" +
                ", " + USERID + " INTEGER " +
                ", " + NAME + " VARCHAR(255) " +
                "," + PROFILE_IMAGE + " VARCHAR(255) " +
                "," + PHONE + " VARCHAR(255) UNIQUE" +
                "," + UserQBID + " INTEGER " +
                "," + CONTACT_MESSAGE_COUNT + " VARCHAR(255) " +
                "," + UPDATED_AT + " VARCHAR(225) " +
                "," + ISGROUP + " INTEGER DEFAULT 0 " +
                "," + BLOCK + " INTEGER DEFAULT 0 " +
                "," + EMAIL + " VARCHAR(225)" +
                ");";

        /**
         * call_list stores JSON text and call_count a number as text; user_qbid is INTEGER and is
         * compared with bound strings through type affinity.
         */
        private static final String CREATE_TABLE_CALL = "CREATE TABLE IF NOT EXISTS " + TABLE_CALL + " (" + UID + " INTEGER PRIMARY KEY AUTOINCREMENT" +
                ", " + UserQBID + " INTEGER " +
                "," + CALL_TYPE + " VARCHAR(255)" +
                "," + CALL_LIST + " VARCHAR(255) " +
                "," + CALL_WAY + " VARCHAR(255) " +
                "," + CALLER_NAME + " VARCHAR(255)" +
                ", " + CALL_COUNT + " VARCHAR(255)" +
                ", " + CALL_TIME + " VARCHAR(225)" +
                ");";

        /**
         * Same contact columns plus group_id and is_admin; apart from _id nothing is unique, so
         * keeping one row per user and group is left to callers.
         */
        private static final String CREATE_TABLE_PARTICIPANTS = "CREATE TABLE IF NOT EXISTS " + TABLE_PARTICIPANTS + " (" + UID + " INTEGER PRIMARY KEY AUTOINCREMENT" +
                ", " + USERID + " INTEGER " +
                ", " + NAME + " VARCHAR(255) " +
                "," + PROFILE_IMAGE + " VARCHAR(255) " +
                "," + PHONE + " VARCHAR(255) " +
                "," + UserQBID + " INTEGER " +
                "," + CONTACT_MESSAGE_COUNT + " VARCHAR(255) " +
                "," + UPDATED_AT + " VARCHAR(225) " +
                "," + GROUP_ID + " INTEGER DEFAULT 0 " +
                "," + IS_ADMIN + " INTEGER DEFAULT 0 " +
                "," + EMAIL + " VARCHAR(225)" +
                "); ";

        private static final String DROP_MESSAGE = "DROP TABLE IF EXISTS " + TABLE_MESSAGE;
        private static final String DROP_CONTACT = "DROP TABLE IF EXISTS " + TABLE_CONTACTS;
        private static final String DROP_CALL = "DROP TABLE IF EXISTS " + TABLE_CALL;
        private static final String DROP_PARTICIPANTS = "DROP TABLE IF EXISTS " + TABLE_PARTICIPANTS;


        /**
         * synchronized on the class, so two threads asking at once still share one helper; the
         * first caller's context decides which application context is stored.
         */
        public static synchronized myDbHelper getInstance(Context ctx) {
            // the application context is kept so that no Activity context is leaked
            if (mInstance == null) {
                mInstance = new myDbHelper(ctx.getApplicationContext());
            }
            return mInstance;
        }

        @Override
        public void onConfigure(SQLiteDatabase db) {
            super.onConfigure(db);
            // SQLiteOpenHelper calls this on every open before onCreate or onUpgrade, so foreign
            // key enforcement is on for each connection; the tables created here declare no
            // foreign keys.
            db.setForeignKeyConstraintsEnabled(true);
        }

        public myDbHelper(Context context) {
            // DbHelper only reaches this through getInstance; a separate instance would open its
            // own connection to the same file.
            super(context, DATABASE_NAME, null, DATABASE_Version);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs once, when the database file does not exist yet, inside the helper's
            // transaction. Contacts and participants come first, then messages and calls, then the
            // users table. Abort and permission errors are swallowed, while other SQLite errors
            // propagate and fail the open.
            try {
                db.execSQL(CREATE_TABLE_CONTACTS);
                db.execSQL(CREATE_TABLE_PARTICIPANTS);
                db.execSQL(CREATE_TABLE_MESSAGE);
                db.execSQL(CREATE_TABLE_CALL);
                String CREATE_TABLE = "create table "
                        + DB_TABLE_NAME + " (" + DB_COLUMN_ID
                        + " integer primary key autoincrement,"
                        + DB_COLUMN_USER_ID + " integer,"
                        + DB_COLUMN_USER_LOGIN + " text,"
                        + DB_COLUMN_USER_PASSWORD + " text,"
                        + DB_COLUMN_USER_FULL_NAME + " text,"
                        + DB_COLUMN_USER_TAG + " text);";
                db.execSQL(CREATE_TABLE);
            } catch (SQLiteAbortException sae) {
            } catch (SQLiteAccessPermException se) {
            }

        }

        /**
         * A method to read the column names of a table
         */
        void displayStructure(SQLiteDatabase db, final String tblName) {
            try {
                Cursor c = db.query(tblName, null, null, null, null, null, null);
                if (c != null) {
                    int num = c.getColumnCount();
                    for (int i = 0; i < num; i++) {
                        String name = c.getColumnName(i);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Called when the stored version is lower than DATABASE_Version. Instead of migrating,
            // it drops contacts, calls, messages and participants and rebuilds them through
            // onCreate, discarding their rows. Per-group user_ tables are not dropped here.
            if (oldVersion != newVersion)
                try {
                    db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
                    db.execSQL("DROP TABLE IF EXISTS " + TABLE_CALL);
                    db.execSQL(DROP_MESSAGE);
                    db.execSQL("DROP TABLE IF EXISTS " + TABLE_PARTICIPANTS);
                    onCreate(db);
                } catch (SQLiteAbortException sae) {
                } catch (SQLiteAccessPermException se) {
                }

        }
    }
}
