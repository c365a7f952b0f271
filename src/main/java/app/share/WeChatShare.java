/*
 * Builds WeChat SDK requests for images, music, web pages and login. Each public send picks a
 * scene (session chat or timeline) and calls a private builder. The builder returns false without
 * sending when the path or URL is null or blank, attaches a 100x100 thumbnail, tags the request
 * with a kind prefix plus the current millisecond, and returns what api.sendReq returns. The
 * constructor registers the app id once per instance, and the support checks compare the installed
 * app's API level with fixed thresholds.
 */
package app.share;

import app.util.BitmapLoader;
import app.util.Logger;
import app.util.Md5Util;
import app.util.Prefs;
import app.util.UrlCodec;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.security.SecureRandom;

import org.json.JSONObject;

public class WeChatShare {
    private IWXAPI api = null;

    public WeChatShare(Activity activity) {
        api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * The id is the prefix followed by System.currentTimeMillis(), so "img" at 12345 gives
     * "img12345"; two requests of one kind in the same millisecond get equal ids.
     */
    private String newTransaction(String type) {
        if (type == null) {
            return "" + System.currentTimeMillis();
        }

        return type + System.currentTimeMillis();
    }

    private String buildMusicUrl(String wifiUrl, String movUrl) {
        try {
            // Both JSON keys take wifiUrl, and the encoded JSON follows "#wechat_music_url=" after
            // movUrl. So movUrl "M" and wifiUrl "W" give "M#wechat_music_url=" plus the encoded
            // {"song_WapLiveURL":"W","song_WifiURL":"W"}. Any exception returns null.
            JSONObject json = new JSONObject();
            json.put("song_WapLiveURL", wifiUrl);
            json.put("song_WifiURL", wifiUrl);

            return movUrl + "#wechat_music_url=" + UrlCodec.encode(json.toString());
        } catch (Exception e) {
            return null;
        }
    }

    private byte[] compressThumb(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        // Scales to exactly 100 by 100, ignoring the aspect ratio.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 100, 100, true);

        // Unless BitmapLoader.keepSource is set, the caller's bitmap is recycled here whenever
        // scaling produced a new object, so a thumb passed to a send method cannot be drawn
        // afterwards.
        if (!BitmapLoader.keepSource && thumbBmp != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return BitmapLoader.toBytes(thumbBmp);
    }

    private boolean sendImage(String imagePath, int type) {
        if (imagePath == null || imagePath.trim().length() == 0) {
            return false;
        }

        WXImageObject imageObject = new WXImageObject();
        imageObject.imagePath = imagePath;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;

        // The file is decoded only to make the thumbnail; the image itself is referenced through
        // imagePath.
        Bitmap bitmap = BitmapLoader.decodeFile(imagePath);
        msg.thumbData = compressThumb(bitmap);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = newTransaction("img");
        req.message = msg;
        req.scene = type;

        return api.sendReq(req);
    }

    private boolean sendMusic(String wifiUrl, String movUrl, Bitmap thumb, String songName,
                              String singer, int type) {
        // Only wifiUrl is required; a blank song name or singer falls back to the resource strings
        // below.
        if (wifiUrl == null || wifiUrl.trim().length() <= 0) {
            return false;
        }

        if (songName == null || songName.trim().length() <= 0) {
            songName = HeroApplication.getInstance().getResources().getString(R.string.none_song);
        }

        if (singer == null || singer.trim().length() <= 0) {
            singer = HeroApplication.getInstance().getResources().getString(R.string.none_singer);
        }

        WXMusicObject music = new WXMusicObject();
        music.musicUrl = buildMusicUrl(wifiUrl, movUrl);
        // The low-band URL is the same string, so both bandwidths play one address.
        music.musicLowBandUrl = music.musicUrl;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = music;
        msg.title = songName;
        msg.description = singer;
        msg.thumbData = compressThumb(thumb);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = newTransaction("music");
        req.message = msg;
        req.scene = type;

        return api.sendReq(req);
    }

    private boolean sendWebpage(String webpageUrl, String title, String description, int type, Bitmap thumb) {
        if (webpageUrl == null || webpageUrl.trim().length() == 0) {
            return false;
        }

        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = webpageUrl;

        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        // Scene 0 is WXSceneSession, which gets a separate title and description. The timeline and
        // any other scene get title + "\n" + description as the title and an empty description, so
        // "A" and "B" become "A\nB".
        if (type == 0) {
            msg.title = title;
            msg.description = description;
        } else {
            msg.title = title + "\n" + description;
            msg.description = "";
        }
        msg.thumbData = compressThumb(thumb);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = newTransaction("webpage");
        req.message = msg;
        req.scene = type;

        return api.sendReq(req);
    }

    public boolean sendMusicToSession(String wifiUrl, String movUrl, Bitmap thumb, String songName,
                                      String singer) {
        Logger.getInstance().debugLog("*************musicUrl:" + wifiUrl + ",playUrl:" + movUrl);
        return sendMusic(wifiUrl, movUrl, thumb, songName, singer, SendMessageToWX.Req.WXSceneSession);
    }

    /**
     * The state is the Md5Util.stringMd5 hash of a random long followed by userId. It is saved
     * under WEIXIN_AUTH_STATE and sent with scope snsapi_userinfo, and each call overwrites the
     * saved value.
     */
    public void sendAuthRequest(String userId) {
        // the state guards the auth callback, so it must not be guessable
        String state = Md5Util.stringMd5("" + new SecureRandom().nextLong()) + userId;
        Prefs.putString("WEIXIN_AUTH_STATE", state);

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = state;
        api.sendReq(req);
    }

    public boolean isNougatOrLater() {
        // VERSION_CODES.N is API level 24.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public boolean isTimelineSupported() {
        return api.getWXAppSupportAPI() >= 654314752;
    }

    // WeChat reads shared files through a FileProvider uri from 0x27000D00 on.
    public boolean supportsFileProvider() {
        return api.getWXAppSupportAPI() >= 0x27000D00;
    }

    public boolean isFavoriteSupported() {
        return api.getWXAppSupportAPI() >= 553779201;
    }

    public boolean isInstalled() {
        return api.isWXAppInstalled();
    }

    public boolean openApp() {
        return api.openWXApp();
    }

    public boolean sendImageToTimeline(String imagePath) {
        return sendImage(imagePath, SendMessageToWX.Req.WXSceneTimeline);
    }

    public boolean sendImageToSession(String imagePath) {
        return sendImage(imagePath, SendMessageToWX.Req.WXSceneSession);
    }

    public boolean sendMusicToTimeline(String wifiUrl, String movUrl, Bitmap thumb, String songName,
                                       String singer) {
        return sendMusic(wifiUrl, movUrl, thumb, songName, singer, SendMessageToWX.Req.WXSceneTimeline);
    }

    public boolean shareWebpageToTimeline(String webpageUrl, String title, String description, Bitmap thumb) {
        return sendWebpage(webpageUrl, title, description, SendMessageToWX.Req.WXSceneTimeline, thumb);
    }

    public boolean shareWebpageToSession(String webpageUrl, String title, String description, Bitmap thumb) {
        return sendWebpage(webpageUrl, title, description, SendMessageToWX.Req.WXSceneSession, thumb);
    }
}
