/*
 * Gives the app a typed set of JavaScript function names for calls into a WebView page. Each name
 * is a String wrapped in an inline value class, so the compiler keeps it apart from plain strings.
 * The companion builds the instances once as private constants and hands them out through
 * read-only getters. Because the wrapped value is private, toString is the only way to get the
 * text back out.
 */
package com.app.hero.ui.page.live.utils

/**
 * JvmInline lets the JVM pass the bare String in most places. The wrapper is boxed only where the
 * type is used as nullable, generic or Any. Two instances are equal exactly when their wrapped
 * strings are equal.
 */
@JvmInline
internal value class AppToWebViewJSFunctionName(
    private val value: String,
) {
    // Yields the bare JavaScript function name
    override fun toString(): String = value

    /**
     * The constants are created once, when the companion is first touched, so every getter access
     * returns that same instance rather than building a new wrapper.
     */
    companion object {
        private val INFO_APP_LOAD_WEB_FINISH = AppToWebViewJSFunctionName("infoAppLoadWebFinish")
        private val INFO_APP_HTTP_RESPONSE = AppToWebViewJSFunctionName("infoAppHttpResponse")
        private val INFO_APP_START_SPEECH = AppToWebViewJSFunctionName("infoAppStartSpeech")
        private val INFO_APP_STOP_SPEECH = AppToWebViewJSFunctionName("infoAppStopSpeech")
        private val INFO_APP_SPEECH_RESPONSE = AppToWebViewJSFunctionName("infoAppSpeechResponse")
        private val INFO_APP_INPUT_TEXT_RESPONSE = AppToWebViewJSFunctionName("infoAppInputTextResponse")
        private val INFO_APP_USERINFO_RESPONSE = AppToWebViewJSFunctionName("infoAppUserInfoResponse")
        private val INFO_APP_RECV_MESSAGE = AppToWebViewJSFunctionName("infoAppRecvMessage")
        private val INFO_APP_USER_ENTER = AppToWebViewJSFunctionName("infoAppUserEnter")
        private val INFO_APP_USER_EXIT = AppToWebViewJSFunctionName("infoAppUserExit")
        private val INFO_APP_SYSTEM_VOLUME_RESPONSE = AppToWebViewJSFunctionName("infoAppSystemVolumeResponse")
        /**
         * The constant name leaves out the word, but the JavaScript name includes Get, so
         * accompVolumeResponse yields infoAppGetAccompVolumeResponse.
         */
        private val INFO_APP_ACCOMP_VOLUME_RESPONSE = AppToWebViewJSFunctionName("infoAppGetAccompVolumeResponse")
        private val INFO_APP_HEADSET_INSERTED_RESPONSE = AppToWebViewJSFunctionName("infoAppHeadsetInsertedResponse")
        private val INFO_APP_MIC_VOLUME_RESPONSE = AppToWebViewJSFunctionName("infoAppMicVolumeResponse")
        private val INFO_APP_ERROR = AppToWebViewJSFunctionName("infoAppError")
        private val INFO_APP_ADD_SONG_RESPONSE = AppToWebViewJSFunctionName("infoAppAddSongResponse")
        private val INFO_APP_SUPPORT_AUDIO_RESPONSE = AppToWebViewJSFunctionName("infoAppSupportAudioResponse")
        private val INFO_APP_SYNC_GAME_TIME_RESPONSE = AppToWebViewJSFunctionName("infoAppSyncGameTimeResponse")
        private val INFO_APP_WILL_ENTER_FOREGROUND = AppToWebViewJSFunctionName("infoAppWillEnterForeground")
        private val INFO_APP_DID_ENTER_BACKGROUND = AppToWebViewJSFunctionName("infoAppDidEnterBackground")
        private val INFO_APP_AUDIO_EVENT = AppToWebViewJSFunctionName("infoAppAudioEvent")
        private val INFO_APP_JOIN_MIC_RESPONSE = AppToWebViewJSFunctionName("infoAppJoinMicResponse")
        private val INFO_APP_ACCEPT_JOIN_MIC_RESPONSE = AppToWebViewJSFunctionName("infoAppAcceptJoinMicResponse")
        private val INFO_APP_REJECT_JOIN_MIC_RESPONSE = AppToWebViewJSFunctionName("infoAppRejectJoinMicResponse")
        private val INFO_APP_LEAVE_MIC_RESPONSE = AppToWebViewJSFunctionName("infoAppLeaveMicResponse")
        private val INFO_APP_RESET = AppToWebViewJSFunctionName("infoAppReset")
        private val INFO_APP_ACTION_RESULT = AppToWebViewJSFunctionName("infoAppActionResult")
        private val INFO_APP_START = AppToWebViewJSFunctionName("infoAppStart")
        /**
         * Each getter has no backing field and simply returns its private constant. Reset,
         * ActionResult and Start are capitalized while the rest are lower camel case, so
         * references must match that exact spelling.
         */
        val Reset get() = INFO_APP_RESET
        val ActionResult get() = INFO_APP_ACTION_RESULT
        val Start get() = INFO_APP_START
        val loadWebFinish get() = INFO_APP_LOAD_WEB_FINISH
        val httpResponse get() = INFO_APP_HTTP_RESPONSE
        val startSpeech get() = INFO_APP_START_SPEECH
        val stopSpeech get() = INFO_APP_STOP_SPEECH
        val speechResponse get() = INFO_APP_SPEECH_RESPONSE
        val inputTextResponse get() = INFO_APP_INPUT_TEXT_RESPONSE
        val userInfoResponse get() = INFO_APP_USERINFO_RESPONSE
        val recvMessage get() = INFO_APP_RECV_MESSAGE
        val userEnter get() = INFO_APP_USER_ENTER
        val userExit get() = INFO_APP_USER_EXIT
        val systemVolumeResponse get() = INFO_APP_SYSTEM_VOLUME_RESPONSE
        val accompVolumeResponse get() = INFO_APP_ACCOMP_VOLUME_RESPONSE
        val headsetInsertedResponse get() = INFO_APP_HEADSET_INSERTED_RESPONSE
        val micVolumeResponse get() = INFO_APP_MIC_VOLUME_RESPONSE
        val supportAudioResponse get() = INFO_APP_SUPPORT_AUDIO_RESPONSE
        /**
         * The property is the bare word error, not errorResponse, and it maps to infoAppError.
         */
        val error get() = INFO_APP_ERROR
        val addSongResponse get() = INFO_APP_ADD_SONG_RESPONSE
        val syncGameTimeResponse get() = INFO_APP_SYNC_GAME_TIME_RESPONSE
        val audioEvent get() = INFO_APP_AUDIO_EVENT
        val joinMicResponse get() = INFO_APP_JOIN_MIC_RESPONSE
        val acceptJoinMicResponse get() = INFO_APP_ACCEPT_JOIN_MIC_RESPONSE
        val rejectJoinMicResponse get() = INFO_APP_REJECT_JOIN_MIC_RESPONSE
        val leaveMicResponse get() = INFO_APP_LEAVE_MIC_RESPONSE
    }
}
