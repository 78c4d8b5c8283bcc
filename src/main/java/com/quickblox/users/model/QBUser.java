/*
 * Read-only chat user parsed from a JSON user object: numeric id, login and tags.
 */
package com.quickblox.users.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QBUser {

    private final Integer id;
    private final String login;
    private final List<String> tags = new ArrayList<>();

    public QBUser(JSONObject json) {
        // A missing id stays null instead of 0. Missing tags leave an empty list, which getTags
        // returns as is.
        id = json.has("id") ? json.optInt("id") : null;
        login = json.optString("login", null);
        JSONArray array = json.optJSONArray("tags");
        for (int i = 0; array != null && i < array.length(); i++) {
            tags.add(array.optString(i));
        }
    }

    public Integer getId() {
        return id;
    }

    public String getLogin() {
        return login;
    }

    public List<String> getTags() {
        return tags;
    }
}
