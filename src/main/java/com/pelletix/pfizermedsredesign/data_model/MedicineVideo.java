/*
 * Describes one video attached to a medicine, read from JSON by Gson and passed between Android
 * components as a Parcelable. The JSON keys "thumbnailURL", "url" and "title" map to the annotated
 * fields, while the other three fields use their Java names. All six fields are parcelled, so a
 * parcel round trip keeps the whole object.
 */
package com.pelletix.pfizermedsredesign.data_model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class MedicineVideo extends PfizerMedsDataModelInterface implements Parcelable {
    /**
     * Gson matches on the annotation value, so the Java field can be renamed without changing the
     * JSON key.
     */
    @SerializedName("thumbnailURL")
    private String mThumbnailImages;
    @SerializedName("url")
    private String mUrl;
    private long mLastUpdatedDate;
    private String mMedicineId;
    @SerializedName("title")
    private String mVideoName;
    /**
     * Has no annotation, so Gson uses the key "mVideoDuration"; the duration is stored as text,
     * not as a number.
     */
    private String mVideoDuration;


    public MedicineVideo() {

    }

    /**
     * Reads in the same order that writeToParcel writes: thumbnail, url, date, duration, medicine
     * id, then name.
     */
    private MedicineVideo(Parcel in) {
        this.mThumbnailImages = in.readString();
        this.mUrl = in.readString();
        this.mLastUpdatedDate = in.readLong();
        this.mVideoDuration = in.readString();
        this.mMedicineId = in.readString();
        this.mVideoName = in.readString();
    }

    public String getVideoDuration() {
        return mVideoDuration;
    }

    public void setVideoDuration(String videoDuration) {
        this.mVideoDuration = videoDuration;
    }

    public String getThumbnailImages() {
        return mThumbnailImages;
    }

    public void setThumbnailImages(String thumbnailImages) {
        this.mThumbnailImages = thumbnailImages;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public long getLastUpdatedDate() {
        return mLastUpdatedDate;
    }

    public void setLastUpdatedDate(long lastUpdatedDate) {
        this.mLastUpdatedDate = lastUpdatedDate;
    }

    public String getMedicineId() {
        return mMedicineId;
    }

    public void setMedicineId(String medicineId) {
        this.mMedicineId = medicineId;
    }

    public String getVideoName() {
        return mVideoName;
    }

    public void setVideoName(String videoName) {
        this.mVideoName = videoName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any change to this order must be made the same way in the private Parcel constructor, or
     * later values land in the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mThumbnailImages);
        dest.writeString(this.mUrl);
        dest.writeLong(this.mLastUpdatedDate);
        dest.writeString(this.mVideoDuration);
        dest.writeString(this.mMedicineId);
        dest.writeString(this.mVideoName);

    }

    public static final Parcelable.Creator<MedicineVideo> CREATOR = new Parcelable.Creator<MedicineVideo>() {
        @Override
        public MedicineVideo createFromParcel(Parcel source) {
            return new MedicineVideo(source);
        }

        @Override
        public MedicineVideo[] newArray(int size) {
            return new MedicineVideo[size];
        }
    };

    /**
     * Returns a new instance built from the JSON rather than filling this one.
     */
    @Override
    public PfizerMedsDataModelInterface fromJSON(String jsonString) {
        Gson gson = new Gson();
        return gson.fromJson(jsonString, this.getClass());
    }

    @Override
    public String toJSON() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
