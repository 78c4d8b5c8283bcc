/*
 * A vertical strip: a hidden divider line, then a row with an editable text field stretched beside
 * a send button. Pressing the button hides the soft keyboard unless told to keep it, then hands
 * the field's current text to the submit listener; the field is not cleared, so the listener calls
 * clear when it wants that. setEnabled switches the field and the button together.
 */
package im.getsocial.sdk.core.UI.components;

import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.configuration.Configuration;
import im.getsocial.sdk.core.strings.Localisation;

/**
 * A text field with a send button that submits it.
 */
public class Input extends LinearLayout {

    public interface OnSubmitListener {
        void onSubmit(Input input, String text);
    }

    private final View divider;
    private final EditText editText;
    private final Button button;
    private boolean keepKeyBoardOpen;

    public Input(Context context, String placeholder, final OnSubmitListener onSubmitListener) {
        super(context);
        setOrientation(VERTICAL);

        divider = new View(context);
        divider.setBackgroundColor(GetSocial.getConfiguration().getColor("divider.bg-color"));
        divider.setVisibility(GONE);
        addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, GetSocial.getConfiguration().getDimension("divider.height")));

        LinearLayout row = new LinearLayout(context);
        addView(row);

        editText = new EditText(context);
        editText.setHint(placeholder);
        // Width 0 with weight 1 makes the field take all the width the button leaves.
        row.addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        button = new Button(context);
        button.setText(Localisation.getStrings().Send);
        row.addView(button);

        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!keepKeyBoardOpen) {
                    ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindowToken(), 0);
                }
                // The listener is called without a null check, so the constructor needs a non-null
                // one; an empty field is passed on as an empty string.
                onSubmitListener.onSubmit(Input.this, getText());
            }
        });
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void clear() {
        editText.setText("");
    }

    public void setKeepKeyBoardOpen(boolean keepKeyBoardOpen) {
        this.keepKeyBoardOpen = keepKeyBoardOpen;
    }

    public void setLimit(int limit) {
        // Replaces any earlier filters with this single length cap: with a limit of 140, typed or
        // pasted text beyond 140 characters is cut off.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(limit)});
    }

    public void showTopDivider() {
        divider.setVisibility(VISIBLE);
    }

    public void setBackgroundConfiguration(Configuration configuration, String colorKey) {
        setBackgroundColor(configuration.getColor(colorKey));
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        editText.setEnabled(enabled);
        button.setEnabled(enabled);
    }
}
