/*
 * Extends User with a count of followed users, read from the same answer.
 */
package im.getsocial.sdk.core.resources.entities;

import org.json.JSONObject;

/**
 * The signed-in player.
 */
public class AuthUser extends User {

    private final RelationshipsSummary relationshipsSummary;

    public AuthUser(JSONObject json) {
        super(json);
        // optInt yields 0 when "followed" is absent or is not a number.
        relationshipsSummary = new RelationshipsSummary(json.optInt("followed"));
    }

    public RelationshipsSummary getRelationshipsSummary() {
        return relationshipsSummary;
    }

    public static class RelationshipsSummary {

        private final int numberOfFollowed;

        RelationshipsSummary(int numberOfFollowed) {
            this.numberOfFollowed = numberOfFollowed;
        }

        public int getNumberOfFollowed() {
            return numberOfFollowed;
        }
    }
}
