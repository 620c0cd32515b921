/*
 * Parses a JSON "value" string array with Gson and exposes its first element as the product image;
 * setProductImage replaces the whole list.
 */
package com.pelletix.pfizermedsredesign.data_model.medicine_details;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.pelletix.pfizermedsredesign.data_model.PfizerMedsDataModelInterface;

import java.util.ArrayList;

public class MedicineProductLargeContent extends PfizerMedsDataModelInterface {

	@SerializedName("value")
	private ArrayList<String>	mValue;

	@Override
	public PfizerMedsDataModelInterface fromJSON(String responseString) {
		return new Gson().fromJson(responseString, getClass());
	}

	public String getProductImage() {
		// A null or empty list yields "" rather than null, and later elements are ignored, so
		// ["p","q"] gives "p".
		return (mValue == null || mValue.size() == 0) ? "" : mValue.get(0);
	}

	public void setProductImage(ArrayList<String> mValue) {
		this.mValue = mValue;
	}

	@Override
	public String toJSON() {
		return new Gson().toJson(this);
	}
}
