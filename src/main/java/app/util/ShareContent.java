/*
 * Builds the share text for song, game, chorus, picture and mention shares. Most builders first
 * look in Prefs for a stored template and fill its $…$ placeholders, always setting $client$ to
 * Android; when the template is missing or blank they join localized head, middle and tail strings
 * around the given values. The game share takes its template from the caller, and the random share
 * builds a list of @-mentions.
 */
package app.util;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

public class ShareContent {
    public static String getAppShareContent(String songName) {

        String content = Prefs.getString("KURO_OK_EXTEND_SONG_SHARE_CONTENT", null);
        if (content != null && content.trim().length() > 0) {
            content = content.replace("$song_name$", songName).replace("$client$", "Android");

        } else {
            // Fallback: head resource, song name, tail resource, with no separators added.
            content = HeroApplication.getInstance().getResources().getString(R.string.share_content_head) + songName
                    + HeroApplication.getInstance().getResources().getString(R.string.share_extend_content_last);
        }
        return content;

    }

    public static final String getKGameShareContent(String content, String songName, int score) {

        // A non-null content is used even when blank. #song_name# is replaced by songName, and
        // every occurrence of the song_score_content_str resource text is replaced by the score.
        if (content != null) {
            content = content.replace("#song_name#", songName).replace(
                    HeroApplication.getInstance().getResources().getString(R.string.song_score_content_str), "" + score);
        } else {
            content = HeroApplication.getInstance().getResources().getString(R.string.share_kgame_content_head) + songName
                    + HeroApplication.getInstance().getResources().getString(R.string.share_kgame_content_last);
        }

        return content;
    }

    public static String getNormalShareContent(String songName, int score) {
        // The template is read on each call, so a changed pref applies to the next share.
        String format = Prefs.getString("KURO_OK_NORMAL_SHARE_CONTENT", null);
        String content;

        if (format != null && format.trim().length() > 0) {
            // Example: "$song_name$ scored $score$" with "Hello" and 95 gives "Hello scored 95".
            content = format.replace("$song_name$", songName).replace("$score$", "" + score).replace("$client$", "Android");

        } else {
            content = HeroApplication.getInstance().getResources().getString(R.string.share_content_head) + songName
                    + HeroApplication.getInstance().getResources().getString(R.string.share_normal_content_mid) + score
                    + HeroApplication.getInstance().getResources().getString(R.string.share_normal_content_last);
        }

        return content;
    }

    public static String getChorusShareContent(String songName) {
        String format = Prefs.getString("KURO_OK_ORIGINAL_CHORUS_SHARE_CONTENT", null);
        String content;
        if (format != null && format.trim().length() > 0) {
            content = format.replace("$song_name$", songName).replace("$client$", "Android");

        } else {
            content = HeroApplication.getInstance().getResources().getString(R.string.share_chorus_content_head) + songName
                    + HeroApplication.getInstance().getResources().getString(R.string.share_chorus_content_last);
        }
        return content;
    }

    public static String getPartChorusShareContent(String userName, String songName) {

        String format = Prefs.getString("KURO_OK_PARTIN_CHORUS_SHARE_CONTENT", null);
        String content;
        if (format != null && format.trim().length() > 0) {
            // The partner's name fills $chorus_user_name$ before the song name is filled.
            content = format.replace("$chorus_user_name$", userName).replace("$song_name$", songName).replace("$client$", "Android");

        } else {
            content = HeroApplication.getInstance().getResources().getString(R.string.share_part_chorus_content_head) + userName
                    + HeroApplication.getInstance().getResources().getString(R.string.share_part_chorus_content_mid) + songName
                    + HeroApplication.getInstance().getResources().getString(R.string.share_part_chorus_content_last);
        }
        return content;
    }

    public static String getPicShareContent() {
        String content = HeroApplication.getInstance().getResources().getString(R.string.share_pic_content);
        return content;
    }

    public static String getRandomShareContent(String content, String songName, boolean atWbUser) {
        String userStr = "";
        // Example: "a,b" becomes "@a @b "; a single name "a" becomes "@a "; null or blank content
        // leaves userStr empty.
        if (content != null && content.trim().length() > 0) {
            String[] userArr = content.split(",");
            if (userArr != null && userArr.length >= 2) {
                for (int i = 0; i < userArr.length; i++) {
                    userStr += ("@" + userArr[i] + " ");
                }
            } else {
                userStr = "@" + content + " ";
            }
        }

        // atWbUser picks the mention string; otherwise the raw content string is inserted as
        // given.
        if (atWbUser) {
            content = HeroApplication.getInstance().getResources().getString(R.string.share_random_content_head) + userStr
                    + HeroApplication.getInstance().getResources().getString(R.string.share_random_content_mid) + songName
                    + HeroApplication.getInstance().getResources().getString(R.string.share_random_content_last);

        } else {
            content = HeroApplication.getInstance().getResources().getString(R.string.share_random_content_head) + content
                    + HeroApplication.getInstance().getResources().getString(R.string.share_random_content_mid) + songName
                    + HeroApplication.getInstance().getResources().getString(R.string.share_random_content_last);
        }
        return content;
    }
}
