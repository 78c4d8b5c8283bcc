package im.getsocial.sdk.core.UI;

import android.content.Context;

import im.getsocial.sdk.core.GetSocial;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describes a screen to open; show() opens it through the controller.
 */
public abstract class ViewBuilder {

    private String title;

    public ViewBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public void onSerialize(JSONObject jsonObject) throws JSONException {
        jsonObject.putOpt("title", title);
    }

    public void onDeserialize(JSONObject jsonObject) throws JSONException {
        title = jsonObject.optString("title", null);
    }

    protected abstract boolean needsAuthenticatedUser();

    protected abstract ContentView getContentView(Context context);

    /**
     * Opens the screen; false, and nothing opens, when it needs a signed-in player and there is none.
     */
    public boolean show() {
        return GetSocial.getController().open(this);
    }
}
