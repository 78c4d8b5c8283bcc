/*
 * An indeterminate spinner, with no progress value, that screens show while loading.
 */
package im.getsocial.sdk.core.UI.components;

import android.content.Context;
import android.widget.ProgressBar;

public class LoadingIndicator extends ProgressBar {

    public LoadingIndicator(Context context) {
        super(context);
        setIndeterminate(true);
    }
}
