/*
 * Shows the user's chat conversations as a list, and swaps between that list, a "no chats"
 * placeholder and a "no connection" placeholder as the adapter's data and the network state
 * change. The constructor stacks both placeholders and a vertical layout holding the list in one
 * frame, then registers an adapter observer that re-runs onNetworkStateChanged on every data
 * change. That method posts the loading, placeholder and bottom-button updates to the controller,
 * rebuilding the button from the user's follow count. Button clicks only act between onResume and
 * onPause, and onDestroy detaches the observer.
 */
package im.getsocial.sdk.chat.UI.content;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import im.getsocial.sdk.chat.ChatAdapter;
import im.getsocial.sdk.chat.ChatInterface;
import im.getsocial.sdk.chat.configuration.ChatProperty;
import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.Session;
import im.getsocial.sdk.core.UI.ContentView;
import im.getsocial.sdk.core.UI.components.AssetButton;
import im.getsocial.sdk.core.UI.components.EmptyView;
import im.getsocial.sdk.core.UI.components.OverscrollingListView;
import im.getsocial.sdk.core.UI.content.CoreEntityList;
import im.getsocial.sdk.core.operations.GetCoreEntityList;
import im.getsocial.sdk.core.plugins.utils.PluginUtils;
import im.getsocial.sdk.core.resources.entities.AuthUser;
import im.getsocial.sdk.core.resources.entities.CoreEntity;
import im.getsocial.sdk.core.strings.Localisation;
import im.getsocial.sdk.core.util.Internet;
import im.getsocial.sdk.core.util.SimpleStringAdapter;

public class ChatList extends ContentView {

    /**
     * Holds the list view at index 0 and, while connected, a divider at index 1 and the action
     * button at index 2; removeButton depends on this order.
     */
    private LinearLayout linearLayout;
    private OverscrollingListView listView;
    private FrameLayout frameLayout;
    private EmptyView noChatsView;
    private EmptyView noConnectionView;
    private ChatInterface chatInterface = ChatInterface.getInstance();
    private ChatAdapter chatAdapter = new ChatAdapter();
    private DataSetObserver dataSetObserver;
    /**
     * Starts false, so button clicks do nothing until onResume has run.
     */
    private boolean active;

    public ChatList(Context context) {
        super(context);
        setTitle(Localisation.getStrings().ChatListTitle);

        // A height of 0 with weight 1 makes the frame take whatever height is left over in its
        // parent.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
        frameLayout = new FrameLayout(getContext());
        frameLayout.setLayoutParams(params);
        addStaticView(frameLayout);

        noChatsView = new EmptyView(getContext());
        noChatsView.setEmptyImage(GetSocial.getConfiguration().getBitmap(ChatProperty.NO_CHAT_MESSAGES_PLACEHOLDER_BG_IMAGE));
        noChatsView.setEmptyTitle(Localisation.getStrings().ChatListPlaceholderTitle);
        noChatsView.setEmptyText(Localisation.getStrings().ChatListPlaceholderMessage);
        noChatsView.setVisibility(View.GONE);
        frameLayout.addView(noChatsView);

        noConnectionView = new EmptyView(getContext());
        noConnectionView.setEmptyImage(GetSocial.getConfiguration().getBitmap("no-network-placeholder.bg-image"));
        noConnectionView.setEmptyTitle(Localisation.getStrings().ConnectionLostTitle);
        noConnectionView.setEmptyText(Localisation.getStrings().ConnectionLostMessage);
        noConnectionView.setVisibility(View.GONE);
        frameLayout.addView(noConnectionView);

        linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // Added last, so the list layout sits above the placeholders in the frame, which stay
        // hidden unless onNetworkStateChanged shows them.
        frameLayout.addView(linearLayout);

        listView = new OverscrollingListView(getContext(), null, null);
        listView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setDividerHeight(0);
        listView.setAdapter(chatAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row opens that row's dialog as the next content view.
                next(Chat.constructForDialog(getContext(), chatAdapter.getItem(position)));
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // The menu has a single entry, and the click handler checks the chosen label
                // before blocking the dialog at the long-pressed position.
                final String[] items = new String[]{Localisation.getStrings().ChatListBlockUser};
                new AlertDialog.Builder(getContext()).setAdapter(
                        new SimpleStringAdapter(getContext(), items),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (items[which].equals(Localisation.getStrings().ChatListBlockUser)) {
                                    chatInterface.blockDialog(chatAdapter.getItem(position));
                                }
                            }
                        }
                ).create().show();
                // Returning true consumes the long press, so the row's normal click does not also
                // fire.
                return true;
            }
        });
        linearLayout.addView(listView);

        // The observer is kept in a field so that onDestroy can unregister the same instance.
        chatAdapter.registerDataSetObserver(dataSetObserver = new DataSetObserver() {
            public void onChanged() {
                // The refresh is queued on the view's message queue rather than run inside the
                // adapter's change notification.
                noChatsView.post(new Runnable() {
                    @Override
                    public void run() {
                        onNetworkStateChanged(Internet.isConnected());
                    }
                });
            }
        });
        // Sets the first visible state before any adapter data arrives.
        onNetworkStateChanged(Internet.isConnected());
    }

    public void onResume() {
        active = true;
    }

    public void onPause() {
        active = false;
    }

    @Override
    public int getSourceIdentifier() {
        // Fixed source identifier 2, reported for this view through the ContentView override.
        return 2;
    }

    /**
     * The state table runs as follows. When disconnected, the no-connection placeholder shows with
     * no spinner and no button. When connected and the adapter is not yet up, loading shows. When
     * connected, up and empty, the no-chats placeholder shows. For example, connected=true with
     * isUp()=true and isEmpty()=false shows only the list and the button.
     */
    public void onNetworkStateChanged(final boolean connected) {
        GetSocial.getController().post(new Runnable() {
            @Override
            public void run() {
                setLoading(connected && !chatAdapter.isUp());
                refreshButton(connected);
                noConnectionView.setVisibility(!connected ? View.VISIBLE : View.GONE);
                noChatsView.setVisibility(connected && chatAdapter.isUp() && chatAdapter.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * The old divider and button are removed first, so repeated network or data changes never
     * stack extra buttons.
     */
    private void refreshButton(boolean connected) {
        removeButton();
        if (connected) {
            // Reads the signed-in user from the session; this requires a user entity whose
            // resource is an AuthUser.
            AuthUser authUser = (AuthUser) Session.getInstance().get(Session.Entity.Type.USER).getResource();

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, GetSocial.getConfiguration().getDimension("divider.height"));
            View divider = new View(getContext());
            divider.setLayoutParams(params);
            divider.setBackgroundColor(GetSocial.getConfiguration().getColor("divider.bg-color"));
            linearLayout.addView(divider);

            AssetButton button;
            // A null relationships summary or zero followed users gives the invite button;
            // following, say, 3 users gives the start-chat button.
            if (authUser.getRelationshipsSummary() == null || authUser.getRelationshipsSummary().getNumberOfFollowed() == 0) {
                button = getSmartInviteButton();
            } else {
                button = getStartChatButton();
            }
            linearLayout.addView(button);
            // The bottom padding equals the button height set in createButton, so the placeholder
            // content is not covered by the button.
            noChatsView.setPadding(0, 0, 0, scale(68));
            noConnectionView.setPadding(0, 0, 0, scale(68));
        }
    }

    private AssetButton getSmartInviteButton() {
        AssetButton button = createButton(Localisation.getStrings().InviteFriends,
                "invite-friends-button.bg-image-normal",
                "invite-friends-button.bg-image-normal-insets",
                "invite-friends-button.bg-image-pressed",
                "invite-friends-button.bg-image-pressed-insets",
                "invite-friends-button.text-style",
                "invite-friends-button.text-y-offset-normal",
                "invite-friends-button.text-y-offset-pressed",
                "invite-friends-button.bar-color");

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores clicks while the view is paused.
                if (active) {
                    GetSocial.getInstance().onInviteButtonClickListenerIntent(PluginUtils.Source.ConversationList);
                }
            }
        });
        return button;
    }

    private AssetButton getStartChatButton() {
        AssetButton button = createButton(Localisation.getStrings().ProfileSendChatMessageButton,
                ChatProperty.START_CHAT_BUTTON_BG_IMAGE_NORMAL,
                ChatProperty.START_CHAT_BUTTON_BG_IMAGE_NORMAL_INSETS,
                ChatProperty.START_CHAT_BUTTON_BG_IMAGE_PRESSED,
                ChatProperty.START_CHAT_BUTTON_BG_IMAGE_PRESSED_INSETS,
                ChatProperty.START_CHAT_BUTTON_TEXT_STYLE,
                ChatProperty.START_CHAT_BUTTON_TEXT_Y_OFFSET_NORMAL,
                ChatProperty.START_CHAT_BUTTON_TEXT_Y_OFFSET_PRESSED,
                ChatProperty.START_CHAT_BUTTON_BAR_COLOR);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (active) {
                    // Opens the list of users the current user follows; picking one with a
                    // non-null guid starts a chat with them, and cancelling does nothing.
                    CoreEntityList coreEntityList = new CoreEntityList(getContext());
                    coreEntityList.setGuid(Session.getInstance().get(Session.Entity.Type.USER).getGuid());
                    coreEntityList.setListType(GetCoreEntityList.EntityListType.FOLLOWING, false);
                    coreEntityList.setTitle(Localisation.getStrings().ProfileSendChatMessageButton);
                    coreEntityList.setOnCoreEntitySelectedListener(new CoreEntityList.OnCoreEntitySelectedListener() {
                        public void onCoreEntitySelected(CoreEntity entity) {
                            String userId = entity.getGuid();
                            if (userId != null) {
                                next(Chat.constructWithUserId(getContext(), userId));
                            }
                        }

                        public void onCancel() {
                        }
                    });

                    next(coreEntityList);
                }
            }
        });
        return button;
    }

    /**
     * Each property argument is a configuration key, resolved here into images, text style,
     * offsets and bar colour.
     */
    private AssetButton createButton(String text,
                                     final String propertyBgImageNormal,
                                     final String propertyBgImageNormalInsets,
                                     final String propertyBgImagePressed,
                                     final String propertyBgImagePressedInsets,
                                     final String propertyTextStyle,
                                     final String propertyTextYOffsetNormal,
                                     final String propertyTextYOffsetPressed,
                                     final String propertyBarColor) {
        // The height of 68 scaled units must match the placeholder padding set in refreshButton.
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, scale(68));
        AssetButton button = new AssetButton(getContext(),
                propertyBgImageNormal,
                propertyBgImageNormalInsets,
                propertyBgImagePressed,
                propertyBgImagePressedInsets);
        button.setTextStyle(GetSocial.getConfiguration().getTextStyle(propertyTextStyle));
        button.setTextYOffsets(GetSocial.getConfiguration().getDimension(propertyTextYOffsetNormal), GetSocial.getConfiguration().getDimension(propertyTextYOffsetPressed));
        button.setBackgroundColor(GetSocial.getConfiguration().getColor(propertyBarColor));
        button.setLayoutParams(params);
        button.setPadding(scale(10), scale(10), scale(10), scale(10));
        button.setText(text);
        return button;
    }

    // Removes the divider and the action button that follow the list view.
    private void removeButton() {
        if (linearLayout.getChildCount() > 1) {
            // After the divider at index 1 is removed, the button shifts down into index 1, so the
            // same index is removed twice.
            linearLayout.removeViewAt(1);
            linearLayout.removeViewAt(1);
        }
    }

    public void onDestroy() {
        // Without this, the adapter would keep calling back into this view after it is gone.
        chatAdapter.unregisterDataSetObserver(dataSetObserver);
    }

}
