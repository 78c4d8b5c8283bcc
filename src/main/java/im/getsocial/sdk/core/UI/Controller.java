/*
 * Keeps the library's open screens as a stack of ContentViews and shows only the top one inside a
 * full-screen FrameLayout laid over the host Activity. The frame is attached when the first screen
 * opens and detached when back closes the last one. Pushing pauses the old top, closing pauses
 * then destroys, and every newly shown top is resumed; connectivity changes reach every screen in
 * the stack, not only the visible one.
 */
package im.getsocial.sdk.core.UI;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import im.getsocial.sdk.core.Session;
import im.getsocial.sdk.core.util.Internet;

import java.util.ArrayList;

/**
 * Shows the library's screens over the host Activity, one stack of content views.
 */
public class Controller {

    private final Activity activity;
    private final FrameLayout root;
    private final ArrayList<ContentView> stack = new ArrayList<>();

    public Controller(Activity activity) {
        this.activity = activity;
        root = new FrameLayout(activity);
        activity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean connected = Internet.isConnected();
                // Iterates over a copy, so a screen that opens or closes screens from its callback
                // doesn't change the list being walked.
                for (ContentView contentView : new ArrayList<>(stack)) {
                    contentView.onNetworkStateChanged(connected);
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void post(Runnable runnable) {
        // Queues the runnable on the main thread, where views may be touched, whichever thread
        // calls this.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    boolean open(ViewBuilder viewBuilder) {
        // A screen that needs a player opens only once the session holds a USER entity; a builder
        // returning no view also opens nothing.
        if (viewBuilder.needsAuthenticatedUser() && !Session.getInstance().has(Session.Entity.Type.USER)) {
            return false;
        }
        ContentView contentView = viewBuilder.getContentView(activity);
        if (contentView == null) {
            return false;
        }
        open(contentView);
        return true;
    }

    public void open(ContentView contentView) {
        if (stack.isEmpty()) {
            activity.addContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            getContent().onPause();
        }
        stack.add(contentView);
        show();
    }

    public void replaceContent(ContentView contentView) {
        // Needs at least one open screen; the old top is paused and destroyed and the new one
        // takes its place, while the screen below is neither paused nor resumed.
        close(stack.remove(stack.size() - 1));
        stack.add(contentView);
        show();
    }

    /**
     * Goes back one screen; false when none of the library's screens is open.
     */
    public boolean back() {
        if (stack.isEmpty()) {
            return false;
        }
        close(stack.remove(stack.size() - 1));
        if (stack.isEmpty()) {
            root.removeAllViews();
            ((ViewGroup) root.getParent()).removeView(root);
        } else {
            show();
        }
        return true;
    }

    public ContentView getContent() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    private void close(ContentView contentView) {
        contentView.onPause();
        contentView.onDestroy();
    }

    private void show() {
        root.removeAllViews();
        root.addView(getContent());
        getContent().onResume();
    }
}
