package feed;

import android.app.Activity;

import app.api.ServerApi;
import comment.Comment;
import exception.NetworkException;
import model.CommentPage;
import model.RepostPage;
import model.ShareParams;
import model.ShareRecord;

import com.app.hero.ui.talentspace.TalentSpaceStatusContentActivity;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;
import com.app.hero.ui.webview.WebViewOfBrowseActivity;

/**
 * What a status page asks of the server (the status, its comments and reposts, deletions), through
 * ServerApi, and where its links lead: a user's space, another status, a web page.
 */
public class StatusApi {

    public ShareRecord getStatus(String statusId) throws NetworkException {
        return ServerApi.getInstance().getShareDetails(statusId);
    }

    public Comment getComment(String commentId) throws NetworkException {
        return ServerApi.getInstance().getCommentReply(commentId);
    }

    public CommentPage getComments(String statusId, int page, int pageSize) throws NetworkException {
        return ServerApi.getInstance().getCommentReplyList(statusId, page, pageSize);
    }

    public RepostPage getReposts(String statusId, int page, int pageSize) throws NetworkException {
        return ServerApi.getInstance().getRepostList(statusId, page, pageSize);
    }

    /** 0 when the server removed the share. */
    public int deleteShare(String userId, String shareId, String recordId) throws NetworkException {
        return ServerApi.getInstance().delShare(recordId, shareId, userId);
    }

    /** 0 when the server removed the comment. */
    public int deleteComment(String commentId) throws NetworkException {
        return ServerApi.getInstance().delComment(commentId);
    }

    /** The user's space; the status the user came from is not needed there. */
    public void openUserSpace(Activity activity, String userId, String statusId, int statusType, ShareParams params) {
        if (userId != null && userId.length() > 0) {
            UserSpaceInfoActivity.start(activity, userId);
        }
    }

    /** The status sourceId (of type typeSystem) that the current one reposts. */
    public void openStatusDetail(Activity activity, String sourceId, int typeSystem, String statusId, int statusType,
                                 ShareParams params) {
        if (sourceId != null && sourceId.length() > 0) {
            TalentSpaceStatusContentActivity.start(activity, sourceId, typeSystem, null);
        }
    }

    /** A link in a status opens as a web page. */
    public void openLink(Activity activity, String url, String statusId, int statusType, ShareParams params) {
        if (url != null && url.length() > 0) {
            WebViewOfBrowseActivity.openWebView(activity, url, 0);
        }
    }
}
