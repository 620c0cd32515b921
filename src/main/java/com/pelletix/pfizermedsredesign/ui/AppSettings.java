package com.pelletix.pfizermedsredesign.ui;

import android.support.v4.text.TextUtilsCompat;
import android.support.v4.view.ViewCompat;

import com.pelletix.pfizermedsredesign.util.Language;

/**
 * Layout settings that follow the app language.
 */
public class AppSettings {

    /**
     * True for a right-to-left language: a CSV row is then written in reverse, so that read from
     * the right it still starts with the date. English, the only language offered, gives false.
     */
    public static boolean isDateFirst() {
        return TextUtilsCompat.getLayoutDirectionFromLocale(Language.getCurrentLocale()) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }
}
