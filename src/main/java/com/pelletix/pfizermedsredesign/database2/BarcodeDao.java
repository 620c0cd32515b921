/*
 * Maps Barcode objects to rows of the Barcodes table and back. productCode, startDate, endDate and
 * dinNumber are encrypted with AesCrypto under DatabaseHelper's key and IV on write and decrypted
 * on read. medicineId and lastUpdatedDate are stored as plain values, so findFirstByMedicineId can
 * match medicineId in its WHERE clause through BaseDao.select, which calls readList.
 */
package com.pelletix.pfizermedsredesign.database2;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelletix.pfizermedsredesign.data_model.Barcode;
import com.pelletix.pfizermedsredesign.data_model.PfizerMedsDataModelInterface;
import com.pelletix.pfizermedsredesign.database.BaseDao;
import com.pelletix.pfizermedsredesign.database.DatabaseHelper;
import com.pelletix.pfizermedsredesign.ui.AesCrypto;

import java.util.ArrayList;

public class BarcodeDao extends BaseDao<Barcode> {


    public BarcodeDao() {
        super("Barcodes");
    }


    public static Barcode findFirstByMedicineId(String medicineId){
        BarcodeDao dao = new BarcodeDao();
        // select doesn't catch SQL errors, so they reach the caller; with several barcodes for one
        // medicine, the first depends on SQLite's row order because no ORDER BY is given.
        ArrayList<Barcode> arrayList = dao.select(null, "medicineId = ?", new String[]{ medicineId }, null, null);
        if(arrayList != null && arrayList.size() > 0){
            return arrayList.get(0);
        }
        // Also returned when select gives null, so a null result doesn't tell "no barcode" from an
        // empty read.
        return null;
    }

    @Override
    protected ContentValues toContentValues(PfizerMedsDataModelInterface object) {
        Barcode medicineBarcode = (Barcode) object;
        ContentValues values = new ContentValues();
        values.put("medicineId", medicineBarcode.getMedicineId());
        // The model's start and end ranges go into the startDate and endDate columns, and readList
        // reverses this mapping.
        values.put("productCode", AesCrypto.encrypt(DatabaseHelper.getCipherKey(), DatabaseHelper.getCipherIv() , medicineBarcode.getProductCode()));
        values.put("startDate",  AesCrypto.encrypt(DatabaseHelper.getCipherKey(), DatabaseHelper.getCipherIv() , medicineBarcode.getStartRange()));
        values.put("endDate",  AesCrypto.encrypt(DatabaseHelper.getCipherKey(), DatabaseHelper.getCipherIv() , medicineBarcode.getEndRange()));
        // Stored as given; readList reads it back with getLong.
        values.put("lastUpdatedDate", medicineBarcode.getLastUpdatedDate());
        values.put("dinNumber",  AesCrypto.encrypt(DatabaseHelper.getCipherKey(), DatabaseHelper.getCipherIv() ,medicineBarcode.getDinNumber()));
        return values;
    }

    @Override
    public ArrayList<Barcode> readList(Cursor cursor) {
        ArrayList<Barcode> list = new ArrayList<Barcode>();
        try {
            // moveToFirst is false for an empty result, so an empty list is returned rather than
            // null.
            if (cursor.moveToFirst()) {
                do {

                    Barcode medicineBarcode = new Barcode();
                    medicineBarcode.setMedicineId(cursor.getString(cursor.getColumnIndex("medicineId")));
                    medicineBarcode.setStartRange(AesCrypto.decrypt(DatabaseHelper.getCipherKey(), DatabaseHelper.getCipherIv() , cursor.getString(cursor.getColumnIndex("startDate"))));
                    medicineBarcode.setEndRange(AesCrypto.decrypt(DatabaseHelper.getCipherKey(), DatabaseHelper.getCipherIv() , cursor.getString(cursor.getColumnIndex("endDate"))));
                    medicineBarcode.setProductCode(AesCrypto.decrypt(DatabaseHelper.getCipherKey(), DatabaseHelper.getCipherIv() , cursor.getString(cursor.getColumnIndex("productCode"))));
                    medicineBarcode.setLastUpdatedDate(cursor.getLong(cursor.getColumnIndex("lastUpdatedDate")));
                    medicineBarcode.setDinNumber(AesCrypto.decrypt(DatabaseHelper.getCipherKey(), DatabaseHelper.getCipherIv() , cursor.getString(cursor.getColumnIndex("dinNumber"))));
                    list.add(medicineBarcode);

                } while (cursor.moveToNext());
            }
        } finally {
            // readList closes the cursor itself, and BaseDao's finally closes it again afterwards.
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }
}
