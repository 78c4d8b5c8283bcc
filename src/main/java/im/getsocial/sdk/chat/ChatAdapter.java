/*
 * Backs the chat list view with the engine's dialogs. Each adapter registers with the chat
 * interface when it is created. Every data-change notification replaces its list with a freshly
 * sorted copy and redraws it. getView fills a row with photo, name, last message, date and unread
 * badge, reusing a recycled row when the list offers one. Row builds its layout in code from style
 * keys in the SDK configuration.
 */
package im.getsocial.sdk.chat;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.Utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat list's dialogs, newest last message first; it refreshes on the engine's changes.
 */
public class ChatAdapter extends BaseAdapter {

    /**
     * Taken once at class load and shared by every adapter, so it is the singleton that
     * getInstance returns.
     */
    private static ChatInterface chatInterface = ChatInterface.getInstance();

    /**
     * Replaced as a whole on each refresh, never edited in place.
     */
    private List<Dialog> dialogs = new ArrayList<>();

    public ChatAdapter() {
        // Registers before the first load so that later notifications reach this adapter. The
        // registry holds adapters weakly, so one no longer referenced elsewhere stops receiving
        // them.
        chatInterface.addChatAdapter(this);
        onDataChanged();
    }

    void onDataChanged() {
        // getDialogs returns a new list sorted with the newest last-message date first; the
        // interface posts these refreshes through the controller.
        dialogs = chatInterface.getChatEngine().getDialogs();
        notifyDataSetChanged();
    }

    public boolean isUp() {
        return chatInterface.getChatEngine().isUp();
    }

    @Override
    public int getCount() {
        return dialogs.size();
    }

    @Override
    public Dialog getItem(int position) {
        return dialogs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever the order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast relies on every recycled view being one this adapter built.
        Row row = convertView == null ? new Row(parent.getContext()) : (Row) convertView;
        Dialog dialog = getItem(position);
        // The placeholder is set first so a recycled row never shows the previous dialog's photo
        // while the new one loads.
        row.photo.setImageBitmap(GetSocial.getConfiguration().getBitmap("avatar.placeholder-image"));
        Utilities.loadImage(row.photo, dialog.getPhoto());
        row.name.setText(dialog.getName());
        row.lastMessage.setText(dialog.getLastMessageBody());
        // A date of 0 shows blank. Otherwise seconds become milliseconds for formatting, so
        // 1700000060 becomes 1700000060000.
        row.date.setText(dialog.getLastMessageDateSent() == 0 ? "" : DateUtils.formatDateTime(row.getContext(),
                dialog.getLastMessageDateSent() * 1000L, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
        row.unread.setText(String.valueOf(dialog.getUnreadMessageCount()));
        // The count text is set even when hidden; the badge shows only for counts above zero.
        row.unread.setVisibility(dialog.getUnreadMessageCount() > 0 ? View.VISIBLE : View.GONE);
        return row;
    }

    private static class Row extends LinearLayout {

        private final ImageView photo;
        private final TextView name;
        private final TextView lastMessage;
        private final TextView date;
        private final TextView unread;

        Row(Context context) {
            super(context);
            // The same padding goes around the row and on both sides of the text column.
            int padding = GetSocial.getConfiguration().getDimension("list-item.padding");
            setPadding(padding, padding, padding, padding);
            photo = new ImageView(context);
            int size = GetSocial.getConfiguration().getDimension("avatar.size");
            addView(photo, new LayoutParams(size, size));

            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(VERTICAL);
            texts.setPadding(padding, 0, padding, 0);
            // Zero width with weight 1 lets the text column take all the space between the photo
            // and the badge.
            addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            name = addText(texts, "list-item.title-text-style");
            lastMessage = addText(texts, "list-item.text-style");
            lastMessage.setSingleLine();
            date = addText(texts, "list-item.text-style");

            // Added to the row itself after the text column, so the badge sits at the far end.
            unread = addText(this, "unread-count.text-style");
            unread.setBackgroundColor(GetSocial.getConfiguration().getColor("unread-count.bg-color"));
        }

        private static TextView addText(LinearLayout parent, String textStyle) {
            TextView textView = new TextView(parent.getContext());
            Utilities.setTextStyle(textView, GetSocial.getConfiguration().getTextStyle(textStyle));
            parent.addView(textView);
            return textView;
        }
    }
}
