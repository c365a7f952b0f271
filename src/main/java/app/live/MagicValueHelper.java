/*
 * Reads and stores a per-song SongVolumeState (volume, speed, fade, pitch) in LocalSongStore,
 * logging each value as pipe-joined text. Reads fall back to AppUtils defaults with pitch 0 and
 * ratio 1 when the id is null or the song has no stored state. Writes update the song's existing
 * state or insert a new one.
 */
package app.live;

import app.chorus.download.LocalSongStore;
import app.util.AppUtils;
import util.Logger;

import settings.SongVolumeState;

public class MagicValueHelper {
    public static SongVolumeState getMagicValue(boolean vip, String songId){
        SongVolumeState volumeState = findMagicValue(songId);
        if(volumeState==null){
            volumeState= new SongVolumeState(AppUtils.volumeLow,AppUtils.speedHigh,AppUtils.fadeRatio,0,1,false);
        }
        String str = ""+volumeState.volume+"|"+volumeState.speed+"|"+volumeState.fade+"|"+volumeState.pitch+"|"+volumeState.ratio;
        Logger.getInstance().debugLog("*******getMagicValue*********str:"+str);
        return volumeState;
    }

    public static void setMagicValue(SongVolumeState volumeState, String songId){
        String str = ""+volumeState.volume+"|"+volumeState.speed+"|"+volumeState.fade+"|"+volumeState.pitch+"|"+volumeState.ratio;
        Logger.getInstance().debugLog("*******setMagicValue*********str:"+str);
        // A null songId only logs. Only volume, speed, fade and pitch are passed to the store;
        // ratio and the boolean flag are not.
        if(songId!=null){
            if(LocalSongStore.getInstance().hasVolumeState(songId)){
                LocalSongStore.getInstance().updateVolumeState(songId,volumeState.volume,volumeState.speed,volumeState.fade,volumeState.pitch);
            }else{
                LocalSongStore.getInstance().insertVolumeState(songId,volumeState.volume,volumeState.speed,volumeState.fade,volumeState.pitch);
            }
        }
    }

    /**
     * Returns null for a null id or a song with no stored state.
     */
    private static SongVolumeState findMagicValue(String songId) {
        if(songId!=null){
            SongVolumeState volumeState = LocalSongStore.getInstance().getVolumeState(songId);
            if(volumeState!=null){
                return volumeState;
            }
    }
        return null;
    }

    /**
     * Wraps the loose values in a SongVolumeState with its flag false and stores it through
     * setMagicValue.
     */
    public static void saveMagicValue(String songId, float volume, float speed, float fade, int pitch, float ratio) {
        setMagicValue(new SongVolumeState(volume,speed,fade,pitch,ratio,false),songId);
    }
}
