/*
 * Holds the views of the live_cp_input_panel layout, a LinearLayout root. The root carries the
 * etInput field with its clear icon, emoji, quick-message and voice icons, a press-to-speak
 * button, a send button, and an emotion frame with a mask view. inflate creates the layout and
 * hands it to bind. bind looks up eleven children by app id in a fixed order and throws on the
 * first one it cannot find. The root is stored twice, as root and as container, so both names
 * reach the same LinearLayout.
 */
package app.live.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.app.hero.ui.R;

import m3.PageBinding;
import m3.ViewBindings;

public final class LiveInputPanelBinding
    implements PageBinding
{
    @Override
    @NonNull
    public LinearLayout getRoot()
    {
        return root;
    }


    @NonNull
    public static LiveInputPanelBinding bind(@NonNull final View view)
    {
        // id of the view looked up last, reported if that view is missing
        int R = com.app.hero.ui.R.id.clear_word_iv;
        // Every id here is an app id, written in full because the local int R hides the R class
        // inside this method.
        final ImageView clearWordIv = (ImageView)( ViewBindings.findChildViewById( view, com.app.hero.ui.R.id.clear_word_iv ) );
        if( clearWordIv != null ) {
            R = com.app.hero.ui.R.id.editTextLayout;
            final RelativeLayout editTextLayout = (RelativeLayout)( ViewBindings.findChildViewById( view, com.app.hero.ui.R.id.editTextLayout ) );
            if( editTextLayout != null ) {
                R = com.app.hero.ui.R.id.emojiIv;
                final ImageView emojiIv = (ImageView)( ViewBindings.findChildViewById( view, com.app.hero.ui.R.id.emojiIv ) );
                if( emojiIv != null ) {
                    R = com.app.hero.ui.R.id.emojiIv_layout;
                    final LinearLayout emojiIvLayout = (LinearLayout)( ViewBindings.findChildViewById( view, com.app.hero.ui.R.id.emojiIv_layout ) );
                    if( emojiIvLayout != null ) {
                        R = com.app.hero.ui.R.id.etInput;
                        final EditText etInput = (EditText)( ViewBindings.findChildViewById( view, com.app.hero.ui.R.id.etInput ) );
                        if( etInput != null ) {
                            R = com.app.hero.ui.R.id.fl_emotionview_main;
                            final FrameLayout flEmotionviewMain = (FrameLayout)( ViewBindings.findChildViewById( view, com.app.hero.ui.R.id.fl_emotionview_main ) );
                            if( flEmotionviewMain != null ) {
                                R = com.app.hero.ui.R.id.fl_emotionview_main_mask;
                                // The mask is kept as a plain View, so any view type under this id
                                // passes without a cast.
                                final View flEmotionviewMainMask = ViewBindings.findChildViewById( view, com.app.hero.ui.R.id.fl_emotionview_main_mask );
                                if( flEmotionviewMainMask != null ) {
                                    // The root is cast partway through the chain. A root that is
                                    // not a LinearLayout throws ClassCastException after the first
                                    // seven children were found but before the last four are
                                    // checked.
                                    final LinearLayout container = (LinearLayout)( view );
                                    R = com.app.hero.ui.R.id.press_speak_btn;
                                    final Button pressSpeakBtn = (Button)( ViewBindings.findChildViewById( view, com.app.hero.ui.R.id.press_speak_btn ) );
                                    if( pressSpeakBtn != null ) {
                                        R = com.app.hero.ui.R.id.quick_message_iv;
                                        final ImageView quickMessageIv = (ImageView)( ViewBindings.findChildViewById( view, com.app.hero.ui.R.id.quick_message_iv ) );
                                        if( quickMessageIv != null ) {
                                            R = com.app.hero.ui.R.id.send_msg_btn;
                                            final Button sendMsgBtn = (Button)( ViewBindings.findChildViewById( view, com.app.hero.ui.R.id.send_msg_btn ) );
                                            if( sendMsgBtn != null ) {
                                                R = com.app.hero.ui.R.id.voice_chat_iv;
                                                final ImageView voiceChatIv = (ImageView)( ViewBindings.findChildViewById( view, com.app.hero.ui.R.id.voice_chat_iv ) );
                                                if( voiceChatIv != null ) {
                                                    // container fills both the root and the container
                                                    // parameters, so the two fields always refer to the
                                                    // same object.
                                                    return new LiveInputPanelBinding( ( container ), clearWordIv, editTextLayout, emojiIv, emojiIvLayout, etInput, flEmotionviewMain, flEmotionviewMainMask, container, pressSpeakBtn, quickMessageIv, sendMsgBtn, voiceChatIv );
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Worked case: if the first eight lookups succeed and send_msg_btn is missing, R holds
        // that id and the message names send_msg_btn in the app's package.
        throw new NullPointerException( "Missing required view with ID: ".concat( view.getResources().getResourceName( R ) ) );
    }

    private final LinearLayout root;

    @NonNull
    public final ImageView clearWordIv;
    @NonNull
    public final RelativeLayout editTextLayout;
    @NonNull
    public final ImageView emojiIv;
    @NonNull
    public final LinearLayout emojiIvLayout;
    @NonNull
    public final EditText etInput;
    @NonNull
    public final FrameLayout flEmotionviewMain;
    @NonNull
    public final View flEmotionviewMainMask;
    /**
     * This is the same object as root, but it is public, while root is reached only through
     * getRoot.
     */
    @NonNull
    public final LinearLayout container;
    @NonNull
    public final Button pressSpeakBtn;
    @NonNull
    public final ImageView quickMessageIv;
    @NonNull
    public final Button sendMsgBtn;
    @NonNull
    public final ImageView voiceChatIv;


    @NonNull
    public final static LiveInputPanelBinding inflate(@NonNull final LayoutInflater inflater, final ViewGroup parent, boolean attachToParent)
    {
        // The parent is used only to build the root's layout params; nothing is attached here.
        final View view = inflater.inflate( R.layout.live_cp_input_panel, parent, ( false ) );
        // With attachToParent true, parent must be non-null or addView throws. The view is added
        // before bind runs, so a failed bind leaves it in parent.
        if( attachToParent ) parent.addView( ( view ) );
        return bind( view );
    }


    private LiveInputPanelBinding(@NonNull final LinearLayout root, @NonNull final ImageView clearWordIv, @NonNull final RelativeLayout editTextLayout, @NonNull final ImageView emojiIv, @NonNull final LinearLayout emojiIvLayout, @NonNull final EditText etInput, @NonNull final FrameLayout flEmotionviewMain, @NonNull final View flEmotionviewMainMask, @NonNull final LinearLayout container, @NonNull final Button pressSpeakBtn, @NonNull final ImageView quickMessageIv, @NonNull final Button sendMsgBtn, @NonNull final ImageView voiceChatIv)
    {
        this.root = root;
        this.clearWordIv = clearWordIv;
        this.editTextLayout = editTextLayout;
        this.emojiIv = emojiIv;
        this.emojiIvLayout = emojiIvLayout;
        this.etInput = etInput;
        this.flEmotionviewMain = flEmotionviewMain;
        this.flEmotionviewMainMask = flEmotionviewMainMask;
        this.container = container;
        this.pressSpeakBtn = pressSpeakBtn;
        this.quickMessageIv = quickMessageIv;
        this.sendMsgBtn = sendMsgBtn;
        this.voiceChatIv = voiceChatIv;
    }
}
