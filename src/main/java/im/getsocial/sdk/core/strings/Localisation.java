/*
 * A single shared object holds the English texts that the screens show.
 */
package im.getsocial.sdk.core.strings;

/**
 * The texts the screens show, in English.
 */
public class Localisation {

    /**
     * There is one instance for the whole process. Its fields are public and non-final, so
     * assigning one changes the text for every screen that reads it afterwards.
     */
    private static final Strings strings = new Strings();

    public static Strings getStrings() {
        return strings;
    }

    public static class Strings {
        public String ChatListTitle = "Chats";
        public String ChatListPlaceholderTitle = "No chats yet";
        public String ChatListPlaceholderMessage = "Start a chat with someone you follow.";
        public String ChatListBlockUser = "Block";
        public String ConnectionLostTitle = "No connection";
        public String ConnectionLostMessage = "Check your network and try again.";
        public String InviteFriends = "Invite friends";
        public String ProfileSendChatMessageButton = "Start chat";
        /**
         * This text and ReleaseToRefresh form the pair for the pull that loads older messages.
         */
        public String PullDownToRefresh = "Pull down to load older messages";
        public String ReleaseToRefresh = "Release to load older messages";
        public String ChatInputFieldPlaceholder = "Type a message";
        public String NewChatToolTip = "Say hello to start this chat!";
        public String ChatMessageUpdateGame = "Your friend needs to update the game to chat.";
        public String Send = "Send";
    }
}
