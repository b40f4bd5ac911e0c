/*
 * Sends one HTTP request to a score server on its own thread and puts the trimmed reply into a
 * label. start stores the address and launches the thread. run may redirect the address through a
 * Score-Server-N property. On any IOException, including a status other than 200, it hands idx + 1
 * back to ActionHandler.sendRequestFor so the next address is tried.
 */
package com.rennolix.efw.manager;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import unnamed.Label;

/**
 * Sends one score server request on its own thread and puts the reply into the label; when the
 * address does not answer, the next one is tried.
 */
final class SubmitScoreTask implements Runnable {
    private final ActionHandler handler;
    private final String[] urls;
    private final int idx;
    private final Label response;
    private final int type;
    private String url;

    SubmitScoreTask(ActionHandler handler, String[] urls, int idx, Label response, int type) {
        this.handler = handler;
        this.urls = urls;
        this.idx = idx;
        this.response = response;
        this.type = type;
    }

    /**
     * The url must be stored before the thread starts, because run reads it.
     */
    void start(String url) {
        this.url = url;
        new Thread(this).start();
    }

    public void run() {
        // the app property Score-Server-N points the Nth address at the server to use
        String address = url;
        // The property number is one more than idx: idx 0 reads "Score-Server-1".
        String server = EMidlet.getInstance().getAppProperty("Score-Server-" + (idx + 1));
        if (server != null) {
            address = server + url.substring(url.indexOf('/', "http://".length()) + 1);
        }
        HttpConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpConnection) Connector.open(address);
            // A non-200 status is turned into an IOException so it takes the same next-address
            // path as a failed connection.
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            in = connection.openInputStream();
            StringBuffer reply = new StringBuffer();
            int ch;
            // Each byte read becomes one char, so the reply is read as single-byte text.
            while ((ch = in.read()) != -1) {
                reply.append((char) ch);
            }
            response.setText(reply.toString().trim(), false);
        } catch (IOException e) {
            // A new request for the next index is started; this task's thread ends after closing
            // its own stream and connection.
            ActionHandler.sendRequestFor(handler, urls, idx + 1, response, type);
        } finally {
            // The stream is closed before its connection; a failure here is only printed and
            // starts no new request.
            try {
                if (in != null) {
                    in.close();
                }
                if (connection != null) {
                    connection.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
