// Stand-in for the Facebook account behind a login: issues tokens that carry the stand-in profile and reads them back.
package com.facebook;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * The account's name and email come from the system properties facebook.standin.name and
 * facebook.standin.email; its id is derived from the email. A token is PREFIX followed by the
 * profile JSON in URL-safe Base64.
 */
public class StandInAccounts {

    public static final String PREFIX = "standin-fb.";

    public static String issueToken() {
        String name = System.getProperty("facebook.standin.name", "Stand-in User");
        String email = System.getProperty("facebook.standin.email", "standin@example.org");
        try {
            JSONObject profile = new JSONObject()
                    .put("id", String.valueOf(email.hashCode() & 0x7fffffffL))
                    .put("name", name)
                    .put("email", email);
            byte[] json = profile.toString().getBytes(StandardCharsets.UTF_8);
            return PREFIX + Base64.encodeToString(json, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns {id, name, email} for a token made by issueToken, and null for any other string.
     */
    public static JSONObject profileForToken(String token) {
        if (token == null || !token.startsWith(PREFIX)) {
            return null;
        }
        try {
            byte[] json = Base64.decode(token.substring(PREFIX.length()), Base64.URL_SAFE);
            JSONObject profile = new JSONObject(new String(json, StandardCharsets.UTF_8));
            return new JSONObject()
                    .put("id", profile.getString("id"))
                    .put("name", profile.getString("name"))
                    .put("email", profile.getString("email"));
        } catch (IllegalArgumentException | JSONException e) {
            return null;
        }
    }
}
