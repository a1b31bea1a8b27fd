/*
 * Serializable model of one notification, with display fields, a read flag and a list of
 * per-language texts. getLocalizedText picks the title lazily: the entry whose language matches
 * the device language, else the first entry, else an empty string when there are no translations.
 */
package com.privolor.keyboard.theme.supercolor.wavenotifications.model;

import android.util.Log;

import com.privolor.keyboard.theme.utils.StringUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class WaveNotification implements Serializable {

    /**
     * Reference that isDefault compares against.
     */
    public static final WaveNotification DEFAULT_INSTANCE = new WaveNotification();

    public static final List<String> sourceNames = Arrays.asList("kb_theme", "app_screen", "other_app");
    public static final List<String> moreThemeSources = Arrays.asList("more_themes");

    public String defaultImageName = "zerogravityanimatedkeyboard_preview_img_474_large.jpg";
    public String category;
    public String campaign;
    public String actionType;
    public String targetPackage;
    public String iconUrl;
    public String imageUrl;
    public boolean read = false;
    private String localizedText;
    public String deepLink;
    public List<TextContent> translations =  null;

    public WaveNotification() {
    }

    public void setRead(boolean val) {
        this.read = val;
    }

    public boolean isDefault() {
        // WaveNotification does not override equals, so this is Object identity: true only for
        // DEFAULT_INSTANCE itself, never for a separately built object with equal fields.
        return DEFAULT_INSTANCE.equals(this);
    }

    private void selectDefaultLocaleText(){
        // find translation for default locale
        if( translations == null || translations.size() <= 0 ) {
            Log.w("WaveNotification", "findContentForDefaultLocale - Empty translations, default to empty title, subtitle.");
            // Leaving the text empty makes the next getLocalizedText call run the selection again,
            // so translations assigned later are still picked up.
            localizedText = "";
            return;
        }
        Locale defLocale = Locale.getDefault();
        // Matching uses only the bare language code, so a device set to fr-CA matches an entry
        // whose getLanguage returns "fr", but an entry holding "fr-CA" would not match.
        String lang = defLocale.getLanguage();
        for (TextContent translation : translations) {
            if (lang.equals(translation.getLanguage())) {
                localizedText = translation.getTitle();
                return;
            }
        }
        Log.w("WaveNotification", "findContentForDefaultLocale - No translation found for language " + lang
                + ". Using first translation as default.");
        TextContent first = translations.get(0);
        localizedText = first.getTitle();
    }

    public String getLocalizedText(){
        // The cache is keyed on emptiness. Once a non-empty title is stored it is kept even if the
        // default locale changes later, while an empty or null chosen title makes every call
        // search again.
        if( StringUtils.isEmpty(localizedText)) {
            selectDefaultLocaleText();
        }
        return localizedText;
    }
}
