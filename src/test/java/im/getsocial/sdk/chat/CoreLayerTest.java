package im.getsocial.sdk.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import im.getsocial.sdk.chat.UI.builder.ChatListViewBuilder;
import im.getsocial.sdk.chat.UI.builder.ChatViewBuilder;
import im.getsocial.sdk.chat.UI.content.ChatList;
import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.Session;
import im.getsocial.sdk.core.observers.OperationObserver;
import im.getsocial.sdk.core.operation.OperationBase;
import im.getsocial.sdk.core.operation.OperationHandler;
import im.getsocial.sdk.core.operations.GetUser;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class CoreLayerTest extends ChatTestBase {

    @Test
    public void builderIsRefusedWithoutSignedInPlayer() throws Exception {
        Field entities = Session.class.getDeclaredField("entities");
        entities.setAccessible(true);
        ((Map<?, ?>) entities.get(Session.getInstance())).clear();
        assertFalse(ChatListViewBuilder.construct().show());
        assertNull(content());
    }

    @Test
    public void backClosesScreensOneByOne() throws Exception {
        signIn("alice");
        assertTrue(ChatListViewBuilder.construct().show() && ChatViewBuilder.constructWithUserId("bob").show());
        assertTrue(GetSocial.getController().back() && content() instanceof ChatList);
        assertTrue(GetSocial.getController().back());
        assertNull(content());
        assertFalse(GetSocial.getController().back());
    }

    @Test
    public void operationReportsSuccessAndFailureToObserver() throws Exception {
        final Map<String, Object> results = new HashMap<>();
        for (String guid : new String[]{"bob", "nobody"}) {
            GetUser getUser = new GetUser();
            getUser.guid = guid;
            getUser.setObserver(new OperationObserver(true) {
                @Override
                protected void onSuccess(OperationBase operation) {
                    results.put(guid, ((GetUser) operation).user.getDisplayName());
                }

                @Override
                protected void onFailure(OperationBase operation) {
                    results.put(guid, "failed");
                }
            });
            OperationHandler.getInstance().sendOperation(getUser);
        }
        waitFor(() -> results.size() == 2);
        assertEquals("Bob", results.get("bob"));
        assertEquals("failed", results.get("nobody"));
    }
}
