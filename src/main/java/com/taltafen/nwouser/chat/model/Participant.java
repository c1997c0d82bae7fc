package com.taltafen.nwouser.chat.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Participant implements Parcelable {

    private int userId;
    private String userName;
    private String profilePic;
    private String phone;
    private String email;
    private int user_qbId;
    private int group_id;
    private int isAdmin;
    private int isGroup;

    public Participant() {
    }

    protected Participant(Parcel in) {
        userId = in.readInt();
        userName = in.readString();
        profilePic = in.readString();
        phone = in.readString();
        email = in.readString();
        user_qbId = in.readInt();
        group_id = in.readInt();
        isAdmin = in.readInt();
        isGroup = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(userId);
        dest.writeString(userName);
        dest.writeString(profilePic);
        dest.writeString(phone);
        dest.writeString(email);
        dest.writeInt(user_qbId);
        dest.writeInt(group_id);
        dest.writeInt(isAdmin);
        dest.writeInt(isGroup);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Participant> CREATOR = new Creator<Participant>() {
        @Override
        public Participant createFromParcel(Parcel in) {
            return new Participant(in);
        }

        @Override
        public Participant[] newArray(int size) {
            return new Participant[size];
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

    public void setEmail(String email) {
        this.email = email;
    }

    public int getUser_qbId() {
        return user_qbId;
    }

    public void setUser_qbId(int user_qbId) {
        this.user_qbId = user_qbId;
    }

    public void setGroup_id(int group_id) {
        this.group_id = group_id;
    }

    public int getIsAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(int isAdmin) {
        this.isAdmin = isAdmin;
    }

    public int getIsGroup() {
        return isGroup;
    }

}
