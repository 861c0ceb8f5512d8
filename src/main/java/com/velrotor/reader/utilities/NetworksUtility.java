/*
 * Checks connectivity and performs blocking HTTP GETs that either return the body as text or save
 * it to a file. Both GET helpers go through copy, which streams a response into any OutputStream.
 */
package com.velrotor.reader.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velrotor.reader.Application;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class NetworksUtility {

    public static final int NO_CONNECTION = -1;

    private NetworksUtility() {
    }

    /**
     * The connected network's ConnectivityManager.TYPE_*, or NO_CONNECTION.
     */
    public static int getConnectionType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A network that exists but is not connected counts as no connection.
        return info != null && info.isConnected() ? info.getType() : NO_CONNECTION;
    }

    public static boolean isNetworkAvailable() {
        return getConnectionType(Application.getAppContext()) != NO_CONNECTION;
    }

    /**
     * The body of an HTTP GET as UTF-8 text.
     */
    public static String get(String url) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(url, out);
        // The body is decoded as UTF-8 whatever charset the response declares.
        return out.toString("UTF-8");
    }

    /**
     * Stores the body of an HTTP GET in target, creating its folder.
     */
    public static void download(String url, File target) throws IOException {
        target.getParentFile().mkdirs();
        // The body goes to a temporary file in the target's folder and is then renamed, so target
        // only ever appears complete; a failed copy throws before target is touched.
        File partial = File.createTempFile(target.getName(), ".part", target.getParentFile());
        OutputStream out = new FileOutputStream(partial);
        try {
            copy(url, out);
        } finally {
            out.close();
        }
        // renameTo reports failure by returning false rather than throwing, so the failure is
        // turned into an IOException here.
        if (!partial.renameTo(target)) {
            throw new IOException("Cannot store " + target);
        }
    }

    private static void copy(String url, OutputStream out) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // In milliseconds: 5 s to connect and 10 s between reads; a timeout throws, and callers
        // see it as an IOException.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        try {
            // Any status other than 200, such as 404 or 500, fails the call before the body is
            // read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            in.close();
        } finally {
            // Runs on every path, including the throw for a status other than 200.
            connection.disconnect();
        }
    }
}
