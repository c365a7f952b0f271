/*
 * Reports a share to the server on a new thread per call, converting the token with
 * ResourceTextHelper.toNumericId; any failure is only printed.
 */
package app.player;

import app.util.ResourceTextHelper;

import app.api.ServerApi;

public class RemoteCommandSender {

    public static void sendInBackground(final String token) {
        new Thread() {
            @Override
            public void run() {
                try {
                    ServerApi.getInstance().addShareNum(ResourceTextHelper.toNumericId(token));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

}
