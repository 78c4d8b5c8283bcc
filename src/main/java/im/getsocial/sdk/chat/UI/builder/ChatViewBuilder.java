/*
 * Builds a single chat screen from one of four targets set by its factory methods: a user, a user
 * with provider, a conversation, or a named room. onSerialize and onDeserialize round-trip these
 * fields through JSON so the builder can be restored. getContentView then picks the matching Chat
 * factory in a fixed priority order.
 */
package im.getsocial.sdk.chat.UI.builder;

import android.content.Context;

import im.getsocial.sdk.chat.UI.content.Chat;
import im.getsocial.sdk.core.UI.ContentView;
import im.getsocial.sdk.core.UI.ViewBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatViewBuilder extends ViewBuilder {

    private String userId;
    private String providerId;
    private String conversationId;
    private String roomName;

    public static ChatViewBuilder constructWithUserId(String userId) {
        ChatViewBuilder chatViewBuilder = new ChatViewBuilder();
        chatViewBuilder.userId = userId;
        return chatViewBuilder;
    }

    public static ChatViewBuilder constructWithUserIdAndProviderId(String userId, String providerId) {
        ChatViewBuilder chatViewBuilder = new ChatViewBuilder();
        chatViewBuilder.userId = userId;
        chatViewBuilder.providerId = providerId;
        return chatViewBuilder;
    }

    public static ChatViewBuilder constructWithConversationId(String conversationId) {
        ChatViewBuilder chatViewBuilder = new ChatViewBuilder();
        chatViewBuilder.conversationId = conversationId;
        return chatViewBuilder;
    }

    public static ChatViewBuilder constructWithRoomName(String roomName) {
        ChatViewBuilder chatViewBuilder = new ChatViewBuilder();
        chatViewBuilder.roomName = roomName;
        return chatViewBuilder;
    }

    protected ChatViewBuilder() {
    }

    /**
     * Overridden only to narrow the return type, so chained calls keep the ChatViewBuilder type.
     */
    @Override
    public ChatViewBuilder setTitle(String title) {
        super.setTitle(title);
        return this;
    }

    @Override
    public void onSerialize(JSONObject jsonObject) throws JSONException {
        super.onSerialize(jsonObject);

        // putOpt skips null values, so only the fields that were set are written. The provider ID
        // is stored under the key "provider".
        jsonObject.putOpt("userId", userId);
        jsonObject.putOpt("provider", providerId);
        jsonObject.putOpt("conversationId", conversationId);
        jsonObject.putOpt("roomName", roomName);
    }

    @Override
    public void onDeserialize(JSONObject jsonObject) throws JSONException {
        super.onDeserialize(jsonObject);

        // A missing key comes back as null through the explicit default, which keeps the null
        // checks in getContentView meaningful.
        userId = jsonObject.optString("userId", null);
        providerId = jsonObject.optString("provider", null);
        conversationId = jsonObject.optString("conversationId", null);
        roomName = jsonObject.optString("roomName", null);
    }

    @Override
    protected boolean needsAuthenticatedUser() {
        return true;
    }

    @Override
    protected ContentView getContentView(Context context) {
        Chat chat;

        // providerId is checked before userId because the provider variant also needs the user ID:
        // userId "a" with provider "p" opens the provider chat. A restored builder carrying
        // several fields resolves in this same order.
        if (providerId != null) {
            chat = Chat.constructWithUserIdAndProviderId(context, userId, providerId);
        } else if (userId != null) {
            chat = Chat.constructWithUserId(context, userId);
        } else if (conversationId != null) {
            chat = Chat.constructWithConversationId(context, conversationId);
        } else if (roomName != null) {
            chat = Chat.constructForRoomName(context, roomName);
            // Only the room chat gets the builder's title applied.
            if (getTitle() != null) {
                chat.setTitle(getTitle());
            }
        } else {
            // With no target set, no content view is produced.
            return null;
        }

        return chat;
    }

}
