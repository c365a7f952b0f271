/*
 * Sends analytics and diagnostic reports to app servers, each on a background thread or a
 * WeakAsyncTask so network work stays off the caller's thread. Each public upload method hands its
 * arguments to a builder that assembles a query string, JSON or binary packet, encrypts some
 * payloads with AppUtils or KCryptor, posts through one lazily created HttpClientUtil shared by
 * all builders, and only logs the response. Data logs made while offline are written to a pending
 * file; PendingUploadThread polls every five seconds for a network, then sends and deletes that
 * file. Other failures are printed and dropped.
 */
package app.obtafen;

import app.api.LiveApiClient;
import app.async.WeakAsyncTask;
import app.chorus.download.UserSession;
import app.network.ApiEndpoint;
import app.network.HttpClientUtil;
import app.network.UrlConfig;
import app.util.AppUtils;
import app.util.ByteUtil;
import app.util.Clock;
import app.util.DataCache;
import app.util.DeviceInfo;
import app.util.Logger;
import app.util.Md5Util;
import app.util.PribeTecHelper;
import app.util.StringUtils;

import com.welrafen.kcrypt.KCryptor;
import com.welrafen.okelive.QueueUser;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

import model.AwardData;
import model.SongInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadLogger {

    /**
     * Created on first use by whichever builder runs first, then reused for every later post.
     */
    private HttpClientUtil api = null;
    private static UploadLogger instance;

    /**
     * The current offline-retry poller; startPendingUpload replaces it and stopPendingUpload stops
     * it, both only by clearing its flag, so the thread ends after its current sleep.
     */
    private PendingUploadThread pendingThread = null;

    /**
     * 联网后重新上报缓存的日志
     */
    private class PendingUploadThread extends Thread {
        /**
         * Volatile so a stop from another thread is seen by the loop; clearing it ends the loop
         * after at most one five-second sleep.
         */
        volatile boolean running = true;
        @Override
        public void run() {
            /*
             * 说明：
             *      1.每隔5秒钟检查是否连接网络
             *      2.如果联网，读取缓存的日志进行上报
             *      3.上报完成，删除缓存文件
             */
            if (!DataCache.instance.exists(PribeTecHelper.Paths.INSTANCE.getPendingLogPath())) {
                // No pending file means nothing to resend, so the loop is skipped and the thread
                // ends at once.
                running = false;
            }
            while (running) {
                // The first time a network is seen the loop stops and hands off: the file is read
                // in the WeakAsyncTask background step and the send starts from its post-execute
                // step.
                if (HttpClientUtil.isNetworkAvailable()) {
                    running = false;
                    WeakAsyncTask.Companion.<UploadLogger, String>with(UploadLogger.this)
                            .doInBackground(caller ->
                                DataCache.instance.readDecryptedText(PribeTecHelper.Paths.INSTANCE.getPendingLogPath())
                            )
                            .onPostExecute((token, userKey) ->
                                    retryUpload(token, userKey)
                            )
                            .execute();
                } else {
                    try {
                        // An interrupt only cuts this sleep short; polling goes on until running
                        // is cleared.
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        /**
         * The file contents go out as a type 10 data log, the same type uploadDataLogSafely uses
         * online, and the file is deleted as soon as that upload is queued, not after it
         * completes.
         */
        private void retryUpload(UploadLogger token, String userKey) {
            UploadLogger.this.uploadDataLog(userKey, 10);
            DataCache.instance.deleteFile(PribeTecHelper.Paths.INSTANCE.getPendingLogPath());
        }
    }

    /**
     * Reads the static field instead of calling getInstance(), so it never creates an instance
     * just to stop one.
     */
    public static void stopPendingUpload() {
        UploadLogger current = instance;
        if (current != null) {
            PendingUploadThread pendingThread = current.pendingThread;
            if (pendingThread != null){
                pendingThread.running = false;
                current.pendingThread = null;
            }
        }
    }

    public static UploadLogger getInstance(){
        if(instance == null){
            instance = new UploadLogger();
        }
        return instance;
    }

    /**
     * Binary layout in order: packet type, platform code, channel id, content length, then the
     * UTF-8 content, each int converted by ByteUtil.intToBytes with false. Returns null for null,
     * empty or whitespace-only content.
     */
    private byte[] buildLogPacket(String logContent,int packetType) throws UnsupportedEncodingException{
        if(logContent==null||logContent.trim().length()<=0) {
            return null;
        }
        DeviceInfo.getVersionName();
        int platformCode = DeviceInfo.getPlatformCode();
        int channelCode = DeviceInfo.getChannelId();

        int packetLength = logContent.length();
        byte[] infoType = ByteUtil.intToBytes(packetType,false);
        byte[] plateformCode = ByteUtil.intToBytes(platformCode,false);
        byte[] channelId = ByteUtil.intToBytes(channelCode,false);
        byte[] contentLength = ByteUtil.intToBytes(packetLength,false);
        byte[] contentBytes = logContent.getBytes("UTF-8");

        // The buffer holds all five parts, and index advances by each part's length so they sit
        // back to back.
        byte[] packetData = new byte[infoType.length+plateformCode.length+channelId.length+contentLength.length+contentBytes.length];
        int index = 0;
        System.arraycopy(infoType,0,packetData,index,infoType.length);
        index+=infoType.length;
        System.arraycopy(plateformCode,0,packetData,index,plateformCode.length);
        index+=plateformCode.length;
        System.arraycopy(channelId,0,packetData,index,channelId.length);
        index+=channelId.length;
        System.arraycopy(contentLength,0,packetData,index,contentLength.length);
        index+=contentLength.length;
        System.arraycopy(contentBytes,0,packetData,index,contentBytes.length);
        return packetData;
    }

    /**
     * 上报分析数据Log
     */
    public void uploadDataLog(String userKey,int logType){
        // Runs buildDataLog in the background; its null result is not used.
        WeakAsyncTask.Companion.<UploadLogger, String>with(this)
                .doInBackground(caller ->
                        caller.buildDataLog(userKey,logType)
                )
                .execute();
    }

    /**
     * Online, the log goes out now as type 10; offline, userKey is written to the pending file in
     * the background and the poller starts only after that write finishes, so it finds the file.
     */
    public void uploadDataLogSafely(String userKey){
        if(HttpClientUtil.isNetworkAvailable()){
            uploadDataLog(userKey,10);
        } else {
            WeakAsyncTask.Companion.<UploadLogger, String>with(this)
                    .doInBackground(caller -> {
                        DataCache.instance.writeText(PribeTecHelper.Paths.INSTANCE.getPendingLogPath(), userKey);
                        return null;
                    })
                    .onPostExecute((caller, result) ->
                        caller.startPendingUpload()
                    )
                    .execute();
        }
    }

    public void uploadPriviNixLog(AwardData award, SongInfo song, boolean saved, boolean headset) {
        WeakAsyncTask.Companion.<UploadLogger, String>with(this)
                .doInBackground(caller ->
                        caller.buildPriviNixLog(award, song, saved, headset)
                )
                .execute();
    }

    /**
     * Builds the record report as a form-style string, encrypts it with AppUtils.encryptBytes and
     * posts it, always returning null. Song types 1 and -1 send songId "-1" and type 3 sends "-2";
     * chorusId is the award's chorus id only for record type 3, else "0". recordType is sent one
     * lower, so 3 goes out as 2.
     */
    protected String buildPriviNixLog(AwardData video, SongInfo song, boolean saved, boolean earPhone) {
        String songId = song.getSongId();
        if (song.getSongType() == 1|| song.getSongType() == -1) {
            songId = "-1";
        }else if (song.getSongType() == 3) {
            songId = "-2";
        }
        String duetId = "0";
        if (video.getRecordType() == 3) {
            duetId = video.getChorusId();
        }
        String userId = UserSession.getInstance().getUserId();
        // key is the MD5 of userId, a dash and the current time as yyyyMMddHHmmss, so it changes
        // every second.
        String obtafenKey = Md5Util.stringMd5(userId + "-" + Clock.format("yyyyMMddHHmmss", new Date()));
        String dataStr = "userId=" + userId + "&songId=" + songId + "&songName=" + song.getSongName()
                + "&singer=" + song.getSinger() + "&songTime=" + video.songTime
                + "&recordTime=" + video.recordTime + "&score=" + video.getScore() + "&recordType=" + (video.getRecordType() - 1)
                + "&hasEarPhone=" + (earPhone?1:0) + "&singModel=0"
                + "&isSaved=" + (saved?1:0) + "&key=" + obtafenKey + "&chorusId=" + duetId
                + "&lrcType=" + video.getLrcType() + "&ef=" + video.getEf()
                + "&superEf=" + (AppUtils.isSuperEfEnabled()?1:0);
        Logger.getInstance().debugLog("K歌统计 == "+dataStr);
        if (api == null) {
            api = new HttpClientUtil();
        }
        String url = UrlConfig.getUrlForPath(ApiEndpoint.PRIVINIX_LOG);
        try {
            byte[] byteData = AppUtils.encryptBytes(dataStr);
            String response = api.sendPostForString(url, byteData);
            Logger.getInstance().debugLog("K歌统计结果 : "+response);
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends userKey as the content of an unencrypted binary log packet of the given type to the
     * record-log endpoint; returns null.
     */
    protected String buildDataLog(String userKey, int logType) {
        if (api == null) {
            api = new HttpClientUtil();
        }
        Logger.getInstance().debugLog("分析数据Log统计 == "+userKey);
        String url = UrlConfig.getUrlForPath(ApiEndpoint.KURO_RECORD_LOG);
        try {
            byte[] byteData = buildLogPacket(userKey,logType);
            String response = api.sendPostForString(url, byteData);
            Logger.getInstance().debugLog("分析数据Log统计结果 : "+response);
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 上报K歌房Log
     */

    public void uploadKLivePribeTec(String roomInfo) {
        WeakAsyncTask.Companion.<UploadLogger, String>with(this)
                .doInBackground(caller ->
                        caller.buildKLivePribeTec(roomInfo)
                )
                .execute();
    }

    /**
     * Asks LiveApiClient.getPaySecret for a code first; when it is null or empty the post is
     * skipped and only a failure line is logged. Otherwise platform, channel, version and the code
     * are appended to roomInfo with "&", so roomInfo is expected in key=value form.
     */
    protected String buildKLivePribeTec(String roomInfo) {
        if(api==null) {
            api = new HttpClientUtil();
        }
        LiveApiClient client = new LiveApiClient();

        try {
            String resulCode = client.getPaySecret();
            if(resulCode!=null &&resulCode.length()>0) {
                String dataStr = roomInfo +"&platform="+ DeviceInfo.getPlatformCode()+"&channleId="+ DeviceInfo.getChannelId()+"&version="+ DeviceInfo.getVersionName()+"&code="+resulCode;
                Logger.getInstance().debugLog("K歌房Log统计 == " + dataStr);
                String url = UrlConfig.getUrlForPath(ApiEndpoint.KLIVE_LOG);
                byte[] byteData = AppUtils.encryptBytes(dataStr);
                String result = api.sendPostForString(url, byteData);
                Logger.getInstance().debugLog("K歌房Log统计结果 : " + result);
            }else{
                Logger.getInstance().debugLog("K歌房Log统计结果 : 获取验证码失败");
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return null;
    }

    public void uploadAdLogAsync(String adId,int logType){
        WeakAsyncTask.Companion.<UploadLogger, String>with(this)
                .doInBackground(caller ->
                        caller.uploadAdLog(adId,logType)
                )
                .execute();
    }

    private String uploadAdLog(String adId, int logType) {
        if (api == null) {
            api = new HttpClientUtil();
        }
        String dataStr = "userId="+UserSession.getInstance().getUserId()+"&adId="+adId+"&type="+logType+"&platform=" + DeviceInfo.getPlatformCode() + "&version=" + DeviceInfo.getVersionName();
        String url = UrlConfig.getUrlForPath(ApiEndpoint.ADDKURO_TAO_AD_LOG);
        // Encryption runs outside the try here, so an exception from AppUtils.encryptBytes is not
        // caught by this method.
        byte[] byteData = AppUtils.encryptBytes(dataStr);
        try {
            api.sendPostForString(url, byteData);
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Clears the flag of any earlier poller before starting a fresh one; the old thread ends at
     * its next loop check, though an upload it already handed off still runs.
     */
    public void startPendingUpload() {

        if(pendingThread != null) {
            pendingThread.running = false;
            pendingThread = null;
        }

        pendingThread = new PendingUploadThread();
        pendingThread.start();
    }

    /**
     * 上报被踢出房间的用户
     */
    public void reportDelUserAsync(QueueUser delUser, QueueUser superUser, String roomId) {
        // A plain thread at Thread.MAX_PRIORITY (10) rather than a WeakAsyncTask.
        Thread thread = new Thread(() -> reportDelUser(delUser, superUser, roomId));
        thread.setPriority(10);
        thread.start();
    }

    /**
     * A null deleted user, operator or room is reported as "0"; the payload is encrypted with
     * KCryptor before posting.
     */
    private void reportDelUser(QueueUser qUser, QueueUser superUser, String roomId) {
        Logger.getInstance().debugLog("报给服务器被踢出房间了");
        if(api == null) {
            api = new HttpClientUtil();
        }
        String _delUserId = "0";
        if(qUser != null) {
            _delUserId = qUser.userId+"";
        }

        String _operatorId = "0";
        if(superUser!=null) {
            _operatorId = superUser.userId+"";
        }

        if(roomId == null) {
            roomId = "0";
        }

        // Flag a is 1 when the signed-in user is the operator, e.g. operator userId 42 and current
        // user "42" give a=1.
        String logStr="operatorId="+_operatorId+"&delUserId="+_delUserId+"&roomId="+roomId+"&a="+(UserSession.getInstance().getUserId().equals(_operatorId)?1:0);
        try {
            String uri = UrlConfig.getUrl(ApiEndpoint.REPORT_SERVER_LIVE_DEL_USER);
            byte[] logMessage = KCryptor.encrypt(logStr.getBytes());
            String result = api.sendPostForString(uri, logMessage);
            Logger.getInstance().debugLog("上报结果:" + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报推送消息点击率日志
     */
    public void uploadPushClickAsync(String inputData){
        new Thread(() -> uploadPushClick(inputData)).start();

    }
    /**
     * Posts "a=<userId>&b=<inputData>" encrypted with KCryptor to a fixed server address rather
     * than one from UrlConfig; the reply is decrypted only when KCryptor reports it as encrypted,
     * then logged as UTF-8.
     */
    private void uploadPushClick(String inputData) {
        try {
            String params = StringUtils.concat("a=", UserSession.getInstance().getUserId(), "&b=", inputData);
            if (api == null) {
                api = new HttpClientUtil();
            }
            Logger.kLog("push_log--->>> uploadPushMsgClickedLog ur:" + "http://203.0.113.10:9002/SavePushMsgClickDataLog" + ",params:" + params);//推送点击率上报
            byte[] msgToPost = KCryptor.encrypt(params.getBytes("utf-8"));
            String url = "http://203.0.113.10:9002/SavePushMsgClickDataLog";
            byte[] logResultBytes = api.sendPostForBytes(url, msgToPost);
            if (logResultBytes != null && KCryptor.isEncrypted(logResultBytes)) {
                logResultBytes = KCryptor.decrypt(logResultBytes);
            }
            if (logResultBytes != null) {
                Logger.kLog("push_log--->>> 上报结果:" +  new String(logResultBytes, "utf-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void uploadRewardStateAsync(String b){
        new Thread(() -> uploadRewardState(b)).start();

    }
    /**
     * Sends {"b": b, "a": userId} as JSON text encrypted with KCryptor; if a put fails, the error
     * is logged and whatever keys were added are still sent.
     */
    private void uploadRewardState(String b) {
        if (api == null) {
            api = new HttpClientUtil();
        }
        JSONObject json = new JSONObject();
        try {
            json.put("b", b);
            json.put("a", UserSession.getInstance().getUserId());
        }catch (JSONException e){
            Logger.log("upload on_micro put value error   ",e.toString());
        }
        String logMessage = json.toString();
        try {
            Logger.kLog("uploadRewardStateLog:"+logMessage);
            String uri = UrlConfig.getUrl(ApiEndpoint.UPLOAD_ON_MICRO_REWARD_STATE);
            byte[] msgToPost = KCryptor.encrypt(logMessage.getBytes());
            String result = api.sendPostForString(uri, msgToPost);
            Logger.getInstance().debugLog("上报结果:" + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void uploadVoiceFileAsync(String filePath,String content,String fileName,int type, int source,int scene){
        // Arguments are reordered to match uploadVoiceFile, which takes source as its network
        // parameter.
        Thread thread = new Thread(() -> uploadVoiceFile(type, source, scene, filePath, content, fileName));
        thread.setPriority(10);
        thread.start();
    }

    /**
     * Unencrypted packet order: deviceType, network and scene ints; content length and UTF-8
     * content; file length and bytes, or just a zero length when the file can't be read; a short
     * 1; file-name length and UTF-8 name.
     */
    private void uploadVoiceFile(int deviceType, int network,int scene,String filePath, String content,String fileName) {
        if(api == null) {
            api = new HttpClientUtil();
        }
        byte[] deviceInfo = ByteUtil.intToBytes(deviceType, false);
        byte[] sourceInfo = ByteUtil.intToBytes(network, false);
        byte[] sceneInfo = ByteUtil.intToBytes(scene, false);
        byte[] voiceFile = DataCache.instance.readRawBytes(filePath);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            bos.write(deviceInfo);
            bos.write(sourceInfo);
            bos.write(sceneInfo);
            byte[] voiceContent = content.getBytes("utf-8");
            byte[] contentSize = ByteUtil.intToBytes(voiceContent.length, false);
            bos.write(contentSize);
            bos.write(voiceContent);
            if (voiceFile != null) {//文件数据
                bos.write(ByteUtil.intToBytes(voiceFile.length, false));
                bos.write(voiceFile);
            }else{
                bos.write(ByteUtil.intToBytes( 0, false));
            }
            bos.write(ByteUtil.shortToBytes(1, false));
            byte[] fileNameData = fileName.getBytes("utf-8");
            bos.write(ByteUtil.intToBytes(fileNameData.length, false));
            bos.write(fileNameData);
            byte[] byteData = bos.toByteArray();
            String uri = UrlConfig.getUrl( ApiEndpoint.UPLOAD_TestFile);
            String result = api.sendPostForString(uri, byteData);
            Logger.getInstance().debugLog("语音文件上报结果:" + result);
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                bos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Deleted in finally, so the voice file is gone after both success and failure.
            DataCache.instance.deleteFile(filePath);
        }
    }

    public void uploadSpeechLogAsync(String content,int type, int source){
        Thread thread = new Thread(() -> uploadSpeechLog(type, source, content));
        thread.setPriority(10);
        thread.start();
    }
    /**
     * content is a file path here: it is read as the voice data and deleted afterwards whatever
     * happens. Packet order is deviceType, network, then file length and bytes, or just a zero
     * length.
     */
    private void uploadSpeechLog(int deviceType, int network,String content) {
        if(api == null) {
            api = new HttpClientUtil();
        }
        byte[] deviceInfo = ByteUtil.intToBytes(deviceType, false);
        byte[] sourceInfo = ByteUtil.intToBytes(network, false);
        byte[] voiceFile = DataCache.instance.readRawBytes(content);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            bos.write(deviceInfo);
            bos.write(sourceInfo);
            if (voiceFile != null) {//文件数据
                bos.write(ByteUtil.intToBytes(voiceFile.length, false));
                bos.write(voiceFile);
            }else{
                bos.write(ByteUtil.intToBytes( 0, false));
            }
            byte[] byteData = bos.toByteArray();
            String uri = UrlConfig.getUrl( ApiEndpoint.UPLOAD_SPEECHLOG);
            String result = api.sendPostForString(uri, byteData);
            Logger.getInstance().debugLog("语音识别Log上报结果:" + result);
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                bos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            DataCache.instance.deleteFile(content);
        }
    }

    public void uploadYoutubeFailAsync(String videoUrl,String gcid,String mid, int network, String errorMsg) {
        new Thread(() -> {
            uploadYoutubeFail(errorMsg, videoUrl, gcid, mid, network);
        }).start();
    }
    /**
     * Only errorMsg is URL-encoded; the other values go in as given. network is sent as errType,
     * and the reply is handled as in uploadPushClick.
     */
    private void uploadYoutubeFail(String errorMsg,String videoUrl,String gcid,String mid, int network) {
        try {
            String reason = URLEncoder.encode(errorMsg, "utf-8");
            // The "yt_" prefix is removed from gcid to form songId, e.g. "yt_abc" becomes "abc".
            String params = StringUtils.concat("videoId=", videoUrl, "&songId=", gcid.replace("yt_", ""), "&userId=", UserSession.getInstance().getUserId(), "&roomId=", mid, "&reason=", reason, "&errType=", network);
            if (api == null) {
                api = new HttpClientUtil();
            }
            String uri = UrlConfig.getUrlForPath(ApiEndpoint.YOUTUBE_FAIL_UPLOAD);
            byte[] msgToPost = KCryptor.encrypt(params.getBytes("utf-8"));
            byte[] logResultBytes = api.sendPostForBytes(uri, msgToPost);
            if (logResultBytes != null && KCryptor.isEncrypted(logResultBytes)) {
                logResultBytes = KCryptor.decrypt(logResultBytes);
            }
            if (logResultBytes != null) {
                Logger.log("youtube", "上报结果:",  new String(logResultBytes, "utf-8"), " params:", params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
