/*
 * Stand-in for the com.chinahotline SDK's media download (the SDK is served by no registry). It
 * downloads the message's file over HTTP into localDir off the main thread, then reports the local
 * path with status 0, or status -1 when the download fails.
 */
package com.chinahotline.im;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MsgReceiveTask extends AsyncTask<Void, Void, String> {

    public interface OnMsgReceiveListener {
        void onMsgReceiveStatus(String filePath, int status);
    }

    private final String fileUrl;
    private final String localDir;
    private final String imServer;
    private final OnMsgReceiveListener listener;

    /** A fileUrl without a scheme is taken as a path on imServer. */
    public MsgReceiveTask(String fileUrl, String localDir, String fileType, String imServer,
            OnMsgReceiveListener listener) {
        this.fileUrl = fileUrl;
        this.localDir = localDir;
        this.imServer = imServer;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {
        String url = fileUrl.contains("://") ? fileUrl : "http://" + imServer + "/" + fileUrl;
        File file = new File(localDir, url.substring(url.lastIndexOf('/') + 1));
        try {
            file.getParentFile().mkdirs();
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                out.close();
                in.close();
            } finally {
                conn.disconnect();
            }
            return file.getPath();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String filePath) {
        listener.onMsgReceiveStatus(filePath, filePath == null ? -1 : 0);
    }
}
