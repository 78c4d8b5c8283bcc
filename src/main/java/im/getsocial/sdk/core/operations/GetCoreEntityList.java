/*
 * Fetches one of a user's lists from the backend and turns each item into a User. The enum value
 * becomes the last path segment.
 */
package im.getsocial.sdk.core.operations;

import im.getsocial.sdk.core.operation.OperationBase;
import im.getsocial.sdk.core.resources.entities.CoreEntity;
import im.getsocial.sdk.core.resources.entities.User;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GetCoreEntityList extends OperationBase {

    public enum EntityListType {
        FOLLOWING
    }

    public String guid;
    public EntityListType listType;
    public List<CoreEntity> entities;

    @Override
    public void execute() throws Exception {
        // For example, guid "bob" with FOLLOWING requests GET /users/bob/following. Locale.US
        // keeps the dotted i, which a Turkish default locale would change.
        JSONArray items = request("GET", "/users/" + encode(guid) + "/" + listType.name().toLowerCase(Locale.US), null).getJSONArray("items");
        // entities is assigned only after items has been read, so a failed request leaves it as it
        // was.
        entities = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            entities.add(new User(items.getJSONObject(i)));
        }
    }
}
