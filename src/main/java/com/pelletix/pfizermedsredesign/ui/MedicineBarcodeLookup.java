package com.pelletix.pfizermedsredesign.ui;

import com.pelletix.pfizermedsredesign.data_model.Barcode;
import com.pelletix.pfizermedsredesign.data_model.MasterMedicine;
import com.pelletix.pfizermedsredesign.data_model.UserMedicine;
import com.pelletix.pfizermedsredesign.database2.BarcodeDao;
import com.pelletix.pfizermedsredesign.database2.MasterMedicineDao;
import com.pelletix.pfizermedsredesign.database2.UserMedicineDao;
import com.pelletix.pfizermedsredesign.exceptions.ExceptionHandler;

import java.util.ArrayList;

/**
 * Utility class providing barcode lookup function
 * 
 */
public class MedicineBarcodeLookup {
    /**
     * Retrieves active medicine count for user
     * 
     * @return User's active medicines.
     */
    public static int countActiveMedicines() {
        // Medicines of User
        UserMedicineDao userMedicineDao = new UserMedicineDao();

        // Search for active medicines
        ArrayList<UserMedicine> activeMedicines = userMedicineDao.select(null,
                "isActive = ?", new String[] { String.valueOf(1) }, null, null);

        // Gives 0 when the DAO returns null or an empty list.
        return ((activeMedicines != null && activeMedicines.size() != 0) ? activeMedicines.size() : 0);
    }

    /**
     * Retrieves master medicine details from barcode scanned details.
     * 
     * @param scannedText Scanned barcode
     * @return MasterMedicine
     */
    public static MasterMedicine findMedicineByBarcode(String scannedText) {
        // Exit if scan is invalid
        if (scannedText == null) {
            return null;
        }

        // Barcodes of master medicines
        BarcodeDao barcodeDao = new BarcodeDao();
        ArrayList<Barcode> barcodes = barcodeDao.selectAll();

        // Iterate over medicine barcodes to find matching medicine
        MasterMedicine details = null;
        // The checks run per barcode row in order. A DIN match or an exact start-range or
        // product-code match stops the search at once. A numeric range match is only recorded, so
        // a later range match replaces it and a later exact match still wins.
        if (barcodes != null && barcodes.size() > 0) {
            for (Barcode barcode : barcodes) {
                // Return medicine, if DIN code matches
                if (barcode.getDinNumber().equalsIgnoreCase(scannedText)) {
                    // The loop stops here even if no master medicine has this id; the result is
                    // then null.
                    details = findMedicineById(barcode.getMedicineId());
                    break;
                }
                String startRange = barcode.getStartRange();
                // Return medicine, if Product code matches
                if (startRange.equalsIgnoreCase(scannedText) || barcode.getProductCode().equalsIgnoreCase(scannedText)) {
                    details = findMedicineById(barcode.getMedicineId());
                    break;
                }

                // Remember medicine, if the number falls within a range; the last matching range wins
                String endRange = barcode.getEndRange();
                // A numeric range is tried only when startRange has no '-', endRange is not empty,
                // and the scan length lies between the two range lengths. Example: range
                // "1000"–"1999" with scan "1500" gives 1000 <= 1500 <= 1999, a match. Scan "150"
                // fails the length test.
                if (!startRange.contains("-") && !endRange.isEmpty() && startRange.length() <= scannedText.length()
                        && endRange.length() >= scannedText.length()) {
                    try {
                        long start = Long.parseLong(startRange);
                        long end = Long.parseLong(endRange);
                        long product = Long.parseLong(scannedText);
                        if (start <= product && product <= end) {
                            details = findMedicineById(barcode.getMedicineId());
                        }
                    }
                    catch (NumberFormatException e) {
                        ExceptionHandler.handleException(e);
                    }
                }
            }
        }

        // Return medicine details
        return details;
    }

    /**
     * Returns medicine related to the given barcode scan.
     * 
     * @param scannedText Plain text extracted from the scanned barcode.
     * @return Medicine details related to scanned medicine.
     */
    public static MasterMedicine findMedicineByScan(String scannedText) {
        // Exit if scan is invalid
        if (scannedText == null) {
            return null;
        }

        // Barcodes of master medicines
        BarcodeDao barcodeDao = new BarcodeDao();
        ArrayList<Barcode> barcodes = barcodeDao.selectAll();

        // Iterate over medicine barcodes to find matching medicine
        MasterMedicine details = null;
        if (barcodes != null && barcodes.size() > 0) {
            for (Barcode barcode : barcodes) {
                // Return medicine, if the product code matches
                String startRange = barcode.getStartRange();
                // Unlike findMedicineByBarcode, only the start range is compared exactly; DIN and
                // product codes are not checked here.
                if (startRange.equalsIgnoreCase(scannedText)) {
                    details = findMedicineById(barcode.getMedicineId());
                    break;
                }

                // Remember medicine, if the number falls within a range; the last matching range wins
                String endRange = barcode.getEndRange();
                if (!startRange.contains("-") && !endRange.isEmpty() && startRange.length() <= scannedText.length()
                        && endRange.length() >= scannedText.length()) {
                    try {
                        long start = Long.parseLong(startRange);
                        long end = Long.parseLong(endRange);
                        long product = Long.parseLong(scannedText);
                        if (start <= product && product <= end) {
                            details = findMedicineById(barcode.getMedicineId());
                        }
                    }
                    catch (NumberFormatException e) {
                        ExceptionHandler.handleException(e);
                    }
                }
            }
        }

        // Return medicine details
        return details;
    }

    /**
     * Retrieves master medicine details from the database based on the medicine ID.
     * 
     * @param medicineId ID of the medicine to look for.
     * @return Matching master medicine details.
     */
    private static MasterMedicine findMedicineById(String medicineId) {
        // A null id returns null without querying the database.
        if (medicineId == null) {
            return null;
        }

        MasterMedicineDao masterMedicineDao = new MasterMedicineDao();
        ArrayList<MasterMedicine> masterMedicine = masterMedicineDao.select(null, "medicineId = ?",
                new String[] { medicineId }, null, null);

        MasterMedicine details = null;
        // If several rows share the id, the first one returned is used.
        if (masterMedicine != null && masterMedicine.size() > 0) {
            details = masterMedicine.get(0);
        }

        return details;
    }

    /**
     * Returns the user medicine based on the medicine reference ID in user's medicine.
     * 
     * @param masterMedicine Master medicine associated with user medicine.
     * @return User medicine.
     */
    public static UserMedicine findUserMedicine(MasterMedicine masterMedicine) {
        UserMedicineDao userMedicineDao = new UserMedicineDao();
        UserMedicine userMedicine = null;

        // A null master medicine gives null. Otherwise the first user medicine that references it
        // is returned.
        if (masterMedicine != null) {
            ArrayList<UserMedicine> matches = userMedicineDao.select(null, "masterMedicineId = ?",
                    new String[] { masterMedicine.getMedicineId() }, null, null);
            if (matches != null && matches.size() > 0) {
                userMedicine = matches.get(0);
            }
        }

        return userMedicine;
    }
}
