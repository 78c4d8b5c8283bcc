/*
 * Shows each string as one row, using the platform's simple_list_item_1 layout.
 */
package im.getsocial.sdk.core.util;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * One text row per string.
 */
public class SimpleStringAdapter extends ArrayAdapter<String> {

    public SimpleStringAdapter(Context context, String[] items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }
}
