/*
 * Carries one contact or group, with its last message and a message count, between screens as a
 * Parcelable. The Parcel constructor and writeToParcel handle all thirteen fields in the same
 * fixed order. CREATOR is the static field Android looks up to rebuild instances from a Parcel.
 */
package com.taltafen.nwouser.chat.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Contact implements Parcelable {

    private int userId;
    private String userName;
    private String profilePic;
    private String phone;
    private String email;
    private int user_qbId;
    private int isGroup;
    private int block;
    private int conversationId;
    private String userStatus;
    private String lastMessage;
    private String messagetype;
    private int messageCount;

    /**
     * Used to build a contact field by field through the setters; unset ints stay 0 and strings
     * stay null.
     */
    public Contact() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. Adding, removing or reordering a field on
     * one side only shifts every later value and corrupts the result.
     */
    protected Contact(Parcel in) {
        userId = in.readInt();
        // Strings may be null, since Parcel.readString gives back the null that writeString wrote.
        userName = in.readString();
        profilePic = in.readString();
        phone = in.readString();
        email = in.readString();
        user_qbId = in.readInt();
        isGroup = in.readInt();
        block = in.readInt();
        conversationId = in.readInt();
        userStatus = in.readString();
        lastMessage = in.readString();
        messagetype = in.readString();
        messageCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(userId);
        dest.writeString(userName);
        dest.writeString(profilePic);
        dest.writeString(phone);
        dest.writeString(email);
        dest.writeInt(user_qbId);
        dest.writeInt(isGroup);
        dest.writeInt(block);
        dest.writeInt(conversationId);
        dest.writeString(userStatus);
        dest.writeString(lastMessage);
        dest.writeString(messagetype);
        dest.writeInt(messageCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android needs this public static field named CREATOR to unmarshal the class; newArray only
     * allocates an array of nulls.
     */
    public static final Creator<Contact> CREATOR = new Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel in) {
            return new Contact(in);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getUser_qbId() {
        return user_qbId;
    }

    public void setUser_qbId(int user_qbId) {
        this.user_qbId = user_qbId;
    }

    public int getIsGroup() {
        return isGroup;
    }

    public void setIsGroup(int isGroup) {
        this.isGroup = isGroup;
    }

    public void setBlock(int block) {
        this.block = block;
    }

    public int getConversationId() {
        return conversationId;
    }

    public void setConversationId(int conversationId) {
        this.conversationId = conversationId;
    }

    public String getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public String getMessagetype() {
        return messagetype;
    }

    public void setMessagetype(String messagetype) {
        this.messagetype = messagetype;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }
}
