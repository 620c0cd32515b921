/*
 * Holds one catalog medicine, read from JSON by Gson and passed between Android components as a
 * Parcelable. Gson maps JSON keys either to @SerializedName values or, where there is no
 * annotation, to the Java field names themselves. The local file paths and the numeric type id are
 * among the fields keyed by their Java names. The parcel carries only eleven scalar and string
 * fields, in a fixed order, so lists, nested content objects and local paths are null after an
 * object crosses a parcel. fromJSON, toJSON and toString each build a fresh Gson instance.
 */
package com.pelletix.pfizermedsredesign.data_model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pelletix.pfizermedsredesign.data_model.medicine_details.MedicineAudioURL;
import com.pelletix.pfizermedsredesign.data_model.medicine_details.MedicinePDFContent;
import com.pelletix.pfizermedsredesign.data_model.medicine_details.MedicineProductLargeContent;
import com.pelletix.pfizermedsredesign.data_model.medicine_details.MedicineThumbNailContent;
import com.pelletix.pfizermedsredesign.medication.lookup.MedicationType;

import java.util.ArrayList;

public class MasterMedicine extends PfizerMedsDataModelInterface implements Parcelable {

    @Expose
    @SerializedName("medicineId")
    private String mMedicineId;
    @Expose
    @SerializedName("medicineName")
    private String mMedicineName;
    @Expose
    @SerializedName("audioURL")
    private MedicineAudioURL mAudioURL;
    @Expose
    @SerializedName("medicineType")
    private String mMedicineType;
    @Expose
    @SerializedName("medicineDescription")
    private String mMedicineDescription;
    /**
     * Gson reads the PDF entries from the "document" key, but the list is never written to or read
     * from the parcel.
     */
    @SerializedName("document")
    private ArrayList<MedicinePDFContent> mPdfContent;
    @Expose
    @SerializedName("videoURL")
    private ArrayList<MedicineVideo> mVideoURL;
    @SerializedName("productImageURL")
    private MedicineProductLargeContent mProductContent;
    @SerializedName("thumbnailImageURL")
    private MedicineThumbNailContent mThumbNailURL;
    private long mLastUpdatedDate;
    private long mCreatedDate;
    @Expose
    @SerializedName("suggestiveSearch")
    private boolean mSuggestiveSearch;
    /**
     * A numeric type id kept apart from the string mMedicineType; getMedicineType and
     * getMedicationType read this int, while getType parses the string.
     */
    private int mMedicationTypeId;
    private String mAudioUrlLocal;
    @Expose
    @SerializedName("productCode")
    private String mProductCode;
    @Expose
    @SerializedName("dinNumber")
    private String mDinNumber;
    private String localProductImage;
    private String localThumbnail;
    /**
     * Set only through its setter or from a parcel, and carried in the parcel; this class has no
     * getter for it.
     */
    private String mMedicineNameLowerCase;
    @SerializedName("bodyParts")
    private ArrayList<String> mBodyParts;
    @Expose
    @SerializedName("barcode")
    private ArrayList<String> mBarcode;

    /**
     * Used by Gson and by callers; every field starts as null, 0 or false.
     */
    public MasterMedicine() {
    }

    /**
     * Reads values back in exactly the order writeToParcel wrote them. The boolean arrives as a
     * byte, and any non-zero value means true. Fields not read here stay null or 0.
     */
    private MasterMedicine(Parcel in) {
        this.mMedicineId = in.readString();
        this.mCreatedDate = in.readLong();
        this.mLastUpdatedDate = in.readLong();
        this.mMedicineDescription = in.readString();
        this.mMedicineName = in.readString();
        this.mSuggestiveSearch = in.readByte() != 0;
        this.mMedicineType = in.readString();
        this.mMedicationTypeId = in.readInt();
        this.mProductCode = in.readString();
        this.mDinNumber = in.readString();
        this.mMedicineNameLowerCase = in.readString();

    }

    public ArrayList<String> getBarcode() {
        return mBarcode;
    }

    public ArrayList<String> getBodyPart() {
        return mBodyParts;
    }

    public String getLocalThumbnail() {
        return localThumbnail;
    }

    public void setLocalThumbnail(String localThumbnail) {
        this.localThumbnail = localThumbnail;
    }

    public String getLocalProductImage() {
        return localProductImage;
    }

    public void setLocalProductImage(String localProductImage) {
        this.localProductImage = localProductImage;
    }

    public ArrayList<MedicineVideo> getVideoURL() {
        return mVideoURL;
    }

    public String getDinNumber() {
        return mDinNumber;
    }

    public String getProductCode() {
        return mProductCode;
    }

    public MedicineProductLargeContent getProductContent() {
        return mProductContent;
    }

    public void setProductContent(MedicineProductLargeContent mProductContent) {
        this.mProductContent = mProductContent;
    }

    public String getAudioUrlLocal() {
        return mAudioUrlLocal;
    }

    public void setAudioUrlLocal(String mAudioUrlLocal) {
        this.mAudioUrlLocal = mAudioUrlLocal;
    }

    /**
     * Despite its name, this returns the int mMedicationTypeId, not the JSON "medicineType"
     * string; getType reads that string.
     */
    public int getMedicineType() {
        return mMedicationTypeId;
    }

    /**
     * Sets mMedicationTypeId, the value that getMedicineType and getMedicationType read.
     */
    public void setType(int type) {
        this.mMedicationTypeId = type;
    }

    public boolean isSuggestiveSearch() {
        return mSuggestiveSearch;
    }

    public void setSuggestiveSearch(boolean mSuggestiveSearch) {
        this.mSuggestiveSearch = mSuggestiveSearch;
    }

    public long getCreatedDate() {
        return mCreatedDate;
    }

    public void setCreatedDate(long createdDate) {
        this.mCreatedDate = createdDate;
    }

    public long getLastUpdatedDate() {
        return mLastUpdatedDate;
    }

    public void setLastUpdatedDate(long lastUpdatedDate) {
        this.mLastUpdatedDate = lastUpdatedDate;
    }

    public MedicineAudioURL getAudioUrl() {
        return mAudioURL;
    }

    public void setAudioUrl(MedicineAudioURL mAudioUrl) {
        this.mAudioURL = mAudioUrl;
    }

    public MedicineThumbNailContent getmThumbNailURL() {
        return mThumbNailURL;
    }

    public void setmThumbNailURL(MedicineThumbNailContent mThumbNailURL) {
        this.mThumbNailURL = mThumbNailURL;
    }


    /**
     * Parses the JSON "medicineType" string, e.g. "3" gives 3. A null string gives 0, and a
     * non-numeric string throws NumberFormatException.
     */
    public int getType() {
        if (this.mMedicineType != null)
            return Integer.parseInt(this.mMedicineType);
        else
            return 0;
    }

    /**
     * Resolves the stored int id through getById on the MedicationType singleton.
     */
    public MedicationType getMedicationType() {
        return MedicationType.getInstance().getById(this.mMedicationTypeId);
    }

    public ArrayList<MedicinePDFContent> getPdfContent() {
        return mPdfContent;
    }

    public String getMedicineDescription() {
        return mMedicineDescription;
    }

    public void setMedicineDescription(String mMedicineDescription) {
        this.mMedicineDescription = mMedicineDescription;
    }

    public String getMedicineId() {
        return mMedicineId;
    }

    public void setMedicineId(String medicineId) {
        this.mMedicineId = medicineId;
    }

    public String getMedicineName() {
        return mMedicineName;
    }

    public void setMedicineName(String medicineName) {
        this.mMedicineName = medicineName;
    }

    public void setMedicineNameLowerCase(String medicineNameLowerCase) {
        this.mMedicineNameLowerCase = medicineNameLowerCase;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must match the private Parcel constructor field for field and in the same order. A new
     * parcelled field has to be added at the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mMedicineId);
        dest.writeLong(this.mCreatedDate);
        dest.writeLong(this.mLastUpdatedDate);
        dest.writeString(this.mMedicineDescription);
        dest.writeString(this.mMedicineName);
        dest.writeByte(this.mSuggestiveSearch ? (byte) 1 : (byte) 0);
        dest.writeString(this.mMedicineType);
        dest.writeInt(this.mMedicationTypeId);
        dest.writeString(this.mProductCode);
        dest.writeString(this.mDinNumber);
        dest.writeString(this.mMedicineNameLowerCase);
    }


    public static final Parcelable.Creator<MasterMedicine> CREATOR = new Parcelable.Creator<MasterMedicine>() {
        @Override
        public MasterMedicine createFromParcel(Parcel source) {
            return new MasterMedicine(source);
        }

        @Override
        public MasterMedicine[] newArray(int size) {
            return new MasterMedicine[size];
        }
    };

    /**
     * Builds and returns a new object of the runtime class from the JSON; this instance is only
     * used for its class and is left unchanged.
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

    /**
     * Printing or logging the object therefore gives its full Gson JSON.
     */
    @Override
    public String toString() {
        return this.toJSON();
    }
}
