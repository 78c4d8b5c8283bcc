/*
 * Stacks an image, a title and a body text in a centred vertical column, with the two texts styled
 * from the configuration's list-item title and text styles. All three start empty until the
 * setters fill them in.
 */
package im.getsocial.sdk.core.UI.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.Utilities;

/**
 * A placeholder: an image, a title and a text, centred.
 */
public class EmptyView extends LinearLayout {

    private final ImageView imageView;
    private final TextView titleView;
    private final TextView textView;

    public EmptyView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        imageView = new ImageView(context);
        addView(imageView);
        titleView = addText("list-item.title-text-style");
        textView = addText("list-item.text-style");
    }

    /**
     * Creates, styles and appends one centred text view, so the call order in the constructor puts
     * the title above the text.
     */
    private TextView addText(String textStyle) {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        Utilities.setTextStyle(view, GetSocial.getConfiguration().getTextStyle(textStyle));
        addView(view);
        return view;
    }

    public void setEmptyImage(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    public void setEmptyTitle(String title) {
        titleView.setText(title);
    }

    public void setEmptyText(String text) {
        textView.setText(text);
    }
}
