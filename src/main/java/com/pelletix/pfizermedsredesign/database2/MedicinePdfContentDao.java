/*
 * Stores and reads per-medicine document entries in the MedicineContent table. Title, description
 * and URL are encrypted with AesCrypto under DatabaseHelper's key and IV, while medicineId,
 * contentType and lastUpdatedDate stay in plain form. toContentValues and readList mirror each
 * other column by column, and findByMedicineId queries by the unencrypted medicineId through the
 * inherited select.
 */
package com.pelletix.pfizermedsredesign.database2;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelletix.pfizermedsredesign.data_model.PfizerMedsDataModelInterface;
import com.pelletix.pfizermedsredesign.data_model.medicine_details.MedicinePDFContent;
import com.pelletix.pfizermedsredesign.database.BaseDao;
import com.pelletix.pfizermedsredesign.database.DatabaseHelper;
import com.pelletix.pfizermedsredesign.ui.AesCrypto;

import java.util.ArrayList;

public class MedicinePdfContentDao extends BaseDao<MedicinePDFContent> {
    public MedicinePdfContentDao() {
        super("MedicineContent");
    }

    /**
     * Returns every entry for the medicine, or null rather than an empty list when there are none,
     * so callers must check for null.
     */
    public static ArrayList<MedicinePDFContent> findByMedicineId(String medicineId) {
        MedicinePdfContentDao dao = new MedicinePdfContentDao();
        String whereClause = "medicineId = ?";
        final ArrayList<MedicinePDFContent> medicinePdfs = dao.select(null, whereClause, new String[]{medicineId}, null, null);
        return (medicinePdfs != null && medicinePdfs.size() > 0) ? medicinePdfs : null;
    }

    @Override
    protected ContentValues toContentValues(PfizerMedsDataModelInterface pfizerMedsDataModelInterface) {
        MedicinePDFContent medicinePDFContent = (MedicinePDFContent) pfizerMedsDataModelInterface;
        ContentValues values = new ContentValues();
        // medicineId stays unencrypted so that findByMedicineId can bind it directly in its where
        // clause.
        values.put("medicineId", medicinePDFContent.getMedicineId());
        values.put("contentType", medicinePDFContent.getContentType());
        values.put("contentTitle",AesCrypto.encrypt(DatabaseHelper.getCipherKey(),DatabaseHelper.getCipherIv(), medicinePDFContent.getContentTitle()));
        values.put("contentDescription", AesCrypto.encrypt(DatabaseHelper.getCipherKey(),DatabaseHelper.getCipherIv(), medicinePDFContent.getContentDescription()));
        values.put("contentURL", AesCrypto.encrypt(DatabaseHelper.getCipherKey(),DatabaseHelper.getCipherIv(), medicinePDFContent.getContentUrl()));
        // The date is kept as a plain long and read back with getLong.
        values.put("lastUpdatedDate", medicinePDFContent.getContentLastUpdatedDate());
        return values;
    }

    @Override
    public ArrayList<MedicinePDFContent> readList(Cursor cursor) {
        ArrayList<MedicinePDFContent> medicinePDFContents = new ArrayList<>();
        // Builds one entry per row starting from the first and closes the cursor in finally. An
        // empty cursor yields an empty list, which findByMedicineId turns into null.
        try {
            if (cursor.moveToFirst()) {
                do {
                    MedicinePDFContent medicinePDFContent = new MedicinePDFContent();
                    medicinePDFContent.setMedicineId(cursor.getString(cursor.getColumnIndex("medicineId")));
                    medicinePDFContent.setContentType(cursor.getString(cursor.getColumnIndex("contentType")));
                    // Each of these three columns is decrypted with the same key and IV used for
                    // it in toContentValues.
                    medicinePDFContent.setContentTitle(AesCrypto.decrypt(DatabaseHelper.getCipherKey(),DatabaseHelper.getCipherIv(), cursor.getString(cursor.getColumnIndex("contentTitle"))));
                    medicinePDFContent.setContentDescription(AesCrypto.decrypt(DatabaseHelper.getCipherKey(),DatabaseHelper.getCipherIv(), cursor.getString(cursor.getColumnIndex("contentDescription"))));
                    medicinePDFContent.setContentUrl(AesCrypto.decrypt(DatabaseHelper.getCipherKey(),DatabaseHelper.getCipherIv(), cursor.getString(cursor.getColumnIndex("contentURL"))));
                    medicinePDFContent.setContentLastUpdatedDate(cursor.getLong(cursor.getColumnIndex("lastUpdatedDate")));
                    medicinePDFContents.add(medicinePDFContent);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return medicinePDFContents;
    }
}
