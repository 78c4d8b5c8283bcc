/*
 * Snapshot of one dialog built from a JSON item of the dialog endpoint. Every field is final
 * except the unread count, which is set afterwards and starts out null.
 */
package com.quickblox.chat.model;

import com.quickblox.chat.Consts;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QBDialog {

    private final String dialogId;
    private final QBDialogType type;
    private final String name;
    private final String photo;
    private final List<Integer> occupants = new ArrayList<>();
    private final String lastMessage;
    private final long lastMessageDateSent;
    private final int lastMessageUserId;
    private Integer unreadMessageCount;

    public QBDialog(JSONObject json) {
        dialogId = json.optString(Consts.DIALOG_ID, null);
        String typeName = json.optString(Consts.DIALOG_TYPE, null);
        // valueOf throws IllegalArgumentException for a name outside the enum. A missing type
        // stays null, and getRoomJid then treats the dialog as a group.
        type = typeName == null ? null : QBDialogType.valueOf(typeName);
        name = json.optString(Consts.DIALOG_NAME, null);
        photo = json.optString(Consts.DIALOG_PHOTO_URL, null);
        JSONArray ids = json.optJSONArray(Consts.DIALOG_OCCUPANTS);
        // Missing occupants leave the list empty; an entry that is not a number becomes 0 through
        // optInt.
        for (int i = 0; ids != null && i < ids.length(); i++) {
            occupants.add(ids.optInt(i));
        }
        lastMessage = json.optString(Consts.CHAT_MESSAGE, null);
        // A missing last-message date or sender defaults to 0.
        lastMessageDateSent = json.optLong(Consts.MESSAGE_DATE_SENT);
        lastMessageUserId = json.optInt(Consts.CHAT_SENDER_ID);
    }

    public String getDialogId() {
        return dialogId;
    }

    /**
     * The MUC room of a group dialog; null for a private one.
     */
    public String getRoomJid() {
        return type == QBDialogType.PRIVATE ? null : dialogId + Consts.QB_MUC_JID_POSTFIX;
    }

    public QBDialogType getType() {
        return type;
    }

    public String getPhoto() {
        return photo;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the live list, so any change a caller makes alters this dialog.
     */
    public List<Integer> getOccupants() {
        return occupants;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public long getLastMessageDateSent() {
        return lastMessageDateSent;
    }

    public int getLastMessageUserId() {
        return lastMessageUserId;
    }

    public Integer getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(Integer unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }
}
