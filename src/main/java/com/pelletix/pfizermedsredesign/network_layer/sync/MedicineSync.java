/*
 * Mirrors the server's medicine catalogue into the local tables. parseResponse decodes each array
 * element into a MedicineResponse with Gson and skips any entry that lacks an id or a name or has
 * type 0. An active medicine replaces its master row, refreshes the name in linked user medicines,
 * and rebuilds its videos, barcodes, body parts and PDF content by deleting every row for the
 * medicine id and inserting the new lists. An inactive medicine already stored locally loses its
 * videos, barcodes and PDF content and keeps an updated master row; an inactive one not stored
 * locally is ignored.
 */
package com.pelletix.pfizermedsredesign.network_layer.sync;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pelletix.pfizermedsredesign.database2.BarcodeDao;
import com.pelletix.pfizermedsredesign.database2.BodyPartDao;
import com.pelletix.pfizermedsredesign.database2.MasterMedicineDao;
import com.pelletix.pfizermedsredesign.database2.MedicinePdfContentDao;
import com.pelletix.pfizermedsredesign.database2.MedicineVideoDao;
import com.pelletix.pfizermedsredesign.database2.UserMedicineDao;
import com.pelletix.pfizermedsredesign.data_model.Barcode;
import com.pelletix.pfizermedsredesign.data_model.BodyPart;
import com.pelletix.pfizermedsredesign.data_model.MasterMedicine;
import com.pelletix.pfizermedsredesign.data_model.MedicineVideo;
import com.pelletix.pfizermedsredesign.data_model.UserMedicine;
import com.pelletix.pfizermedsredesign.data_model.medicine_details.MedicineAudioURL;
import com.pelletix.pfizermedsredesign.data_model.medicine_details.MedicinePDFContent;
import com.pelletix.pfizermedsredesign.data_model.medicine_details.MedicineProductLargeContent;
import com.pelletix.pfizermedsredesign.data_model.medicine_details.MedicineResponse;
import com.pelletix.pfizermedsredesign.data_model.medicine_details.MedicineThumbNailContent;
import com.pelletix.pfizermedsredesign.network_layer.ServiceRequester;
import com.pelletix.pfizermedsredesign.ui.AesCrypto;
import com.pelletix.pfizermedsredesign.ui.DateTimeUtils;
import com.pelletix.pfizermedsredesign.ui.LanguageUtils;
import com.pelletix.pfizermedsredesign.ui.PreferenceStore;
import com.pelletix.pfizermedsredesign.exceptions.ExceptionHandler;
import com.pelletix.pfizermedsredesign.database.DatabaseHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MedicineSync extends ServiceRequester {

    /**
     * Deletes all videos of the medicine before inserting, so a video dropped by the server
     * disappears locally and a null list leaves the medicine with none. Null entries are skipped;
     * each remaining one is stamped with the response's lastModifiedTime and the medicine id.
     */
    private void syncVideos(MedicineResponse medicineObject) {
        ArrayList<MedicineVideo> videoContent = medicineObject.getMedicine().getVideoURL();

        MedicineVideoDao videoDao = new MedicineVideoDao();

        deleteVideos(medicineObject, videoDao);

        if (videoContent != null) {
            for (MedicineVideo videoObject : videoContent) {
                if(null != videoObject){
                    videoObject.setLastUpdatedDate(DateTimeUtils.parseIsoDate(medicineObject.getLastModifiedTime()));
                    videoObject.setMedicineId(medicineObject.getMedicine().getMedicineId());
                    videoDao.insertOrReplace(videoObject);
                }
            }
        }
    }

    /**
     * Delete helpers shared by the active sync and the inactive cleanup; each removes every row
     * keyed by the medicine id.
     */
    private void deleteBarcodes(MedicineResponse medicineObject, BarcodeDao barcodeDao) {
        barcodeDao.delete("medicineId = ?", new String[]{medicineObject.getMedicine().getMedicineId()});
    }

    private void deletePdfContent(MedicineResponse medicineObject, MedicinePdfContentDao pdfContentDao) {
        //delete pdf content
        pdfContentDao.delete("medicineId = ?", new String[]{medicineObject.getMedicine().getMedicineId()});
    }

    private void deleteVideos(MedicineResponse medicineObject, MedicineVideoDao videoDao) {
        //delete videos as well
        videoDao.delete("medicineId = ?", new String[]{medicineObject.getMedicine().getMedicineId()});
    }

    /**
     * Same delete-then-insert pattern as syncVideos, but using plain insert after the delete has
     * cleared the medicine's rows.
     */
    private void syncPdfContent(MedicineResponse medicineObject) {
        MedicinePdfContentDao pdfContentDao = new MedicinePdfContentDao();
        deletePdfContent(medicineObject, pdfContentDao);
        ArrayList<MedicinePDFContent> pdfContentList = medicineObject.getMedicine().getPdfContent();

        if (pdfContentList != null) {
            for (MedicinePDFContent pdfContent : pdfContentList) {
                if(null != pdfContent){
                    pdfContent.setContentLastUpdatedDate(DateTimeUtils.parseIsoDate(medicineObject.getLastModifiedTime()));
                    pdfContent.setMedicineId(medicineObject.getMedicine().getMedicineId());
                    pdfContentDao.insert(pdfContent);
                }
            }
        }
    }

    /**
     * Each body part id string becomes its own BodyPart row, and a null list leaves the medicine
     * with none after the delete. The inactive branch of parseResponse never calls this, so body
     * parts of an inactive medicine stay.
     */
    private void syncBodyParts(MedicineResponse medicineObj) {
        ArrayList<String> bodyPartList = medicineObj.getMedicine().getBodyPart();
        BodyPartDao bodyPartDao = new BodyPartDao();
        //delete the body parts before inserting
        bodyPartDao.delete("medicineId = ?", new String[]{medicineObj.getMedicine().getMedicineId()});
        if(null != bodyPartList) {
            for (String bodyPartId : bodyPartList) {
                BodyPart bodyPart = new BodyPart();
                bodyPart.setLastUpdatedDate(DateTimeUtils.parseIsoDate(medicineObj.getLastModifiedTime()));
                bodyPart.setMedicineId(medicineObj.getMedicine().getMedicineId());
                bodyPart.setPartID(bodyPartId);
                bodyPartDao.insert(bodyPart);
            }
        }
    }

    /**
     * Writes one row per barcode string, or a single row with no range when the list is null.
     */
    private void syncBarcodes(MedicineResponse medicineObject) {
        ArrayList<String> barCode = medicineObject.getMedicine().getBarcode();
        String productcode = medicineObject.getMedicine().getProductCode();
        String dinNumber = medicineObject.getMedicine().getDinNumber();

        Barcode barcodeObject = new Barcode();
        BarcodeDao barcodeDao = new BarcodeDao();

        deleteBarcodes(medicineObject, barcodeDao);
        // One Barcode object is reused for every row, so this date and any field not overwritten
        // in the loop carry over between inserts.
        barcodeObject.setLastUpdatedDate(DateTimeUtils.parseIsoDate(medicineObject.getLastModifiedTime()));

        if (barCode != null) {

            for (String barcodeString : barCode) {

                String startString = "";
                String endString = "";

                // A range such as "100-200" splits into start "100" and end "200"; with more
                // dashes, as in "1-2-3", only the first two parts are used. Without a dash the
                // whole string is the start and the end is empty.
                if (barcodeString != null && barcodeString.contains("-")) {
                    String[] stringNums = barcodeString.split("-");
                    startString = stringNums[0];
                    endString = stringNums[1];
                    barcodeObject.setStartRange(startString);
                } else {
                    startString = barcodeString;
                    barcodeObject.setStartRange(startString);
                }

                barcodeObject.setEndRange(endString);
                barcodeObject.setMedicineId(medicineObject.getMedicine().getMedicineId());
                barcodeObject.setProductCode(productcode == null ? "" : productcode);
                barcodeObject.setDinNumber(dinNumber == null ? "" : dinNumber);

                barcodeDao.insertOrReplace(barcodeObject);
                // Clearing these after the first insert means only the first barcode row carries
                // the product code and DIN. For barcodes ["A", "B"], row A has both codes and row
                // B gets empty strings.
                productcode = null;
                dinNumber = null;
            }
        } else {
            // No barcode list: a single row holds just the medicine id, product code and DIN, with
            // no range set.
            barcodeObject.setMedicineId(medicineObject.getMedicine().getMedicineId());
            barcodeObject.setProductCode(productcode == null ? "" : productcode);
            barcodeObject.setDinNumber(dinNumber == null ? "" : dinNumber);
            barcodeDao.insertOrReplace(barcodeObject);
        }
    }

    /**
     * Encrypts the catalogue name with the database cipher key and IV and writes it, with the type
     * as text, into every user medicine linked by masterMedicineId, so user copies follow
     * catalogue renames.
     */
    private void updateUserMedicineNames(MedicineResponse medicine) {
        UserMedicineDao dao = new UserMedicineDao();
        String cipherKey = DatabaseHelper.getCipherKey();
        String cipherIv = DatabaseHelper.getCipherIv();
        String encryptedMedicineName = AesCrypto.encrypt(cipherKey, cipherIv, medicine.getMedicine().getMedicineName());
        String typeText = "" + medicine.getMedicine().getMedicineType();

        dao.executeSql(" UPDATE UserMedicines set medicineName = ? , type = ? where masterMedicineId = ?",
                new String[]{encryptedMedicineName, typeText, medicine.getMedicine().getMedicineId()});
    }

    /***
     * Updates medicines properties including medicine name
     */
    private void updateMasterMedicine(MedicineResponse medicineObject) {
        MasterMedicineDao dao = new MasterMedicineDao();
        // Updates in place instead of replacing; used only for inactive medicines that already
        // have a master row.
        dao.update(medicineObject.getMedicine(), "medicineId = ? ", new String[]{String.valueOf(medicineObject.getMedicine().getMedicineId())});
    }

    /**
     * Delete followed by insert, so the master row is fully replaced by the server version rather
     * than merged.
     */
    private void replaceMasterMedicine(MedicineResponse medicine) {
        MasterMedicineDao dao = new MasterMedicineDao();
        String[] arguments = new String[]{medicine.getMedicine().getMedicineId()};
        dao.delete("medicineId = ?", arguments);
        dao.insert(medicine.getMedicine());
    }

    @Override
    public Intent buildIntent(Context context, String account, String assetUrl) {
        Intent intent = new Intent();
        String url;
        String languageLabel = LanguageUtils.getLanguageLabel(context);

        // Staleness check for the medicine sync key; parseResponse stores a new time under the
        // same key.
        Boolean isExpired = DateTimeUtils.isExpired("mLastSyncTimeMedicine");

        url = LanguageUtils.buildContentUrl(context, account, assetUrl, isExpired,
                "mLastSyncTimeMedicine", languageLabel);

        intent.putExtra("mHttpURL", url);
        intent.putExtra("mMethodType", "GET");
        intent.putExtra("mContentType", "application/json");
        intent.putExtra("mParameterData", "");
        intent.putExtra("mLastSyncTime", false);
        return intent;
    }

    @Override
    public Object parseResponse(String jsonString, long currentTimeMillis) {

        // An empty response, or one containing "error" anywhere, returns null without touching the
        // tables or the sync time.
        if (TextUtils.isEmpty(jsonString) || jsonString.contains("error")) {
            return null;
        }

        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            Gson gson = new Gson();

            for (int index = 0; index < jsonArray.length(); index++) {
                // parse the master medicine object

                JSONObject jsonObject = jsonArray.getJSONObject(index);
                MedicineResponse medicineObject = gson.fromJson(jsonObject.toString(), MedicineResponse.class);

                // Entries missing an id or a name, or with type 0, are skipped whether active or
                // not.
                if (medicineObject.getMedicine().getMedicineId() != null && medicineObject.getMedicine().getType() != 0 && medicineObject.getMedicine().getMedicineName() != null) {

                    // Both lookups run before any write, so they reflect the state before this
                    // entry is applied.
                    MasterMedicine existingMedicine =  MasterMedicineDao.findFirstById(medicineObject.getMedicine().getMedicineId());
                    UserMedicine existingUserMedicine = UserMedicineDao.findByMasterMedicineId(medicineObject.getMedicine().getMedicineId());

                    if (medicineObject.getIsActive()) {

                        medicineObject.getMedicine().setType(medicineObject.getMedicine().getType());
                        // Missing nested content objects are replaced with empty ones before the
                        // master row is stored.
                        if(null == medicineObject.getMedicine().getAudioUrl()){
                            medicineObject.getMedicine().setAudioUrl(new MedicineAudioURL());
                        }
                        if(null == medicineObject.getMedicine().getProductContent()){
                            medicineObject.getMedicine().setProductContent(new MedicineProductLargeContent());
                        }
                        if(null == medicineObject.getMedicine().getmThumbNailURL()){
                            medicineObject.getMedicine().setmThumbNailURL(new MedicineThumbNailContent());
                        }

                        // Copies the wrapper's active flag onto the stored medicine record.
                        medicineObject.getMedicine().setIsActive(medicineObject.getIsActive());

                        // The master row is written before its child rows, and user medicines are
                        // renamed only when one already references this medicine id.
                        replaceMasterMedicine(medicineObject);

                        if(null != existingUserMedicine) {
                            updateUserMedicineNames(medicineObject);
                        }

                        syncVideos(medicineObject);
                        syncBarcodes(medicineObject);
                        syncBodyParts(medicineObject);
                        syncPdfContent(medicineObject);
                    } else if(null != existingMedicine){
                        medicineObject.getMedicine().setIsActive(medicineObject.getIsActive());
                        if(null == medicineObject.getMedicine().getAudioUrl()){
                            medicineObject.getMedicine().setAudioUrl(new MedicineAudioURL());
                        }
                        // The local audio path is blanked for an inactive medicine before its
                        // record is updated.
                        medicineObject.getMedicine().setAudioUrlLocal("");
                        if(null == medicineObject.getMedicine().getProductContent()){
                            medicineObject.getMedicine().setProductContent(new MedicineProductLargeContent());
                        }
                        if(null == medicineObject.getMedicine().getmThumbNailURL()){
                            medicineObject.getMedicine().setmThumbNailURL(new MedicineThumbNailContent());
                        }
                        // Inactive medicine: drop its content and keep only the updated master record
                        MedicineVideoDao medicineVideoDao = new MedicineVideoDao();
                        MedicinePdfContentDao medicinePdfContentDao = new MedicinePdfContentDao();
                        BarcodeDao barcodeDao = new BarcodeDao();
                        // Body parts are not removed here, unlike videos, PDF content and
                        // barcodes.
                        deletePdfContent(medicineObject, medicinePdfContentDao);
                        deleteVideos(medicineObject, medicineVideoDao);
                        deleteBarcodes(medicineObject, barcodeDao);
                        updateMasterMedicine(medicineObject);
                    }
                }

            }
            // Saved only when every element was processed. On an exception the previous sync time
            // is kept, and rows already written for earlier elements are not undone here.
            PreferenceStore.putPreference("mLastSyncTimeMedicine", currentTimeMillis);
            return jsonString;
        } catch (JSONException | IllegalStateException | JsonSyntaxException exception) {
            ExceptionHandler.handleException(exception);
            return null;
        }
    }

}
