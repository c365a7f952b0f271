// Stands in for the OkeLive room engine SDK (native library, not served): its callback interface.
package com.welrafen.okelive;

/**
 * Callbacks of the room connection engine ({@link OkeLive}): room entry, members, the song queue,
 * chorus and linked mics, messages and the player. They arrive on the engine's thread.
 */
public interface OkeLiveListener extends OkeLiveSdkListenerKtx {
    void onFailed(int kind, String msg);

    void onEnterSuccess();

    void onDisConnected();

    void onUserEnter(QueueUser user);

    void onUserExit(QueueUser user);

    void onUserListChanged(QueueUser[] users);

    void onDeleteUser(QueueUser user, QueueUser operator);

    void onUpdateCacheUserInfo(long[] userIds);

    void onSongAdd(QueueSong song, QueueUser user);

    void onSongAdd(QueueSong song, int index, boolean isSuperMode);

    void onDeleteSong(QueueSong song, QueueUser operator);

    void onMoveSong(QueueSong song, QueueUser user);

    void onMoveSong(long sourceIndex, long targetIndex, int index);

    void onNextSong(QueueSong song, QueueUser user);

    void onSongListChanged(QueueSong[] songs);

    void onGetSongCount(short count);

    void onPrioritySong(QueueSong song, QueueUser user, int count);

    void onPrioritySong(long index, long userId, int targetIndex, short wishCount);

    void onPriorityCountChanged(QueueSong song);

    void onRestoreSong(QueueSong song);

    void onStartSing(QueueSong song);

    void onStopSing(QueueSong song);

    void onGiveupSing(QueueSong song);

    void onSpecifySing(QueueSong song);

    void onSpecifySingTiemout(QueueSong song);

    String onGetSongFileName(QueueSong song);

    boolean onGetSongModeIsSys(QueueSong song);

    void onHostModeStartSing(QueueSong song);

    void onHostModeStopSing(QueueSong song);

    void onHostModeGiveupSing(QueueSong song);

    void onHostModeSpecifySing(QueueSong song);

    void onHostModeSpecifySingTiemout(QueueSong song);

    void onHostModeNextSong(QueueSong next, QueueUser user);

    void onHostModeSongAdd(QueueSong song, QueueUser user);

    void onHostModeSongListChanged(QueueSong[] songs);

    int onHostMicGetSongDuration(QueueSong song);

    void onReqChorus(QueueSong song, QueueUser user);

    void onAcceptChorus(QueueSong song, QueueUser user, QueueUser byUser);

    void onExitChorus(QueueSong song, QueueUser user, QueueUser byUser);

    void onReqLm(QueueSong song, QueueUser user);

    void onAcceptLm(QueueSong song, QueueUser user, QueueUser byUser);

    void onExitLm(QueueSong song, QueueUser user, QueueUser byUser);

    void onLmSwitch(QueueSong song, QueueUser user);

    void onLmAllOffline(QueueSong song, QueueUser user);

    void onLmAllMicMute(QueueUser user, QueueUser operator, boolean all, boolean isMute);

    void onRecvMsg(byte[] data, QueueUser user);

    void onRecvLyric(byte[] buffer);

    void onGameDataCallBack(byte[] data);

    void onKeyChanged(byte key);

    void onVoiceVolume(float volume, long time);

    void on16kBufOut(byte[] buf, int size);

    void onRecordIsOpend();

    void onReceiveOkPlayerState(int state, float time);

    void onStramPlayerPlayTimeChanged(float time);

    void onPlayerStateChange(boolean isPlaying, int currentTime);

    String onGetBgMusicFileNameCallBack(String bankName);

    void onBgMusicChangedEnd(String filePath);

    String onPlayAmbientToneCallBack(int index);

    void onPlayAmbientEnd(int index);
}
