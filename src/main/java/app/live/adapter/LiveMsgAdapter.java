/*
 * Binds chat messages (GiftMessage) into a RecyclerView list. Each bind colors the text by the
 * system message prefix, builds the styled text once and caches it on the message, lays out a
 * voice bubble for types 6 and 7, and shows an image for type 2 (gift icon), 5 (car) or 1000
 * (honor drawable). Clicks and touches are forwarded to the ClickListener with their position. The
 * voice click handlers and bindVoice share playingPosition, playingMsgId, autoScroll and
 * currentAnimation to decide which bubble animation stops on rebind. onScrollStateChanged pauses
 * both image loaders while the list moves and gives them the visible range when it settles.
 */
package app.live.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.gift2.GiftMessage;
import app.gift2.UserInfo;
import app.listener.ClickListener;
import app.live.LiveLevelManager;
import app.ui.gift.TextMovementHelper;
import app.util.AppUtils;
import app.util.SpannableTextFormatter;
import app.util.DataCache;
import app.util.ImageLoader2;
import app.util.Logger;
import app.util.TextLayout;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ScreenAdapter;

import java.util.ArrayList;

public class LiveMsgAdapter extends RecyclerView.Adapter {
    /**
     * Messages whose content starts with this string get the system color and are never checked
     * against userList.
     */
    private final String systemMsgPrefix = AppUtils.getStringRes(R.string.system_msg);
    private Context context = null;
    private RecyclerView recyclerView = null;
    private ArrayList<GiftMessage> msgList = null;
    /**
     * Users checked by isInUserList when styled text is built; null counts as empty.
     */
    private ArrayList<UserInfo> userList = null;
    /**
     * Builds each message's styled text and reports status to the same click listener.
     */
    private SpannableTextFormatter voicePlayer = null;
    /**
     * Separate loaders for gift icons and car images, each sized from its own dimension resources;
     * both follow the scroll state.
     */
    private ImageLoader2 giftLoader = null;
    private ImageLoader2 carLoader = null;
    private ClickListener msgListener = null;
    /**
     * Voice bubble width is minVoiceWidth plus a duration share of maxVoiceWidth plus the width of
     * the time text; both bounds are scaled to the screen.
     */
    private final float minVoiceWidth = ScreenAdapter.scaleInt(55);
    private final float maxVoiceWidth = ScreenAdapter.scaleInt(200);
    /**
     * Cleared by any voice click. While true, rebinding the message named by playingMsgId resets
     * its animation to the first frame and stops it.
     */
    public boolean autoScroll = true;
    /**
     * Id of the message being played, set from outside and compared with each voice message's id
     * in bindVoice.
     */
    public String playingMsgId = null;
    private AnimationDrawable currentAnimation = null;
    /**
     * Position of the last clicked voice bubble, -1 until a bubble is clicked; a running animation
     * in the holder at this position is left running on rebind unless the playingMsgId rule stops
     * it.
     */
    private int playingPosition = -1;

    /**
     * Holds two voice layouts, a first line beside the text and a second line below it, plus the
     * image view and its inflated size.
     */
    private class MsgViewHolder extends RecyclerView.ViewHolder {
        LinearLayout firstVoiceLine;
        ImageView firstVoiceIcon;
        ImageView giftImage;
        TextView msgText;
        LinearLayout msgRoot;
        LinearLayout secondVoiceLine;
        LinearLayout secondVoiceRoot;
        ImageView secondVoiceIcon;
        TextView firstVoiceTime;
        TextView firstNoReadText;
        TextView secondNoReadText;
        RelativeLayout firstVoiceTimeRoot;
        TextView secondVoiceTime;
        int giftImageWidth;
        int giftImageHeight;

        public MsgViewHolder(View view) {
            super(view);
            this.msgText = (TextView) view.findViewById(R.id.tvMsg);
            this.giftImage = (ImageView) view.findViewById(R.id.giftImageView);
            // The inflated size is kept so every bind can restore it after a honor message has
            // enlarged the view.
            this.giftImageWidth = this.giftImage.getLayoutParams().width;
            this.giftImageHeight = this.giftImage.getLayoutParams().height;
            this.msgRoot = (LinearLayout) view.findViewById(R.id.msg_rootLayout);
            this.firstVoiceLine = (LinearLayout) view.findViewById(R.id.rel_voice_First_Line);
            this.firstVoiceTimeRoot = (RelativeLayout) view.findViewById(R.id.rel_first_voice_time);
            this.secondVoiceRoot = (LinearLayout) view.findViewById(R.id.voice_Second_Line_root_layout);
            this.secondVoiceLine = (LinearLayout) view.findViewById(R.id.rel_voice_Second_Line);
            this.firstVoiceIcon = (ImageView) view.findViewById(R.id.ivVoice_First_Line);
            this.secondVoiceIcon = (ImageView) view.findViewById(R.id.ivVoice_Second_Line);
            this.firstVoiceTime = (TextView) view.findViewById(R.id.first_voice_time_tv);
            this.secondVoiceTime = (TextView) view.findViewById(R.id.second_voice_time_tv);
            this.firstNoReadText = (TextView) view.findViewById(R.id.first_voice_tv_no_read);
            this.secondNoReadText = (TextView) view.findViewById(R.id.second_voice_tv_no_read);
            // TextMovementHelper is the movement method, so spans in the text can take touches.
            this.msgText.setMovementMethod(TextMovementHelper.getInstance());
        }
    }

    /**
     * Keeps the message list by reference. The formatter reports to the same listener that
     * receives item events and takes liveLevelManager as its emoticon source.
     */
    public LiveMsgAdapter(ArrayList<GiftMessage> msgs, Context context, RecyclerView recyclerView, ClickListener clickListener, LiveLevelManager liveLevelManager) {
        Logger.log("ktv_live_msg", "LiveMsgAdapter_list:", msgs == null ? "msg is null" : Integer.valueOf(msgs.size()));
        this.msgList = msgs;
        this.context = context;
        this.recyclerView = recyclerView;
        this.msgListener = clickListener;
        this.voicePlayer = new SpannableTextFormatter();
        this.voicePlayer.setStatusListener(clickListener);
        this.voicePlayer.setEmoticonSource(liveLevelManager);
        // The gift loader uses the gift width for both sides.
        this.giftLoader = new ImageLoader2(AppUtils.getDimenPixels(R.dimen.live_room_gift_width), AppUtils.getDimenPixels(R.dimen.live_room_gift_width));
        this.carLoader = new ImageLoader2(AppUtils.getDimenPixels(R.dimen.live_room_msg_car_width), AppUtils.getDimenPixels(R.dimen.live_room_msg_car_height));
    }

    private void bindVoice(MsgViewHolder holder, GiftMessage msg, int position) {
        // Only types 6 and 7 get a voice bubble; every other message hides the three voice views
        // at the end, because holders are reused.
        if (msg != null && (msg.getType() == 6 || msg.getType() == 7)) {
            // rMsgSize is read as seconds. Example: 75 gives minutes 1 and seconds 15, shown as
            // 1'15''; 40 gives minutes 0, shown as 40''.
            int seconds = msg.rMsgSize;
            int minutes = seconds / 60;
            if (minutes > 0) {
                seconds -= minutes * 60;
                holder.firstVoiceTime.setText(minutes + "'" + seconds + "''");
                holder.secondVoiceTime.setText(minutes + "'" + seconds + "''");
            } else {
                holder.firstVoiceTime.setText(seconds + "''");
                holder.secondVoiceTime.setText(seconds + "''");
            }
            // Width of the time text measured at size 12, added to the bubble width.
            float timeTextWidth = TextLayout.measureTextWidth(holder.firstVoiceTime.getText().toString(), 12.0f);
            // The bubble grows with the duration (a full minute reaches the maximum width)
            float voiceWidth = this.maxVoiceWidth;
            // minutes*60+seconds restores the original duration. Example: 30 seconds gives half of
            // maxVoiceWidth; 90 seconds gives 1.5 times that and is capped by the check below.
            float scaledWidth = (minutes * 60 + seconds) / 60.0f * voiceWidth;
            if (!(scaledWidth > voiceWidth)) {
                voiceWidth = scaledWidth;
            }
            // 0 is View.VISIBLE and 8 is View.GONE here and below. Both lines get the same width
            // so either one can be shown.
            holder.firstVoiceTimeRoot.setVisibility(0);
            holder.firstVoiceLine.setVisibility(0);
            ViewGroup.LayoutParams firstParams = holder.firstVoiceLine.getLayoutParams();
            firstParams.width = (int) (this.minVoiceWidth + voiceWidth + timeTextWidth);
            holder.firstVoiceLine.setLayoutParams(firstParams);
            ViewGroup.LayoutParams secondParams = holder.secondVoiceLine.getLayoutParams();
            secondParams.width = (int) (this.minVoiceWidth + voiceWidth + timeTextWidth);
            holder.secondVoiceLine.setLayoutParams(secondParams);
            // Measuring with spec 0 (unspecified) gives the root's natural width with the first
            // line visible, which decides the line choice below.
            holder.msgRoot.measure(0, 0);
            int measuredWidth = holder.msgRoot.getMeasuredWidth();
            int margin = ScreenAdapter.scaleInt(30);
            // Both icons must hold an AnimationDrawable, or these casts throw ClassCastException.
            AnimationDrawable firstAnimation = (AnimationDrawable) holder.firstVoiceIcon.getDrawable();
            AnimationDrawable secondAnimation = (AnimationDrawable) holder.secondVoiceIcon.getDrawable();
            // A running animation in a holder now bound to a different position was started for an
            // earlier message, so it is reset to frame 0 and stopped. Otherwise it is stopped only
            // when this is the playing message and autoScroll is still true; after a voice click
            // autoScroll is false, so the clicked bubble keeps animating across rebinds.
            if (!firstAnimation.isRunning() || this.playingPosition == position) {
                String playingId = this.playingMsgId;
                if (playingId != null && playingId.equals(msg.getMsgId()) && this.autoScroll) {
                    firstAnimation.selectDrawable(0);
                    firstAnimation.stop();
                }
            } else {
                firstAnimation.selectDrawable(0);
                firstAnimation.stop();
            }
            if (!secondAnimation.isRunning() || this.playingPosition == position) {
                String playingId = this.playingMsgId;
                if (playingId != null && playingId.equals(msg.getMsgId()) && this.autoScroll) {
                    secondAnimation.selectDrawable(0);
                    secondAnimation.stop();
                }
            } else {
                secondAnimation.selectDrawable(0);
                secondAnimation.stop();
            }
            // Unread labels are hidden for messages with isPinned set and shown for the rest.
            if (msg.isPinned) {
                holder.firstNoReadText.setVisibility(8);
                holder.secondNoReadText.setVisibility(8);
            } else {
                holder.firstNoReadText.setVisibility(0);
                holder.secondNoReadText.setVisibility(0);
            }
            // Too wide for one line: show the voice bubble on a second line
            if (measuredWidth >= ScreenAdapter.screenWidth - margin) {
                holder.firstVoiceLine.setVisibility(8);
                holder.firstVoiceTimeRoot.setVisibility(8);
                holder.secondVoiceRoot.setVisibility(0);
            } else {
                holder.secondVoiceRoot.setVisibility(8);
                holder.firstVoiceTimeRoot.setVisibility(0);
                holder.firstVoiceLine.setVisibility(0);
            }
            // The listener captures this bind's position and message. A click makes this the
            // playing position, hides the unread label, turns autoScroll off, starts this icon's
            // animation as currentAnimation and reports the message to the listener.
            holder.firstVoiceLine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LiveMsgAdapter.this.playingPosition = position;
                    holder.firstNoReadText.setVisibility(8);
                    LiveMsgAdapter adapter = LiveMsgAdapter.this;
                    adapter.autoScroll = false;
                    adapter.currentAnimation = (AnimationDrawable) holder.firstVoiceIcon.getDrawable();
                    if (LiveMsgAdapter.this.currentAnimation != null) {
                        LiveMsgAdapter.this.currentAnimation.start();
                    }
                    if (LiveMsgAdapter.this.msgListener != null) {
                        LiveMsgAdapter.this.msgListener.onVoiceClick(msg, position);
                    }
                }
            });
            // Same steps as the first line, using the second line's label and icon.
            holder.secondVoiceLine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LiveMsgAdapter.this.playingPosition = position;
                    holder.secondNoReadText.setVisibility(8);
                    LiveMsgAdapter adapter = LiveMsgAdapter.this;
                    adapter.autoScroll = false;
                    adapter.currentAnimation = (AnimationDrawable) holder.secondVoiceIcon.getDrawable();
                    if (LiveMsgAdapter.this.currentAnimation != null) {
                        LiveMsgAdapter.this.currentAnimation.start();
                    }
                    if (LiveMsgAdapter.this.msgListener != null) {
                        LiveMsgAdapter.this.msgListener.onVoiceClick(msg, position);
                    }
                }
            });
        } else {
            holder.firstVoiceTimeRoot.setVisibility(8);
            holder.firstVoiceLine.setVisibility(8);
            holder.secondVoiceRoot.setVisibility(8);
        }
    }

    /**
     * Linear scan by user id; a null or blank id, or a null or empty list, gives false.
     */
    private boolean isInUserList(String userId) {
        if (userId == null || userId.trim().length() <= 0 || this.userList == null || this.userList.size() <= 0) {
            return false;
        }
        for (int i = 0; i < this.userList.size(); i++) {
            if (userId.equals(this.userList.get(i).getUserId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reports the position to onIndexSelected; wired to the image view of gift, car and honor
     * messages.
     */
    private void onHeadClick(int position, View v) {
        if (this.msgListener != null) {
            this.msgListener.onIndexSelected(position);
        }
    }

    /**
     * The static linkClicked flag marks a click already handled by a link in the text. It is
     * cleared once and this message click is skipped; otherwise onPageSelected gets the position.
     */
    private void onMsgClick(int position, View v) {
        if (SpannableTextFormatter.linkClicked) {
            SpannableTextFormatter.linkClicked = false;
        } else if (this.msgListener != null) {
            this.msgListener.onPageSelected(position);
        }
    }

    /**
     * Forwards the event to onTouch2 and returns false, so the text's own click and link handling
     * still run. msgListener is not checked here, so it must be non-null once touches arrive.
     */
    private boolean onMsgTouch(int position, View v, MotionEvent event) {
        Logger.kLog("-------> tvMsg,pos=" + position + ", event:" + event.getAction());
        this.msgListener.onTouch2(event);
        return false;
    }

    /**
     * Same forwarding for touches on the whole row.
     */
    private boolean onItemTouch(int position, View v, MotionEvent event) {
        Logger.kLog("-------> itemView ,pos=" + position + ", event:" + event.getAction());
        this.msgListener.onTouch2(event);
        return false;
    }

    /**
     * A blank url hides the view; otherwise the url and its car image path from DataCache go to
     * carLoader together with the position.
     */
    private void loadCarImage(int position, ImageView imageView, String url) {
        if (url == null || url.trim().length() <= 0) {
            imageView.setVisibility(8);
            return;
        }
        String carPath = DataCache.instance.getCarImagePath(url);
        this.carLoader.showImage(position, carPath, url, imageView);
    }

    /**
     * Like loadCarImage, but a null view is ignored and the gift icon path goes to showImageSync.
     */
    private void loadGiftImage(int position, ImageView imageView, String url) {
        if (imageView == null) {
            return;
        }
        if (url == null || url.trim().length() <= 0) {
            imageView.setVisibility(8);
            return;
        }
        String giftPath = DataCache.instance.getGiftIconPath(url);
        this.giftLoader.showImageSync(position, giftPath, url, imageView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions past the end of the list bind nothing, for example after updateMessages
        // swapped in a shorter list.
        if (position < this.msgList.size()) {
            MsgViewHolder vh = (MsgViewHolder) holder;
            GiftMessage msg = this.msgList.get(position);
            // Honor messages (type 1000) keep the normal color even when they start with the
            // system prefix.
            if (msg.getMsgContent() != null && msg.getMsgContent().startsWith(this.systemMsgPrefix) && msg.getType() != 1000) {
                vh.msgText.setTextColor(AppUtils.getColorCompat(R.color.live_chat_system_msg_color));
            } else {
                vh.msgText.setTextColor(AppUtils.getColorCompat(R.color.live_chat_msg_color));
            }
            // Styled text is built once and cached on the message, so a later setUserList affects
            // only messages not yet built. The user list check is skipped for system messages and
            // for null content.
            if (msg.styledText == null) {
                boolean isAdmin = false;
                if (msg.getMsgContent() != null && !msg.getMsgContent().startsWith(this.systemMsgPrefix)) {
                    isAdmin = isInUserList(msg.getSendUserId());
                }
                msg.styledText = this.voicePlayer.buildStatusText(this.context, vh.msgText, msg, isAdmin);
            }
            vh.msgText.setText(msg.styledText);
            bindVoice(vh, msg, position);
            vh.giftImage.getLayoutParams().width = vh.giftImageWidth;
            vh.giftImage.getLayoutParams().height = vh.giftImageHeight;
            if (msg.getType() == 2) {
                vh.giftImage.setVisibility(0);
                loadGiftImage(position, vh.giftImage, msg.getGiftUrl());
            } else if (msg.getType() == 1000) {
                vh.giftImage.setVisibility(0);
                // Honor messages resize the shared image view to the honor dimension; other types
                // get its original size back above.
                vh.giftImage.getLayoutParams().width = AppUtils.getDimenPixels(R.dimen.live_room_honor_width);
                vh.giftImage.getLayoutParams().height = AppUtils.getDimenPixels(R.dimen.live_room_honor_width);
                vh.giftImage.setImageResource(R.drawable.honor);
            } else if (msg.getType() == 5) {
                vh.giftImage.setVisibility(0);
                String url = null;
                if (msg.getCarInfo() != null) {
                    url = msg.getCarInfo().getUrl();
                }
                loadCarImage(position, vh.giftImage, url);
            } else {
                vh.giftImage.setVisibility(8);
            }
            // Only the image types report clicks on the image; other types clear any listener left
            // by an earlier bind of this holder.
            if (msg.getType() == 2 || msg.getType() == 5 || msg.getType() == 1000) {
                vh.giftImage.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        LiveMsgAdapter.this.onHeadClick(position, v);
                    }
                });
            } else {
                vh.giftImage.setOnClickListener(null);
            }
            // The message click listener and both touch listeners are replaced on every bind, so
            // they carry this bind's position.
            vh.msgText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    LiveMsgAdapter.this.onMsgClick(position, v);
                }
            });
            vh.msgText.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    return LiveMsgAdapter.this.onMsgTouch(position, v, event);
                }
            });
            vh.itemView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    return LiveMsgAdapter.this.onItemTouch(position, v, event);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MsgViewHolder(LayoutInflater.from(this.context).inflate(R.layout.live_msg_item, parent, false));
    }

    /**
     * Swaps the list and resets both loaders; the adapter is not notified here.
     */
    public void updateMessages(ArrayList<GiftMessage> msgList) {
        this.msgList = msgList;
        if (this.giftLoader != null) {
            this.giftLoader.reset();
        }
        if (this.carLoader != null) {
            this.carLoader.reset();
        }
    }

    /**
     * Calls release on both loaders.
     */
    public void pauseGifs() {
        if (this.giftLoader != null) {
            this.giftLoader.release();
        }
        if (this.carLoader != null) {
            this.carLoader.release();
        }
    }

    /**
     * States follow RecyclerView's: 0 idle, 1 dragging, 2 settling. When idle with a
     * LinearLayoutManager, the visible range becomes both loaders' preload range before they
     * resume. While dragging or settling, both loaders are paused. Other layout managers and
     * states do nothing.
     */
    public void onScrollStateChanged(int newState) {
        switch (newState) {
            case 0:
                RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    int fromPosition = linearLayoutManager.findFirstVisibleItemPosition();
                    int toPosition = linearLayoutManager.findLastVisibleItemPosition();
                    // The end is clamped to the last index. Example: with 10 items and last
                    // visible position 12, the range ends at 9.
                    if (toPosition >= getItemCount()) {
                        toPosition = getItemCount() - 1;
                    }
                    if (this.giftLoader != null) {
                        this.giftLoader.setPreloadRange(fromPosition, toPosition);
                        this.giftLoader.resume();
                    }
                    if (this.carLoader != null) {
                        this.carLoader.setPreloadRange(fromPosition, toPosition);
                        this.carLoader.resume();
                        return;
                    }
                    return;
                }
                return;
            case 1:
            case 2:
                if (this.giftLoader != null) {
                    this.giftLoader.pause();
                }
                if (this.carLoader != null) {
                    this.carLoader.pause();
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public int getItemCount() {
        if (this.msgList != null) {
            return this.msgList.size();
        }
        return 0;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    /**
     * Replaces the list used by isInUserList; messages that already have styled text are not
     * rebuilt.
     */
    public void setUserList(ArrayList<UserInfo> list) {
        this.userList = list;
    }
}
