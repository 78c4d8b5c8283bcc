package im.getsocial.sdk.chat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quickblox.chat.QBChat;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.core.QBSettings;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.UI.ContentView;
import im.getsocial.sdk.core.observers.OperationObserver;
import im.getsocial.sdk.core.operation.OperationBase;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.ChatBackendStub;
import stubs.SocialBackendStub;

/**
 * A host Activity with the library initialised against both stand-ins, and three players: alice and
 * bob run a game version that chats, carol an older one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ChatTestBase {

    protected static final ChatBackendStub chat;
    protected static final SocialBackendStub social;

    static {
        try {
            chat = ChatBackendStub.start();
            social = SocialBackendStub.start();
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
        QBSettings.getInstance().setChatEndpoint("localhost").setApiEndpoint(chat.apiUrl());
    }

    protected Activity activity;
    protected int alice;
    protected int bob;
    protected int carol;

    @Before
    public void setUpHost() throws Exception {
        chat.reset();
        social.reset();
        alice = player("alice", "Alice", ChatEngine.versionTag);
        bob = player("bob", "Bob", ChatEngine.versionTag);
        carol = player("carol", "Carol");
        activity = Robolectric.setupActivity(Activity.class);
        GetSocial.getInstance().init(activity, social.apiUrl());
    }

    /**
     * Lets a screen's late answers land in this test, not in the next one.
     */
    @After
    public void letWorkFinish() throws Exception {
        settle();
    }

    protected static int player(String guid, String name, String... tags) throws Exception {
        social.addUser(guid, name, null, guid + "-password");
        return chat.addUser(guid, guid + "-password", tags);
    }

    protected static void signIn(String guid) throws Exception {
        final boolean[] signedIn = {false};
        GetSocial.getInstance().signIn(guid, new OperationObserver(false) {
            @Override
            protected void onSuccess(OperationBase operation) {
                signedIn[0] = true;
            }

            @Override
            protected void onFailure(OperationBase operation) {
            }
        });
        waitFor(() -> signedIn[0] && ChatInterface.getInstance().getChatEngine().isUp());
    }

    protected static void send(QBChat quickBloxChat, String dialogId, String body, boolean saveToHistory) throws Exception {
        QBChatMessage message = new QBChatMessage();
        message.setBody(body);
        message.setDialogId(dialogId);
        message.setDateSent(System.currentTimeMillis() / 1000);
        message.setSaveToHistory(saveToHistory);
        quickBloxChat.sendMessage(message);
    }

    /**
     * Runs the main looper until condition holds; background work goes on meanwhile.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /**
     * Lets background work finish, before checking that something did not happen.
     */
    protected static void settle() throws Exception {
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    protected static ContentView content() {
        return GetSocial.getController().getContent();
    }

    protected static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    /**
     * The texts shown, in a view on screen or built by an adapter.
     */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        for (TextView textView : find(view, TextView.class)) {
            if (textView.isShown() || !textView.isAttachedToWindow() && textView.getVisibility() == View.VISIBLE) {
                texts.add(textView.getText().toString());
            }
        }
        return texts;
    }

    protected static List<String> screen() {
        return texts(content());
    }

    protected static ListView list() {
        return find(content(), ListView.class).get(0);
    }

    /**
     * The texts of each row of the screen's list, headers left out.
     */
    protected static List<List<String>> rows() {
        ListView listView = list();
        List<List<String>> rows = new ArrayList<>();
        for (int i = listView.getHeaderViewsCount(); listView.getAdapter() != null && i < listView.getAdapter().getCount(); i++) {
            rows.add(texts(listView.getAdapter().getView(i, null, listView)));
        }
        return rows;
    }
}
