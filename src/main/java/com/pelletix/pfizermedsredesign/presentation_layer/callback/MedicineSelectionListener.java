/*
 * Callback through which a chosen medicine is handed to whoever is listening.
 */
package com.pelletix.pfizermedsredesign.presentation_layer.callback;

import com.pelletix.pfizermedsredesign.data_model.MasterMedicine;

public interface MedicineSelectionListener {

    void onMedicineSelected(MasterMedicine masterMedicine);
}
