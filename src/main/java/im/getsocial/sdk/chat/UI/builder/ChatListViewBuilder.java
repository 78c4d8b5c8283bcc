/*
 * Builds the chat-list screen: it requires an authenticated user and supplies a ChatList as its
 * content. Instances come only from construct, since the constructor is protected.
 */
package im.getsocial.sdk.chat.UI.builder;

import android.content.Context;

import im.getsocial.sdk.chat.UI.content.ChatList;
import im.getsocial.sdk.core.UI.ContentView;
import im.getsocial.sdk.core.UI.ViewBuilder;

public class ChatListViewBuilder extends ViewBuilder {

    public static ChatListViewBuilder construct() {
        return new ChatListViewBuilder();
    }

    protected ChatListViewBuilder() {
    }

    @Override
    protected boolean needsAuthenticatedUser() {
        return true;
    }

    @Override
    protected ContentView getContentView(Context context) {
        return new ChatList(context);
    }

}
