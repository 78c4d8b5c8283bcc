/*
 * Robolectric tests drive the library's chat list and chat screens, signed in as alice or carol.
 * The fake social backend and chat server come from ChatTestBase, and bob takes part over his own
 * raw XMPP connection. Each test seeds dialogs, messages, follows or bans, then acts on views
 * found under content(). Results are polled with waitFor, because operations finish on worker
 * threads and post back to the main thread. settle is used where the test must show that something
 * did not happen. rows() and screen() expose the visible texts.
 */
package im.getsocial.sdk.chat;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quickblox.chat.QBChat;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;

import im.getsocial.sdk.chat.UI.builder.ChatListViewBuilder;
import im.getsocial.sdk.chat.UI.builder.ChatViewBuilder;
import im.getsocial.sdk.chat.UI.content.Chat;
import im.getsocial.sdk.chat.UI.content.ChatList;
import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.UI.components.AssetButton;
import im.getsocial.sdk.core.UI.content.CoreEntityList;
import im.getsocial.sdk.core.plugins.utils.PluginUtils;
import im.getsocial.sdk.core.resources.entities.User;

import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The chat as a player meets it, alice through the library's screens, bob through his own chat login.
 */
public class ChatTest extends ChatTestBase {

    /**
     * This stays null unless connectBob ran, and disconnectBob closes it after each test.
     */
    private XMPPTCPConnection bobConnection;
    /**
     * The stanza listener adds messages on the connection's thread while the test thread reads
     * them, hence a copy-on-write list.
     */
    private final List<QBChatMessage> bobReceived = new CopyOnWriteArrayList<>();

    @After
    public void disconnectBob() {
        if (bobConnection != null) {
            bobConnection.disconnect();
        }
    }

    /**
     * alice and bob's private dialog: n messages from bob, then one from alice.
     */
    private String dialogWithBob(int n) {
        // Timestamps order the history: bob's messages get 1001 up to 1000+n, and alice's gets
        // 2000, so hers is always last. For example, n=24 gives 1001 to 1024, then 2000.
        String dialogId = chat.addDialog("PRIVATE", null, alice, bob);
        for (int i = 1; i <= n; i++) {
            chat.addMessage(dialogId, bob, "bob " + i, 1000 + i);
        }
        chat.addMessage(dialogId, alice, "alice", 2000);
        return dialogId;
    }

    private void connectBob() throws Exception {
        bobConnection = QBChat.login(bob, "bob-password", "phone");
        bobConnection.addAsyncStanzaListener(stanza -> bobReceived.add(QBChat.parse((Message) stanza)), StanzaTypeFilter.MESSAGE);
    }

    private void bobSends(String dialogId, String body) throws Exception {
        // Describes the private dialog with both occupants, so that bob's QBChat can address
        // alice.
        JSONObject json = new JSONObject().put("dialog_id", dialogId).put("type", "PRIVATE").put("occupants_ids", new JSONArray(asList(alice, bob)));
        send(new QBChat(bobConnection, new QBDialog(json), alice), dialogId, body, true);
    }

    private void openList() throws Exception {
        // The list is ready once it has rows or shows its empty-list placeholder.
        assertTrue(ChatListViewBuilder.construct().show());
        waitFor(() -> !list().getAdapter().isEmpty() || screen().contains("No chats yet"));
    }

    private void openChat(ChatViewBuilder builder) throws Exception {
        assertTrue(builder.show());
        // A visible input means the chat has resolved its target and can send.
        waitFor(() -> input().isShown());
    }

    private static EditText input() {
        return find(content(), EditText.class).get(0);
    }

    private static void type(String text) {
        input().setText(text);
        // The first Button on the chat screen is taken as the send button.
        find(content(), Button.class).get(0).performClick();
    }

    @Test
    public void listShowsDialogsAndStartChatButtonTapOpensOneLongPressBlocksIt() throws Exception {
        String dialogId = dialogWithBob(1);
        social.follow("alice", "bob");
        signIn("alice");
        openList();
        // The list has one dialog row that shows bob's name and the last message, "alice".
        assertEquals("Chats", content().getTitle());
        assertEquals(1, rows().size());
        assertTrue(rows().get(0).containsAll(asList("Bob", "alice")));
        assertTrue(screen().contains("Start chat"));
        assertFalse(screen().contains("No chats yet"));

        // Tapping row 0 opens the chat, which shows both seeded messages.
        list().performItemClick(null, 0, 0);
        waitFor(() -> content() instanceof Chat && rows().size() == 2);
        assertEquals("Bob", content().getTitle());
        GetSocial.getController().back();
        list().getOnItemLongClickListener().onItemLongClick(list(), null, 0, 0);
        // The first item of the long-press dialog blocks the dialog, as the emptied list confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> list().getAdapter().isEmpty());
        connectBob();
        // A new message from the blocked user must not bring the dialog back.
        bobSends(dialogId, "still there?");
        // settle runs pending work, since waitFor cannot wait for something that should not
        // happen.
        settle();
        assertTrue(list().getAdapter().isEmpty());
    }

    @Test
    public void emptyListShowsPlaceholderAndInviteHandsSourceToHost() throws Exception {
        // A one-element array lets the lambda record the source it receives.
        PluginUtils.Source[] source = {null};
        GetSocial.getInstance().setOnInviteButtonClickListener(s -> source[0] = s);
        // carol has no dialogs, so the list shows the placeholder and the invite button.
        signIn("carol");
        openList();
        assertTrue(screen().containsAll(asList("No chats yet", "Invite friends")));
        // On the empty list, the first AssetButton is the invite button, and it hands
        // ConversationList to the host's listener.
        find(content(), AssetButton.class).get(0).performClick();
        assertEquals(PluginUtils.Source.ConversationList, source[0]);
    }

    @Test
    public void startChatPicksFollowedUserAndCancelOnlyClosesPicker() throws Exception {
        social.follow("alice", "bob");
        signIn("alice");
        openList();
        // On a list with dialogs, the first AssetButton opens a picker of followed users, which
        // here is only Bob.
        find(content(), AssetButton.class).get(0).performClick();
        waitFor(() -> content() instanceof CoreEntityList && rows().equals(asList(asList("Bob"))));
        GetSocial.getController().back();
        // Going back from the picker returns to the list without opening a chat.
        assertTrue(content() instanceof ChatList);

        find(content(), AssetButton.class).get(0).performClick();
        waitFor(() -> content() instanceof CoreEntityList && rows().size() == 1);
        list().performItemClick(null, 0, 0);
        waitFor(() -> content() instanceof Chat && "Bob".equals(content().getTitle()));
        GetSocial.getController().back();
        // Going back from a chat opened through the picker also lands on the list, so the picker
        // is no longer on the stack.
        assertTrue(content() instanceof ChatList);
    }

    @Test
    public void opensChatByEachTargetAlsoAfterSerialization() throws Exception {
        String dialogId = dialogWithBob(1);
        String roomId = chat.addDialog("PUBLIC_GROUP", "lobby", carol);
        chat.addMessage(roomId, carol, "welcome", 1500);
        // Provider ids map to guids, so both "fb-bob" and "fb-alice" resolve.
        social.addProviderId("facebook", "fb-bob", "bob");
        social.addProviderId("facebook", "fb-alice", "alice");
        signIn("alice");

        openChat(ChatViewBuilder.constructWithUserId("bob"));
        assertEquals("Bob", content().getTitle());
        // The provider lookup resolves "fb-bob" to bob, and the same chat opens.
        openChat(ChatViewBuilder.constructWithUserIdAndProviderId("fb-bob", "facebook"));
        assertEquals("Bob", content().getTitle());
        openChat(ChatViewBuilder.constructWithConversationId(dialogId));
        waitFor(() -> rows().size() == 2);
        JSONObject json = new JSONObject();
        // The room name and title are written to json without showing the screen.
        ChatViewBuilder.constructWithRoomName("lobby").setTitle("Lobby").onSerialize(json);
        // A builder with no user id takes its whole target from json when it is deserialized.
        ChatViewBuilder room = ChatViewBuilder.constructWithUserId(null);
        room.onDeserialize(json);
        openChat(room);
        assertEquals("Lobby", content().getTitle());
        waitFor(() -> rows().size() == 1 && rows().get(0).contains("welcome"));
        // Messages in a room are prefixed with the sender's name, here carol's.
        assertTrue(rows().get(0).get(0).startsWith("Carol, "));

        // "fb-alice" resolves to the signed-in player herself.
        assertTrue(ChatViewBuilder.constructWithUserIdAndProviderId("fb-alice", "facebook").show());
        settle();
        // A chat with oneself shows no title and hides the input.
        assertEquals("", content().getTitle());
        assertFalse(input().isShown());

        // An unknown dialog id still shows, but the screen falls back to the chat list.
        assertTrue(ChatViewBuilder.constructWithConversationId("no-such-dialog").show());
        waitFor(() -> content() instanceof ChatList);
    }

    @Test
    public void messagesAreStyledApartAndAvatarTapReachesHost() throws Exception {
        User[] tapped = {null};
        // A one-element array records the user that the avatar listener receives.
        GetSocial.getInstance().setOnUserAvatarClickListener(user -> tapped[0] = user);
        dialogWithBob(1);
        signIn("alice");
        openChat(ChatViewBuilder.constructWithUserId("bob"));
        waitFor(() -> rows().size() == 2);
        // With no convertView, getView builds a fresh row. In this list, positions 2 and 3 hold
        // bob's and alice's messages.
        View theirs = list().getAdapter().getView(2, null, list());
        View mine = list().getAdapter().getView(3, null, list());
        // The message text is the second TextView of a row, dark grey for the other user's
        // messages and white for one's own.
        assertEquals(Color.parseColor("#212121"), find(theirs, TextView.class).get(1).getCurrentTextColor());
        assertEquals(Color.WHITE, find(mine, TextView.class).get(1).getCurrentTextColor());
        assertTrue(texts(theirs).get(0).startsWith("Bob, "));
        // One's own messages hide the avatar.
        assertEquals(View.GONE, find(mine, ImageView.class).get(0).getVisibility());
        find(theirs, ImageView.class).get(0).performClick();
        assertEquals("bob", tapped[0].getGuid());
    }

    @Test
    public void sendModeratesTrimmedTextAndSkipsBlankInput() throws Exception {
        String dialogId = dialogWithBob(1);
        // Banning "darn" makes moderation return it masked, as "****".
        social.ban("darn");
        signIn("alice");
        connectBob();
        openChat(ChatViewBuilder.constructWithUserId("bob"));
        // The surrounding spaces are expected to be trimmed before moderation.
        type("  hello darn  ");
        // Three rows means the two seeded messages plus the new one, and bob must receive it over
        // XMPP.
        waitFor(() -> bobReceived.size() == 1 && rows().size() == 3);
        assertEquals("hello ****", bobReceived.get(0).getBody());
        assertEquals(dialogId, bobReceived.get(0).getDialogId());
        assertEquals(Integer.valueOf(alice), bobReceived.get(0).getSenderId());
        assertTrue(rows().get(2).contains("hello ****"));
        // The input is cleared after a successful send.
        assertEquals("", input().getText().toString());

        // Blank input sends nothing, so bob's count stays at 1.
        type("   ");
        settle();
        assertEquals(1, bobReceived.size());
    }

    @Test
    public void firstMessageToNewRecipientCreatesDialog() throws Exception {
        // No dialog with bob exists yet, so the chat shows the tooltip that invites a first
        // message.
        signIn("alice");
        connectBob();
        openChat(ChatViewBuilder.constructWithUserId("bob"));
        assertTrue(screen().contains("Say hello to start this chat!"));
        Dialog[] fake = new Dialog[1];
        // Before any message, the dialog is a local one with an unread count of 0.
        ChatInterface.getInstance().getDialogByGuid("bob", dialog -> fake[0] = dialog);
        waitFor(() -> fake[0] != null);
        assertEquals(0, fake[0].getUnreadMessageCount());
        type("hi bob");
        waitFor(() -> bobReceived.size() == 1 && rows().size() == 1);
        // Sending created the dialog on the server, where its history stores the text under
        // "message".
        assertEquals("hi bob", chat.history(bobReceived.get(0).getDialogId()).get(0).getString("message"));
        GetSocial.getController().back();
        // Back on the list, the new dialog appears as a row.
        openList();
        assertEquals(1, rows().size());
    }

    @Test
    public void receivedMessageShowsLiveAndIsUnreadUntilChatIsLeft() throws Exception {
        // With n=0, the dialog holds only alice's message.
        String dialogId = dialogWithBob(0);
        signIn("alice");
        connectBob();
        openList();
        bobSends(dialogId, "ping");
        // The list row updates live with the last message and an unread count of 1.
        waitFor(() -> rows().get(0).containsAll(asList("ping", "1")));

        list().performItemClick(null, 0, 0);
        waitFor(() -> content() instanceof Chat && rows().size() == 1);
        bobSends(dialogId, "pong");
        // While the chat is open, a new message appears as a row without reloading.
        waitFor(() -> rows().size() == 2 && rows().get(1).contains("pong"));
        GetSocial.getController().back();
        // After leaving the chat, the row shows pong and no unread count of 2, so messages that
        // arrived while the chat was open are counted as read.
        waitFor(() -> rows().get(0).contains("pong") && !rows().get(0).contains("2"));
    }

    @Test
    public void pullPastThresholdLoadsOlderHistoryAndCopyTakesMessageBody() throws Exception {
        // Twenty-four messages from bob and one from alice make 25, more than the first page of
        // 20.
        dialogWithBob(24);
        signIn("alice");
        openChat(ChatViewBuilder.constructWithUserId("bob"));
        waitFor(() -> rows().size() == 20);
        // The pull threshold is 64 passed through the screen's scale method.
        int threshold = content().scale(64);
        // A pull just short of the threshold must load nothing.
        pull(threshold - 4);
        settle();
        assertEquals(20, rows().size());
        pull(threshold + 4);
        // A pull just past the threshold loads the rest, and all 25 rows are shown, starting with
        // "bob 1".
        waitFor(() -> rows().size() == 25);
        assertTrue(rows().get(0).contains("bob 1"));

        // Position 1 does not take a long press, since the listener returns false.
        assertFalse(list().getOnItemLongClickListener().onItemLongClick(list(), null, 1, 0));
        list().getOnItemLongClickListener().onItemLongClick(list(), null, 2, 0);
        // The first item copies the message body of the row at position 2, "bob 1", to the
        // clipboard.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("bob 1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    private static void pull(int pixels) {
        ListView listView = list();
        // Scrolls to the top and idles the main looper so that the selection is applied before the
        // touches.
        listView.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Goes down at y 0, then moves and lifts at y = 2 * pixels. For example, pull(60)
            // drags 120 pixels.
            listView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, action == MotionEvent.ACTION_DOWN ? 0 : 2 * pixels, 0));
        }
    }

    @Test
    public void updateGameTooltipDisablesInput() throws Exception {
        // dave is added with a password but no avatar, alongside carol from the base fixture.
        social.addUser("dave", "Dave", null, "dave-password");
        signIn("alice");
        for (String guid : new String[]{"carol", "dave"}) {
            openChat(ChatViewBuilder.constructWithUserId(guid));
            assertTrue(screen().contains("Your friend needs to update the game to chat."));
            // For both users, the tooltip shows and the input is disabled.
            assertFalse(input().isEnabled());
        }
    }

    @Test
    public void connectivitySwitchesPlaceholdersOnBothScreens() throws Exception {
        dialogWithBob(1);
        signIn("alice");
        openList();
        openChat(ChatViewBuilder.constructWithUserId("bob"));
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original network is kept so it can be restored later.
        NetworkInfo network = connectivityManager.getActiveNetworkInfo();
        // Removing the active network and broadcasting the change makes isConnected report false.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> screen().contains("No connection") && !input().isShown());
        GetSocial.getController().back();
        // On the list, the connection placeholder replaces the invite button.
        waitFor(() -> screen().contains("No connection") && !screen().contains("Invite friends"));

        shadowOf(connectivityManager).setActiveNetworkInfo(network);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Restoring the network and broadcasting again removes the placeholder and brings back the
        // invite button.
        waitFor(() -> !screen().contains("No connection") && screen().contains("Invite friends"));
    }
}
