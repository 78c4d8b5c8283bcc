/*
 * Draws one chat message as a horizontal row: an avatar, then a vertical bubble holding a header
 * line above the message body. The constructor builds the views from the shared configuration's
 * placeholder image, sizes and padding, but the bubble background, inner padding and message text
 * style come only from isMine, so that call is needed before the row looks finished. setMessage,
 * setDate and setAvatar fill in content independently of one another.
 */
package im.getsocial.sdk.chat.UI.components;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.StateListDrawable;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quickblox.chat.model.QBChatMessage;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.Utilities;
import im.getsocial.sdk.core.configuration.Configuration;
import im.getsocial.sdk.core.util.CompatibilityManager;

/**
 * One message: the sender's avatar (others' messages only), then a bubble with the sender's name and
 * date over the text, styled by the "my-" or "their-" chat message keys.
 */
public class ChatRow extends LinearLayout {

    private final ImageView avatar;
    private final LinearLayout bubble;
    private final TextView header;
    private final TextView message;

    public ChatRow(Context context) {
        super(context);
        Configuration configuration = GetSocial.getConfiguration();
        int padding = configuration.getDimension("list-item.padding");
        setPadding(padding, padding, padding, padding);

        avatar = new ImageView(context);
        avatar.setImageBitmap(configuration.getBitmap("avatar.placeholder-image"));
        int size = configuration.getDimension("avatar.size");
        addView(avatar, new LayoutParams(size, size));

        bubble = new LinearLayout(context);
        bubble.setOrientation(VERTICAL);
        // Lets the bubble copy the row's pressed state, so pressing anywhere in the row switches
        // the bubble to its pressed background.
        bubble.setDuplicateParentStateEnabled(true);
        addView(bubble, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        header = new TextView(context);
        Utilities.setTextStyle(header, configuration.getTextStyle("list-item.text-style"));
        bubble.addView(header);
        message = new TextView(context);
        bubble.addView(message);
    }

    public void isMine(boolean mine) {
        Configuration configuration = GetSocial.getConfiguration();
        String prefix = mine ? "my-chat-message." : "their-chat-message.";
        StateListDrawable background = new StateListDrawable();
        // The pressed entry is added before the catch-all empty state set, because
        // StateListDrawable uses the first entry that matches; in the other order the normal image
        // would always win.
        background.addState(new int[]{android.R.attr.state_pressed}, configuration.getDrawable(prefix + "bg-image-pressed"));
        background.addState(new int[0], configuration.getDrawable(prefix + "bg-image-normal"));
        CompatibilityManager.viewSetBackground(bubble, background);
        Rect insets = configuration.getInsets(prefix + "text-insets");
        bubble.setPadding(insets.left, insets.top, insets.right, insets.bottom);
        Utilities.setTextStyle(message, configuration.getTextStyle(prefix + "text-style"));
        // GONE frees the avatar's space as well as hiding it, so with gravity END the bubble sits
        // at the row's far side; others' messages keep the avatar at the start.
        avatar.setVisibility(mine ? GONE : VISIBLE);
        setGravity(mine ? Gravity.END : Gravity.START);
    }

    public void setMessage(QBChatMessage quickBloxChatMessage) {
        message.setText(quickBloxChatMessage.getBody());
    }

    /**
     * Shows the date, after the sender's name when there is one.
     */
    public void setDate(String name, long millis) {
        // With both flags set, the header carries the calendar date and the time of day, formatted
        // for the device's locale.
        String date = DateUtils.formatDateTime(getContext(), millis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
        header.setText(name == null ? date : name + ", " + date);
    }

    public void setAvatar(String url) {
        // The placeholder goes in first so that, until and unless Utilities.loadImage puts in the
        // url's image, the avatar doesn't show an earlier picture.
        avatar.setImageBitmap(GetSocial.getConfiguration().getBitmap("avatar.placeholder-image"));
        Utilities.loadImage(avatar, url);
    }

    public void setAvatarClickListener(View.OnClickListener listener) {
        avatar.setOnClickListener(listener);
    }
}
