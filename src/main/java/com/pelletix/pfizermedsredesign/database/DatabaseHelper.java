/*
 * Defines the app's local SQLite database on top of SQLiteOpenHelper: its file name, its schema
 * version and the CREATE TABLE statements for the ten tables the DAOs use. onCreate builds the
 * schema when the file doesn't exist yet, and onUpgrade passes version changes to
 * Language.onUpgrade. It also supplies the key and IV, read from string resources and passed
 * through AesCrypto.decodeBase64, that DAOs such as BarcodeDao hand to AesCrypto for column
 * encryption.
 */
package com.pelletix.pfizermedsredesign.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.PfizerMedsApplication;
import com.pelletix.pfizermedsredesign.ui.AesCrypto;
import com.pelletix.pfizermedsredesign.util.Language;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Also the database file name; changing it makes the helper open a new, empty database instead
     * of the existing one.
     */
    public static final String DATABASE_NAME = "PfizerMeds2.0";
    /**
     * SQLiteOpenHelper compares this value with the version stored in the file and calls onUpgrade
     * when the file is older, so any schema change needs a higher number here.
     */
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * This method will return the CipherKey
     *
     * @return the decoded cipher key
     */
    public static String getCipherKey() {
        // The resource is read again on every call, and BarcodeDao calls this once for every
        // encrypted column of every row it writes or reads.
        String base64DecodedValue = PfizerMedsApplication.getAppContext().getString(R.string.encoded_value_one);

        return  AesCrypto.decodeBase64(base64DecodedValue);
    }

    /**
     * This method will return the CipherIv
     *
     * @return the decoded cipher IV
     */
    public static String getCipherIv() {
        // Uses the same steps as getCipherKey with a second resource; the key and IV must match
        // those used when the data was written, or stored columns can't be decrypted.
        String base64DecodedValue =PfizerMedsApplication.getAppContext().getString(R.string.encoded_value_two);

        return  AesCrypto.decodeBase64(base64DecodedValue);
    }

    /**
     * medicineId is the primary key, so insertOrReplace with an existing id replaces that
     * medicine's row; the lower-case name is a separate column that callers must fill.
     */
    private static final String CREATE_TABLE_MASTER_MEDICINES = "CREATE TABLE " +
            "MasterMedicines ( " +
            "medicineId VARCHAR PRIMARY KEY  , " +
            "medicineName TEXT NOT NULL , " +
            "medicineNameLowerCase TEXT NOT NULL , " +
            "audioUrl TEXT , " +
            "audioUrlLocal TEXT , " +
            "productImageUrl TEXT , " +
            "productImageLocal TEXT , " +
            "productLargeUrl TEXT , " +
            "productLargeThumbnailLocal TEXT , " +
            "createdDate TEXT , " +
            "isActive INTEGER , " +
            "lastUpdatedDate TEXT , " +
            "medicineDescription TEXT , " +
            "suggestiveSearch INTEGER , " +
            "type INTEGER DEFAULT 0 " +
            ") ";

    /**
     * Has no primary key, so a medicine can have several barcode rows.
     */
    private static final String CREATE_TABLE_BARCODES = "CREATE TABLE " +
            "Barcodes ( " +
            "medicineId VARCHAR , " +
            "productCode TEXT , " +
            "startDate TEXT , " +
            "endDate TEXT , " +
            "lastUpdatedDate TEXT , " +
            "dinNumber TEXT , " +
            " FOREIGN KEY  ( medicineId )  REFERENCES MasterMedicines ( medicineId )  " +
            ") ";

    private static final String CREATE_TABLE_MEDICINE_VIDEOS = "CREATE TABLE " +
            "MedicineVideos ( " +
            "medicineId VARCHAR , " +
            "thumbnailImages TEXT , " +
            "videoUrl TEXT , " +
            "videoName TEXT , " +
            "lastUpdatedDate TEXT , " +
            " FOREIGN KEY  ( medicineId )  REFERENCES MasterMedicines ( medicineId )  " +
            ") ";

    private static final String CREATE_TABLE_BODY_PARTS = "CREATE TABLE " +
            "BodyParts ( " +
            "medicineId VARCHAR , " +
            "nameKey TEXT , " +
            "partID TEXT , " +
            "lastUpdatedDate TEXT , " +
            " FOREIGN KEY  ( medicineId )  REFERENCES MasterMedicines ( medicineId )  " +
            ") ";

    /**
     * SQLite assigns userMedicineId when it is omitted, and AUTOINCREMENT keeps the ids of deleted
     * rows from being used again.
     */
    private static final String CREATE_TABLE_USER_MEDICINES = "CREATE TABLE " +
            "UserMedicines ( " +
            "userMedicineId INTEGER PRIMARY KEY AUTOINCREMENT  , " +
            "createdDate TEXT , " +
            "doseAfterDays INTEGER , " +
            "doseQuantity INTEGER , " +
            "endDate TEXT , " +
            "frequencyId INTEGER DEFAULT 0  , " +
            "isActive INTEGER , " +
            "lastUpdatedDate TEXT , " +
            "masterMedicineId VARCHAR , " +
            "medicineName TEXT NOT NULL , " +
            "medicineNameLowerCase TEXT NOT NULL , " +
            "numberOfDosage INTEGER , " +
            "secondStartDate TEXT , " +
            "StartDate TEXT , " +
            "totalPills INTEGER , " +
            "refillCount INTEGER DEFAULT 0  , " +
            "onDuration INTEGER , " +
            "offDuration INTEGER , " +
            "type INTEGER DEFAULT 0 " +
            ") ";

    private static final String CREATE_TABLE_INBOX_MESSAGE = "CREATE TABLE " +
            "InboxMessages ( " +
            "messageId INTEGER , " +
            "createdDate TEXT , " +
            "lastUpdatedDate TEXT , " +
            "medicineId VARCHAR , " +
            "messageText TEXT , " +
            "heading TEXT , " +
            "subHeading TEXT , " +
            "isread TEXT , " +
            " FOREIGN KEY  ( medicineId )  REFERENCES MasterMedicines ( medicineId )  " +
            ") ";

    /**
     * Here the medicineId foreign key refers to UserMedicines.userMedicineId rather than
     * MasterMedicines, and userMedicineId is also stored as its own column.
     */
    private static final String CREATE_TABLE_DOSAGES = "CREATE TABLE " +
            "dosages ( " +
            "dosageId INTEGER PRIMARY KEY AUTOINCREMENT  , " +
            "dosageDate TEXT , " +
            "isActive INTEGER , " +
            "lastUpdatedDate TEXT , " +
            "medicineId VARCHAR , " +
            "bodyPartId TEXT , " +
            "reminderTime TEXT , " +
            "takenTime TEXT , " +
            "weekNumber TEXT , " +
            "monthNumber TEXT , " +
            "yearNumber TEXT , " +
            "isPartial INTEGER , " +
            "userMedicineId INTEGER , " +
            "pillsPerDose INTEGER , " +
            "isLatestCourse INTEGER , " +
            " FOREIGN KEY  ( medicineId )  REFERENCES UserMedicines ( userMedicineId )  " +
            ") ";

    /**
     * moodDate is the key, so there is one mood per date string, and insertOrReplace for a date
     * that already has a row replaces it.
     */
    private static final String CREATE_TABLE_MOODS = "CREATE TABLE " +
            "Moods ( " +
            "moodDate VARCHAR PRIMARY KEY  , " +
            "moodType TEXT " +
            ") ";

    /**
     * Has no key, so one user medicine can have several reminder rows.
     */
    private static final String CREATE_TABLE_REMINDERS = "CREATE TABLE " +
            "Reminders ( " +
            "userMedicineId INTEGER , " +
            "reminderTime TEXT , " +
            "isRefill TEXT " +
            ") ";

    private static final String CREATE_TABLE_MEDICINE_CONTENT = "CREATE TABLE " +
            "MedicineContent ( " +
            "medicineId INTEGER , " +
            "contentURL TEXT , " +
            "lastUpdatedDate TEXT , " +
            "contentDescription TEXT , " +
            "contentTitle TEXT , " +
            "contentType TEXT " +
            ") ";

    /**
     * MasterMedicines and UserMedicines, which the other tables reference, are created first;
     * SQLiteOpenHelper runs onCreate inside a transaction, so a failing statement leaves no
     * partial schema.
     */
    private void createTables(SQLiteDatabase db){
        db.execSQL(CREATE_TABLE_MASTER_MEDICINES);
        db.execSQL(CREATE_TABLE_BARCODES);
        db.execSQL(CREATE_TABLE_MEDICINE_VIDEOS);
        db.execSQL(CREATE_TABLE_BODY_PARTS);
        db.execSQL(CREATE_TABLE_USER_MEDICINES);
        db.execSQL(CREATE_TABLE_INBOX_MESSAGE);
        db.execSQL(CREATE_TABLE_DOSAGES);
        db.execSQL(CREATE_TABLE_MOODS);
        db.execSQL(CREATE_TABLE_REMINDERS);
        db.execSQL(CREATE_TABLE_MEDICINE_CONTENT);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Called by SQLiteOpenHelper only when the database file is first created, not on later
        // opens.
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // All upgrade work is delegated, and this class alters no tables itself.
        Language.onUpgrade(db, oldVersion, newVersion);
    }
}
