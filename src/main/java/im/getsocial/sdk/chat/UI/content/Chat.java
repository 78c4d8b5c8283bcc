/*
 * Builds a chat screen that shows one conversation's messages in a list stacked from the bottom,
 * with a text input below it. The screen can be opened from a user guid, a provider id pair, a
 * conversation id, a room name, a user object or an existing dialog. Each static factory creates
 * the view, resolves a Dialog through operations or ChatInterface callbacks, and then goes through
 * handleEntity, handleNullOrEmptyDialog or handleDialog, all of which end in setDialog. setDialog
 * fills the dialog field and the setDialogWasCalled flag, and onNetworkStateChanged reads both to
 * choose between the loading state, the list, the input, the tooltip and the no-connection
 * placeholder. Submitted text passes through a Moderate operation before it is sent, and pulling
 * the list past its top loads older history.
 */
package im.getsocial.sdk.chat.UI.content;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quickblox.chat.model.QBDialogType;

import im.getsocial.sdk.chat.ChatEngine;
import im.getsocial.sdk.chat.ChatInterface;
import im.getsocial.sdk.chat.Dialog;
import im.getsocial.sdk.chat.DialogAdapter;
import im.getsocial.sdk.chat.configuration.ChatProperty;
import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.Session;
import im.getsocial.sdk.core.UI.ContentView;
import im.getsocial.sdk.core.UI.components.EmptyView;
import im.getsocial.sdk.core.UI.components.Input;
import im.getsocial.sdk.core.UI.components.LoadingIndicator;
import im.getsocial.sdk.core.UI.components.MultiTextView;
import im.getsocial.sdk.core.UI.components.OverscrollingListView;
import im.getsocial.sdk.core.Utilities;
import im.getsocial.sdk.core.observers.OperationObserver;
import im.getsocial.sdk.core.operation.OperationBase;
import im.getsocial.sdk.core.operation.OperationHandler;
import im.getsocial.sdk.core.operations.GetGuid;
import im.getsocial.sdk.core.operations.GetUser;
import im.getsocial.sdk.core.operations.Moderate;
import im.getsocial.sdk.core.resources.entities.User;
import im.getsocial.sdk.core.strings.Localisation;
import im.getsocial.sdk.core.util.CompatibilityManager;
import im.getsocial.sdk.core.util.Internet;
import im.getsocial.sdk.core.util.SimpleStringAdapter;

/**
 * Content view for a single conversation that also acts as the long-click listener of its own
 * list, so a message row can be copied. The constructor is private, so instances come only from
 * the static factories.
 */
@SuppressLint("ViewConstructor")
public class Chat extends ContentView implements AdapterView.OnItemLongClickListener {

    /**
     * Shared chat interface used for dialog lookup, history loading and sending; the
     * OverscrollView inner class uses it too.
     */
    private ChatInterface chatInterface = ChatInterface.getInstance();

    /**
     * Fetches the user by guid with a GetUser operation and lets handleEntity find the dialog. The
     * view is returned at once in loading state while the lookup runs. A failed lookup calls
     * handleDialog(null), which shows the disabled input and the update tooltip.
     */
    public static Chat constructWithUserId(final Context context, final String userGuid) {

        final Chat chat = new Chat(context);

        chat.setLoading(true);

        final GetUser operation = new GetUser();
        operation.guid = userGuid;
        operation.setObserver(new OperationObserver(true) {

            @Override
            protected void onSuccess(OperationBase operation) {
                chat.handleEntity(((GetUser) operation).user);
            }

            @Override
            protected void onFailure(OperationBase operation) {
                chat.handleDialog(null);
            }
        });
        OperationHandler.getInstance().sendOperation(operation);

        return chat;
    }

    /**
     * Resolves the user in two steps: GetGuid maps the provider id pair to a guid, then GetUser
     * fetches that user. A failure in either step, or a null guid, ends in handleDialog(null).
     */
    public static Chat constructWithUserIdAndProviderId(final Context context,
                                                        final String userId,
                                                        final String providerId) {

        final Chat chat = new Chat(context);

        chat.setLoading(true);

        final GetGuid operation = new GetGuid();
        operation.provider = providerId;
        operation.id = userId;
        operation.setObserver(new OperationObserver(true) {

            @Override
            protected void onSuccess(OperationBase guidOperation) {

                final Session session = Session.getInstance();
                final String receiverGuid = ((GetGuid) guidOperation).guid;

                // Nothing is opened when the receiver is the current user
                if(session.has(Session.Entity.Type.USER)
                        && session.get(Session.Entity.Type.USER).getGuid().equalsIgnoreCase(receiverGuid))
                    return;

                // A null guid only gets this far when no user is in the session, or because
                // equalsIgnoreCase(null) returns false for the current user's guid.
                if(receiverGuid == null) {
                    chat.handleDialog(null);
                } else {

                    final GetUser operation = new GetUser();
                    operation.guid = receiverGuid;
                    operation.setObserver(new OperationObserver(true) {

                        @Override
                        protected void onSuccess(OperationBase operation) {
                            chat.handleEntity(((GetUser) operation).user);
                        }

                        @Override
                        protected void onFailure(OperationBase operation) {
                            chat.handleDialog(null);
                        }
                    });

                    OperationHandler.getInstance().sendOperation(operation);
                }
            }

            @Override
            protected void onFailure(OperationBase operation) {
                chat.handleDialog(null);
            }
        });
        OperationHandler.getInstance().sendOperation(operation);

        return chat;
    }

    /**
     * Looks up the dialog by conversation id. If no dialog comes back, the whole content is
     * replaced by a ChatList instead of showing an empty chat.
     */
    public static Chat constructWithConversationId(final Context context, final String conversationId) {

        final Chat chat = new Chat(context);

        chat.setLoading(true);

        ChatInterface.getInstance().getDialogByDialogId(conversationId, new ChatInterface.OnDialogListener() {

            @Override
            public void onDialog(Dialog dialog) {

                if(dialog != null) {
                    chat.handleDialog(dialog);
                } else {
                    GetSocial.getController().replaceContent(new ChatList(context));
                }
            }
        });

        return chat;
    }

    /**
     * Looks up the dialog by room name. A missing dialog, or one with no messages loaded, goes
     * through handleNullOrEmptyDialog, which may fetch history first.
     */
    public static Chat constructForRoomName(Context context, String roomName) {
        final Chat chat = new Chat(context);

        chat.setLoading(true);

        chat.chatInterface.getDialogByRoomName(roomName, new ChatInterface.OnDialogListener() {
            @Override
            public void onDialog(Dialog dialog) {
                if(dialog == null || dialog.getMessages().size() == 0) {
                    chat.handleNullOrEmptyDialog(dialog);
                } else {
                    chat.handleDialog(dialog);
                }
            }
        });

        return chat;

    }

    /**
     * setLoading is not called here because handleEntity sets it itself. The user must be
     * non-null, since handleEntity reads its display name and guid.
     */
    public static Chat constructForEntity(final Context context, User user) {

        final Chat chat = new Chat(context);

        chat.handleEntity(user);

        return chat;
    }

    /**
     * Does the same null-or-empty split as the room path, but runs synchronously because the
     * dialog is already at hand.
     */
    public static Chat constructForDialog(final Context context, final Dialog dialog) {

        final Chat chat = new Chat(context);

        if(dialog == null || dialog.getMessages().size() == 0) {
            chat.handleNullOrEmptyDialog(dialog);
        } else {
            chat.handleDialog(dialog);
        }

        return chat;
    }

    /**
     * Header above the list that appears when the user pulls past the top. It shows a prompt text
     * while pulling and a spinner while older history loads.
     */
    private class OverscrollView extends LinearLayout implements OverscrollingListView.OnOverscrollListener {

        private TextView textView;
        private LoadingIndicator progressBar;

        /**
         * Pull distance of 64 scaled units that triggers a history load; it is also the height of
         * both the text row and the spinner row.
         */
        private int point = scale(64);

        public OverscrollView(Context context) {
            super(context);

            setOrientation(VERTICAL);
            setGravity(Gravity.BOTTOM);

            LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, point);

            textView = new TextView(context);
            Utilities.setTextStyle(textView, GetSocial.getConfiguration().getTextStyle("overscroll.text-style"));
            textView.setLayoutParams(param);
            textView.setGravity(Gravity.CENTER);

            addView(textView);

            param = new LayoutParams(LayoutParams.MATCH_PARENT, point);

            progressBar = new LoadingIndicator(getContext());
            progressBar.setLayoutParams(param);
            progressBar.setPadding(scale(8), scale(8), scale(8), scale(8));
            progressBar.setVisibility(GONE);

            addView(progressBar);
        }

        /**
         * Runs as the pulled distance changes. The text switches from the pull prompt to the
         * release prompt once visiblePixels reaches point: for example, 63 scaled pixels shows the
         * pull text and 64 shows the release text.
         */
        public void onVisiblePixelsChanged(int visiblePixels) {

            textView.setVisibility(VISIBLE);
            progressBar.setVisibility(GONE);

            if(visiblePixels < point)
                textView.setText(Localisation.getStrings().PullDownToRefresh);
            else
                textView.setText(Localisation.getStrings().ReleaseToRefresh);

        }

        /**
         * A release short of point does nothing and returns 0. Otherwise it starts history
         * retrieval and returns point. The listener is told the action is done only inside the
         * history callback, and that call is posted to the list so it runs after the selection
         * change.
         */
        public int onReleasedAt(final int visiblePixels, final OverscrollingListView.OnOverscrollActionDoneListener listener) {

            if(visiblePixels < point) {
                return 0;
            }

            textView.setVisibility(GONE);
            progressBar.setVisibility(VISIBLE);

            chatInterface.retrieveHistory(dialog, new ChatInterface.OnHistoryListener() {
                @Override
                public void onHistory(int messagesRetrieved) {
                    progressBar.setVisibility(GONE);

                    // Puts row messagesRetrieved + 2 at point plus 16 scaled pixels from the top.
                    // With 20 messages retrieved that is row 22, and the +2 skips the two header
                    // rows.
                    overscrollingListView.setSelectionFromTop(messagesRetrieved + 2, point + scale(16));
                    overscrollingListView.post(new Runnable() {

                        @Override
                        public void run() {

                            listener.onOverscrollActionDone();
                        }
                    });
                }
            });

            return point;
        }
    }

    /**
     * Becomes true once setDialog has run, even with a null dialog. Until then
     * onNetworkStateChanged keeps the loading state and hides the input.
     */
    private boolean setDialogWasCalled;

    private Dialog dialog;
    /**
     * Set by setTitle, so setDialog does not replace a title that handleEntity already took from
     * the user's display name.
     */
    private boolean hasTitle;

    private MultiTextView emptyView;
    private EmptyView noConnectionView;
    private OverscrollingListView overscrollingListView;

    private DialogAdapter dialogAdapter;
    private Input input;

    /**
     * Builds a weighted frame that holds the tooltip, the no-connection placeholder and the list,
     * with the input added below it as a second static view. The tooltip, placeholder and input
     * all start hidden.
     */
    private Chat(Context context) {

        super(context);

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);

        final FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(param);

        addStaticView(frameLayout);

        // Sizes the tooltip bubble at 213 by 85 scaled units, anchored at the bottom center of the
        // frame, 10 scaled units above the input.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(scale(213), scale(85), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        layoutParams.bottomMargin = scale(10);

        emptyView = new MultiTextView(context);
        emptyView.setLayoutParams(layoutParams);
        emptyView.setPadding(scale(10), 0, scale(10), scale(10));
        emptyView.setMaxLines(3);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setVisibility(View.GONE);
        CompatibilityManager.viewSetBackground(emptyView, GetSocial.getConfiguration().getDrawable(ChatProperty.CHAT_TOOLTIP_BG_IMAGE));

        frameLayout.addView(emptyView);

        noConnectionView = new EmptyView(getContext());
        noConnectionView.setEmptyImage(GetSocial.getConfiguration().getBitmap("no-network-placeholder.bg-image"));
        noConnectionView.setEmptyTitle(Localisation.getStrings().ConnectionLostTitle);
        noConnectionView.setEmptyText(Localisation.getStrings().ConnectionLostMessage);
        noConnectionView.setVisibility(GONE);

        frameLayout.addView(noConnectionView);

        layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        overscrollingListView = new OverscrollingListView(context, new OverscrollView(context), null);
        overscrollingListView.setLayoutParams(layoutParams);
        // With transcript mode and stack-from-bottom set, the list opens at its newest rows and
        // follows new rows while it is scrolled to the end.
        overscrollingListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
        overscrollingListView.setStackFromBottom(true);
        overscrollingListView.setDivider(null);
        overscrollingListView.setOnItemLongClickListener(this);
        overscrollingListView.setCacheColorHint(Color.TRANSPARENT);

        frameLayout.addView(overscrollingListView);

        // Adds a zero-width spacer row 16 scaled pixels high at the top of the list. It takes up a
        // header position, which shifts the row indices used in the long-click and history code.
        AbsListView.LayoutParams absListViewLayoutParams = new AbsListView.LayoutParams(0, scale(16));
        View view = new View(context);
        view.setLayoutParams(absListViewLayoutParams);
        overscrollingListView.addHeaderView(view);

        input = new Input(getContext(), Localisation.getStrings().ChatInputFieldPlaceholder, new Input.OnSubmitListener() {
            @Override
            public void onSubmit(Input input, String text) {

                // Reads the input field itself, trimmed, rather than the text argument, so
                // whitespace-only text sends nothing.
                final String message = Chat.this.input.getText().trim();

                if(Chat.this.dialog == null)
                    return;

                if(message.length() > 0) {

                    // Picks the moderation content type from the dialog type: 3 for private, 4 for
                    // group, 5 for anything else.
                    int contentType;
                    switch (dialog.getDialogType()) {
                        case PRIVATE:
                            contentType = 3;

                            break;
                        case GROUP:
                            contentType = 4;
                            break;
                        default:
                            contentType = 5;
                    }

                    Moderate moderate = new Moderate();
                    moderate.text = message;
                    moderate.contentType = contentType;
                    // Sends only the approved text returned by moderation, not the raw input. The
                    // input is cleared on both success and failure, so rejected text is not kept.
                    moderate.setObserver(new OperationObserver(true) {
                        @Override
                        protected void onSuccess(OperationBase operationBase) {
                            Moderate moderate = (Moderate) operationBase;
                            chatInterface.sendMessage(1, moderate.approvedContent, dialog);
                            // The first message sent in a new chat fades out the new-chat tooltip.
                            if (emptyView.getVisibility() == View.VISIBLE) {
                                hideToolTip();
                            }
                            Chat.this.input.clear();
                        }

                        @Override
                        protected void onFailure(OperationBase operationBase) {
                            Chat.this.input.clear();
                        }
                    });
                    OperationHandler.getInstance().sendOperation(moderate);

                }
            }
        });
        // Hidden until setDialog runs; input length is capped at 1000 characters.
        input.setVisibility(GONE);
        input.setContentDescription("Post Text Field");
        input.setKeepKeyBoardOpen(true);
        input.setLimit(1000);
        input.showTopDivider();

        input.setBackgroundConfiguration(GetSocial.getConfiguration(), ChatProperty.CHAT_INPUT_BAR_BG_COLOR);

        addStaticView(input);

        // Applies the current connectivity straight away, so the loading or no-connection state is
        // correct from the first frame.
        onNetworkStateChanged(Internet.isConnected());
    }

    /**
     * Maps the dialog type to a source identifier (3 private, 4 group, 0 otherwise) and falls back
     * to the parent's value before a dialog is set.
     */
    @Override
    public int getSourceIdentifier() {

        if(dialog == null)
            return super.getSourceIdentifier();

        switch (dialog.getDialogType()) {
            case PRIVATE:
                return 3;
            case GROUP:
                return 4;
            default:
                return 0;
        }
    }

    /**
     * Recomputes every visibility from connectivity, setDialogWasCalled and dialog, posted through
     * the controller. When disconnected, only the placeholder shows. When connected before
     * setDialog, only the loading state shows. After setDialog, the list and input show, plus the
     * tooltip when the dialog is null or has no messages.
     */
    public void onNetworkStateChanged(final boolean connected) {

        GetSocial.getController().post(new Runnable() {

            @Override
            public void run() {

                Chat.this.setLoading(connected && !setDialogWasCalled);

                noConnectionView.setVisibility(connected ? GONE : VISIBLE);
                overscrollingListView.setVisibility(connected ? VISIBLE : GONE);
                input.setVisibility(connected && setDialogWasCalled ? VISIBLE : GONE);
                // Toggles the tooltip directly, without the show and hide animations.
                emptyView.setVisibility(connected && setDialogWasCalled && (dialog == null || dialog.getMessages().size() == 0) ? VISIBLE : GONE);
            }
        });

    }

    @Override
    public void setTitle(String title) {

        super.setTitle(title);
        hasTitle = true;
    }

    /**
     * Sets the title before the lookup, so hasTitle keeps the user's display name instead of the
     * dialog name. The dialog is then found by the user's guid and split into the empty or filled
     * path.
     */
    private void handleEntity(final User user) {

        setTitle(user.getDisplayName());
        setLoading(true);

        chatInterface.getDialogByGuid(user.getGuid(), new ChatInterface.OnDialogListener() {

            @Override
            public void onDialog(final Dialog localDialog) {

                if(localDialog == null || localDialog.getMessages().size() == 0) {
                    handleNullOrEmptyDialog(localDialog);
                } else {
                    handleDialog(localDialog);
                }
            }
        });
    }

    /**
     * Goes straight to handleDialog(null) when there is no dialog, or when a private dialog's
     * recipient has no tag matching ChatEngine.versionTag. Otherwise it loads history first so the
     * adapter starts with messages.
     */
    private void handleNullOrEmptyDialog(final Dialog localDialog) {
        if((localDialog == null)
                || ((localDialog.getDialogType() == QBDialogType.PRIVATE)
                && !localDialog.getRecipientQuickBloxUser().getTags().contains(ChatEngine.versionTag))) {
            handleDialog(null);
            return;
        }

        chatInterface.retrieveHistory(localDialog, new ChatInterface.OnHistoryListener() {
            @Override
            public void onHistory(int messagesRetrieved) {
                // If the dialog is still empty after loading history, the new-chat tooltip shows
                // before the dialog is handed over.
                if(localDialog.getMessages().size() == 0) {
                    showToolTip(Localisation.getStrings().NewChatToolTip);
                }

                handleDialog(localDialog);
            }
        });
    }

    private void handleDialog(Dialog localDialog) {
        setDialog(localDialog);
        setLoading(false);
    }

    /**
     * A null dialog gets no adapter, a fallback title, the update tooltip and a visible but
     * disabled input. A real dialog gets a new DialogAdapter on every call and its own name as the
     * title unless one is already set.
     */
    private void setDialog(final Dialog localDialog) {
        setDialogWasCalled = true;
        dialog = localDialog;

        if(dialog == null) {

            if(!hasTitle) {
                setTitle(Localisation.getStrings().ChatListTitle);
            }


            showToolTip(Localisation.getStrings().ChatMessageUpdateGame);
            input.setVisibility(VISIBLE);
            input.setEnabled(false);
            return ;
        }

        overscrollingListView.setAdapter(dialogAdapter = new DialogAdapter(dialog));

        if(!hasTitle)
            setTitle(dialog.getName());

        input.setVisibility(VISIBLE);
    }

    /**
     * A long press on a message row opens a one-item menu whose only option copies that message's
     * body.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

        // The two header rows hold no message to copy.
        if(dialogAdapter == null || position < 2)
            return false;

        new AlertDialog.Builder(getContext()).setAdapter(new SimpleStringAdapter(getContext(), new String[] {"Copy"}), new DialogInterface.OnClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onClick(DialogInterface dialog, int which) {
                
                // Devices before Honeycomb only have the text clipboard, while newer ones take a
                // ClipData. In both cases position - 2 turns the list row into an adapter index.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager clipboard = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(dialogAdapter.getItem(position - 2).getBody());
                } else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Copied Text", dialogAdapter.getItem(position - 2).getBody());
                    clipboard.setPrimaryClip(clip);
                }
            }

        }).create().show();
        return true;
    }

    /**
     * Resets the dialog's unread count when one is set, then notifies ChatInterface's data-change
     * listeners whether or not there is a dialog.
     */
    public void onPause() {
        if(dialog != null) {
            dialog.resetUnreadCount();
        }

        chatInterface.notifyOnDataChangedListeners();
    }

    /**
     * Replaces the tooltip text and pops it in with a 400 ms linear fade and a 500 ms overshooting
     * scale from the center. The set is built with false, so each animation keeps its own
     * interpolator.
     */
    private void showToolTip(String body) {
        emptyView.clear();
        emptyView.addText(body, GetSocial.getConfiguration().getTextStyle(ChatProperty.CHAT_TOOLTIP_TEXT_STYLE));
        emptyView.setVisibility(View.VISIBLE);
        AnimationSet animationSet = new AnimationSet(false);

        AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setDuration(400);
        fadeInAnimation.setInterpolator(new LinearInterpolator());
        animationSet.addAnimation(fadeInAnimation);

        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(500);
        scaleAnimation.setInterpolator(new OvershootInterpolator());
        animationSet.addAnimation(scaleAnimation);

        emptyView.startAnimation(animationSet);
    }

    /**
     * Plays the show animation in reverse. The view is set to GONE only in onAnimationEnd, so it
     * stays laid out until the animation finishes.
     */
    private void hideToolTip() {
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                emptyView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setDuration(400);
        fadeOutAnimation.setInterpolator(new LinearInterpolator());
        animationSet.addAnimation(fadeOutAnimation);

        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(500);
        scaleAnimation.setInterpolator(new OvershootInterpolator());
        animationSet.addAnimation(scaleAnimation);

        emptyView.startAnimation(animationSet);
    }

}
