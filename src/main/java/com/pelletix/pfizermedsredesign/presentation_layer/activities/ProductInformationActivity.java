/*
 * Shows a list of product information documents for one dosage. onCreate sets the toolbar title,
 * then reads the dosage id and medicine name from the launching intent, loads the stored PDF
 * content for that id and hands it with the name to the list adapter. The toolbar home button
 * finishes the activity.
 */
package com.pelletix.pfizermedsredesign.presentation_layer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.data_model.medicine_details.MedicinePDFContent;
import com.pelletix.pfizermedsredesign.database2.MedicinePdfContentDao;
import com.pelletix.pfizermedsredesign.presentation_layer.adapters.ProductInformationAdapter;

import java.util.ArrayList;

public class ProductInformationActivity extends BaseActivity {

    // Lists the product information documents of the dosage passed in the intent.
    private void showProductInformation() {
        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.product_information_recycler_view);
        RecyclerView.LayoutManager manager = new LinearLayoutManager(ProductInformationActivity.this);
        if (recyclerView != null) {
            recyclerView.setLayoutManager(manager);
        }

        Intent medicineDetails = getIntent();
        // Both extras come from the launching intent and are null when absent.
        String id=medicineDetails.getStringExtra("dosage_id_key");
        String name = medicineDetails.getStringExtra("medicineName");
        // Loaded on the calling thread, which here is the main thread during onCreate.
        ArrayList<MedicinePDFContent> medicinePdfContent = MedicinePdfContentDao.findByMedicineId(id);

        ProductInformationAdapter adapter = new ProductInformationAdapter(ProductInformationActivity.this, medicinePdfContent, name);
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_product_information;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getString(R.string.product_information_title));
        showProductInformation();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base class is called for its own handling, but its result is ignored; only the home
        // button yields true here.
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return false;
    }
}
