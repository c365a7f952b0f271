// Stands in for the OkeLive SDK's message-system client (native library, not served): its callback interface.
package com.welrafen.okelive;

/**
 * Callbacks of {@link KuroMsgCommandLive}. The client owns no socket: it asks the app for one,
 * sends through it and reports the data frames that arrive.
 */
public interface KuroMsgCommandLiveListener {
    /** Open a binary connection to url; its frames go back through onMessage and onClose. */
    void KuroMsgCommandLiveConnection(String url);

    void KuroMsgCommandLiveMsgData(byte[] data, int length);

    void KuroMsgCommandLiveUpdateData(byte[] data, int length);

    boolean KuroMsgCommandLiveIsCanSend();

    void KuroMsgCommandLiveSendData(byte[] data, int length);

    void kuroMsgCommandLiveError(int errorCode, String errorMsg);

    void kuroMsgCommandLiveJoinSuccess();
}
