/*
 * Maps BodyPart objects to rows of the BodyParts table without encryption, and looks up the part
 * IDs linked to one medicine. findPartIdsByMedicineId queries through the private
 * findByMedicineId, which uses BaseDao.select and readList, then keeps only each row's partID.
 */
package com.pelletix.pfizermedsredesign.database2;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelletix.pfizermedsredesign.data_model.BodyPart;
import com.pelletix.pfizermedsredesign.data_model.PfizerMedsDataModelInterface;
import com.pelletix.pfizermedsredesign.database.BaseDao;

import java.util.ArrayList;

public class BodyPartDao extends BaseDao<BodyPart> {

    public BodyPartDao() {
        super("BodyParts");
    }

    public static ArrayList<String> findPartIdsByMedicineId(String medicineId){
        ArrayList<BodyPart> list = findByMedicineId(medicineId);
        // Gives null rather than an empty list when the medicine has no parts, and keeps
        // duplicates, so two rows with the same partID appear twice.
        if(list != null && list.size() > 0){
            ArrayList<String> partIds = new ArrayList<String>();
            for(BodyPart part : list){
                partIds.add(part.getPartID());
            }
            return partIds;
        }
        return null;
    }

    private static ArrayList<BodyPart> findByMedicineId(String medicineId) {
        BodyPartDao dao = new BodyPartDao();
        // select does not catch SQLException, so errors reach the caller of findPartIdsByMedicineId.
        ArrayList<BodyPart> arrayList = dao.select(null, "medicineId = ?", new String[]{ medicineId }, null, null);

        return arrayList;
    }

    @Override
    protected ContentValues toContentValues(PfizerMedsDataModelInterface object) {
        BodyPart part = (BodyPart) object;
        ContentValues values = new ContentValues();
        values.put("medicineId", part.getMedicineId());
        values.put("nameKey", part.getNameKey());
        values.put("partID", part.getPartID());
        // Stored as given; readList reads it back with getLong.
        values.put("lastUpdatedDate", part.getLastUpdatedDate());
        return values;
    }

    @Override
    public ArrayList<BodyPart> readList(Cursor cursor) {
        ArrayList<BodyPart> list = new ArrayList<BodyPart>();

        try {
            // An empty result gives an empty list; the cursor is closed here and again in
            // BaseDao.select.
            if (cursor.moveToFirst()) {
                do {
                    BodyPart bodyPart = new BodyPart();
                    bodyPart.setMedicineId(cursor.getString(cursor.getColumnIndex("medicineId")));
                    bodyPart.setNameKey(cursor.getString(cursor.getColumnIndex("nameKey")));
                    bodyPart.setPartID(cursor.getString(cursor.getColumnIndex("partID")));
                    bodyPart.setLastUpdatedDate(cursor.getLong(cursor.getColumnIndex("lastUpdatedDate")));
                    list.add(bodyPart);

                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }
}
