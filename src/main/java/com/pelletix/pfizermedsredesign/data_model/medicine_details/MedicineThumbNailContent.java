/*
 * Maps the JSON "value" array of strings onto a list with Gson and reads back only its first
 * element as the thumbnail; toJSON writes the list under the same "value" key.
 */
package com.pelletix.pfizermedsredesign.data_model.medicine_details;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.pelletix.pfizermedsredesign.data_model.PfizerMedsDataModelInterface;

import java.util.ArrayList;

public class MedicineThumbNailContent extends PfizerMedsDataModelInterface {

	@SerializedName("value")
	private ArrayList<String>	mProductThumbnailImage;

	@Override
	public PfizerMedsDataModelInterface fromJSON(String responseString) {
		return new Gson().fromJson(responseString, getClass());
	}

	/**
	 * @return the productThumbnailImage
	 */
	public String getProductThumbnailImage() {
		// An absent or empty "value" array gives "", never null; with ["t1","t2"] the result is
		// "t1".
		return (mProductThumbnailImage == null || mProductThumbnailImage.size() == 0) ? "" : mProductThumbnailImage.get(0);
	}

	/**
	 * @param productThumbnailImage
	 *            the productThumbnailImage to set
	 */
	public void setProductThumbnailImage(ArrayList<String> productThumbnailImage) {
		// Keeps the given list reference itself.
		this.mProductThumbnailImage = productThumbnailImage;
	}

	@Override
	public String toJSON() {
		return new Gson().toJson(this);
	}
}
