/*
 * Lists a medicine's documents, one row each with a type icon, title and description, and opens
 * the tapped document when the device has a network connection. onCreateViewHolder and
 * onBindViewHolder hand off to typed helpers. At tap time the holder reads the document list
 * through the adapter's fields, using its current adapter position rather than a position captured
 * at bind.
 */
package com.pelletix.pfizermedsredesign.presentation_layer.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.data_model.medicine_details.MedicinePDFContent;
import com.pelletix.pfizermedsredesign.ui.AppUtils;

import java.util.List;

public class ProductInformationAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final List<MedicinePDFContent> contents;
    private final String medicineName;

    public ProductInformationAdapter(Context context, List<MedicinePDFContent> contents, String medicineName) {
        this.context = context;
        this.contents = contents;
        this.medicineName=medicineName;
    }

    @Override
    public int getItemCount() {
        // The list must not be null; its size is read with no guard.
        return contents.size();
    }

    public ProductViewHolder createProductViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_product_information, parent, false);
        return new ProductViewHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindProductViewHolder((ProductViewHolder) holder, position);
    }

    public void bindProductViewHolder(ProductViewHolder holder, int position) {
        // AppUtils picks the icon drawable from the content type, and it is set as the view's
        // background.
        holder.iconView.setBackground(AppUtils.getDocumentIcon(contents.get(position).getContentType(), context));
        holder.nameText.setText(contents.get(position).getContentTitle());
        holder.descriptionText.setText(contents.get(position).getContentDescription());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createProductViewHolder(parent, viewType);
    }

    class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView iconView;
        private final TextView nameText;
        private final TextView descriptionText;

        ProductViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            iconView = (ImageView) view.findViewById(R.id.img_product);
            nameText = (TextView) view.findViewById(R.id.txv_prod_name);
            descriptionText = (TextView) view.findViewById(R.id.txv_prod_description);

        }

        @Override
        public void onClick(View v) {

            // Offline taps only show a short toast; nothing is opened.
            if (AppUtils.isNetworkAvailable(context)) {
                // getAdapterPosition gives the row's current place, so the document tapped is the
                // one now shown even if items moved since the last bind; the medicine name is
                // passed through to openDocument.
                AppUtils.openDocument(context,
                        contents.get(getAdapterPosition()).getContentUrl(),
                        contents.get(getAdapterPosition()).getContentType(),
                        medicineName);
            }else {
                Toast.makeText(context, context.getString(R.string.no_internet_connectivity), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
