/*
 * Mutable holder for one chat message, filled either from a JSON history item or through the
 * setters used by the chat code.
 */
package com.quickblox.chat.model;

import com.quickblox.chat.Consts;

import org.json.JSONObject;

public class QBChatMessage {

    private String body;
    private Integer senderId;
    private long dateSent;
    private String dialogId;
    private boolean saveToHistory;

    public QBChatMessage() {
    }

    /**
     * Built from a history item. A missing body or dialog id stays null, a missing sender stays
     * null rather than 0, and a missing date gives 0. The save-to-history flag is not read and
     * stays false.
     */
    public QBChatMessage(JSONObject json) {
        body = json.optString(Consts.CHAT_MESSAGE, null);
        senderId = json.has(Consts.CHAT_SENDER_ID) ? json.optInt(Consts.CHAT_SENDER_ID) : null;
        dateSent = json.optLong(Consts.MESSAGE_DATE_SENT);
        dialogId = json.optString(Consts.CHAT_DIALOG_ID, null);
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Integer getSenderId() {
        return senderId;
    }

    public void setSenderId(Integer senderId) {
        this.senderId = senderId;
    }

    /**
     * In seconds.
     */
    public long getDateSent() {
        return dateSent;
    }

    public void setDateSent(long dateSent) {
        this.dateSent = dateSent;
    }

    public String getDialogId() {
        return dialogId;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    public boolean isSaveToHistory() {
        return saveToHistory;
    }

    public void setSaveToHistory(boolean saveToHistory) {
        this.saveToHistory = saveToHistory;
    }
}
