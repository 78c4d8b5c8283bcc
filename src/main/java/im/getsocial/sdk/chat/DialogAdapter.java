/*
 * Adapts a Dialog's messages to a list view. It registers itself as a listener on its dialog; on
 * each change it takes a snapshot of the messages and calls notifyDataSetChanged. getView fills a
 * ChatRow for each message. For another user's message, the sender's avatar, name and click
 * handler are set in the callback from chatInterface's user lookup.
 */
package im.getsocial.sdk.chat;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quickblox.chat.model.QBChatMessage;

import im.getsocial.sdk.chat.UI.components.ChatRow;
import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.resources.entities.User;

import java.util.ArrayList;

public class DialogAdapter extends BaseAdapter implements Dialog.OnDataChangedListener {

    private static ChatInterface chatInterface = ChatInterface.getInstance();
    private static ChatEngine chatEngine = chatInterface.getChatEngine();

    private Dialog dialog;
    /**
     * A snapshot that is replaced whole on each change, so count and items stay consistent between
     * refreshes.
     */
    private ArrayList<QBChatMessage> messages;

    public DialogAdapter(Dialog dialog) {
        this.dialog = dialog;
        // The dialog keeps only a weak reference, so the adapter stays registered only while
        // something else holds it.
        this.dialog.addOnDataChangedListener(this);

        // Takes the first snapshot so getCount works before any change arrives.
        onDataChanged();
    }

    @Override
    public void onDataChanged() {
        // Take a copy of dialog's messages instead of using its list directly.
        messages = new ArrayList<>(this.dialog.getMessages());

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public QBChatMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ChatRow chatRow;

        // Recycled views are always ChatRows, because this method returns nothing else.
        if (convertView == null) {
            chatRow = new ChatRow(parent.getContext());
        } else {
            chatRow = (ChatRow) convertView;
        }

        final QBChatMessage quickBloxChatMessage = getItem(position);
        // A message without a sender ID is treated as sent by the current user, so it renders as
        // the user's own row.
        final Integer from = quickBloxChatMessage.getSenderId() == null ? chatEngine.quickBloxUser.getId() : quickBloxChatMessage.getSenderId();

        final boolean isMine = from.equals(chatEngine.quickBloxUser.getId());

        if (!isMine) {
            // The callback reads the user from the engine's map by QuickBlox ID instead of using
            // its argument.
            chatInterface.getGetSocialUserByQuickBloxId(from, new ChatInterface.OnGetSocialUserListener() {

                @Override
                public void onGetSocialUser(final User getSocialUser) {

                    final User user = chatEngine.getSocialUsers.get(from);

                    chatRow.setAvatar(user.getAvatar());
                    // The sent time is scaled by 1000 into milliseconds, e.g. 1700 becomes
                    // 1700000.
                    chatRow.setDate(user.getDisplayName(), quickBloxChatMessage.getDateSent() * 1000L);

                    chatRow.setAvatarClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GetSocial.getInstance().onUserAvatarClickIntent(user);
                        }
                    });

                }
            });
        } else {
            // Own messages show the time with no name.
            chatRow.setDate(null, quickBloxChatMessage.getDateSent() * 1000L);
        }

        chatRow.isMine(isMine);
        chatRow.setMessage(quickBloxChatMessage);

        return chatRow;
    }
}
