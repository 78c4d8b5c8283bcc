package im.getsocial.sdk.core.operations;

import im.getsocial.sdk.core.operation.OperationBase;

/**
 * Resolves a user's id at a provider to the user's guid.
 */
public class GetGuid extends OperationBase {

    public String provider;
    public String id;
    public String guid;

    @Override
    public void execute() throws Exception {
        guid = request("GET", "/guid?provider=" + encode(provider) + "&id=" + encode(id), null).optString("guid", null);
    }
}
