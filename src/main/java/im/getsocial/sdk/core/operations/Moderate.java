/*
 * Posts text for moderation and keeps the text the backend returns. A missing approvedContent
 * throws, and the operation then fails.
 */
package im.getsocial.sdk.core.operations;

import im.getsocial.sdk.core.operation.OperationBase;

import org.json.JSONObject;

public class Moderate extends OperationBase {

    public String text;
    public int contentType;
    public String approvedContent;

    @Override
    public void execute() throws Exception {
        JSONObject body = new JSONObject().put("text", text).put("contentType", contentType);
        approvedContent = request("POST", "/moderate", body).getString("approvedContent");
    }
}
