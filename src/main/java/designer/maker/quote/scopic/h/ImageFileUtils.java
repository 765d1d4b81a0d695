/*
 * Stateless static helpers for the UI and network code: hiding the soft keyboard, checking
 * connectivity and view visibility, reading and copying streams, preparing a JSON POST connection,
 * creating directories and showing toasts. Each acts only on its arguments.
 */
package designer.maker.quote.scopic.h;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

public class ImageFileUtils {

    /**
     * Values are stored as they are used, so this hands the value back unchanged.
     */
    public static String decodeBase64(String value) throws UnsupportedEncodingException {
        return value;
    }

    public static void hideKeyboard(Activity activity) {
        // Falls back to the decor view when nothing has focus, so there is always a window token
        // and the call works from any screen.
        View view = activity.getCurrentFocus() != null ? activity.getCurrentFocus() : activity.getWindow().getDecorView();
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isNetworkAvailable(Context context) {
        // getActiveNetworkInfo returns null with no network, which the check turns into false; the
        // call needs the ACCESS_NETWORK_STATE permission.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isVisible(View view) {
        // INVISIBLE and GONE both count as not visible.
        return view.getVisibility() == View.VISIBLE;
    }

    public static String readTextStream(InputStream in) throws IOException {
        // The whole stream is buffered before decoding, so a multibyte UTF-8 character split
        // across two 8192-byte reads still decodes correctly.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copyStream(in, out);
        in.close();
        return out.toString("UTF-8");
    }

    /**
     * Same timeouts as the GET requests: 30 s to read, 35 s to connect.
     */
    public static void configureJsonPost(HttpURLConnection connection) throws IOException {
        // The connection is not opened here; the caller writes the JSON body through
        // getOutputStream, which doDoOutput allows.
        connection.setReadTimeout(30000);
        connection.setConnectTimeout(35000);
        connection.setRequestMethod("POST");
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
    }

    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        // Copies until read returns -1 in chunks of up to 8 KB, writing only count bytes each time
        // because the last read may fill part of the buffer. Neither stream is closed here.
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }

    public static boolean createDirectory(String path) {
        File dir = new File(path);
        // True when the directory already exists or mkdirs created it with any missing parents;
        // false when the path is a file or creation fails.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
