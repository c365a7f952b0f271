/*
 * Turns message and feed text into SpannableStrings that carry colors, size changes, images and
 * clickable spans. buildStatusText and buildCommentText are the main builders; the other public
 * methods each apply one color rule to a plain string. The clickable spans are inner classes, so
 * they read this formatter's listener fields when tapped, not when built. Spans with no listener
 * set do nothing on click. Every click sets the shared static linkClicked flag first.
 * emoticonSource is read while buildStatusText runs. openWebPage creates one WebViewController on
 * first use and reuses it afterwards.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import app.ui.gift.TouchableSpan;

import app.listener.ClickListener;

import app.listener.TextListener;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStack;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.webview.WebViewController;

import feed.HashtagListener;
import link.LinkListener;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import emoticon.EmoticonManager;

import span.CenteredImageSpan;

import app.gift2.GiftMessage;

import app.live.LiveLevelManager;

public class SpannableTextFormatter {

	/**
	 * Set by each buildCommentText call and read by UrlSpan when clicked, so a URL click reports
	 * the source name from the most recent buildCommentText call on this formatter.
	 */
	private String sourceName = null;
	/**
	 * Stays null until the first openWebPage call, then is reused for every later call.
	 */
	private WebViewController webView;
	private LinkListener linkListener = null;
	private HashtagListener hashtagListener = null;
	private ClickListener statusListener = null;
	private TextListener topicListener = null;
	private LiveLevelManager emoticonSource = null;
	/**
	 * Static, so it is shared by all formatters. Every span click sets it to true, and nothing in
	 * this class sets it back to false.
	 */
	public static boolean linkClicked = false;

	public SpannableTextFormatter() {

	}

	/**
	 * The controller is tied to whichever activity is on top of ActivityStack at the first call.
	 * Later calls reuse that same controller even if another activity is on top by then.
	 */
	private void openWebPage(String url, String title) {
		if (webView == null) {
			webView = new WebViewController(ActivityStack.getInstance().getTopActivity());
			webView.setAllowBack(false);
		}
		webView.openUrl(url, title);
	}

	/*
	 * highlight color match text
	 */
	private SpannableString highlightColorMatches(String response, int color) {
		// Null input gives null rather than an empty SpannableString.
		if (response == null) {
			return null;
		}
		SpannableString formattedResponse = new SpannableString(response);
		Matcher colorMatcher = SpanPatterns.colorPattern.matcher(response);
		// Each non-overlapping match of colorPattern gets its own color span.
		while (colorMatcher.find()) {
			formattedResponse.setSpan(new ForegroundColorSpan(color),
				colorMatcher.start(), colorMatcher.end(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return formattedResponse;
	}


	public SpannableString parseHashtags(String response) {
		SpannableString spannableString = new SpannableString(response);

		// Each hashtagPattern match becomes a HashtagSpan holding the full matched text.
		Matcher hashtagMatcher = SpanPatterns.hashtagPattern.matcher(response);
		String hashtag = null;
		while (hashtagMatcher.find()) {
			hashtag = hashtagMatcher.group();
			spannableString.setSpan(new HashtagSpan(hashtag),
				hashtagMatcher.start(), hashtagMatcher.end(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return spannableString;
	}

	public SpannableString buildStatusText(final Context context,
                                              final TextView textView,
                                              final GiftMessage status,
                                               boolean startsSmall) {
		// A null status, or content that is null or blank after trimming, returns null.
		if (status == null) {
			return null;
		}

		String response = status.getMsgContent();
		if (response != null && response.trim().length() > 0) {
			// Width conversion happens before any matching, so all span offsets below refer to the
			// converted text.
			response = AppUtils.toHalfWidth(response);

			if(status.getType()==1){
				response=AppUtils.collapseSpaces(response);
			}

			// names, colors and linkKeys are parallel lists: entry i of colors and linkKeys
			// belongs to names[i].
			ArrayList<String> names = status.getKeyArrays();
			ArrayList<Integer> colors = status.getKeyColorArrays();
			ArrayList<String> linkKeys=status.getLinkKeyArrays();
			SpannableString result = new SpannableString(response);

			if (names != null && names.size() > 0) {
				// The search start moves past each found name, so names are matched in order and a
				// repeated name hits the next occurrence. Example: "A gave A" with names ["A","A"]
				// finds 0, then searches from 1 and finds 7. A name that is not found leaves start
				// unchanged.
				int start = 0;
				for (int i = 0; i < names.size(); i++) {
					String name = names.get(i);
					if (response != null && name != null
						&& name.length() > 0) {
						int found = response.indexOf(name, start);
						if (found >= 0
							&& (found + name.length()) <= response
							.length()) {
							// With no linkKeys, every name links to the sender's id. With
							// linkKeys, name i links to linkKeys[i], and it is skipped if that
							// list is shorter or the entry is null.
							if(linkKeys==null) {
								String userId = status.getSendUserId();
								result.setSpan(new StatusSpan(userId, status), found, found + name.length(),
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							}else{
								if(i<linkKeys.size()) {
									String userId = linkKeys.get(i);
									if(userId!=null) {
										result.setSpan(new StatusSpan(userId, status), found, found + name.length(),
												Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

									}
								}
							}

							// The fixed system color is used only when no colors list exists. It
							// also needs the raw content to contain the marker text or the type to
							// be 0. Because colors is null here, the per-name color below cannot
							// also apply.
							if(colors==null&&(status.getMsgContent().contains("系统消息")||status.getType()==0)){
								int colorSystem = Color.parseColor("#ffb5b5b5");
								result.setSpan(new ForegroundColorSpan(colorSystem),
										found, found+name.length(),
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

							}
							if (colors != null && i<colors.size()) {
								int color = colors.get(i);
								result.setSpan(
										new ForegroundColorSpan(color),
										found, found + name.length(),
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							}
							start = found + name.length();
						}
					}
				}
			}

			// Level tokens are read as the digits between the first '[' and the last ']' of each
			// emoticonPattern match. The '[' must not be the first character of the match.
			// Integer.parseInt throws NumberFormatException if that text is not numeric.
			Matcher emotionMatcher = SpanPatterns.emoticonPattern.matcher(response);
			String str = null;
			while (emotionMatcher.find()) {
				str = emotionMatcher.group();
				int start=str.indexOf("[");
				int end=str.lastIndexOf("]");
				if(start>0&&end>0&&end>start){
					String levelStr=str.substring(start+1,end);
					if(levelStr==null){
						continue;
					}
					int level=Integer.parseInt(levelStr);
					String iconPath = null;
					if(emoticonSource != null) {
						iconPath = emoticonSource.getLevelIconPath(level);
					}
                    if (iconPath != null && iconPath.length() > 0) {
						// -1 means no explicit size; the drawable's minimum width or height is
						// used instead.
						int width = -1;
                        int height = -1;
                        if(emoticonSource != null) {
							Point levelSize = emoticonSource.getLevelSize(level);
							width = levelSize.x;
                            height = levelSize.y;
						}
						// The drawable comes from the cache first, then from disk, and a loaded
						// drawable is cached. If loading fails, the source is asked to preload the
						// level icon so a later build can find it.
						Drawable emoticon = DrawableCache.getInstance()
								.getDrawable(iconPath);
						if (emoticon == null) {
							emoticon = BitmapLoader.loadDrawable(iconPath);
                            if (emoticon != null) {
                                DrawableCache.getInstance().put(iconPath, emoticon);
                            } else {
                                if (emoticonSource != null) {
                                    emoticonSource.preloadLevelIcon(level);
                                }
                            }
						}
                        if (emoticon != null) {
                            width = (width == -1 ? emoticon.getMinimumWidth() : width);
                            height = (height == -1 ? emoticon.getMinimumHeight() : height);
                            emoticon.setBounds(0, 0, width, height);
                            result.setSpan(new ImageSpan(emoticon, ImageSpan.ALIGN_BOTTOM),
									emotionMatcher.start(), emotionMatcher.end(),
									Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
						} else {
							// A zero-size drawable still replaces the token's characters, so the
							// raw level markup is hidden when no icon is available.
							Drawable emptyDrawable = new BitmapDrawable();
							emptyDrawable.setBounds(0, 0, 0, 0);
							result.setSpan(new ImageSpan(emptyDrawable, ImageSpan.ALIGN_BOTTOM),
									emotionMatcher.start(), emotionMatcher.end(),
									Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
						}
					}else{
						Drawable emptyDrawable = new BitmapDrawable();
						emptyDrawable.setBounds(0, 0, 0, 0);
						result.setSpan(new ImageSpan(emptyDrawable, ImageSpan.ALIGN_BOTTOM),
								emotionMatcher.start(), emotionMatcher.end(),
								Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					}
				}
			}

            // Text after the first ':' is shrunk to 17dp. The colon must not be at index 0 and
            // must have text after it. Example: "Tom:hi" has its colon at 3, so the span covers 4
            // to 6.
            if (startsSmall) {
                int startSmall = response.indexOf(":");
                int length = response.length();
                if(startSmall>0&&startSmall+1<length) {
                    int fontSizeSmall = 17; // size of small font in dp
                    boolean dip = true; // because fontSizeSmall is specified in dp
                    int startSpan = startSmall+1;
                    int endSpan = length;
                    result.setSpan(new AbsoluteSizeSpan(fontSizeSmall, dip), startSpan, endSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

			{
				//find emoticons
				context.getResources();

				// Matches a bracketed run of CJK ideographs or word characters. The whole
				// bracketed text is the key looked up in emoticonMap, and tokens with no entry
				// keep their text.
				String emoRgex = "\\[([\u4e00-\u9fa5\\w])+\\]";
				Pattern emoPattern = Pattern.compile(emoRgex);
				Matcher emoMatcher = emoPattern.matcher(result);
				String str1 = null;
				String str2 = null;
				while (emoMatcher.find()) {
					str1 = emoMatcher.group();

					int start = emoMatcher.start();

					if(EmoticonManager.getInstance(context).emoticonMap.get(str1)!=null){
						str2 = EmoticonManager.getInstance(context).emoticonMap.get(str1);
					}else{
						str2 = null;
					}
					if (str2 != null) {
						// The icon size keeps a 13:11 ratio to the TextView's text size in pixels.
						// Example: a text size of 33 gives 33*13/11 = 39.
						double x = textView.getTextSize() * 13.0F;
						int size = (int) (x / 11); // 维持13/11的比例
						Bitmap bmp = EmoticonManager.getInstance(context).loadBitmap(str2,context,size);
						if(bmp!=null){
							result.setSpan(
									new CenteredImageSpan(context, bmp,
											DynamicDrawableSpan.ALIGN_BASELINE),
									start, start + str1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

						}

					}
				}
			}
			return result;
		} else {
			return null;
		}
	}

	public SpannableString buildCommentText(String response,
                                               boolean isTruncated, String sourceName,int inFriendFeed,
                                               ArrayList<String> keyArrys,int msgHighlightColor,int chooseTopicColor,ArrayList<String> linkUids) {
		// Null or blank input returns null. inFriendFeed picks the mode: 2 and 4 collapse spaces,
		// 2, 4 and 5 add user links or a reply target, and 4 uses its own name color.
		if (response == null || response.trim().length() <= 0) {
			return null;
		}
		response=AppUtils.toHalfWidth(response);
		if(inFriendFeed==2||inFriendFeed==4){
			response=AppUtils.collapseSpaces(response);
		}
		this.sourceName = sourceName;
		SpannableString result = new SpannableString(response);

		Matcher topicMatcher = SpanPatterns.topicPattern.matcher(response);
		String topic = null;
		while (topicMatcher.find()) {
			topic = topicMatcher.group();
			// Only matches that contain ':' are used. The TopicSpan carries the text after the
			// first colon, while the color covers the whole match.
			if (topic != null && topic.length() > 0
                    && (topic.indexOf(":") + 1) > 0) {
                topic = topic.substring(topic.indexOf(":") + 1);
                result.setSpan(new TopicSpan(topic), topicMatcher.start(),
                        topicMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                result.setSpan(new ForegroundColorSpan(AppUtils.getColorCompat(R.color.status_family_content_key_word)), topicMatcher.start(), topicMatcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		//关联的status采用 keyArrys 和 linkUids
		if(inFriendFeed==2||inFriendFeed==4||inFriendFeed==5) {
			// Keys and uids must both be non-empty and the same size; otherwise the reply-target
			// rule below is tried instead.
			if (keyArrys != null && linkUids != null && linkUids.size() > 0 && keyArrys.size() > 0 && keyArrys.size() == linkUids.size()) {
				for (int i = 0; i < keyArrys.size(); i++) {
					String key = keyArrys.get(i);
					if (key != null && key.trim().length() > 0) {
						UserLinkSpan userLinkSpan = new UserLinkSpan(
							linkUids.get(i));
						// Each key is searched from index 0, so a repeated key links only its
						// first occurrence. The end uses the trimmed length, so trailing spaces in
						// a key fall outside the span.
						int start = response.indexOf(key);
						int end = start + key.trim().length();
						if (start != -1) {
							result.setSpan(userLinkSpan, start, end,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							if(inFriendFeed==4) {
								result.setSpan(new ForegroundColorSpan(AppUtils.getColorCompat(R.color.onlineplayer_username_key_word)), start, end,
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							}else{
								result.setSpan(new ForegroundColorSpan(AppUtils.getColorCompat(R.color.family_status_usrname_key_word)), start, end,
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							}
						}
					}
				}
			} else {
				// The prefix before the first colon becomes a ReplyTargetSpan only if the colon
				// sits at index 1 to 14. The prefix must not start with the reply-me or repost-me
				// strings and must hold no mention. Example: "Amy:hello" has pos 3 and links
				// "Amy". Mode 5 never gets this span.
				int pos = response.indexOf(":");
				if (pos > 0&&inFriendFeed!=5&&inFriendFeed!=6) {
					String str = response.substring(0, pos);
					Matcher mentionMatcher = SpanPatterns.mentionPattern.matcher(str);
					//前面内容不超过多少个字符
					if(pos<15) {
						if (str != null && !str.startsWith(HeroApplication.getInstance().getResources().getString(R.string.reply_me)) && !str.startsWith(HeroApplication.getInstance().getResources().getString(R.string.repost_me))) {
							if (!mentionMatcher.find()) {
								//提取@人名
								ReplyTargetSpan replyTargetSpan = new ReplyTargetSpan(str);
								result.setSpan(
										replyTargetSpan,
										0, response.indexOf(":"),
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								result.setSpan(new ForegroundColorSpan(AppUtils.getColorCompat(R.color.status_family_content_key_word)), 0, response.indexOf(":"),
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							}
						}
					}
				}
			}
		}

		// Mention spans are added only when isTruncated is true. Each span drops the first
		// character of its match.
		if (isTruncated) {
			Matcher mentionMatcher = SpanPatterns.mentionPattern.matcher(response);
			String mention = null;
			while (mentionMatcher.find()) {
				mention = mentionMatcher.group();
				mention = mention.substring(1, mention.length());
				result.setSpan(new MentionSpan(mention), mentionMatcher.start(),
                        mentionMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			}
		}

		Matcher urlMatcher = SpanPatterns.urlPattern.matcher(response);
		String url = null;

		// Every URL match gets a UrlSpan. The color spans start at the first "http:" in the whole
		// response, not at this match's start. SPAN_EXCLUSIVE_INCLUSIVE means text inserted at the
		// span's end also takes the color.
		while (urlMatcher.find()) {
			url = urlMatcher.group();
			// If either color is 0, the resource key-word color is used. Otherwise the text before
			// "http:" gets msgHighlightColor, and the link gets chooseTopicColor.
			if(msgHighlightColor==0||chooseTopicColor==0){
				result.setSpan(new UrlSpan(url), urlMatcher.start(),
					urlMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ForegroundColorSpan textSpan = new ForegroundColorSpan(AppUtils.getColorCompat(R.color.status_family_content_key_word));
                if(response.indexOf("http:") != -1) {
                    result.setSpan(textSpan,
                            response.indexOf("http:"),
                            urlMatcher.end(),
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
			}else {
				result.setSpan(new UrlSpan(url), urlMatcher.start(),
					urlMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ForegroundColorSpan highlightSpan = new ForegroundColorSpan(msgHighlightColor);
				ForegroundColorSpan textSpan = new ForegroundColorSpan(chooseTopicColor);
				if (response.indexOf("http:") - 1 >= 0) {
					result.setSpan(highlightSpan,
							0,
							response.indexOf("http:") - 1,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				if (response.indexOf("http:") != -1) {
					result.setSpan(textSpan,
							response.indexOf("http:"),
							urlMatcher.end(),
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}
			}
		}

		return result;
	}

	public SpannableString highlightSubstring(String rawText,
                                                 String highlightText, int color) {
		if (rawText == null || rawText.trim().length() < 0) {
			return null;
		}
		// A null or blank highlightText returns null, not an uncolored string.
		if (highlightText == null || highlightText.trim().length() <= 0) {
			return null;
		}
		SpannableString result = new SpannableString(rawText);
		// Only the first occurrence is colored. If highlightText is absent, the text comes back
		// with no spans.
		if (rawText.indexOf(highlightText) >= 0) {
		result.setSpan(
			new ForegroundColorSpan(color),
			rawText.indexOf(highlightText),
			rawText.indexOf(highlightText) + highlightText.length(),
			Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
		);
		}

		return result;
	}

	public SpannableString highlightKeywords(String text, int color) {
		if(text==null) {
			return null;
		}

		SpannableString spannableString = new SpannableString(text);
		// Every keywordPattern match gets the same color.
		Matcher keywordsMatcher = SpanPatterns.keywordPattern.matcher(text);

		while (keywordsMatcher.find()) {
			spannableString.setSpan(
				new ForegroundColorSpan(color),
				keywordsMatcher.start(),
				keywordsMatcher.end(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannableString;
	}

	public SpannableString highlightDefault(String text) {
		// Fixed opaque ARGB color passed to highlightColorMatches.
		int color = 0xFFFC923F;

		return highlightColorMatches(text, color);
	}

	/**
	 * A TouchableSpan with two gestures: onTap forwards to onTagClick and onClick forwards to
	 * onStatusClick. The status object is kept so it can be passed back to the click handler.
	 */
	public abstract class ActionSpanWithStatus extends TouchableSpan {
		String text;
		GiftMessage status;

		public ActionSpanWithStatus(final String text, final GiftMessage status) {
			this.text = text;
			this.status = status;
		}

		abstract void onTagClick(final View view, final String str);

		abstract void onStatusClick(final View view, final String str, final GiftMessage status);

		@Override
		public void onTap(final View widget) {
			linkClicked = true;
			onTagClick(widget, text);
		}

		@Override
		public void onClick(final View widget) {
			linkClicked = true;
			onStatusClick(widget, text, status);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Draws in the paint's link color with no underline.
			ds.setColor(ds.linkColor);
			ds.setUnderlineText(false);
		}
	}

	/**
	 * Base for single-action spans: a click sets linkClicked and passes the stored text to
	 * onSpanClick.
	 */
	public abstract class ActionSpan extends ClickableSpan {
		String text;

		public ActionSpan(String text) {
			this.text = text;
		}

		abstract void onSpanClick(View view, String text);

		@Override
		public void onClick(View widget) {
			linkClicked = true;
			onSpanClick(widget, this.text);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(ds.linkColor);
			ds.setUnderlineText(false);
		}
	}

	private class HashtagSpan extends ActionSpan {

		public HashtagSpan(String text) {
			super(text);
		}

		@Override
		void onSpanClick(View view, String text) {
			if(hashtagListener!=null) {
				linkClicked = true;
				hashtagListener.onHashtagClick(text);
			}
		}

	}


	public class TopicSpan extends ActionSpan {

		public TopicSpan(final String text) {
			super(text);
		}

		@Override
		void onSpanClick(final View view, final String text) {
			if (topicListener != null) {
				topicListener.onTextChanged(text);
			}
		}
	}


	private class UserLinkSpan extends ActionSpan {

		public UserLinkSpan(String text) {
			super(text);
		}

		@Override
		void onSpanClick(final View view, final String text) {
			//navigate user link
			if(text==null||text.trim().length()<=0){
				return;
			}
			openWebPage(text, null);

		}
	}


	private class ReplyTargetSpan extends ActionSpan {
		private String replyTarget = null;

		public ReplyTargetSpan(String text) {
			super(text);
		}

		@Override
		void onSpanClick(View view, String text) {
			if (linkListener != null) {
				if (replyTarget != null && replyTarget.trim().length() > 0) {
					linkListener.onUserClick(replyTarget);
				} else {
					linkListener.onUserClick(text);
				}
			}

		}

	}

	private class UrlSpan extends ActionSpan {

		public UrlSpan(String text) {
			super(text);
		}

		@Override
		void onSpanClick(final View view, final String text) {
            if (linkListener != null) {
                linkListener.onUrlClick(sourceName, text);
            }
		}
	}

	public class MentionSpan extends ActionSpan {

		public MentionSpan(final String text) {
			super(text);
		}

		@Override
		void onSpanClick(final View view, final String text) {
			if (linkListener != null) {
				linkListener.onMentionClick(text);
			}
		}
	}

	/**
	 * Holds a user id: a tap sends it through onTextSent, and a click sends it with the message
	 * through onNameClick.
	 */
	private class StatusSpan extends ActionSpanWithStatus {

		public StatusSpan(final String text, final GiftMessage status) {
			super(text, status);
		}

		@Override
		void onTagClick(final View view, final String str) {
			linkClicked = true;
			if(statusListener!=null) {
				statusListener.onTextSent(str);
			}
		}

		@Override
		void onStatusClick(final View view, final String str, final GiftMessage status) {
			linkClicked = true;
			if(statusListener!=null) {
				statusListener.onNameClick(str, status);
			}
		}
	}

	/**
	 * Click spans read their listener fields at click time, so these setters also affect spans
	 * built earlier.
	 */
	public void setHashtagListener(HashtagListener hashtagListener) {
		this.hashtagListener = hashtagListener;
	}

	public void setLinkListener(LinkListener linkListener) {
		this.linkListener = linkListener;
	}

	/**
	 * Read only while buildStatusText runs, so it must be set before building to get level icons
	 * and sizes.
	 */
	public void setEmoticonSource(LiveLevelManager source) {
		this.emoticonSource = source;
	}

	public void setTopicListener(TextListener topicListener) {
		this.topicListener = topicListener;
	}

	public void setStatusListener(ClickListener statusListener) {
		this.statusListener = statusListener;
	}

}
