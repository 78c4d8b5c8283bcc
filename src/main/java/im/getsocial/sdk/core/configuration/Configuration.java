/*
 * Reads the JSON configuration once in the constructor and then answers typed lookups by key.
 * Dimensions and insets are turned from dp into pixels with the display density, and colours are
 * parsed with Color.parseColor. Construction throws IllegalStateException when the file is missing
 * or is not valid JSON, so every getter can rely on values being set. Decoded bitmaps are cached
 * for the life of the instance.
 */
package im.getsocial.sdk.core.configuration;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import im.getsocial.sdk.core.Utilities;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Styling read from getsocial/configuration.json on the class path: images (file names beside it),
 * insets "left,top,right,bottom", text styles {size, color}, dimensions in dp and colours "#RRGGBB".
 */
public class Configuration {

    private static final String FOLDER = "/getsocial/";

    private final Resources resources;
    private final JSONObject values;
    /**
     * Keyed by configuration key rather than by file name, so two keys that name the same file
     * decode it twice.
     */
    private final Map<String, Bitmap> bitmaps = new HashMap<>();

    public Configuration(Context context) {
        resources = context.getResources();
        try (InputStream inputStream = Configuration.class.getResourceAsStream(FOLDER + "configuration.json")) {
            values = new JSONObject(Utilities.read(inputStream));
        } catch (Exception e) {
            throw new IllegalStateException("configuration.json is unreadable", e);
        }
    }

    /**
     * Decoded once per key: list rows ask for the same placeholder again and again.
     */
    public Bitmap getBitmap(String key) {
        // A failed decode stores null, and containsKey then stops it from being retried.
        if (!bitmaps.containsKey(key)) {
            bitmaps.put(key, BitmapFactory.decodeStream(Configuration.class.getResourceAsStream(FOLDER + values.optString(key))));
        }
        return bitmaps.get(key);
    }

    public Drawable getDrawable(String key) {
        return new BitmapDrawable(resources, getBitmap(key));
    }

    public int getDimension(String key) {
        // optInt yields 0 for a missing key. For example, 12 at density 2.0 gives 24 pixels, and
        // at density 1.5 gives 18.
        return Math.round(values.optInt(key) * resources.getDisplayMetrics().density);
    }

    public int getColor(String key) {
        return Color.parseColor(values.optString(key));
    }

    public Rect getInsets(String key) {
        // Needs at least four comma-separated integers: fewer throw
        // ArrayIndexOutOfBoundsException, and extra ones are ignored. For example, "4, 8,4,8" at
        // density 1.5 gives 6, 12, 6, 12.
        String[] insets = values.optString(key).split(",");
        return new Rect(scaled(insets[0]), scaled(insets[1]), scaled(insets[2]), scaled(insets[3]));
    }

    private int scaled(String value) {
        // trim lets the insets carry spaces after their commas, and a non-integer part throws
        // NumberFormatException.
        return Math.round(Integer.parseInt(value.trim()) * resources.getDisplayMetrics().density);
    }

    public TextStyle getTextStyle(String key) {
        // size stays in dp here, because Utilities.setTextStyle applies it with COMPLEX_UNIT_DIP.
        // A missing key leaves style null, and the next line then throws.
        JSONObject style = values.optJSONObject(key);
        return new TextStyle(style.optInt("size"), Color.parseColor(style.optString("color")));
    }

    public static class TextStyle {

        public final int size;
        public final int color;

        TextStyle(int size, int color) {
            this.size = size;
            this.color = color;
        }
    }
}
