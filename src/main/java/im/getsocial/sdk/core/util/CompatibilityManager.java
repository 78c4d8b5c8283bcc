/*
 * Sets a view's background drawable through View.setBackground.
 */
package im.getsocial.sdk.core.util;

import android.graphics.drawable.Drawable;
import android.view.View;

public class CompatibilityManager {

    public static void viewSetBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
