/*
 * Event carrying the translations list, whether fetched, kept or empty.
 */
package com.solriren.data.models;

import java.util.List;

public class GetTranslationsListResponse {

    private List<Translation> translations;

    public List<Translation> getTranslations() {
        return translations;
    }
}
