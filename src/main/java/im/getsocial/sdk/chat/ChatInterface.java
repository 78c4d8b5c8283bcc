/*
 * Front door for the chat screens. Each lookup, history load, send and user query is queued as a
 * task on the engine's executor, where it may use the network and the engine's maps in order. Its
 * outcome is then posted through the controller to the listener. Data changes fan out to the
 * registered list adapters, which are held weakly. The dialog queries share answer, which turns
 * any failure into a null dialog.
 */
package im.getsocial.sdk.chat;

import com.quickblox.chat.Consts;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;

import im.getsocial.sdk.core.resources.entities.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * What the screens ask of the chat. Answers come on the main thread, after the player's dialogs
 * have loaded.
 */
public class ChatInterface {

    /**
     * Created at class load with its own engine, so every screen shares one engine.
     */
    private static final ChatInterface instance = new ChatInterface();

    /**
     * Number of messages asked for per history page.
     */
    private static final int HISTORY_PAGE = 20;

    private final ChatEngine chatEngine = new ChatEngine();
    /**
     * Weak keys let a discarded adapter be collected without any unregister call.
     */
    private final Set<ChatAdapter> chatAdapters = Collections.newSetFromMap(new WeakHashMap<ChatAdapter, Boolean>());

    public interface OnDialogListener {
        void onDialog(Dialog dialog);
    }

    public interface OnHistoryListener {
        void onHistory(int messagesRetrieved);
    }

    public interface OnGetSocialUserListener {
        void onGetSocialUser(User user);
    }

    public static ChatInterface getInstance() {
        return instance;
    }

    public ChatEngine getChatEngine() {
        return chatEngine;
    }

    /**
     * The private dialog with the user, else a dialog with the user as fake recipient, else null when
     * the user has no chat account.
     */
    public void getDialogByGuid(final String guid, final OnDialogListener listener) {
        answer(listener, new DialogQuery() {
            @Override
            public Dialog run() throws Exception {
                // resolve may fetch the user over the network; a user without a chat account ends
                // here with null.
                Integer quickBloxId = chatEngine.resolve(guid);
                if (quickBloxId == null) {
                    return null;
                }
                for (Dialog dialog : chatEngine.dialogs.values()) {
                    // Only an existing private dialog with this user is reused; group dialogs that
                    // include them are passed over.
                    if (dialog.getDialogType() == QBDialogType.PRIVATE && dialog.getRecipientId() == quickBloxId) {
                        return dialog;
                    }
                }
                // With no dialog yet, a fake one carries the user as recipient; sendMessage
                // creates the real dialog on the first send.
                Dialog dialog = new Dialog();
                dialog.setFakeRecipient(chatEngine.getSocialUsers.get(quickBloxId));
                return dialog;
            }
        });
    }

    public void getDialogByDialogId(final String dialogId, OnDialogListener listener) {
        answer(listener, new DialogQuery() {
            @Override
            public Dialog run() {
                // Looks only at dialogs already listed, so an unknown id gives null without any
                // request.
                return chatEngine.dialogs.get(dialogId);
            }
        });
    }

    /**
     * The public room of that name, joined; null when there is none.
     */
    public void getDialogByRoomName(final String roomName, OnDialogListener listener) {
        answer(listener, new DialogQuery() {
            @Override
            public Dialog run() throws Exception {
                // The name is URL-encoded. Among the dialogs with that name, only the first public
                // group is taken, and private or group ones are skipped.
                for (QBDialog quickBloxDialog : chatEngine.requestDialogs(Consts.DIALOG_NAME + "=" + android.net.Uri.encode(roomName))) {
                    if (quickBloxDialog.getType() == QBDialogType.PUBLIC_GROUP) {
                        Dialog dialog = chatEngine.dialogs.get(quickBloxDialog.getDialogId());
                        // A room already listed is reused; otherwise it is added, which joins it.
                        return dialog != null ? dialog : chatEngine.addDialog(quickBloxDialog);
                    }
                }
                return null;
            }
        });
    }

    /**
     * Loads the page of messages older than the dialog's oldest one, above them.
     */
    public void retrieveHistory(final Dialog dialog, final OnHistoryListener listener) {
        chatEngine.execute(new Runnable() {
            @Override
            public void run() {
                final List<QBChatMessage> messages = new ArrayList<>();
                // A dialog without backend data gets an empty page and no request.
                if (dialog.getQuickBloxDialog() != null) {
                    String query = "/" + Consts.CHAT_ENDPOINT + "/" + Consts.MESSAGE_ENDPOINT + "?" + Consts.CHAT_DIALOG_ID + "="
                            + dialog.getDialogId() + "&limit=" + HISTORY_PAGE;
                    // Once messages are loaded, only older ones are asked for: if the oldest is at
                    // 1700000060, the query adds date_sent_lt=1700000060.
                    if (!dialog.getMessages().isEmpty()) {
                        query += "&date_sent_lt=" + dialog.getMessages().get(0).getDateSent();
                    }
                    try {
                        JSONArray items = chatEngine.request("GET", query, null).getJSONArray("items");
                        for (int i = 0; i < items.length(); i++) {
                            messages.add(new QBChatMessage(items.getJSONObject(i)));
                        }
                    } catch (Exception e) {
                        // A failed or partly read reply gives an empty page, so the listener hears
                        // 0 rather than part of a page.
                        messages.clear();
                    }
                }
                chatEngine.post(new Runnable() {
                    @Override
                    public void run() {
                        // Inserted at the front, above the shown messages, in the order the
                        // backend returned them.
                        dialog.addMessages(0, messages);
                        dialog.notifyOnDataChangedListeners();
                        // Posted after the dialog's listeners, so the list holds the messages first.
                        chatEngine.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onHistory(messages.size());
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Sends text to the dialog's occupants; a fake recipient's dialog is created first.
     */
    public void sendMessage(int saveToHistory, String text, final Dialog dialog) {
        // Built on the calling thread and stamped in seconds, so 1700000060123 ms becomes
        // 1700000060.
        final QBChatMessage message = new QBChatMessage();
        message.setBody(text);
        // Needs login to have set the user first, since quickBloxUser is null until then.
        message.setSenderId(chatEngine.quickBloxUser.getId());
        message.setDateSent(System.currentTimeMillis() / 1000);
        message.setSaveToHistory(saveToHistory == 1);
        chatEngine.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A fake dialog becomes real here: a private dialog with both ids is created,
                    // given its chat, and listed under the new id, while the screen keeps the same
                    // object.
                    if (dialog.isFake()) {
                        int recipientId = dialog.getRecipientId();
                        JSONObject body = new JSONObject().put(Consts.DIALOG_TYPE, QBDialogType.PRIVATE.name())
                                .put(Consts.DIALOG_OCCUPANTS, new JSONArray().put(chatEngine.quickBloxUser.getId()).put(recipientId));
                        QBDialog quickBloxDialog = new QBDialog(chatEngine.request("POST", "/" + Consts.CHAT_ENDPOINT + "/" + Consts.DIALOG_ENDPOINT, body));
                        dialog.setQuickBloxDialog(quickBloxDialog);
                        dialog.setQuickBloxChat(chatEngine.newChat(quickBloxDialog, recipientId));
                        chatEngine.dialogs.put(quickBloxDialog.getDialogId(), dialog);
                    }
                    // Set after any creation, so a message to a fake dialog carries the new
                    // dialog's id.
                    message.setDialogId(dialog.getDialogId());
                    dialog.getQuickBloxChat().sendMessage(message);
                } catch (Exception e) {
                    // On any failure the message is dropped: it is not added to the dialog and no
                    // listener hears of it.
                    return;
                }
                chatEngine.post(new Runnable() {
                    @Override
                    public void run() {
                        // Own messages enter the dialog only here, after a send that succeeded;
                        // the stanza listener skips their echoes.
                        dialog.addMessage(message);
                        dialog.notifyOnDataChangedListeners();
                        notifyOnDataChangedListeners();
                    }
                });
            }
        });
    }

    /**
     * Takes the dialog off the list and hides its recipient's messages from now on.
     */
    public void blockDialog(Dialog dialog) {
        // Runs on the calling thread, not on the executor; the concurrent set and map allow that.
        chatEngine.blockedUserIds.add(dialog.getRecipientId());
        chatEngine.dialogs.remove(dialog.getDialogId());
        notifyOnDataChangedListeners();
    }

    /**
     * A known user goes back at once on the calling thread. Otherwise the user is fetched and the
     * result posted; if the fetch fails, the listener is never called.
     */
    public void getGetSocialUserByQuickBloxId(final Integer quickBloxId, final OnGetSocialUserListener listener) {
        User user = chatEngine.getSocialUsers.get(quickBloxId);
        if (user != null) {
            listener.onGetSocialUser(user);
            return;
        }
        chatEngine.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    chatEngine.resolve(quickBloxId);
                } catch (Exception e) {
                    return;
                }
                chatEngine.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onGetSocialUser(chatEngine.getSocialUsers.get(quickBloxId));
                    }
                });
            }
        });
    }

    void addChatAdapter(ChatAdapter chatAdapter) {
        chatAdapters.add(chatAdapter);
    }

    public void notifyOnDataChangedListeners() {
        chatEngine.post(new Runnable() {
            @Override
            public void run() {
                // Iterates over a copy, because the weak set can change as adapters are collected
                // or added during the loop.
                for (ChatAdapter chatAdapter : new ArrayList<>(chatAdapters)) {
                    chatAdapter.onDataChanged();
                }
            }
        });
    }

    private interface DialogQuery {
        Dialog run() throws Exception;
    }

    /**
     * Runs query on the engine's thread; its dialog, null on failure, goes to listener.
     */
    private void answer(final OnDialogListener listener, final DialogQuery query) {
        chatEngine.execute(new Runnable() {
            @Override
            public void run() {
                Dialog dialog;
                try {
                    dialog = query.run();
                } catch (Exception e) {
                    // Failures become a null dialog, which the listener cannot tell apart from not
                    // found.
                    dialog = null;
                }
                final Dialog result = dialog;
                chatEngine.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDialog(result);
                    }
                });
            }
        });
    }
}
