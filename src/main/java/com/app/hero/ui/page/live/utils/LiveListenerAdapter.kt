/*
 * Gives OkeLiveListener default handlers, so a subclass overrides only the callbacks it cares
 * about. Most callbacks only log their name, sometimes with their arguments. Enter success,
 * disconnect, record-open, 16k audio buffers and voice volume go to the mediator. Removing a user
 * or a user leaving asks the mediator to resume playback for that user's id. The mediator defaults
 * to the LiveManager singleton cast to LiveManagerMediator, so construction throws
 * ClassCastException if that instance does not implement it.
 */
package com.app.hero.ui.page.live.utils

import com.welrafen.okelive.OkeLiveListener
import com.welrafen.okelive.QueueSong
import com.welrafen.okelive.QueueUser
import app.live.LiveManager
import app.log.AppLog as Logger
import app.obtafen.UploadLogger

/**
 * Subclasses reach the mediator through the protected property, and tests can pass their own
 * mediator in place of the singleton.
 */
abstract class LiveListenerAdapter(
    protected val mediator:LiveManagerMediator = LiveManager.getInstance() as LiveManagerMediator
) : OkeLiveListener {

    override fun onAcceptChorus(aSong: QueueSong?, aUser: QueueUser?, aByUser: QueueUser?) {
        Logger.log("onAcceptChorus")
    }

    override fun onEnterSuccess() {
        mediator.onEnterSuccess()
    }

    override fun onDisConnected() {
        mediator.onDisConnected()
    }

    override fun onDeleteUser(aDeledUser: QueueUser?, aUser: QueueUser?) {
        // A removal is reported only when the current user is the one removed or the one removing;
        // with both arguments null nothing is sent. The room id is read from MessageSenderHolder
        // and sent as a string.
        if ((aDeledUser != null && aDeledUser.isSelf) || (aUser != null && aUser.isSelf)) {
            UploadLogger.getInstance().reportDelUserAsync(aDeledUser,aUser, MessageSenderHolder.getRoomId().toString());
        }
        // Playback resumes for the removed user's id, not the remover's, and this happens whether
        // or not the report above was sent.
        aDeledUser?.let { mediator.resumeIfPlaying(it.userId) }
    }

    override fun onUserExit(aUser: QueueUser?) {
        aUser?.let { mediator.resumeIfPlaying(it.userId) }
    }

    override fun onExitChorus(aSong: QueueSong?, aUser: QueueUser?, aByUser: QueueUser?) {
        Logger.log("onExitChorus")
    }

    override fun onGetSongCount(aSongCount: Short) {
        Logger.log("onGetSongCount $aSongCount")
    }

    override fun onHostModeStartSing(song: QueueSong?) {
        Logger.log("onHostModeStartSing")
    }

    override fun onHostModeStopSing(song: QueueSong?) {
        Logger.log("onHostModeStopSing")
    }

    override fun onHostModeSpecifySing(song: QueueSong?) {
        Logger.log("onHostModeSpecifySing")
    }

    override fun onHostModeGiveupSing(song: QueueSong?) {
        Logger.log("onHostModeGiveupSing")
    }

    override fun onHostModeSpecifySingTiemout(song: QueueSong?) {
        Logger.log("onHostModeSpecifySingTiemout")
    }

    override fun onHostModeNextSong(song: QueueSong?, user: QueueUser?) {
        Logger.log("onHostModeNextSong")
    }

    /**
     * Every song gets duration 0 here, so a subclass that needs a real duration must override
     * this.
     */
    override fun onHostMicGetSongDuration(aSong: QueueSong?): Int {
        Logger.log("onHostMicGetSongDuration")
        return 0
    }

    override fun onLmAllOffline(aSong: QueueSong?, aUser: QueueUser?) {
        Logger.log("onLmAllOffline")
    }

    override fun onKeyChanged(key: Byte) {
        Logger.log("onKeyChanged")
    }

    override fun onHostModeSongAdd(song: QueueSong?, user: QueueUser?) {
        Logger.log("onHostModeSongAdd")
    }

    override fun onHostModeSongListChanged(songs: Array<out QueueSong>?) {
        Logger.log("onHostModeSongListChanged")
    }

    override fun onReceiveOkPlayerState(aState: Int, time: Float) {
        Logger.log("onReceiveOkPlayerState $aState $time")
    }

    override fun onStramPlayerPlayTimeChanged(time: Float) {
        Logger.log("onStramPlayerPlayTimeChanged $time")
    }

    override fun onRecordIsOpend() {
        Logger.log("onRecordIsOpend")
        mediator.onRecordIsOpend()
    }

    /**
     * The buffer and size pass through unchanged, including a null buffer.
     */
    override fun on16kBufOut(buf: ByteArray?, size: Int) {
        mediator.on16kBufOut(buf, size)
    }

    override fun onSongAdd(aSong: QueueSong?, aUser: QueueUser?) {
        Logger.log("onSongAdd")
    }

    override fun onReqChorus(aSong: QueueSong?, aUser: QueueUser?) {
        Logger.log("onReqChorus")
    }

    override fun onRestoreSong(aSong: QueueSong?) {
        Logger.log("onRestoreSong")
    }

    override fun onGameDataCallBack(data: ByteArray?) {
        Logger.log("onGameDataCallBack")
    }

    override fun onPrioritySong(aSong: QueueSong?, aUser: QueueUser?, aCount: Int) {
        Logger.log("onPrioritySong")
    }

    override fun onMoveSong(aSong: QueueSong?, aUser: QueueUser?) {
        Logger.log("onMoveSong")
    }

    override fun onPriorityCountChanged(aSong: QueueSong?) {
        Logger.log("onPriorityCountChanged")
    }

    /**
     * Volume and timestamp are forwarded without logging, unlike most callbacks here.
     */
    override fun onVoiceVolume(volume: Float, time: Long) {
        mediator.onVoiceVolume(volume, time)
    }
}
