/*
 * Holds the fixed set of function names that the web page and the app use to call each other, each
 * wrapping a single string. The constructor is private, so the only instances are the ones built
 * in the companion object, and callers reach them through read-only properties. As a value class,
 * it is kept as its plain String wherever no boxing is needed, and two instances are equal
 * whenever their strings are equal.
 */
package com.app.hero.ui.page.live.utils

/**
 * 小程序相互调用的函数名
 */
@JvmInline
value class WebViewToAppJSFunctionName private constructor(val value: String) {
    /** The name itself, for callers that read the names as calls (JsCommandHandler's dispatch). */
    operator fun invoke(): WebViewToAppJSFunctionName = this

    /**
     * Each private constant is built once when the companion object initialises. The public
     * properties below only return those constants, so every read of a property yields the same
     * value.
     */
    companion object {
        /**
         * The string given to each constructor is the value that comparisons use. Renaming the
         * Kotlin constant changes nothing at runtime, but editing the string changes which call
         * the name matches.
         */
        private val INFORM_APP_LOADWEB_FINISH = WebViewToAppJSFunctionName("informAppLoadWebFinish") // 页面加载完成
        private val INFORM_APP_HTTP_REQUEST = WebViewToAppJSFunctionName("informAppHttpRequest") //小程序请求
        private val INFORM_APP_START_SPEECH = WebViewToAppJSFunctionName("informAppStartSpeech") //语音转文字开始
        private val INFORM_APP_STOP_SPEECH = WebViewToAppJSFunctionName("informAppStopSpeech") //语音转文字结束
        private val INFORM_APP_INPUT_TEXT = WebViewToAppJSFunctionName("informAppInputText") //开始输入
        private val INFORM_APP_CANCEL_INPUTTEXT = WebViewToAppJSFunctionName("informAppCancelInputText") //结束输入
        private val INFORM_APP_DOWN_MIC = WebViewToAppJSFunctionName("informAppDownMic") //下麦
        private val INFORM_APP_SEND_MESSAGE = WebViewToAppJSFunctionName("informAppSendMessage") //发信息
        private val INFORM_APP_GET_USERINFO = WebViewToAppJSFunctionName("informAppGetUserInfo") //获取用户信息
        private val INFORM_APP_SHOW_USER_PANEL = WebViewToAppJSFunctionName("informAppShowUserPanel") //显示用户角色资料卡
        /**
         * The volume names come in get/set pairs for system, accompaniment and microphone volume.
         */
        private val INFORM_APP_GET_SYSTEM_VOLUME = WebViewToAppJSFunctionName("informAppGetSystemVolume") //获取系统音量
        private val INFORM_APP_SET_SYSTEM_VOLUME = WebViewToAppJSFunctionName("informAppSetSystemVolume") //设置系统音量
        private val INFORM_APP_GET_ACCOMP_VOLUME = WebViewToAppJSFunctionName("informAppGetAccompVolume") //获取音乐音量
        private val INFORM_APP_SET_ACCOMP_VOLUME = WebViewToAppJSFunctionName("informAppSetAccompVolume") //设置音乐音量
        private val INFORM_APP_GET_MIC_VOLUME = WebViewToAppJSFunctionName("informAppGetMicVolume") //获取麦克风音量
        private val INFORM_APP_SET_MIC_VOLUME = WebViewToAppJSFunctionName("informAppSetMicVolume") // 设置麦克风音量
        /**
         * Each constant holds only a name. Any data sent with the call is handled wherever the
         * name is used.
         */
        private val INFORM_APP_CHECK_HEADSET_INSERTED = WebViewToAppJSFunctionName("informAppCheckHeadsetInserted") //检查耳机状态
        private val INFORM_APP_GO_BACK_PAGE = WebViewToAppJSFunctionName("informAppGoBackPage") //后退
        private val INFORM_APP_ADD_SONG = WebViewToAppJSFunctionName("informAppAddSong") //点歌
        private val INFORM_APP_PLAY_AUDIO = WebViewToAppJSFunctionName("informAppPlayAudio")  //播放音频
        private val INFORM_APP_STOP_AUDIO = WebViewToAppJSFunctionName("informAppStopAudio") // 停止音频
        private val INFORM_APP_SUPPORT_AUDIO = WebViewToAppJSFunctionName("informAppSupportAudio") //判断是否支持音频
        private val INFORM_APP_SYNC_GAME_TIME = WebViewToAppJSFunctionName("informAppSyncGameTime") //同步游戏时间
        private val INFORM_APP_TIMEOUT_MICDOWN = WebViewToAppJSFunctionName("informAppTimeOutMicDown") //上麦超时
        private val INFORM_APP_GESTURE_EVENT = WebViewToAppJSFunctionName("informAppGestureEvent") //手势动作事件
        /**
         * The mic-seat requests are join, accept, reject and leave. They are separate names from
         * the down-mic name declared above.
         */
        private val INFORM_APP_JOIN_MIC = WebViewToAppJSFunctionName("informAppJoinMic") //申请上麦
        private val INFORM_APP_ACCEPT_JOIN_MIC = WebViewToAppJSFunctionName("informAppAcceptJoinMic") //接受上麦
        private val INFORM_APP_REJECT_JOIN_MIC = WebViewToAppJSFunctionName("informAppRejectJoinMic") //拒绝上麦
        private val INFORM_APP_LEAVE_MIC = WebViewToAppJSFunctionName("informAppLeaveMic") //离开麦位

        /**
         * Each accessor uses a custom getter that returns its stored constant, so no second
         * backing field exists and no new value is built on each read.
         */
        val loadWebFinishName: WebViewToAppJSFunctionName get() = INFORM_APP_LOADWEB_FINISH
        val httpRequestName: WebViewToAppJSFunctionName get() = INFORM_APP_HTTP_REQUEST
        val startSpeechName: WebViewToAppJSFunctionName get() = INFORM_APP_START_SPEECH
        val stopSpeechName: WebViewToAppJSFunctionName get() = INFORM_APP_STOP_SPEECH
        val inputTextName: WebViewToAppJSFunctionName get() = INFORM_APP_INPUT_TEXT
        val cancelInputTextName: WebViewToAppJSFunctionName get() = INFORM_APP_CANCEL_INPUTTEXT
        val downMicName: WebViewToAppJSFunctionName get() = INFORM_APP_DOWN_MIC
        val sendMessageName: WebViewToAppJSFunctionName get() = INFORM_APP_SEND_MESSAGE
        val getUserInfoName: WebViewToAppJSFunctionName get() = INFORM_APP_GET_USERINFO
        val showUserPanelName: WebViewToAppJSFunctionName get() = INFORM_APP_SHOW_USER_PANEL
        /**
         * The volume accessors drop the Name suffix used elsewhere and use query or set prefixes,
         * so search for them by those prefixes.
         */
        val querySystemVolume: WebViewToAppJSFunctionName get() = INFORM_APP_GET_SYSTEM_VOLUME
        val setSystemVolume: WebViewToAppJSFunctionName get() = INFORM_APP_SET_SYSTEM_VOLUME
        val queryAccompVolume: WebViewToAppJSFunctionName get() = INFORM_APP_GET_ACCOMP_VOLUME
        val setAccompVolume: WebViewToAppJSFunctionName get() = INFORM_APP_SET_ACCOMP_VOLUME
        val queryMicVolume: WebViewToAppJSFunctionName get() = INFORM_APP_GET_MIC_VOLUME
        val setMicVolume: WebViewToAppJSFunctionName get() = INFORM_APP_SET_MIC_VOLUME
        val checkHeadsetInsertedName: WebViewToAppJSFunctionName get() = INFORM_APP_CHECK_HEADSET_INSERTED
        /**
         * Navigation and song accessors map one-to-one onto their private constants, like the
         * rest.
         */
        val goBackPageName: WebViewToAppJSFunctionName get() = INFORM_APP_GO_BACK_PAGE
        val addSongName: WebViewToAppJSFunctionName get() = INFORM_APP_ADD_SONG
        val playAudioName: WebViewToAppJSFunctionName get() = INFORM_APP_PLAY_AUDIO
        val stopAudioName: WebViewToAppJSFunctionName get() = INFORM_APP_STOP_AUDIO
        val supportAudioName: WebViewToAppJSFunctionName get() = INFORM_APP_SUPPORT_AUDIO
        val syncGameTimeName: WebViewToAppJSFunctionName get() = INFORM_APP_SYNC_GAME_TIME
        val gestureEventName: WebViewToAppJSFunctionName get() = INFORM_APP_GESTURE_EVENT
        /**
         * The mic-seat accessors follow the same one-to-one mapping onto the private constants.
         */
        val joinMicName: WebViewToAppJSFunctionName get() = INFORM_APP_JOIN_MIC
        val acceptJoinMicName: WebViewToAppJSFunctionName get() = INFORM_APP_ACCEPT_JOIN_MIC
        val rejectJoinMicName: WebViewToAppJSFunctionName get() = INFORM_APP_REJECT_JOIN_MIC
        /**
         * Adding a name needs both a private constant above and an accessor here, because the
         * constructor cannot be called from outside this class.
         */
        val leaveMicName: WebViewToAppJSFunctionName get() = INFORM_APP_LEAVE_MIC
    }
}
