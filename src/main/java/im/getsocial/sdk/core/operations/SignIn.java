package im.getsocial.sdk.core.operations;

import im.getsocial.sdk.chat.ChatInterface;
import im.getsocial.sdk.core.Session;
import im.getsocial.sdk.core.operation.OperationBase;
import im.getsocial.sdk.core.resources.entities.AuthUser;

import org.json.JSONObject;

/**
 * Signs the player in; the answer carries the player and the chat account the chat engine logs in with.
 */
public class SignIn extends OperationBase {

    public String userId;
    public AuthUser user;

    @Override
    public void execute() throws Exception {
        JSONObject json = request("POST", "/signin", new JSONObject().put("id", userId));
        user = new AuthUser(json);
        Session.getInstance().put(new Session.Entity(Session.Entity.Type.USER, user));
        ChatInterface.getInstance().getChatEngine().login(json.getString("chatLogin"), json.getString("chatPassword"));
    }
}
