/*
 * A chat message as a plain data holder that can travel inside a Bundle or Intent through
 * Parcelable. writeToParcel and the Parcel constructor handle the same eighteen fields in the same
 * order: ints, then strings, then each boolean as a single byte. CREATOR is what the framework
 * calls to rebuild one, and the getters and setters only read and write the fields. The temp id is
 * the key ApplicationGlobal uses to file this message's upload call and its model, so a lookup
 * made with a changed temp id finds nothing.
 */
package com.taltafen.nwouser.chat.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MessageModel implements Parcelable {

    private int messageId;
    /**
     * Key under which ApplicationGlobal files this message's upload Call and the model itself.
     */
    private int messageTemp_id;
    private int conversationId;
    private int sender_id;
    private int receiver_id;
    private String senderName;
    private String userProfilePic;
    private String messageText;
    private String messageType;
    private String filePath;
    private String url_todownloadFile;
    private String video_thumb;
    private int fileStatus;
    private int messageStatus;
    private String createAt;
    private String updateAt;
    /**
     * currentUser and continueMessage cross a Parcel as one byte each, 1 for true and 0 for false.
     */
    private boolean currentUser;
    private boolean continueMessage;

    public MessageModel() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. A Parcel carries no field
     * names, so adding, removing or reordering a field on one side only shifts every later read
     * onto the wrong value.
     */
    protected MessageModel(Parcel in) {
        messageId = in.readInt();
        messageTemp_id = in.readInt();
        conversationId = in.readInt();
        sender_id = in.readInt();
        receiver_id = in.readInt();
        senderName = in.readString();
        userProfilePic = in.readString();
        messageText = in.readString();
        messageType = in.readString();
        filePath = in.readString();
        url_todownloadFile = in.readString();
        video_thumb = in.readString();
        fileStatus = in.readInt();
        messageStatus = in.readInt();
        createAt = in.readString();
        updateAt = in.readString();
        // Any non-zero byte reads back as true, so only 0 means false.
        currentUser = in.readByte() != 0;
        continueMessage = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(messageId);
        dest.writeInt(messageTemp_id);
        dest.writeInt(conversationId);
        dest.writeInt(sender_id);
        dest.writeInt(receiver_id);
        dest.writeString(senderName);
        dest.writeString(userProfilePic);
        dest.writeString(messageText);
        dest.writeString(messageType);
        dest.writeString(filePath);
        dest.writeString(url_todownloadFile);
        dest.writeString(video_thumb);
        dest.writeInt(fileStatus);
        dest.writeInt(messageStatus);
        dest.writeString(createAt);
        dest.writeString(updateAt);
        dest.writeByte((byte) (currentUser ? 1 : 0));
        dest.writeByte((byte) (continueMessage ? 1 : 0));
    }

    /**
     * 0 because the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The framework finds this static field by name to rebuild MessageModel objects, and arrays of
     * them, from a Parcel; unparcelling fails without it.
     */
    public static final Creator<MessageModel> CREATOR = new Creator<MessageModel>() {
        @Override
        public MessageModel createFromParcel(Parcel in) {
            return new MessageModel(in);
        }

        @Override
        public MessageModel[] newArray(int size) {
            return new MessageModel[size];
        }
    };

    /**
     * The int field is boxed into an Integer, so the result is never null.
     */
    public Integer getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public int getMessageTemp_id() {
        return messageTemp_id;
    }

    public void setMessageTemp_id(int messageTemp_id) {
        this.messageTemp_id = messageTemp_id;
    }

    public int getConversationId() {
        return conversationId;
    }

    public void setConversationId(int conversationId) {
        this.conversationId = conversationId;
    }

    public int getSender_id() {
        return sender_id;
    }

    public void setSender_id(int sender_id) {
        this.sender_id = sender_id;
    }

    public int getReceiver_id() {
        return receiver_id;
    }

    public void setReceiver_id(int receiver_id) {
        this.receiver_id = receiver_id;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getUserProfilePic() {
        return userProfilePic;
    }

    public void setUserProfilePic(String userProfilePic) {
        this.userProfilePic = userProfilePic;
    }

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getUrl_todownloadFile() {
        return url_todownloadFile;
    }

    public void setUrl_todownloadFile(String url_todownloadFile) {
        this.url_todownloadFile = url_todownloadFile;
    }

    public String getVideo_thumb() {
        return video_thumb;
    }

    public void setVideo_thumb(String video_thumb) {
        this.video_thumb = video_thumb;
    }

    public int getFileStatus() {
        return fileStatus;
    }

    public void setFileStatus(int fileStatus) {
        this.fileStatus = fileStatus;
    }

    public int getMessageStatus() {
        return messageStatus;
    }

    public void setMessageStatus(int messageStatus) {
        this.messageStatus = messageStatus;
    }

    public String getCreateAt() {
        return createAt;
    }

    public void setCreateAt(String createAt) {
        this.createAt = createAt;
    }

    public String getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(String updateAt) {
        this.updateAt = updateAt;
    }

    public boolean isCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(boolean currentUser) {
        this.currentUser = currentUser;
    }

    public boolean isContinueMessage() {
        return continueMessage;
    }

}
