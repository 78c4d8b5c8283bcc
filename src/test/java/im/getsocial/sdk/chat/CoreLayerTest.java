package im.getsocial.sdk.chat;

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

import org.junit.Test;

import java.lang.reflect.Field;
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

    /**
     * A success reaches its observer in every signIn.
     */
    @Test
    public void failedOperationReachesObserver() throws Exception {
        boolean[] failed = {false};
        GetSocial.getInstance().signIn("nobody", new OperationObserver(true) {
            @Override
            protected void onSuccess(OperationBase operation) {
            }

            @Override
            protected void onFailure(OperationBase operation) {
                failed[0] = true;
            }
        });
        waitFor(() -> failed[0]);
    }
}
