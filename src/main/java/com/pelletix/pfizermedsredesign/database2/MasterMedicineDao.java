/*
 * Maps MasterMedicine objects to and from rows of the MasterMedicines table. On write, names,
 * descriptions and URLs are encrypted with AesCrypto under the key and IV from DatabaseHelper, and
 * on read they are decrypted. Static finders each build a fresh dao and query through the
 * inherited select with a where clause and bound arguments. toContentValues and readList are the
 * two directions of the row mapping, so they must agree on column names and on which columns hold
 * ciphertext. Three methods only return SQL text for updating the local file columns, while
 * deleteOrphanMedicines and getMedicinesWithAudio open and close the database through
 * DatabaseManager themselves.
 */
package com.pelletix.pfizermedsredesign.database2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.pelletix.pfizermedsredesign.data_model.MasterMedicine;
import com.pelletix.pfizermedsredesign.data_model.PfizerMedsDataModelInterface;
import com.pelletix.pfizermedsredesign.data_model.medicine_details.MedicineAudioURL;
import com.pelletix.pfizermedsredesign.data_model.medicine_details.MedicineProductLargeContent;
import com.pelletix.pfizermedsredesign.data_model.medicine_details.MedicineThumbNailContent;
import com.pelletix.pfizermedsredesign.database.BaseDao;
import com.pelletix.pfizermedsredesign.database.DatabaseHelper;
import com.pelletix.pfizermedsredesign.database.DatabaseManager;
import com.pelletix.pfizermedsredesign.ui.AesCrypto;
import com.pelletix.pfizermedsredesign.ui.MedicineBarcodeLookup;
import com.pelletix.pfizermedsredesign.util.Language;

import java.util.ArrayList;

public class MasterMedicineDao extends BaseDao<MasterMedicine> {
    public MasterMedicineDao() {
        // Table name handed to BaseDao; the raw SQL strings further down name the same table
        // directly, so a rename has to change both.
        super("MasterMedicines");
    }

    /**
     * Returns the first matching row or null when none match; medicineId is stored unencrypted, so
     * the argument is bound as given.
     */
    public static MasterMedicine findByMedicineId(final String masterMedicineId) {
        MasterMedicineDao dao = new MasterMedicineDao();
        String whereClause = "medicineId = ?";
        final ArrayList<MasterMedicine> masterMedicines = dao.select(null, whereClause, new String[]{masterMedicineId}, null, null);
        return (masterMedicines != null && masterMedicines.size() > 0) ? masterMedicines.get(0) : null;
    }

    /**
     * Tries the barcode lookup with the given text first and queries the table only when that
     * returns null, so a string the barcode lookup recognises never reaches the name search.
     */
    public static MasterMedicine findByName(String medicineName) {
        MasterMedicine masterMedicine = MedicineBarcodeLookup.findMedicineByBarcode(medicineName);
        if(masterMedicine == null){
            MasterMedicineDao dao = new MasterMedicineDao();
            // Matches only rows flagged both as suggestive-search entries and as active;
            // toContentValues stores both flags as 1 or 0.
            String whereClause = "medicineNameLowerCase = ? AND suggestiveSearch = ?  AND isActive = ? ";
            // The name is lowercased with the current locale and then encrypted, the same steps
            // toContentValues applies to medicineNameLowerCase. Equality can therefore match only
            // when encrypt gives the same text for the same input, key and IV. Since case mapping
            // depends on locale, both sides must use the same locale for a stored name to be
            // found.
            String[] whereArgs = new String[]{AesCrypto.encrypt(DatabaseHelper.getCipherKey(),DatabaseHelper.getCipherIv(), medicineName.toLowerCase(Language.getCurrentLocale())),String.valueOf(1),String.valueOf(1)};
            final ArrayList<MasterMedicine> masterMedicines = dao.select(null, whereClause, whereArgs, null, null);
            masterMedicine = (masterMedicines != null && masterMedicines.size() > 0) ? masterMedicines.get(0) : null;
        }
        return masterMedicine;
    }

    /**
     * Runs the same query as findByMedicineId; String.valueOf turns a null id into the text
     * "null", which is bound in place of null.
     */
    public static MasterMedicine findFirstById(String medicineId) {
        MasterMedicineDao dao = new MasterMedicineDao();
        String whereClause = "medicineId = ?";
        final ArrayList<MasterMedicine> masterMedicines = dao.select(null, whereClause, new String[]{String.valueOf(medicineId)}, null, null);
        return (masterMedicines != null && masterMedicines.size() > 0) ? masterMedicines.get(0) : null;
    }


    /**
     * Returns every active suggestive-search row in whatever order the inherited select yields,
     * with no conversion of an empty result to null.
     */
    public static ArrayList<MasterMedicine> getSuggestiveMedicines() {
        MasterMedicineDao dao = new MasterMedicineDao();
        String whereClause = "suggestiveSearch = ? AND isActive = ?";
        final ArrayList<MasterMedicine> masterMedicines = dao.select(null, whereClause, new String[]{String.valueOf(1),String.valueOf(1)}, null, null);
        return masterMedicines;
    }

    /**
     * Each of these three returns SQL with two placeholders, the local value first and medicineId
     * second. readList decrypts the targeted column, so the bound value is expected in the
     * encrypted form toContentValues uses for audioUrlLocal.
     */
    public static String getAudioUrlUpdateQuery() {
        return " UPDATE MasterMedicines set audioUrlLocal = ? where medicineId == ? ";
    }

    public static String getProductImageUpdateQuery() {
        return " UPDATE MasterMedicines set productImageLocal = ? where medicineId == ? ";
    }

    public static String getThumbnailUpdateQuery() {
        return " UPDATE MasterMedicines set productLargeThumbnailLocal = ? where medicineId == ? ";
    }

    /**
     * Removes master rows no longer referenced by any UserMedicines.masterMedicineId. Under SQL
     * NOT IN rules, if that subquery returns any NULL, no row matches and nothing is deleted.
     */
    public static void deleteOrphanMedicines() {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        String query = "DELETE FROM MasterMedicines WHERE medicineId NOT IN (SELECT masterMedicineId FROM UserMedicines )";
        database.execSQL(query);
        DatabaseManager.getInstance().closeDatabase();
    }

    @Override
    protected ContentValues toContentValues(PfizerMedsDataModelInterface pfizerMedsDataModelInterface) {
        MasterMedicine masterMedicine = (MasterMedicine) pfizerMedsDataModelInterface;
        ContentValues values = new ContentValues();
        values.put("medicineId", masterMedicine.getMedicineId());
        // Both medicineName and medicineNameLowerCase hold ciphertext; the lowercase copy lets
        // findByName match by equality on an encrypted value.
        values.put("medicineName", AesCrypto.encrypt(DatabaseHelper.getCipherKey(),DatabaseHelper.getCipherIv(), masterMedicine.getMedicineName()));
        // When the name is null or empty, the lowercase column is left out of the values rather
        // than written.
        if (!TextUtils.isEmpty(masterMedicine.getMedicineName())) {
            values.put("medicineNameLowerCase", AesCrypto.encrypt(DatabaseHelper.getCipherKey(),DatabaseHelper.getCipherIv(), masterMedicine.getMedicineName().toLowerCase(Language.getCurrentLocale())));
        }
        values.put("medicineDescription", AesCrypto.encrypt(DatabaseHelper.getCipherKey(),DatabaseHelper.getCipherIv(), masterMedicine.getMedicineDescription()));
        // audioUrl, productImageUrl and productLargeUrl come from nested content objects, which
        // must be non-null here; readList rebuilds each as a one-element list.
        values.put("audioUrl", AesCrypto.encrypt(DatabaseHelper.getCipherKey(),DatabaseHelper.getCipherIv(), masterMedicine.getAudioUrl().getAudioValue()));
        values.put("audioUrlLocal", AesCrypto.encrypt(DatabaseHelper.getCipherKey(),DatabaseHelper.getCipherIv(), masterMedicine.getAudioUrlLocal()));
        // Booleans become 1 or 0, the same values the finders bind as "1".
        values.put("isActive", masterMedicine.getIsActive() == true ? 1 : 0);
        values.put("createdDate", masterMedicine.getCreatedDate());
        values.put("lastUpdatedDate", masterMedicine.getLastUpdatedDate());
        values.put("suggestiveSearch", masterMedicine.isSuggestiveSearch() == true ? 1 : 0);
        values.put("type", masterMedicine.getMedicineType());
        values.put("productImageUrl",AesCrypto.encrypt(DatabaseHelper.getCipherKey(),DatabaseHelper.getCipherIv(),  masterMedicine.getProductContent().getProductImage() ));
        // productLargeUrl is filled from the thumbnail object, and readList reads it back into the
        // thumbnail, not into the product content.
        values.put("productLargeUrl", AesCrypto.encrypt(DatabaseHelper.getCipherKey(),DatabaseHelper.getCipherIv(),masterMedicine.getmThumbNailURL().getProductThumbnailImage()));
        return values;
    }

    @Override
    protected ArrayList<MasterMedicine> readList(Cursor cursor) {
        ArrayList<MasterMedicine> masterMedicineList = new ArrayList<>();

        // Walks the cursor from its first row, building one MasterMedicine per row, and closes the
        // cursor in finally, so the caller must not use it afterwards; an empty cursor gives an
        // empty list.
        try {
            if (cursor.moveToFirst()) {
                do {
                    MasterMedicine masterMedicine = new MasterMedicine();
                    MedicineAudioURL medicineAudioURL = new MedicineAudioURL();
                    masterMedicine.setMedicineId(cursor.getString(cursor.getColumnIndex("medicineId")));
                    masterMedicine.setMedicineName(AesCrypto.decrypt(DatabaseHelper.getCipherKey(),DatabaseHelper.getCipherIv(), cursor.getString(cursor.getColumnIndex("medicineName"))));
                    masterMedicine.setMedicineNameLowerCase(AesCrypto.decrypt(DatabaseHelper.getCipherKey(),DatabaseHelper.getCipherIv(), cursor.getString(cursor.getColumnIndex("medicineNameLowerCase"))));
                    masterMedicine.setMedicineDescription(AesCrypto.decrypt(DatabaseHelper.getCipherKey(),DatabaseHelper.getCipherIv(), cursor.getString(cursor.getColumnIndex("medicineDescription"))));
                    // The single stored audio URL is wrapped in a one-element list because
                    // setAudioValue takes a list.
                    String audioUrl = AesCrypto.decrypt(DatabaseHelper.getCipherKey(),DatabaseHelper.getCipherIv(), cursor.getString(cursor.getColumnIndex("audioUrl")));
                    ArrayList<String > audioUrlList = new ArrayList<>();
                    audioUrlList.add(audioUrl);
                    medicineAudioURL.setAudioValue(audioUrlList);
                    masterMedicine.setAudioUrl(medicineAudioURL);
                    masterMedicine.setAudioUrlLocal(AesCrypto.decrypt(DatabaseHelper.getCipherKey(),DatabaseHelper.getCipherIv(), cursor.getString(cursor.getColumnIndex("audioUrlLocal"))));
                    // Any stored value other than 1 reads as false.
                    masterMedicine.setIsActive((cursor.getInt(cursor.getColumnIndex("isActive")) == 1) ? true : false);
                    masterMedicine.setCreatedDate(cursor.getLong(cursor.getColumnIndex("createdDate")));
                    masterMedicine.setLastUpdatedDate(cursor.getLong(cursor.getColumnIndex("lastUpdatedDate")));
                    // type is written from getMedicineType but read back through setType.
                    masterMedicine.setType(cursor.getInt(cursor.getColumnIndex("type")));
                    masterMedicine.setSuggestiveSearch((cursor.getInt(cursor.getColumnIndex("suggestiveSearch")) == 1) ? true : false);
                    MedicineProductLargeContent medicineProductLargeContent = new MedicineProductLargeContent();
                    String productImageUrl = AesCrypto.decrypt(DatabaseHelper.getCipherKey(),DatabaseHelper.getCipherIv(), cursor.getString(cursor.getColumnIndex("productImageUrl")));
                    ArrayList<String> productImageUrlList = new ArrayList<>();
                    productImageUrlList.add(productImageUrl);
                    medicineProductLargeContent.setProductImage(productImageUrlList);
                    masterMedicine.setProductContent(medicineProductLargeContent);
                    String productThumbUrl = AesCrypto.decrypt(DatabaseHelper.getCipherKey(),DatabaseHelper.getCipherIv(), cursor.getString(cursor.getColumnIndex("productLargeUrl")));
                    ArrayList<String> productThumbUrlList = new ArrayList<>();
                    MedicineThumbNailContent medicineThumbNailContent = new MedicineThumbNailContent();
                    productThumbUrlList.add(productThumbUrl);
                    medicineThumbNailContent.setProductThumbnailImage(productThumbUrlList);
                    masterMedicine.setmThumbNailURL(medicineThumbNailContent);
                    // The two local image columns are only read here. toContentValues never writes
                    // productImageLocal or productLargeThumbnailLocal, so they get their values
                    // through the update query strings above.
                    masterMedicine.setLocalProductImage(AesCrypto.decrypt(DatabaseHelper.getCipherKey(),DatabaseHelper.getCipherIv(), cursor.getString(cursor.getColumnIndex("productImageLocal"))));
                    masterMedicine.setLocalThumbnail(AesCrypto.decrypt(DatabaseHelper.getCipherKey(),DatabaseHelper.getCipherIv(), cursor.getString(cursor.getColumnIndex("productLargeThumbnailLocal"))));
                    masterMedicineList.add(masterMedicine);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return masterMedicineList;
    }

    /**
     * Queries the table directly instead of through select and passes the cursor to readList; the
     * finally block closes both the cursor and the database opened here.
     */
    public ArrayList<MasterMedicine> getMedicinesWithAudio() {
        ArrayList<MasterMedicine> masterMedicineList = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
            // The filter compares the stored, encrypted audioUrl with an encrypted single space.
            cursor = database.query("MasterMedicines", null, "audioUrl!=?", new String[]{AesCrypto.encrypt(DatabaseHelper.getCipherKey(),DatabaseHelper.getCipherIv(), " ")}, null, null, null);
            cursor.moveToFirst();
            // An empty result returns the empty list at once, and the finally block still closes
            // the cursor and the database.
            if (cursor.getCount() == 0) {
                return masterMedicineList;
            }
            do {
                masterMedicineList = readList(cursor);
            } while (cursor.moveToNext());
            return masterMedicineList;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().closeDatabase();
        }
    }
}
