/*
 * Holds the shared request and response field keys, REST endpoint names, read-flag values and chat
 * server addresses used by chat code. The address values are computed only once, when the class is
 * first loaded, from the chat endpoint stored in the settings singleton.
 */
package com.quickblox.chat;

import com.quickblox.core.QBSettings;

public class Consts {

    public static final String CHAT_ENDPOINT = "chat";
    public static final String DIALOG_ENDPOINT = "Dialog";
    public static final String MESSAGE_ENDPOINT = "Message";

    public static final String MESSAGE_DATE_SENT = "date_sent";
    public static final String SAVE_TO_HISTORY = "save_to_history";
    public static final String DIALOG_TYPE = "type";
    public static final String CHAT_DIALOG_ID = "chat_dialog_id";
    public static final String DIALOG_NAME = "name";
    public static final String DIALOG_OCCUPANTS = "occupants_ids";
    public static final String CHAT_MESSAGE = "message";
    public static final String CHAT_RECIPIENT_ID = "recipient_id";
    public static final String CHAT_SENDER_ID = "sender_id";
    public static final String CHAT_ATTACHMENTS = "attachments";

    public static final String CHAT_MESSAGE_READ = "read";
    public static final String CHAT_MESSAGE_READ_IDS = "read_ids";
    public static final String CHAT_MESSAGE_DELIVERED_IDS = "delivered_ids";

    public static final String DIALOG_PHOTO_URL = "photo";
    public static final String CREATED_AT = "created_at";
    public static final String DIALOG_ID = "dialog_id";
    public static final String MESSAGE_ID = "message_id";

    public static final int MESSAGE_IS_READ = 1;
    public static final int UNREAD_MESSAGE = 0;

    public static final int DEFAULT_PORT = 5223;

    /**
     * This is read once, at class initialisation, so the settings must hold the chat endpoint
     * before any code touches this class, or all four address values keep the earlier one.
     */
    public final static String QB_CHAT_SERVER_DOMAIN = QBSettings.getInstance().getChatEndpoint();
    public final static String QB_CHAT_JID_POSTFIX = "@" + QB_CHAT_SERVER_DOMAIN;
    public final static String QB_MUC_SERVER_DOMAIN = "muc." + QB_CHAT_SERVER_DOMAIN;
    public final static String QB_MUC_JID_POSTFIX = "@muc." + QB_CHAT_SERVER_DOMAIN;
    /**
     * The element name and namespace are used as a pair.
     */
    public static final String QB_PRESENCE_EXTENSION_ELEMENT_NAME = "x";
    public static final String QB_PRESENCE_EXTENSION_NAMESPACE = "http://chat.quickblox.com/presence_extension";

    /**
     * This key pairs with the value below it.
     */
    public static final String MODULE_IDENTIFIER = "moduleIdentifier";
    public static final String MODULE_SYSTEM_NOTIFICATIONS = "SystemNotifications";


}
