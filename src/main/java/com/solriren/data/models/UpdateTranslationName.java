/*
 * Mutable pair linking a numeric translation id to a new name; the only constructor needs both,
 * and either may later be replaced through its setter.
 */
package com.solriren.data.models;

public class UpdateTranslationName {
    private int translationId;
    private String translationName;

    public int getTranslationId() {
        return translationId;
    }

    public void setTranslationId(int translationId) {
        this.translationId = translationId;
    }

    public UpdateTranslationName(int translationId, String translationName) {
        this.translationId = translationId;
        this.translationName = translationName;
    }

    public String getTranslationName() {
        return translationName;
    }

    public void setTranslationName(String translationName) {
        this.translationName = translationName;
    }
}
