/*
 * Holds the signed-in player's chat state and does all backend work for it. login clears any
 * earlier player's state, finds the chat account by login, adds the version tag if it is missing,
 * opens the XMPP connection and loads the player's dialogs. Every user met along the way is
 * registered in three maps, keyed by login or chat id. Incoming messages, dialog lookups and sends
 * are queued as tasks on the same executor. List changes reach the adapters through the chat
 * interface's posted notifications.
 */
package im.getsocial.sdk.chat;

import com.quickblox.chat.Consts;
import com.quickblox.chat.QBChat;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.core.QBSettings;
import com.quickblox.users.model.QBUser;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.operations.GetUser;
import im.getsocial.sdk.core.resources.entities.User;
import im.getsocial.sdk.core.util.Internet;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The player's chat: the chat-backend login, the dialogs and the users behind them. Backend work runs
 * in order on one thread, so whatever is asked after the login sees the loaded dialogs; results go
 * to the main thread.
 */
public class ChatEngine {

    /**
     * Chat users whose tags hold this run a game version that can chat.
     */
    public static final String versionTag = "chat-v1";

    /**
     * XMPP resource used by every login.
     */
    private static final String RESOURCE = "android";

    /**
     * Login to chat id. Only register fills this map, always together with the next two.
     */
    public final Map<String, Integer> quickBloxIds = new ConcurrentHashMap<>();
    /**
     * Chat id to the social user fetched for it; resolve(int) checks this map to skip repeat
     * requests.
     */
    public final Map<Integer, User> getSocialUsers = new ConcurrentHashMap<>();
    public final Map<String, QBUser> quickBloxUsers = new ConcurrentHashMap<>();
    /**
     * Set by login before any dialog loads. The stanza listener, addDialog and sendMessage read
     * its id.
     */
    public QBUser quickBloxUser;

    /**
     * Keyed by dialog id; the executor writes it while the main thread reads and the block call
     * removes entries.
     */
    final Map<String, Dialog> dialogs = new ConcurrentHashMap<>();
    /**
     * Chat ids whose incoming messages the stanza listener drops.
     */
    final Set<Integer> blockedUserIds = Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>());

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private XMPPTCPConnection connection;
    /**
     * Volatile because the executor writes it while other threads read it through isUp.
     */
    private volatile boolean up;

    private final StanzaListener stanzaListener = new StanzaListener() {
        @Override
        public void processPacket(Stanza stanza) {
            // Runs on the connection's listener thread, so the lookups are queued on the executor
            // instead of done here. Stanzas without a body, messages without a dialog id, and
            // blocked senders are dropped here too.
            final QBChatMessage message = QBChat.parse((Message) stanza);
            // Own messages are added when sent; room echoes of them are skipped.
            if (message == null || message.getDialogId() == null || message.getSenderId().equals(quickBloxUser.getId())
                    || blockedUserIds.contains(message.getSenderId())) {
                return;
            }
            execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A dialog not yet listed is fetched by its id and added; if the backend
                        // returns none, the message is dropped.
                        Dialog dialog = dialogs.get(message.getDialogId());
                        if (dialog == null) {
                            for (QBDialog quickBloxDialog : requestDialogs(Consts.DIALOG_ID + "=" + message.getDialogId())) {
                                dialog = addDialog(quickBloxDialog);
                            }
                        }
                        if (dialog == null) {
                            return;
                        }
                        // The sender is resolved on the executor before posting, so the UI finds
                        // the user in the maps without another request.
                        resolve(message.getSenderId());
                        final Dialog target = dialog;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                // Adding and notifying run on the posted main-thread task,
                                // together with the dialog's listeners and the list adapters.
                                target.addMessage(message);
                                target.notifyOnDataChangedListeners();
                                ChatInterface.getInstance().notifyOnDataChangedListeners();
                            }
                        });
                    } catch (Exception e) {
                        // A message whose dialog or sender can't be had is not shown.
                    }
                }
            });
        }
    };

    /**
     * Logs the player in to the chat backend with the account the sign-in gave, then loads the
     * player's dialogs. A former player's chat is closed first.
     */
    public void login(final String login, final String password) {
        // Cleared at once on the calling thread, so isUp reports false while the new login waits
        // in the queue.
        up = false;
        execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The former player's connection is closed and every map emptied before
                    // anything of the new player loads.
                    if (connection != null) {
                        connection.disconnect();
                    }
                    quickBloxIds.clear();
                    getSocialUsers.clear();
                    quickBloxUsers.clear();
                    dialogs.clear();
                    blockedUserIds.clear();

                    // The chat account's login is the game login; the reply is a single user
                    // object.
                    quickBloxUser = new QBUser(request("GET", "/users?login=" + android.net.Uri.encode(login), null));
                    // Tags are sent as the old tags plus the version tag, so [a] becomes [a,
                    // chat-v1], and the user from the reply replaces the local one.
                    if (!quickBloxUser.getTags().contains(versionTag)) {
                        JSONArray tags = new JSONArray(quickBloxUser.getTags()).put(versionTag);
                        quickBloxUser = new QBUser(request("PUT", "/users/" + quickBloxUser.getId(), new JSONObject().put("tags", tags)));
                    }
                    // The connection opens only once the account is known, because its id is the
                    // XMPP username.
                    connection = QBChat.login(quickBloxUser.getId(), password, RESOURCE);
                    // The listener is added before the dialogs load; messages arriving meanwhile
                    // queue on the executor behind this task and see the full dialog map.
                    connection.addAsyncStanzaListener(stanzaListener, StanzaTypeFilter.MESSAGE);

                    // Every dialog that lists the player as occupant is loaded; one that fails to
                    // add is skipped and the rest still load.
                    for (QBDialog quickBloxDialog : requestDialogs(Consts.DIALOG_OCCUPANTS + "=" + quickBloxUser.getId())) {
                        try {
                            addDialog(quickBloxDialog);
                        } catch (Exception e) {
                            // A dialog whose users can't be resolved is left out.
                        }
                    }
                    // Reached only when the account, the connection and the dialog list all
                    // succeeded.
                    up = true;
                } catch (Exception e) {
                    // Not up: the list keeps loading.
                }
                // Notifies on failure as well as on success, so the adapters refresh either way.
                ChatInterface.getInstance().notifyOnDataChangedListeners();
            }
        });
    }

    public boolean isUp() {
        return up;
    }

    void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    void post(Runnable runnable) {
        GetSocial.getController().post(runnable);
    }

    List<Dialog> getDialogs() {
        // A copy, so sorting never touches the map and the caller owns the result.
        List<Dialog> list = new ArrayList<>(dialogs.values());
        Collections.sort(list, new Comparator<Dialog>() {
            @Override
            public int compare(Dialog first, Dialog second) {
                // The arguments are swapped to sort in descending order: dates 1700000300 and
                // 1700000060 put the first one on top.
                return Long.compare(second.getLastMessageDateSent(), first.getLastMessageDateSent());
            }
        });
        return list;
    }

    JSONObject request(String method, String path, JSONObject body) throws Exception {
        // The API base is read on every request, so it must be set before the first request.
        return Internet.request(method, QBSettings.getInstance().getApiEndpoint() + path, body);
    }

    List<QBDialog> requestDialogs(String query) throws Exception {
        // The reply must hold an items array, or getJSONArray throws to the caller.
        JSONArray items = request("GET", "/" + Consts.CHAT_ENDPOINT + "/" + Consts.DIALOG_ENDPOINT + "?" + query, null).getJSONArray("items");
        List<QBDialog> list = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            list.add(new QBDialog(items.getJSONObject(i)));
        }
        return list;
    }

    /**
     * Lists the dialog once its other occupants are resolved.
     */
    Dialog addDialog(QBDialog quickBloxDialog) throws Exception {
        // Every other occupant is resolved before the dialog is stored, so a failure leaves the
        // dialog unlisted rather than listed with unknown users.
        for (Integer occupant : quickBloxDialog.getOccupants()) {
            if (!occupant.equals(quickBloxUser.getId())) {
                resolve(occupant);
            }
        }
        Dialog dialog = new Dialog();
        dialog.setQuickBloxDialog(quickBloxDialog);
        // Needs the open connection, so dialogs can be added only after login has connected; for a
        // group dialog this also joins the room.
        dialog.setQuickBloxChat(newChat(quickBloxDialog, dialog.getRecipientId()));
        dialogs.put(quickBloxDialog.getDialogId(), dialog);
        return dialog;
    }

    void resolve(int quickBloxId) throws Exception {
        // A user already registered under this chat id is not fetched again.
        if (!getSocialUsers.containsKey(quickBloxId)) {
            register(new QBUser(request("GET", "/users/" + quickBloxId, null)));
        }
    }

    /**
     * The chat id of the user with this guid, or null when the user has no chat account.
     */
    Integer resolve(String guid) throws Exception {
        // An IOException from the lookup gives null; other exceptions propagate to the caller.
        if (!quickBloxIds.containsKey(guid)) {
            try {
                register(new QBUser(request("GET", "/users?login=" + android.net.Uri.encode(guid), null)));
            } catch (java.io.IOException e) {
                return null;
            }
        }
        return quickBloxIds.get(guid);
    }

    private void register(QBUser user) throws Exception {
        // The chat login is used as the social guid, and getUser.user is read right after execute
        // returns.
        GetUser getUser = new GetUser();
        getUser.guid = user.getLogin();
        getUser.execute();
        // If the fetch throws, nothing is registered and a later resolve asks again.
        quickBloxIds.put(user.getLogin(), user.getId());
        quickBloxUsers.put(user.getLogin(), user);
        getSocialUsers.put(user.getId(), getUser.user);
    }

    QBChat newChat(QBDialog quickBloxDialog, int recipientId) throws Exception {
        return new QBChat(connection, quickBloxDialog, recipientId);
    }
}
