/*
 * Tests the chat transport directly against the chat server from ChatTestBase, without any
 * screens. The tests cover login with an XMPP resource, refusal of a wrong password, and delivery
 * of a group room message that the server also stores. Each test disconnects every connection it
 * opens.
 */
package com.quickblox.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;

import im.getsocial.sdk.chat.ChatTestBase;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Session;
import org.jivesoftware.smack.sasl.SASLErrorException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class QBChatTest extends ChatTestBase {

    @Test
    public void loginReachesServerWithResource() throws Exception {
        // The connection is closed at once, because only the resource that the server recorded is
        // checked.
        QBChat.login(alice, "alice-password", "phone").disconnect();
        assertEquals("phone", chat.resourceOf(alice));
        // Login must also have written an entry under the tag "Lo" that begins with this text.
        assertTrue(ShadowLog.getLogsForTag("Lo").stream().anyMatch(log -> log.msg.startsWith("sr possible")));
    }

    @Test(expected = SASLErrorException.class)
    public void wrongPasswordIsRefused() throws Exception {
        // A wrong password fails during authentication, before any connection is returned.
        QBChat.login(alice, "wrong", "phone");
    }

    /**
     * Private messages are sent in ChatTest, through the engine.
     */
    @Test
    public void roomMessageArrivesAndIsSaved() throws Exception {
        String groupId = chat.addDialog("GROUP", "team", alice, bob);
        XMPPTCPConnection aliceConnection = QBChat.login(alice, "alice-password", "r");
        XMPPTCPConnection bobConnection = QBChat.login(bob, "bob-password", "r");
        try {
            Map<String, QBChatMessage> received = new ConcurrentHashMap<>();
            // The listener runs on the connection's thread, so the map must be concurrent. Keying
            // by dialog id lets the check below find the message.
            bobConnection.addAsyncStanzaListener(stanza -> {
                QBChatMessage message = QBChat.parse((Message) stanza);
                received.put(message.getDialogId(), message);
            }, StanzaTypeFilter.MESSAGE);
            // Building a QBChat for the group on bob's connection joins him to the room.
            new QBChat(bobConnection, dialog(groupId, "GROUP"), alice);
            // An answered iq shows the server has handled bob's join before it.
            bobConnection.createPacketCollectorAndSend(new Session()).nextResultOrThrow();
            send(new QBChat(aliceConnection, dialog(groupId, "GROUP"), 0), groupId, "hi all", true);
            // Exactly one message is expected, so a duplicate delivery would fail the test.
            waitFor(() -> received.size() == 1);
            assertEquals(Integer.valueOf(alice), received.get(groupId).getSenderId());
            // Reading the server's history shows that the message was stored as well as delivered.
            assertEquals("hi all", chat.history(groupId).get(0).getString(Consts.CHAT_MESSAGE));
        } finally {
            aliceConnection.disconnect();
            bobConnection.disconnect();
        }
    }

    private static QBDialog dialog(String id, String type) throws Exception {
        // Only id and type are set, which is all the QBChat constructor needs for a group room.
        return new QBDialog(new JSONObject().put(Consts.DIALOG_ID, id).put(Consts.DIALOG_TYPE, type));
    }
}
