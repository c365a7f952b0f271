package app.parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import comment.Comment;

/**
 * Parses a page of comments: {"o": code, "list": [comment...], "np": 1 when a next page exists,
 * "d": page count, "i": comment count}. Each comment carries the keys of a single comment reply
 * (a id, b user id, c user name, d head url, e content, f time, g record id, h song name,
 * i source name, j source id, k floor, l reply count).
 */
public class CommentParser {
    private int pageCount;
    private int totalCount;
    private boolean hasMore;

    public ArrayList<Comment> parse(String json) throws JSONException {
        ArrayList<Comment> comments = new ArrayList<>();
        pageCount = 0;
        totalCount = 0;
        hasMore = false;
        if (json == null || json.trim().length() == 0) {
            return comments;
        }
        JSONObject object = new JSONObject(json);
        if (!"0".equals(object.optString("o", "0"))) {
            return comments;
        }
        pageCount = object.optInt("d", 0);
        totalCount = object.optInt("i", 0);
        hasMore = object.optInt("np", 0) == 1;
        JSONArray list = object.optJSONArray("list");
        if (list == null) {
            return comments;
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item == null) {
                continue;
            }
            Comment comment = new Comment();
            comment.setId(item.optString("a", null));
            comment.setUserId(item.optString("b", null));
            comment.setUserName(item.optString("c", null));
            comment.setHeadUrl(item.optString("d", null));
            comment.setContent(item.optString("e", null));
            comment.setTime(item.optString("f", null));
            comment.setRecordId(item.optString("g", null));
            comment.setSongName(item.optString("h", null));
            if (!item.isNull("i")) {
                comment.setSourceName(item.getString("i"));
                comment.setDisplayName(comment.getSourceName());
            }
            comment.setSourceId(item.optString("j", null));
            comment.setFloor(item.optInt("k", 0));
            comment.setReplyCount(item.optInt("l", 0));
            comments.add(comment);
        }
        return comments;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public boolean hasMore() {
        return hasMore;
    }
}
