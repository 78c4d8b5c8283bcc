/*
 * Wraps one chat conversation: either a QuickBlox dialog or, before one exists, a "fake" recipient
 * user, together with the messages loaded so far, the IDs of everyone seen sending, and weakly
 * held change listeners. Most getters fall back in layers: from the newest loaded message to the
 * dialog's stored summary, and from the dialog's own name or photo to the recipient's GetSocial
 * profile. Recipient lookups run through the shared chat engine's maps between QuickBlox IDs,
 * GUIDs, GetSocial users and QuickBlox users. Mutators are package-private, so updates come from
 * within the chat package, which then calls notifyOnDataChangedListeners to post the change to
 * listeners.
 */
package im.getsocial.sdk.chat;

import com.quickblox.chat.QBChat;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.users.model.QBUser;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.resources.entities.User;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class Dialog {

    /**
     * Both are fetched once when the class loads, so every Dialog shares the same engine maps and
     * current QuickBlox user.
     */
    private static ChatInterface chatInterface = ChatInterface.getInstance();
    private static ChatEngine chatEngine = chatInterface.getChatEngine();

    private QBDialog quickBloxDialog;
    private QBChat quickBloxChat;
    /**
     * Non-null only while no QuickBlox dialog has been assigned; setQuickBloxDialog clears it, so
     * isFake tells whether a real dialog has taken over.
     */
    private User fakeRecipient;

    /**
     * List of messages, which have already been loaded in this dialog. You should not modify this list, only read it from here.
     */
    private List<QBChatMessage> messages = Collections.synchronizedList(new ArrayList<QBChatMessage>());

    /**
     * It is a set of IDs of users, who have sent any message in this dialog, or in a room that this representes.
     * It will be possible to contain IDs of users, who are no longer in this dialog (or a room).
     */
    private Set<Integer> historicalOccupants = Collections.synchronizedSet(new HashSet<Integer>());

    String getDialogId() {
        return quickBloxDialog.getDialogId();
    }

    String getJID() {
        return quickBloxDialog.getRoomJid();
    }

    public QBDialogType getDialogType() {
        // A dialog with no QuickBlox counterpart yet can only be the one-to-one fake-recipient
        // case, so it reports PRIVATE.
        return quickBloxDialog == null ? QBDialogType.PRIVATE : quickBloxDialog.getType();
    }

    public String getPhoto() {
        // The dialog's photo wins; otherwise the recipient's avatar is used, resolved through
        // getRecipientId. getName below follows the same rule with the display name.
        return quickBloxDialog != null && quickBloxDialog.getPhoto() != null ? quickBloxDialog.getPhoto() : getRecipientGetSocialUser().getAvatar();
    }

    public String getName() {
        return quickBloxDialog != null && quickBloxDialog.getName() != null ? quickBloxDialog.getName() : getRecipientGetSocialUser().getDisplayName();
    }

    boolean isFake() {
        return fakeRecipient != null;
    }

    /**
     * In the fake case the recipient's GUID is mapped to its QuickBlox ID. Otherwise this returns
     * the first occupant that is not the current user: occupants [5, 9] with current user 5 give
     * 9, and occupants [5] give 0.
     */
    public int getRecipientId() {
        if (isFake()) {

            return chatEngine.quickBloxIds.get(fakeRecipient.getGuid());

        } else {
            for (Integer quickBloxId : quickBloxDialog.getOccupants()) {
                if (!quickBloxId.equals(chatEngine.quickBloxUser.getId())) {
                    return quickBloxId;

                }
            }

            return 0;
        }
    }

    public User getRecipientGetSocialUser() {
        // Maps the recipient's QuickBlox ID to its cached GetSocial user.
        return chatEngine.getSocialUsers.get(getRecipientId());
    }

    public QBUser getRecipientQuickBloxUser() {
        // Goes from QuickBlox ID to GetSocial user to GUID, then to the cached QBUser.
        return chatEngine.quickBloxUsers.get(getRecipientGetSocialUser().getGuid());
    }

    public List<Integer> getOccupants() {
        return quickBloxDialog.getOccupants();
    }

    /**
     * Returns the live synchronized set, so callers see later additions.
     */
    public Set<Integer> getHistoricalOccupants() {
        return historicalOccupants;
    }

    public List<QBChatMessage> getMessages() {
        return messages;
    }

    /**
     * All three last-message getters prefer the newest loaded message (the end of the list) and
     * only use the dialog's summary fields when nothing has been loaded.
     */
    public long getLastMessageDateSent() {
        if (messages.size() > 0) {
            return getLastMessage().getDateSent();
        } else {
            return quickBloxDialog.getLastMessageDateSent();
        }
    }

    public String getLastMessageBody() {
        if (messages.size() > 0) {
            return getLastMessage().getBody();
        } else {
            return quickBloxDialog.getLastMessage();
        }
    }

    public int getLastMessageSenderId() {
        if (messages.size() > 0) {
            return getLastMessage().getSenderId();
        } else {
            return quickBloxDialog.getLastMessageUserId();
        }
    }

    /**
     * Callers check that the list is non-empty first, because an empty list would be read at index
     * -1.
     */
    private QBChatMessage getLastMessage() {
        return messages.get(messages.size() - 1);
    }

    public int getUnreadMessageCount() {
        // A null unread count, or no QuickBlox dialog yet, is reported as 0.
        return quickBloxDialog == null || quickBloxDialog.getUnreadMessageCount() == null ? 0 : quickBloxDialog.getUnreadMessageCount();
    }

    QBDialog getQuickBloxDialog() {
        return quickBloxDialog;
    }

    QBChat getQuickBloxChat() {
        return quickBloxChat;
    }

    void setFakeRecipient(User user) {
        fakeRecipient = user;
    }

    void setQuickBloxDialog(QBDialog quickBloxDialog) {
        this.quickBloxDialog = quickBloxDialog;
        this.fakeRecipient = null;
    }

    void setQuickBloxChat(QBChat quickBloxChat) {
        this.quickBloxChat = quickBloxChat;
    }

    /**
     * Appends as the newest message. A message from another user adds its sender and raises the
     * unread count, e.g. null becomes 1 and 3 becomes 4; the current user's own messages change
     * neither.
     */
    void addMessage(QBChatMessage message) {
        messages.add(message);

        if (!chatEngine.quickBloxUser.getId().equals(message.getSenderId())) {
            historicalOccupants.add(message.getSenderId());

            // Update quickBloxDialog's unread count
            Integer unreadMessageCount = quickBloxDialog.getUnreadMessageCount();
            if (unreadMessageCount == null) {
                unreadMessageCount = 0;
            }

            quickBloxDialog.setUnreadMessageCount(unreadMessageCount + 1);
        }
    }

    /**
     * Inserts a batch at the given position without touching the unread count. Every sender in the
     * batch is recorded, the current user included.
     */
    void addMessages(int index, Collection<QBChatMessage> messages) {
        this.messages.addAll(index, messages);

        for (QBChatMessage message : messages) {
            historicalOccupants.add(message.getSenderId());
        }
    }

    /**
     * Does nothing while there is no QuickBlox dialog.
     */
    public void resetUnreadCount() {
        if (quickBloxDialog != null) {
            quickBloxDialog.setUnreadMessageCount(0);
        }
    }

    public interface OnDataChangedListener {
        void onDataChanged();
    }

    /**
     * Weak references keep a registered listener, such as an adapter, from staying reachable
     * through this dialog; cleared references are pruned in remove and notify.
     */
    private ArrayList<WeakReference<OnDataChangedListener>> onDataChangedListeners = new ArrayList<>();

    // Listeners

    public void addOnDataChangedListener(OnDataChangedListener onDataChangedListener) {
        this.onDataChangedListeners.add(new WeakReference<>(onDataChangedListener));
    }

    /**
     * Matches by identity and removes every matching entry, so a listener added twice is fully
     * removed, along with any references already cleared.
     */
    public void removeOnDataChangedListener(OnDataChangedListener onDataChangedListener) {

        // clear empty references also
        Iterator<WeakReference<OnDataChangedListener>> iterator = this.onDataChangedListeners.iterator();
        while (iterator.hasNext()) {
            WeakReference<OnDataChangedListener> currentListenerReference = iterator.next();
            OnDataChangedListener currentListener = currentListenerReference.get();
            if (currentListener == null || currentListener == onDataChangedListener) {
                iterator.remove();
            }
        }
    }

    /**
     * Listeners are called inside the Runnable handed to the controller's post, not directly
     * within this call.
     */
    void notifyOnDataChangedListeners() {

        GetSocial.getController().post(new Runnable() {
            @Override
            public void run() {

                // create a copy of listeners
                ArrayList<WeakReference<OnDataChangedListener>> onDataChangedListenersCopy = new ArrayList<>(onDataChangedListeners);

                for (WeakReference<OnDataChangedListener> currentListenerReference : onDataChangedListenersCopy) {
                    OnDataChangedListener currentListener = currentListenerReference.get();
                    if (currentListener != null) {
                        currentListener.onDataChanged();
                    } else {
                        onDataChangedListeners.remove(currentListenerReference);
                    }
                }
            }
        });


    }

}
