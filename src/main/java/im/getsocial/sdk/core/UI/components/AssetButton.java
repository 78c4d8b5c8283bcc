/*
 * A framed text view whose background switches between two configured images on press, with the
 * text shifted vertically by a separate offset for each state. drawableStateChanged reapplies the
 * offset whenever the pressed state changes, and setTextYOffsets triggers it at once so new
 * offsets show without waiting for a press.
 */
package im.getsocial.sdk.core.UI.components;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.Utilities;
import im.getsocial.sdk.core.configuration.Configuration;
import im.getsocial.sdk.core.util.CompatibilityManager;

/**
 * A button drawn with the configuration's normal and pressed images over a bar colour; its text moves
 * by the normal or pressed offset.
 */
public class AssetButton extends FrameLayout {

    private final TextView textView;
    private int textYOffsetNormal;
    private int textYOffsetPressed;

    public AssetButton(Context context, String bgImageNormal, String bgImageNormalInsets, String bgImagePressed, String bgImagePressedInsets) {
        super(context);
        StateListDrawable background = new StateListDrawable();
        // Pressed goes first: StateListDrawable picks the first matching entry, and the empty
        // state set matches every state.
        background.addState(new int[]{android.R.attr.state_pressed}, GetSocial.getConfiguration().getDrawable(bgImagePressed));
        background.addState(new int[0], GetSocial.getConfiguration().getDrawable(bgImageNormal));

        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        // The text view copies the frame's pressed state, which is what switches its background
        // image.
        textView.setDuplicateParentStateEnabled(true);
        CompatibilityManager.viewSetBackground(textView, background);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setTextStyle(Configuration.TextStyle textStyle) {
        Utilities.setTextStyle(textView, textStyle);
    }

    public void setTextYOffsets(int normal, int pressed) {
        textYOffsetNormal = normal;
        textYOffsetPressed = pressed;
        drawableStateChanged();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Called by the super constructor too, before textView is set.
        if (textView != null) {
            // Example: offsets 0 and 4 leave the text in place at rest and move it 4 pixels down
            // while pressed.
            textView.setTranslationY(isPressed() ? textYOffsetPressed : textYOffsetNormal);
        }
    }
}
