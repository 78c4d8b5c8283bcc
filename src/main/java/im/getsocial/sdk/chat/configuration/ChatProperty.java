/*
 * Holds the configuration key strings used to look up chat styling, such as images, insets, text
 * styles, colours and offsets, and one chat migration flag. Callers pass these keys to the
 * GetSocial configuration getters. ChatList, for example, uses the start-chat button keys and the
 * no-messages placeholder image key.
 */
package im.getsocial.sdk.chat.configuration;

public final class ChatProperty {

    /**
     * Keys for the chat tooltip's background image and its text style.
     */
    public static final String CHAT_TOOLTIP_BG_IMAGE = "chat-tooltip.bg-image";
    public static final String CHAT_TOOLTIP_TEXT_STYLE = "chat-tooltip.text-style";
    /**
     * Keys for messages sent by the current user, covering the normal and pressed background
     * images with their insets, plus the text style and text insets.
     */
    public static final String MY_CHAT_MESSAGE_TEXT_STYLE = "my-chat-message.text-style";
    public static final String MY_CHAT_MESSAGE_BG_IMAGE_NORMAL = "my-chat-message.bg-image-normal";
    public static final String MY_CHAT_MESSAGE_BG_IMAGE_PRESSED = "my-chat-message.bg-image-pressed";
    public static final String MY_CHAT_MESSAGE_BG_IMAGE_NORMAL_INSETS = "my-chat-message.bg-image-normal-insets";
    public static final String MY_CHAT_MESSAGE_BG_IMAGE_PRESSED_INSETS = "my-chat-message.bg-image-pressed-insets";
    public static final String MY_CHAT_MESSAGE_TEXT_INSETS = "my-chat-message.text-insets";
    /**
     * The same set of keys for messages from the other participant.
     */
    public static final String THEIR_CHAT_MESSAGE_TEXT_STYLE = "their-chat-message.text-style";
    public static final String THEIR_CHAT_MESSAGE_BG_IMAGE_NORMAL = "their-chat-message.bg-image-normal";
    public static final String THEIR_CHAT_MESSAGE_BG_IMAGE_PRESSED = "their-chat-message.bg-image-pressed";
    public static final String THEIR_CHAT_MESSAGE_BG_IMAGE_NORMAL_INSETS = "their-chat-message.bg-image-normal-insets";
    public static final String THEIR_CHAT_MESSAGE_BG_IMAGE_PRESSED_INSETS = "their-chat-message.bg-image-pressed-insets";
    public static final String THEIR_CHAT_MESSAGE_TEXT_INSETS = "their-chat-message.text-insets";
    /**
     * Keys passed to ChatList.createButton for the start-chat button; the invite button uses
     * matching literal keys with an "invite-friends-button" prefix.
     */
    public static final String START_CHAT_BUTTON_TEXT_STYLE = "start-chat-button.text-style";
    public static final String START_CHAT_BUTTON_TEXT_Y_OFFSET_NORMAL = "start-chat-button.text-y-offset-normal";
    public static final String START_CHAT_BUTTON_TEXT_Y_OFFSET_PRESSED = "start-chat-button.text-y-offset-pressed";
    public static final String START_CHAT_BUTTON_BAR_COLOR = "start-chat-button.bar-color";
    public static final String START_CHAT_BUTTON_BG_IMAGE_NORMAL = "start-chat-button.bg-image-normal";
    public static final String START_CHAT_BUTTON_BG_IMAGE_PRESSED = "start-chat-button.bg-image-pressed";
    public static final String START_CHAT_BUTTON_BG_IMAGE_NORMAL_INSETS = "start-chat-button.bg-image-normal-insets";
    public static final String START_CHAT_BUTTON_BG_IMAGE_PRESSED_INSETS = "start-chat-button.bg-image-pressed-insets";
    /**
     * Background image for ChatList's no-chats placeholder.
     */
    public static final String NO_CHAT_MESSAGES_PLACEHOLDER_BG_IMAGE = "no-chat-messages-placeholder.bg-image";
    /**
     * Background colour of the chat input bar.
     */
    public static final String CHAT_INPUT_BAR_BG_COLOR = "chat-input-bar.bg-color";
    /**
     * Key of the flag that turns chat migration on or off.
     */
    public static final String CHAT_MIGRATION_ENABLED = "chat-migration.enabled";
}
