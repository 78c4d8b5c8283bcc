/*
 * Base class for every screen the controller stacks: a vertical column whose first two children
 * are a title bar and a hidden loading indicator, with subclass views appended below through
 * addStaticView. The lifecycle hooks are empty here, so a subclass overrides only those it needs;
 * next pushes another screen on the shared controller, which pauses this one first.
 */
package im.getsocial.sdk.core.UI;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.UI.components.LoadingIndicator;
import im.getsocial.sdk.core.Utilities;

/**
 * A screen: a title bar, a loading indicator, then the static views top to bottom. The controller
 * calls onResume, onPause, onDestroy and onNetworkStateChanged.
 */
public class ContentView extends LinearLayout {

    private final TextView titleView;
    private final LoadingIndicator loadingIndicator;

    public ContentView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(GetSocial.getConfiguration().getColor("window.bg-color"));

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setBackgroundColor(GetSocial.getConfiguration().getColor("header.bg-color"));
        Utilities.setTextStyle(titleView, GetSocial.getConfiguration().getTextStyle("header.text-style"));
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, scale(48)));

        loadingIndicator = new LoadingIndicator(context);
        loadingIndicator.setVisibility(GONE);
        addView(loadingIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, scale(48)));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    public void setLoading(boolean loading) {
        loadingIndicator.setVisibility(loading ? VISIBLE : GONE);
    }

    /**
     * Appends below the title and loading indicator, so views show top to bottom in the order they
     * are added.
     */
    public void addStaticView(View view) {
        addView(view);
    }

    public void next(ContentView contentView) {
        GetSocial.getController().open(contentView);
    }

    /**
     * Converts dp to whole pixels by the screen density, rounding to nearest: 48 dp at density 1.5
     * gives 72, and at density 1.33 gives 63.84, rounded to 64.
     */
    public int scale(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    public int getSourceIdentifier() {
        return 0;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onNetworkStateChanged(boolean connected) {
    }
}
