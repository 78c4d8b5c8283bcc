package example;

import android.content.Intent;

import im.getsocial.sdk.chat.ChatInterface;
import im.getsocial.sdk.chat.ChatTestBase;
import im.getsocial.sdk.core.GetSocial;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Runs the example: the test fixture starts both stand-ins with three players (alice, bob, carol); this
 * adds a follow and a few messages, starts ExampleActivity for alice under Robolectric (the Android host
 * here) and prints what her chat list shows.
 */
public class ExampleHost extends ChatTestBase {

    @Test
    public void run() throws Exception {
        social.follow("alice", "bob");
        String withBob = chat.addDialog("PRIVATE", null, alice, bob);
        chat.addMessage(withBob, alice, "Ready for the raid?", 1700000000);
        chat.addMessage(withBob, bob, "Always!", 1700000060);
        String withCarol = chat.addDialog("PRIVATE", null, alice, carol);
        chat.addMessage(withCarol, carol, "Thanks for the sword", 1700000300);

        Intent intent = new Intent(activity, ExampleActivity.class)
                .putExtra(ExampleActivity.CHAT_HOST, "localhost")
                .putExtra(ExampleActivity.CHAT_URL, chat.apiUrl())
                .putExtra(ExampleActivity.SOCIAL_URL, social.apiUrl())
                .putExtra(ExampleActivity.PLAYER, "alice");
        Robolectric.buildActivity(ExampleActivity.class, intent).setup();
        waitFor(() -> GetSocial.getController().getContent() != null && ChatInterface.getInstance().getChatEngine().isUp());
        settle();

        System.out.println("== " + content().getTitle() + " ==");
        for (java.util.List<String> row : rows()) {
            System.out.println(String.join(" | ", row));
        }
        System.out.println("Also shown: " + screen().subList(1, screen().size()));
    }
}
