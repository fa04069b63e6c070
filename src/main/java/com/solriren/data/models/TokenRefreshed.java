/*
 * Immutable flag, fixed at construction, reporting whether a token was refreshed.
 */
package com.solriren.data.models;

public class TokenRefreshed {
    private boolean isRefreshed;

    public TokenRefreshed(boolean m_isRefreshed) {
        isRefreshed = m_isRefreshed;
    }

    public boolean isRefreshed() {
        return isRefreshed;
    }
}
