/*
 * Subclasses take their inputs in public fields and read the answer inside execute through
 * request. OperationHandler reads the observer stored here after execute returns.
 */
package im.getsocial.sdk.core.operation;

import android.net.Uri;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.observers.OperationObserver;
import im.getsocial.sdk.core.util.Internet;

import org.json.JSONObject;

/**
 * One request to the social backend. execute() runs off the main thread and fills the results.
 */
public abstract class OperationBase {

    private OperationObserver observer;

    public void setObserver(OperationObserver observer) {
        this.observer = observer;
    }

    OperationObserver getObserver() {
        return observer;
    }

    public abstract void execute() throws Exception;

    /**
     * path is appended directly to the API url, so it must carry its own leading slash.
     */
    protected static JSONObject request(String method, String path, JSONObject body) throws Exception {
        return Internet.request(method, GetSocial.getInstance().getApiUrl() + path, body);
    }

    /**
     * Percent-encoding keeps a guid or id from adding path segments or query parameters.
     */
    protected static String encode(String value) {
        return Uri.encode(value);
    }
}
