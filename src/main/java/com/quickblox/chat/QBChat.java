/*
 * Wraps an XMPP connection for one dialog. The static login opens and authenticates a TCP
 * connection, and each instance fixes its destination address and message type from the dialog.
 * sendMessage puts the dialog id, send time and save-to-history flag into an extension element,
 * and parse reads them back under the same name and namespace, so the two must stay in step. A
 * group instance joins its room with a presence as soon as it is constructed, so it needs a
 * logged-in connection.
 */
package com.quickblox.chat;

import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.chat.saslmechanisms.QBSASLPlainFastMechanism;
import com.quickblox.chat.smack.XMPPTCPConnectionCustom;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.util.XmppStringUtils;

/**
 * The XMPP chat a dialog sends through: to its recipient if private, else to its room.
 */
public class QBChat {

    /**
     * Element name of the metadata extension; sendMessage and parse both pair it with the
     * jabber:client namespace.
     */
    private static final String EXTRA_PARAMS = "extraParams";

    static {
        // Registered once when the class loads, so SASL knows the mechanism before login builds
        // any connection.
        SASLAuthentication.registerSASLMechanism(new QBSASLPlainFastMechanism());
    }

    private final XMPPConnection connection;
    private final String to;
    private final Message.Type type;

    public static XMPPTCPConnection login(int userId, String password, String resource) throws Exception {
        // The numeric user id becomes the XMPP username, and the resource names this client's
        // session.
        XMPPTCPConnection connection = new XMPPTCPConnectionCustom(XMPPTCPConnectionConfiguration.builder()
                .setServiceName(Consts.QB_CHAT_SERVER_DOMAIN).setHost(Consts.QB_CHAT_SERVER_DOMAIN)
                .setPort(Consts.DEFAULT_PORT).setSecurityMode(SecurityMode.disabled)
                .setUsernameAndPassword(String.valueOf(userId), password).setResource(resource).build());
        try {
            // If connect or login throws, the connection is disconnected before rethrowing, so
            // callers never hold a partly set-up one.
            connection.connect().login();
        } catch (Exception e) {
            connection.disconnect();
            throw e;
        }
        return connection;
    }

    /**
     * Joins a group dialog's room, with the own user id as nick.
     */
    public QBChat(XMPPConnection connection, QBDialog dialog, int recipientId) {
        this.connection = connection;
        boolean isPrivate = dialog.getType() == QBDialogType.PRIVATE;
        // Private dialogs go to the recipient id plus the JID postfix, so recipient 42 gives 42
        // followed by that postfix; every other type goes to the dialog's room JID.
        to = isPrivate ? recipientId + Consts.QB_CHAT_JID_POSTFIX : dialog.getRoomJid();
        type = isPrivate ? Message.Type.chat : Message.Type.groupchat;
        if (!isPrivate) {
            Presence join = new Presence(Presence.Type.available);
            // The occupant address is the room plus a slash plus the local part of the own JID,
            // which is the user id used at login; parse later reads that nick back as the sender
            // of room messages.
            join.setTo(to + "/" + XmppStringUtils.parseLocalpart(connection.getUser()));
            join.addExtension(new DefaultExtensionElement("x", "http://jabber.org/protocol/muc"));
            try {
                connection.sendStanza(join);
            } catch (SmackException.NotConnectedException e) {
                // A failed join becomes an unchecked exception, so the constructor needs no throws
                // clause.
                throw new IllegalStateException(e);
            }
        }
    }

    public void sendMessage(QBChatMessage message) throws SmackException.NotConnectedException {
        // Each call builds a new stanza with the destination and type fixed at construction.
        Message stanza = new Message(to, type);
        stanza.setBody(message.getBody());
        DefaultExtensionElement extraParams = new DefaultExtensionElement(EXTRA_PARAMS, "jabber:client");
        // When the dialog id is unset it is left out, and parse on the receiving side then yields
        // a null dialog id.
        if (message.getDialogId() != null) {
            extraParams.setValue(Consts.CHAT_DIALOG_ID, message.getDialogId());
        }
        extraParams.setValue(Consts.MESSAGE_DATE_SENT, String.valueOf(message.getDateSent()));
        // Written as "1" or "0"; parse treats any value other than "1" as false.
        extraParams.setValue(Consts.SAVE_TO_HISTORY, message.isSaveToHistory() ? "1" : "0");
        stanza.addExtension(extraParams);
        connection.sendStanza(stanza);
    }

    /**
     * Null without a body; in a room the sender is the nick.
     */
    public static QBChatMessage parse(Message stanza) {
        // Stanzas without a body yield null, so listeners can skip them.
        if (stanza.getBody() == null) {
            return null;
        }
        QBChatMessage message = new QBChatMessage();
        message.setBody(stanza.getBody());
        String from = stanza.getFrom();
        // In a room the from address is room/nick and the nick is the sender's id, so the resource
        // is taken; in a private chat the local part is the id. Either part must be numeric, or
        // Integer.valueOf throws.
        message.setSenderId(Integer.valueOf(stanza.getType() == Message.Type.groupchat
                ? XmppStringUtils.parseResource(from) : XmppStringUtils.parseLocalpart(from)));
        DefaultExtensionElement extraParams = stanza.getExtension(EXTRA_PARAMS, "jabber:client");
        if (extraParams != null) {
            String dateSent = extraParams.getValue(Consts.MESSAGE_DATE_SENT);
            message.setDialogId(extraParams.getValue(Consts.CHAT_DIALOG_ID));
            // A missing date gives 0. Without the extension, the dialog id stays null and the flag
            // stays false.
            message.setDateSent(dateSent == null ? 0 : Long.parseLong(dateSent));
            message.setSaveToHistory("1".equals(extraParams.getValue(Consts.SAVE_TO_HISTORY)));
        }
        return message;
    }
}
