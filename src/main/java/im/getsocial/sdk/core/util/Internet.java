/*
 * Wraps HttpURLConnection for JSON requests and also answers a connectivity check. init must run
 * before isConnected, which reads the stored context, but request needs no context.
 */
package im.getsocial.sdk.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import im.getsocial.sdk.core.Utilities;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Internet {

    private static Context context;

    public static void init(Context context) {
        // Keeping the application context means the static field never holds on to an activity.
        Internet.context = context.getApplicationContext();
    }

    public static boolean isConnected() {
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network gives null and therefore false.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Sends body (if any) as JSON and returns the JSON answer; an answer other than 2xx throws.
     */
    public static JSONObject request(String method, String url, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            // Output must be enabled before getOutputStream is called, and closing the stream ends
            // the body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream outputStream = connection.getOutputStream()) {
                outputStream.write(body.toString().getBytes("UTF-8"));
            }
        }
        // Integer division groups status codes by hundreds: 200 and 204 give 2 and pass, while
        // 301, 404 or 500 throw with the method, url and code in the message.
        if (connection.getResponseCode() / 100 != 2) {
            throw new IOException(method + " " + url + ": " + connection.getResponseCode());
        }
        // The whole answer is read as UTF-8 text, and an answer that is not a JSON object makes
        // the constructor throw.
        return new JSONObject(Utilities.read(connection.getInputStream()));
    }
}
