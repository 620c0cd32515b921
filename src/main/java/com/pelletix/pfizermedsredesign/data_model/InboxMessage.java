/*
 * Models an inbox message that comes from JSON and is handed between Android components as a
 * Parcelable. Gson maps messageId, messageHeader, messageSubHeader, messageDescription and
 * medicineId onto the annotated fields, and the other fields use their Java names as keys. The
 * Parcel constructor and writeToParcel share one fixed field order, and that order leaves out the
 * server medicine list.
 */
package com.pelletix.pfizermedsredesign.data_model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class InboxMessage extends PfizerMedsDataModelInterface implements Parcelable {

    /**
     * This field is static, so Gson leaves it out; Android calls it to rebuild messages from a
     * Parcel.
     */
    public static final Creator<InboxMessage> CREATOR = new Creator<InboxMessage>() {
        @Override
        public InboxMessage createFromParcel(Parcel source) {
            return new InboxMessage(source);
        }

        @Override
        public InboxMessage[] newArray(int size) {
            return new InboxMessage[size];
        }
    };
    /**
     * The server sends medicineId as a list, while the local id is a single string in
     * mMedicineIdLocal. Only the local id goes into the parcel, so mMedicineIds is null after
     * unparceling.
     */
    @SerializedName("medicineId")
    private ArrayList<String> mMedicineIds;
    private String mMedicineIdLocal;
    private long mCreateRecordDateTime;
    @SerializedName("messageDescription")
    private String mMessageText;
    private long mLastUpdatedDate;
    private boolean isRead;
    @SerializedName("messageHeader")
    private String mMessageHeader;
    @SerializedName("messageSubHeader")
    private String mMessageSubHeader;
    @SerializedName("messageId")
    private int mMessageId;

    public InboxMessage() {
        // empty constructor
    }

    private InboxMessage(Parcel in) {
        mMessageText = in.readString();
        mMessageHeader = in.readString();
        mMessageSubHeader = in.readString();
        mLastUpdatedDate = in.readLong();
        // The boolean travels as one byte. writeToParcel writes 1 for true and 0 for false, and
        // any nonzero byte reads back as true.
        isRead = in.readByte() != 0;
        mMedicineIdLocal = in.readString();
        mMessageId = in.readInt();
        mCreateRecordDateTime = in.readLong();
        // This second long matches the last write in writeToParcel, which also carries
        // mLastUpdatedDate, so the field ends up with the value read here. Both sides must keep
        // this extra slot in step.
        mLastUpdatedDate = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public PfizerMedsDataModelInterface fromJSON(String json) {
        return new Gson().fromJson(json, getClass());
    }

    public long getCreateDate() {
        return mCreateRecordDateTime;
    }

    public String getHeading() {
        return mMessageHeader;
    }

    public long getLastUpdatedDate() {
        return mLastUpdatedDate;
    }

    public String getMedicineId() {
        return mMedicineIdLocal;
    }

    /**
     * Returns the server list. It is null after unparceling, and also when the JSON had no
     * medicineId key.
     */
    public ArrayList<String> getMedicineIdFromServer() {
        return mMedicineIds;
    }

    public int getMessageId() {
        return mMessageId;
    }

    public String getMessageText() {
        return mMessageText;
    }

    public String getSubHeading() {
        return mMessageSubHeader;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setCreatedDate(long createDate) {
        mCreateRecordDateTime = createDate;
    }

    public void setHeading(String heading) {
        mMessageHeader = heading;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    public void setLastUpdatedDate(long lastUpdatedDate) {
        mLastUpdatedDate = lastUpdatedDate;
    }

    public void setMedicineId(String medicineId) {
        mMedicineIdLocal = medicineId;
    }

    public void setMessageId(int messageId) {
        mMessageId = messageId;
    }

    public void setMessageText(String messageText) {
        mMessageText = messageText;
    }

    public void setSubHeading(String subHeading) {
        mMessageSubHeader = subHeading;
    }

    @Override
    public String toJSON() {
        return new Gson().toJson(this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the three strings, then the update time, the read byte, the local id, the message
        // id, the creation time and the update time again. The Parcel constructor reads them back
        // in exactly this order.
        dest.writeString(mMessageText);
        dest.writeString(mMessageHeader);
        dest.writeString(mMessageSubHeader);
        dest.writeLong(mLastUpdatedDate);
        dest.writeByte(isRead ? (byte) 1 : (byte) 0);
        dest.writeString(mMedicineIdLocal);
        dest.writeInt(mMessageId);
        dest.writeLong(mCreateRecordDateTime);
        dest.writeLong(mLastUpdatedDate);
    }
}
