package com.pelletix.pfizermedsredesign.utils.csv;

import com.pelletix.pfizermedsredesign.data_model.HistoryMedicine;
import com.pelletix.pfizermedsredesign.exceptions.ExceptionHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

/**
 * Writes the history rows to PfizerMedsCSVReport.csv in the given folder.
 */
public class HistoryCsvExporter {

    private static final String FILE_NAME = "PfizerMedsCSVReport.csv";

    /**
     * One row per medicine from HistoryMedicine.toCSVArray, every field quoted.
     *
     * @return false when the folder or the file could not be written
     */
    public boolean export(ArrayList<HistoryMedicine> medicines, String folderPath) {
        File folder = new File(folderPath);
        if (!folder.exists() && !folder.mkdirs()) {
            return false;
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(folder, FILE_NAME)), "UTF-8")) {
            for (HistoryMedicine medicine : medicines) {
                StringBuilder row = new StringBuilder();
                for (String field : medicine.toCSVArray()) {
                    if (row.length() > 0) {
                        row.append(',');
                    }
                    row.append('"').append(field == null ? "" : field.replace("\"", "\"\"")).append('"');
                }
                writer.write(row.append("\n").toString());
            }
            return true;
        } catch (IOException exception) {
            ExceptionHandler.handleException(exception);
            return false;
        }
    }
}
