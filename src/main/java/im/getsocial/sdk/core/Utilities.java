package im.getsocial.sdk.core;

import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import im.getsocial.sdk.core.configuration.Configuration;
import im.getsocial.sdk.core.operation.OperationHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

public class Utilities {

    public static void setTextStyle(TextView textView, Configuration.TextStyle textStyle) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textStyle.size);
        textView.setTextColor(textStyle.color);
    }

    public static String read(InputStream inputStream) throws IOException {
        try (Scanner scanner = new Scanner(inputStream, "UTF-8")) {
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        }
    }

    /**
     * Shows the image at url in imageView once it has loaded; the current image stays until then.
     */
    public static void loadImage(final ImageView imageView, final String url) {
        // Set even for no url, so a recycled view drops the image it asked for before.
        imageView.setTag(url);
        if (url == null) {
            return;
        }
        OperationHandler.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try (InputStream inputStream = new URL(url).openStream()) {
                    final android.graphics.Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    GetSocial.getController().post(new Runnable() {
                        @Override
                        public void run() {
                            // A recycled row may have asked for another image meanwhile.
                            if (bitmap != null && url.equals(imageView.getTag())) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (IOException e) {
                    // The placeholder stays.
                }
            }
        });
    }
}
