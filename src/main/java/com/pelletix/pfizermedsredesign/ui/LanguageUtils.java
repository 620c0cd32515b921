/*
 * Builds locale strings: a language label from the stored or default language code plus the
 * country name, and a content URL for the CMS request.
 */
package com.pelletix.pfizermedsredesign.ui;

import android.content.Context;

import com.pelletix.au.PfizerMeds.R;

public class LanguageUtils {

    public static String getLanguageLabel(Context context) {
        // The empty default means no code is stored, so the resource default is used.
        String languageCode = (String) PreferenceStore.getPreference("current_selected_lanugage_code", "");
        if(languageCode.isEmpty())
            languageCode = context.getResources().getString(R.string.current_selected_language_code);
        return String.format(context.getResources().getString(R.string.language_code_formatter),languageCode,context.getString(R.string.country_name));

    }

    /**
     * Fragments are joined in a fixed order with only one "/" added, so the resource strings must
     * carry their own query separators. The lastModifiedTimeSince parameter is added only when
     * fetch_last_updated_only is true.
     */
    public static String buildContentUrl(Context context, String account, String cmsRESTUrl,boolean fetch_last_updated_only, String lastModifyDateTime, String limitValue){
        StringBuilder builder=new StringBuilder();
        builder.append(context.getResources().getString(R.string.base_url));
        builder.append(account);
        builder.append("/");
        builder.append(context.getResources().getString(R.string.asset_type));
        builder.append(cmsRESTUrl);
        builder.append(context.getString(R.string.language_identifier));
        builder.append(limitValue);
        if (fetch_last_updated_only)
            builder.append("&lastModifiedTimeSince=" + DateTimeUtils.formatStoredTime(lastModifyDateTime));
        builder.append(context.getString(R.string.limit_identifier));
        return builder.toString();

   }
}
