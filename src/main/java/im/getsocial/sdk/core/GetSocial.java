/*
 * Holds one process-wide instance that owns the configuration, the screen controller, the backend
 * address and two optional host callbacks. init must run before anything reads getConfiguration or
 * getController, since both return null until then and the library's views read the configuration
 * in their constructors. signIn hands a SignIn operation to the shared OperationHandler, and the
 * two intent methods forward UI events to whatever listener the host registered.
 */
package im.getsocial.sdk.core;

import android.app.Activity;

import im.getsocial.sdk.core.UI.Controller;
import im.getsocial.sdk.core.configuration.Configuration;
import im.getsocial.sdk.core.observers.OperationObserver;
import im.getsocial.sdk.core.operation.OperationHandler;
import im.getsocial.sdk.core.operations.SignIn;
import im.getsocial.sdk.core.plugins.utils.PluginUtils;
import im.getsocial.sdk.core.resources.entities.User;
import im.getsocial.sdk.core.util.Internet;

/**
 * The host app's entry: init with its Activity and the social backend's URL, then sign the player in.
 */
public class GetSocial {

    /**
     * Created eagerly when the class loads, so getInstance never returns null; only its fields
     * start empty.
     */
    private static final GetSocial instance = new GetSocial();

    private Configuration configuration;
    private Controller controller;
    private String apiUrl;
    private OnInviteButtonClickListener onInviteButtonClickListener;
    private OnUserAvatarClickListener onUserAvatarClickListener;

    public interface OnInviteButtonClickListener {
        void onInviteButtonClick(PluginUtils.Source source);
    }

    public interface OnUserAvatarClickListener {
        void onUserAvatarClick(User user);
    }

    public static GetSocial getInstance() {
        return instance;
    }

    public static Configuration getConfiguration() {
        return instance.configuration;
    }

    public static Controller getController() {
        return instance.controller;
    }

    public void init(Activity activity, String apiUrl) {
        this.apiUrl = apiUrl;
        // Internet is set up before the Controller is built, because the Controller's connectivity
        // receiver calls Internet.isConnected.
        Internet.init(activity);
        configuration = new Configuration(activity);
        controller = new Controller(activity);
    }

    public String getApiUrl() {
        return apiUrl;
    }

    /**
     * Signs the player in; on success the session holds the USER entity and the chat engine logs in.
     */
    public void signIn(String userId, OperationObserver observer) {
        SignIn signIn = new SignIn();
        signIn.userId = userId;
        signIn.setObserver(observer);
        OperationHandler.getInstance().sendOperation(signIn);
    }

    public void setOnInviteButtonClickListener(OnInviteButtonClickListener listener) {
        onInviteButtonClickListener = listener;
    }

    public void setOnUserAvatarClickListener(OnUserAvatarClickListener listener) {
        onUserAvatarClickListener = listener;
    }

    public void onInviteButtonClickListenerIntent(PluginUtils.Source source) {
        // With no listener set the event is simply dropped; avatar clicks below are handled the
        // same way.
        if (onInviteButtonClickListener != null) {
            onInviteButtonClickListener.onInviteButtonClick(source);
        }
    }

    public void onUserAvatarClickIntent(User user) {
        if (onUserAvatarClickListener != null) {
            onUserAvatarClickListener.onUserAvatarClick(user);
        }
    }
}
