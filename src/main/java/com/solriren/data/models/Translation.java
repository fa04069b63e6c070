/*
 * Describes a translation either by a code, language and translator or by a display name and table
 * name given to the constructor. The two derived getters pick their source by translation_code:
 * null or empty uses the constructor values, otherwise both are built from language and
 * translator, which must then be non-null.
 */
package com.solriren.data.models;

import java.io.Serializable;

public class Translation implements Serializable {
    private String translation_code;
    private String translation_display_name;
    private String translation_language;
    private String translator;
    private String transDisplayName;
    private String transTableName;

    /**
     * Returns translation_display_name, a separate field from the transDisplayName returned by
     * getTransDisplayName.
     */
    public String getName() {
        return translation_display_name;
    }

    public void setName(String translation_display_name) {
        this.translation_display_name = translation_display_name;
    }

    public String getId() {
        return translation_code;
    }

    public void setId(String translation_code) {
        this.translation_code = translation_code;
    }

    public Translation(String name,
            String tablename) {
        this.transDisplayName = name;
        this.transTableName = tablename;
    }

    public String getTranslation_language() {
        return translation_language;
    }

    public void setTranslation_language(String translation_language) {
        this.translation_language = translation_language;
    }

    public String getTranslator() {
        return translator;
    }

    public void setTranslator(String translator) {
        this.translator = translator;
    }

    public String getTransTableName() {
        if (this.translation_code == null || this.translation_code.equalsIgnoreCase("")) {
            return this.transTableName;
        } else {
            // The regex keeps only letters, digits and spaces, so the underscores from the replace
            // calls are dropped as well; language Old English and translator A-B give
            // oldenglish_ab.
            return getTranslation_language().replace(" ", "_").replace("-", "_")
                    .replaceAll("[^A-Za-z0-9 ]", "")
                    .toLowerCase() + "_"
                    + getTranslator().replace(" ", "_").replace("-", "_")
                    .replaceAll("[^A-Za-z0-9 ]", "")
                    .toLowerCase();
        }
    }

    public String getTransDisplayName() {
        if (this.translation_code == null || this.translation_code.equalsIgnoreCase("")) {
            return this.transDisplayName;
        } else {
            // Language English with translator T gives English (T).
            return getTranslation_language() + " (" + getTranslator() + ")";
        }
    }
}
