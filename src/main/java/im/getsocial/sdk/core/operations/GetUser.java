/*
 * Fetches one user by guid and builds a User from the whole answer.
 */
package im.getsocial.sdk.core.operations;

import im.getsocial.sdk.core.operation.OperationBase;
import im.getsocial.sdk.core.resources.entities.User;

public class GetUser extends OperationBase {

    public String guid;
    public User user;

    @Override
    public void execute() throws Exception {
        user = new User(request("GET", "/users/" + encode(guid), null));
    }
}
