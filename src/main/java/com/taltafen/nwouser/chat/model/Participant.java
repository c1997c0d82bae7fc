/*
 * Adds a group id and an admin flag to Contact and carries them through a Parcel after Contact's
 * own fields. The Parcel constructor lets super read first and writeToParcel lets super write
 * first, so both sides keep the same order. CREATOR rebuilds a Participant rather than a plain
 * Contact.
 */
package com.taltafen.nwouser.chat.model;

import android.os.Parcel;

/**
 * A member of a group: the member's contact details, the group and whether the member is an admin.
 */
public class Participant extends Contact {

    private int group_id;
    /**
     * Kept as the int it was set to; getIsAdmin hands it back without conversion.
     */
    private int isAdmin;

    public Participant() {
    }

    protected Participant(Parcel in) {
        super(in);
        group_id = in.readInt();
        isAdmin = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(group_id);
        dest.writeInt(isAdmin);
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

    public void setGroup_id(int group_id) {
        this.group_id = group_id;
    }

    public int getIsAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(int isAdmin) {
        this.isAdmin = isAdmin;
    }
}
