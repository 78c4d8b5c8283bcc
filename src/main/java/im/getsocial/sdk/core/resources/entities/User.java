/*
 * Builds a user from backend JSON. Missing fields stay null rather than taking a default string.
 */
package im.getsocial.sdk.core.resources.entities;

import org.json.JSONObject;

public class User extends CoreEntity {

    private final String displayName;
    private final String avatar;

    public User(JSONObject json) {
        // The null default keeps getGuid null for an answer that carries no guid.
        guid = json.optString("guid", null);
        displayName = json.optString("displayName", null);
        avatar = json.optString("avatar", null);
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getAvatar() {
        return avatar;
    }
}
