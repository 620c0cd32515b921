/*
 * Maps medicine video entries to the MedicineVideos table. Thumbnail images and video URL are
 * encrypted with AesCrypto on write and decrypted on read, while medicineId, videoName and
 * lastUpdatedDate stay in plain form. findByMedicineId selects by medicineId through the inherited
 * select and returns null when nothing matches.
 */
package com.pelletix.pfizermedsredesign.database2;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelletix.pfizermedsredesign.data_model.MedicineVideo;
import com.pelletix.pfizermedsredesign.data_model.PfizerMedsDataModelInterface;
import com.pelletix.pfizermedsredesign.database.BaseDao;
import com.pelletix.pfizermedsredesign.database.DatabaseHelper;
import com.pelletix.pfizermedsredesign.ui.AesCrypto;

import java.util.ArrayList;

public class MedicineVideoDao extends BaseDao<MedicineVideo> {
    public MedicineVideoDao() {
        super("MedicineVideos");
    }

    /**
     * Null, not an empty list, signals that the medicine has no videos, so callers must check for
     * it.
     */
    public static ArrayList<MedicineVideo> findByMedicineId(String medicineId) {
        MedicineVideoDao dao = new MedicineVideoDao();
        String whereClause = "medicineId = ?";
        final ArrayList<MedicineVideo> medicineVideos = dao.select(null, whereClause, new String[]{medicineId}, null, null);
        return (medicineVideos != null && medicineVideos.size() > 0) ? medicineVideos : null;
    }


    @Override
    protected ContentValues toContentValues(PfizerMedsDataModelInterface pfizerMedsDataModelInterface) {
        MedicineVideo medicineVideo = (MedicineVideo) pfizerMedsDataModelInterface;
        ContentValues values = new ContentValues();
        values.put("thumbnailImages",AesCrypto.encrypt(DatabaseHelper.getCipherKey(),DatabaseHelper.getCipherIv(),  medicineVideo.getThumbnailImages()));
        values.put("videoUrl", AesCrypto.encrypt(DatabaseHelper.getCipherKey(),DatabaseHelper.getCipherIv(), medicineVideo.getUrl()));
        values.put("medicineId", medicineVideo.getMedicineId());
        // videoName is stored and read back unencrypted, unlike the thumbnail and the URL.
        values.put("videoName", medicineVideo.getVideoName());
        values.put("lastUpdatedDate", medicineVideo.getLastUpdatedDate());
        return values;
    }

    @Override
    public ArrayList<MedicineVideo> readList(Cursor cursor) {
        ArrayList<MedicineVideo> medicineVideos = new ArrayList<>();
        // Reads every row from the first onward and closes the cursor in finally, even if a
        // decrypt call throws.
        try {
            if (cursor.moveToFirst()) {
                do {
                    MedicineVideo medicineVideo = new MedicineVideo();
                    medicineVideo.setThumbnailImages(AesCrypto.decrypt(DatabaseHelper.getCipherKey(),DatabaseHelper.getCipherIv(), cursor.getString(cursor.getColumnIndex("thumbnailImages"))));
                    medicineVideo.setUrl(AesCrypto.decrypt(DatabaseHelper.getCipherKey(),DatabaseHelper.getCipherIv(), cursor.getString(cursor.getColumnIndex("videoUrl"))));
                    medicineVideo.setLastUpdatedDate(cursor.getLong(cursor.getColumnIndex("lastUpdatedDate")));
                    medicineVideo.setMedicineId(cursor.getString(cursor.getColumnIndex("medicineId")));
                    medicineVideo.setVideoName(cursor.getString(cursor.getColumnIndex("videoName")));
                    medicineVideos.add(medicineVideo);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return medicineVideos;
    }
}
