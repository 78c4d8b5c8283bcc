/*
 * Reads the backend endpoints and the player's login from the launching intent, writes the chat
 * endpoints into the shared settings, starts the social SDK and signs the player in. The chat list
 * opens only from the sign-in success callback. The chat settings are written first because the
 * chat engine builds every request URL from the API endpoint held there.
 */
package example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quickblox.core.QBSettings;

import im.getsocial.sdk.chat.UI.builder.ChatListViewBuilder;
import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.observers.OperationObserver;
import im.getsocial.sdk.core.operation.OperationBase;

/**
 * The host app's part: point the library at the backends, sign the player in, listen for invites and
 * avatar taps, open the chat list, and hand the back key to the library.
 */
public class ExampleActivity extends Activity {

    /**
     * Extra keys of the launching intent; getStringExtra yields null for any key the launcher
     * leaves out.
     */
    public static final String CHAT_HOST = "chatHost";
    public static final String CHAT_URL = "chatUrl";
    public static final String SOCIAL_URL = "socialUrl";
    public static final String PLAYER = "player";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Each setter returns the same settings instance, so the two calls chain.
        QBSettings.getInstance().setChatEndpoint(intent.getStringExtra(CHAT_HOST)).setApiEndpoint(intent.getStringExtra(CHAT_URL));

        GetSocial getSocial = GetSocial.getInstance();
        getSocial.init(this, intent.getStringExtra(SOCIAL_URL));
        getSocial.setOnInviteButtonClickListener(source -> System.out.println("Invite friends from " + source));
        getSocial.setOnUserAvatarClickListener(user -> System.out.println("Avatar of " + user.getDisplayName()));
        // On success the chat list is shown; on failure only a line is printed and no list opens.
        getSocial.signIn(intent.getStringExtra(PLAYER), new OperationObserver(false) {
            @Override
            protected void onSuccess(OperationBase operation) {
                ChatListViewBuilder.construct().show();
            }

            @Override
            protected void onFailure(OperationBase operation) {
                System.out.println("Sign-in failed");
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The library's controller gets the key first, and the default handling runs only when it
        // returns false.
        if (!GetSocial.getController().back()) {
            super.onBackPressed();
        }
    }
}
