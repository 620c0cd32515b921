package com.pelletix.pfizermedsredesign.data_model.medicine_details;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.pelletix.pfizermedsredesign.data_model.PfizerMedsDataModelInterface;

/**
 * Medicine content data model to parse the response from the API
 * 
 */
public class MedicinePDFContent extends PfizerMedsDataModelInterface {

	@SerializedName("contentDescription")
	private String	mContentDescription;
	@SerializedName("contentType")
	private String	mContentType;
	@SerializedName("contentURL")
	private String	mContentUrl;

	private long	mLastModifiedTime;
	@SerializedName("contentTitle")
	private String	mContentTitle;
	private String	mMedicineId;

	@Override
	public PfizerMedsDataModelInterface fromJSON(String responseString) {
		// Returns a new instance built from the JSON; the fields of this object are not filled.
		return new Gson().fromJson(responseString, getClass());
	}

	/**
	 * @return the contentDescription
	 */
	public String getContentDescription() {
		return mContentDescription;
	}

	/**
	 * @return the contentLastUpdatedDate
	 */
	public long getContentLastUpdatedDate() {
		return mLastModifiedTime;
	}

	/**
	 * @return the contentTitle
	 */
	public String getContentTitle() {
		return mContentTitle;
	}

	/**
	 * @return the contentType
	 */
	public String getContentType() {
		return mContentType;
	}

	/**
	 * @return the contentUrl
	 */
	public String getContentUrl() {
		return mContentUrl;
	}

	/**
	 * @return the medicineId
	 */
	public String getMedicineId() {
		return mMedicineId;
	}

	/**
	 * @param contentDescription
	 *            the contentDescription to set
	 */
	public void setContentDescription(String contentDescription) {
		this.mContentDescription = contentDescription;
	}

	/**
	 * @param contentLastUpdatedDate
	 *            the contentLastUpdatedDate to set
	 */
	public void setContentLastUpdatedDate(long contentLastUpdatedDate) {
		this.mLastModifiedTime = contentLastUpdatedDate;
	}

	/**
	 * @param contentTitle
	 *            the contentTitle to set
	 */
	public void setContentTitle(String contentTitle) {
		this.mContentTitle = contentTitle;
	}

	/**
	 * @param contentType
	 *            the contentType to set
	 */
	public void setContentType(String contentType) {
		this.mContentType = contentType;
	}

	/**
	 * @param contentUrl
	 *            the contentUrl to set
	 */
	public void setContentUrl(String contentUrl) {
		this.mContentUrl = contentUrl;
	}

	/**
	 * @param medicineId
	 *            the medicineId to set
	 */
	public void setMedicineId(String medicineId) {
		this.mMedicineId = medicineId;
	}

	@Override
	public String toJSON() {
		// The annotated fields are written under their API names and the other two under their
		// field names. A round trip through fromJSON therefore keeps all six values.
		return new Gson().toJson(this);
	}

}
