/*
 * Previews a figure in a full-screen dialog: a background picture plus one effect chosen by mode,
 * which can be a GIF, rotating rings, timed dot particles, or an SVGA animation downloaded into
 * the cache. The constructors store the URLs and mode and call initViews, which inflates the
 * layout, picks the effect and builds the Dialog. show then displays it, and the show listener
 * starts the mode 3 or mode 4 effect and, when live, schedules a 3.6 second auto-dismiss. SVGA
 * files and their picture are fetched on a worker thread and handed back to a UI thread for
 * parsing, while loadFigure fetches figure data in the background and rebuilds everything through
 * reinit. Dismissing runs releaseResources, which stops the timer, the handler messages, the
 * emitters and the view animations.
 */
package app.fashion;

import app.util.MessageHelper;
import app.util.SecureFileUtils;
import app.util.TextLayout;
import util.Logger;
import app.util.AppUtils;
import app.util.DataCache;
import app.util.BitmapLoader;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.api.TalentBangRepository;
import app.async.WeakAsyncTask;
import app.download3.SongDownloader;
import app.network.HttpClientUtil;

import image.ImageLoader2;
import imageloader.ImageLoader;

import app.figure.SpaceFigureBuilder;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStack;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.me.MyFigureShowActivity;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.gyf.immersionbar.ImmersionBar;
import com.welrafen.kcrypt.KCryptor;
import com.opensource.svgaplayer.SVGAImageView;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import wi.d_2;

/**
 * Acts as its own click listener only for the exit layout; onClick dismisses when that view is
 * tapped.
 */
public class FigurePreviewDialog implements View.OnClickListener {
    private Context context;
    private Activity activity;
    private View rootView = null;
    private Dialog dialog = null;
    private ImageView outerRingImage;
    private ImageView innerRingImage;
    private ImageView lightImage;
    private ImageView magicDotsImage;
    private ImageView magicSymbolImage;
    private ImageView humanBgImage, humanBackBgImage;
    private RelativeLayout magicBgLayout;
    private RelativeLayout exitLayout;

    private SimpleDraweeView gifImage;
    private RelativeLayout gifLayout, clientLayout, topLayout;

    private View launcherOne, launcherTwo, launcherThree;
    private TextView songNameView, userNameView;

    /**
     * The three emitters exist only between startDotAnimations and releaseResources; uiHandler
     * checks them for null, so a tick that arrives outside that span does nothing.
     */
    private d_2 whiteDotEmitter;
    private d_2 starEmitter;
    private d_2 yellowDotEmitter;
    /**
     * A daemon timer created by startDotAnimations and cancelled in releaseResources; it only
     * posts messages and never touches views itself.
     */
    private Timer timer;
    private RelativeLayout launcherLayout;
    /**
     * Fetched once, on the first timer tick, and reused; later ticks change only their margins.
     */
    private RelativeLayout.LayoutParams launcherOneParams = null;
    private RelativeLayout.LayoutParams launcherTwoParams = null;
    private RelativeLayout.LayoutParams launcherThreeParams = null;

    /**
     * Taken from ScreenAdapter.surfaceWidth and used for the picture height and the random
     * launcher margins, whereas magicBgLayout is sized from ScreenAdapter.screenWidth.
     */
    private int screenWidth;
    /**
     * Chooses the effect in initViews: 1 and 2 play a GIF, 3 rotates the rings, 4 runs dot
     * particles from onShown, 0 adds nothing, 5 plays an SVGA with the picture in its own view,
     * and 6 plays an SVGA with the picture drawn into it; any other value hides the picture layers
     * unless imageUrl is set.
     */
    private int mode = 0;
    private String animUrl = null;
    private String fallbackUrl = null;
    /**
     * A value of 2 puts the picture in humanBackBgImage and any other value puts it in
     * humanBgImage; it is read only outside modes 5 and 6.
     */
    private int imageType = 1;
    private String imageUrl = null;
    private boolean isLive = false;
    /**
     * Created lazily in onShown and set back to null in releaseResources, so a later show creates
     * a fresh one.
     */
    private Handler delayHandler = null;
    private boolean showFashionButton = false;

    private SVGAImageView svgaAnim = null;
    private SVGAImageView loadingAnim = null;
    /**
     * True for modes above 6, and it only decides whether show toasts FigureManager's saved text;
     * the seven-argument constructor and reinit set it only when not live, while the
     * eight-argument constructor always sets it.
     */
    private boolean playAudio = false;
    private String songName;
    private String userName;

    /**
     * Stores only the activity; no views or dialog exist until loadFigure's result reaches reinit
     * or show calls initViews.
     */
    public FigurePreviewDialog(Activity activity) {
        if (activity != null) {
            this.activity = activity;
            context = activity;
        }
    }

    /**
     * 构造方法
     */
    public FigurePreviewDialog(Activity activity, String path, String url, String fallbackPath, int mode, int imageType, boolean isLive) {
        if (activity != null) {
            this.activity = activity;
            context = activity;
            this.animUrl = path;
            this.imageUrl = url;
            this.fallbackUrl = fallbackPath;
            this.mode = mode;
            this.imageType = imageType;
            this.isLive = isLive;
            if (!isLive) {
                this.playAudio = mode > 6;
            }
            ImageLoader.init(activity);
            initViews();
        }
    }

    /**
     * A singer's figure by id, picture and animation config (mode 2 female, 1 male): the config
     * is the animation, the picture its fallback.
     */
    public FigurePreviewDialog(Activity activity, int figureId, String figureUrl, int previewId, String figureConfig, int mode, boolean isLive) {
        // figureConfig becomes animUrl when non-empty, else figureUrl; figureUrl becomes both
        // imageUrl and fallbackUrl, with imageType 1. So mode 1 plays the config, or the picture,
        // as a GIF, while mode 2 loads fallbackUrl, which here is always figureUrl. figureId and
        // previewId are not stored.
        this(activity, figureConfig != null && !figureConfig.isEmpty() ? figureConfig : figureUrl, figureUrl, figureUrl, mode, 1, isLive);
    }

    /**
     * 构造方法
     */
    public FigurePreviewDialog(Activity activity, String path, String url, String fallbackPath, int mode, int imageType, boolean isLive, boolean showFashionButton) {
        if (activity != null) {
            this.activity = activity;
            context = activity;
            this.animUrl = path;
            this.imageUrl = url;
            this.fallbackUrl = fallbackPath;
            this.mode = mode;
            this.imageType = imageType;
            this.isLive = isLive;
            this.showFashionButton = showFashionButton;
            // Unlike the seven-argument constructor, this sets playAudio even when isLive is true.
            this.playAudio = mode > 6;
            ImageLoader.init(activity);
            initViews();
        }
    }

    private void initViews() {
        rootView = LayoutInflater.from(context).inflate(R.layout.figure_bg_animation_layout, null);
        magicDotsImage = rootView.findViewById(R.id.magic_dots);
        magicSymbolImage = rootView.findViewById(R.id.magic_symbol);
        outerRingImage = rootView.findViewById(R.id.magic_outer_ring);
        innerRingImage = rootView.findViewById(R.id.magic_lnner_ring);
        gifImage = rootView.findViewById(R.id.gifImage);
        humanBgImage = rootView.findViewById(R.id.magic_figure_human_bg);
        humanBackBgImage = rootView.findViewById(R.id.magic_figure_human_hou_bg);
        // Both picture layers start hidden; the mode branch below reveals at most one of them.
        humanBgImage.setVisibility(View.GONE);
        humanBackBgImage.setVisibility(View.GONE);
        exitLayout = rootView.findViewById(R.id.exit_layout);
        magicBgLayout = rootView.findViewById(R.id.figure_magic_bg_layout);
        gifLayout = rootView.findViewById(R.id.gifLayout);
        topLayout = rootView.findViewById(R.id.topLayout);
        songNameView = rootView.findViewById(R.id.liveSongName);
        userNameView = rootView.findViewById(R.id.liveUserName);

        if (isLive) {
            topLayout.setVisibility(View.VISIBLE);
        } else {
            topLayout.setVisibility(View.GONE);
        }

        clientLayout = rootView.findViewById(R.id.clientLayout);
        lightImage = rootView.findViewById(R.id.magic_light);
        launcherOne = rootView.findViewById(R.id.launcherOne);
        launcherTwo = rootView.findViewById(R.id.launcherTwo);
        launcherThree = rootView.findViewById(R.id.launcherTre);
        launcherLayout = rootView.findViewById(R.id.launcherLayout_qian);
        exitLayout.setOnClickListener(this);
        svgaAnim = rootView.findViewById(R.id.figure_anim_svga);
        loadingAnim = (SVGAImageView) rootView.findViewById(R.id.figure_bg_img_loading_anim);

        screenWidth = ScreenAdapter.surfaceWidth;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) humanBgImage.getLayoutParams();
        // Integer division truncates before scaling: a width of 1080 gives 1080/10*8 = 864, and
        // 1085 also gives 864. The same params object goes to both picture layers, so they share
        // this height.
        layoutParams.height = screenWidth / 10 * 8;
        humanBgImage.setLayoutParams(layoutParams);
        humanBackBgImage.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) magicBgLayout.getLayoutParams();
        // Makes the magic background a square whose side is the screen width.
        layoutParams2.width = layoutParams2.height = ScreenAdapter.screenWidth;
        magicBgLayout.setLayoutParams(layoutParams2);

        // Shown for every mode; loadImage hides it outside modes 5 and 6, and the SVGA path hides
        // it when parsing ends, fails or finds nothing.
        loadingAnim.setVisibility(View.VISIBLE);

        // In modes 5 and 6 the loading animation stays up until the SVGA is drawn or fails,
        // because loadImage only hides it in the other modes.
        if (mode == 6) {
            //svga
            humanBackBgImage.setVisibility(View.INVISIBLE);
            magicBgLayout.setVisibility(View.INVISIBLE);
            humanBgImage.setVisibility(View.GONE);
            // Mode 6 fetches with needLoadImage true, so loadSvgaAnim embeds the picture in the
            // animation and the picture views stay hidden.
            startDownload(true);
        } else if (mode == 5) {
            humanBackBgImage.setVisibility(View.INVISIBLE);
            magicBgLayout.setVisibility(View.INVISIBLE);
            humanBgImage.setVisibility(View.VISIBLE);
            // Mode 5 shows the picture in its own view at once and fetches the SVGA without
            // embedding the picture.
            loadImage(humanBgImage, imageUrl, 0);
            startDownload(false);
        } else {
            if (mode == 2 || mode == 1) {// 动画
                gifLayout.setVisibility(View.VISIBLE);
                clientLayout.setVisibility(View.GONE);
                if (mode == 1) {
                    loadGif(animUrl);
                } else {
                    // Mode 2 prefers fallbackUrl and falls back to imageUrl; mode 1 passes animUrl
                    // even when blank, which loadGif ignores.
                    if (TextLayout.isNotBlank(fallbackUrl)) {
                        loadGif(fallbackUrl);
                    } else if (TextLayout.isNotBlank(imageUrl)) {
                        loadGif(imageUrl);
                    }
                }
            } else if (mode == 3) {
                gifLayout.setVisibility(View.GONE);
                clientLayout.setVisibility(View.VISIBLE);
                // Mode 3 builds the ring animations now; onShown and show restart them once the
                // dialog is visible.
                startRingAnimations();
            } else if (mode == 4) {// 点雨效果
                gifLayout.setVisibility(View.GONE);
                clientLayout.setVisibility(View.GONE);
            } else if (mode == 0) {// 无特效
                gifLayout.setVisibility(View.GONE);
                clientLayout.setVisibility(View.GONE);
            } else {
                // The catch-all hides the picture layers and the magic background, but the block
                // below can show a picture layer again.
                humanBackBgImage.setVisibility(View.INVISIBLE);
                magicBgLayout.setVisibility(View.INVISIBLE);
                humanBgImage.setVisibility(View.GONE);
            }
            // Runs for every mode except 5 and 6, including the catch-all: mode 7 with a non-blank
            // imageUrl and imageType 1 ends with humanBgImage visible again.
            if (imageUrl != null && imageUrl.trim().length() > 0) {
                if (imageType == 2) {// 背景图在人的背后
                    humanBackBgImage.setVisibility(View.VISIBLE);
                    humanBgImage.setVisibility(View.GONE);
                    loadImage(humanBackBgImage, imageUrl, 0);
                } else {
                    humanBackBgImage.setVisibility(View.GONE);
                    humanBgImage.setVisibility(View.VISIBLE);
                    loadImage(humanBgImage, imageUrl, 0);
                }
            }
        }

        // The fashion button stays hidden unless the eight-argument constructor asked for it.
        if (showFashionButton) {
            RelativeLayout inFashionBtn = rootView.findViewById(R.id.inFashionBtn);
            inFashionBtn.setVisibility(View.VISIBLE);
            inFashionBtn.setOnClickListener(v -> onFashionClick(v));
        }

        dialog = new Dialog(context, R.style.AlertDialogIOSStyle);
        // Back presses and outside touches do not close the dialog, so it closes only through
        // dismiss: the exit layout, the fashion button, or the live auto-dismiss.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(rootView);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.dialogWindowAnim);
        window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        window.setDimAmount(0.5f);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Paired with ImmersionBar.destroy in onDismissed.
        ImmersionBar.with(activity, dialog).init();
        // Dismissal always releases resources, so a dismissed instance must go through initViews
        // again, via reinit, before its effects run anew.
        dialog.setOnDismissListener(d -> onDismissed(d));
        dialog.setOnShowListener(d -> onShown(d));
    }

    /**
     * Runs on loadFigure's background thread. On success, what is 0 and obj holds the builder;
     * when the repository call throws, what is -1 and obj stays null, and handleFigureResult tells
     * the two apart by obj alone.
     */
    private Message buildFigureMessage(String roomId, String sceneId) {
        Message msg = Message.obtain();
        try {
            SpaceFigureBuilder builder = new TalentBangRepository().getPreviewFigure(roomId, sceneId);
            msg.what = 0;
            msg.obj = builder;
        } catch (Exception e) {
            e.printStackTrace();
            msg.what = -1;
        }

        return msg;
    }

    /**
     * Guarded by visibility, so the repeated calls from loadImage and the SVGA path act only once;
     * callers off the main thread post it through runOnUiThread.
     */
    private void hideLoadingAnim() {
        if (loadingAnim.getVisibility() == View.VISIBLE) {
            loadingAnim.w();
            loadingAnim.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the activity from whichever activity is on top of ActivityStack, not from the one
     * that owns this dialog, and then closes the dialog.
     */
    private void onFashionClick(View v) {
        Activity topActivity = ActivityStack.getInstance().getTopActivity();
        Intent intent1 = new Intent(topActivity, MyFigureShowActivity.class);
        topActivity.startActivity(intent1);
        dismiss();
    }

    /**
     * Clears Fresco's memory caches after releasing, so decoded GIF and picture frames are not
     * kept once the preview closes.
     */
    private void onDismissed(DialogInterface d) {
        releaseResources();
        Fresco.getImagePipeline().clearMemoryCaches();
        ImmersionBar.destroy(activity, dialog);
    }

    /**
     * Mode 3 restarts the ring animations that startRingAnimations cancelled; mode 4 starts the
     * timer and emitters only now, once the views are on screen.
     */
    private void onShown(DialogInterface d) {
        if (mode == 3) {
            resumeAnimations();
        } else if (mode == 4) {
            startDotAnimations();
        }

        if (isLive) {
            // The names are read at show time, so setLiveInfo must run before show for them to
            // appear; if either name is blank, the top bar is hidden and no auto-dismiss is
            // scheduled.
            if (songName != null && userName != null && songName.trim().length() > 0 && userName.trim().length() > 0) {
                userNameView.setText(String.format(AppUtils.getStringRes(R.string.figure_live_user_name), userName));
                songNameView.setText(String.format(AppUtils.getStringRes(R.string.figure_live_song_name), songName));
                if (delayHandler == null) {
                    delayHandler = new Handler(Looper.getMainLooper());
                }

                // Closes the live preview 3600 ms after showing; releaseResources removes this
                // callback if the dialog is dismissed earlier.
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, 3600);
            } else {
                topLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs on the worker thread from startDownload. The SVGA is fetched only when not already
     * cached, into a .temp file that is copied to svgaPath only when fetchFile returns 1. The
     * picture follows the same steps but is moved rather than copied, and its outcome does not
     * affect the result. Only the SVGA's presence decides whether parsing is posted to a UI thread
     * or the loading animation is simply hidden.
     */
    private void downloadResources(boolean needLoadImage) {
        DataCache cache = DataCache.instance;
        String svgaPath = cache.getFigureAnimPath(animUrl);
        try {
            Boolean isAnimExists = false;
            if (!cache.isFileExists(svgaPath)) {
                cache.createFileDir(svgaPath);
                String tempPath = TextLayout.concat(svgaPath, ".temp");
                // Removes any leftover temp file first, so the fetch starts from an empty target.
                cache.deleteFile(tempPath);
                SongDownloader downloader = new SongDownloader(null);
                int result = downloader.fetchFile(animUrl, tempPath);
                if (result == 1) {
                    isAnimExists = true;
                    SecureFileUtils.copyBytesToFile(tempPath, svgaPath);
                    cache.deleteFile(tempPath);
                }
            } else {
                isAnimExists = true;
            }

            String imagePath = cache.getStaticPath(imageUrl);
            if (!cache.isFileExists(imagePath)) {
                cache.createFileDir(imagePath);
                String tempPath = TextLayout.concat(imagePath, ".temp");
                cache.deleteFile(tempPath);
                SongDownloader downloader = new SongDownloader(null);
                int result = downloader.fetchFile(imageUrl, tempPath);
                if (result == 1) {
                    cache.moveFile(tempPath, imagePath);
                    cache.deleteFile(tempPath);
                }
            }

            if (isAnimExists) {
                // Posts to the UI thread of the activity on top of ActivityStack rather than
                // this.activity; imagePath is passed even when the picture fetch failed.
                ActivityStack.getInstance().getTopActivity().runOnUiThread(() -> loadSvgaAnimAsync(svgaPath, imagePath, needLoadImage));
            } else {
                activity.runOnUiThread(this::hideLoadingAnim);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            activity.runOnUiThread(this::hideLoadingAnim);
        }
    }

    /**
     * Runs before loadFigure's background step and only shows the progress indicator.
     */
    private static void initAudio(FigurePreviewDialog target) {
        MessageHelper.showProgress(target.activity, null);
    }

    /**
     * Static so that WeakAsyncTask supplies the target, which it holds weakly, instead of the
     * lambda capturing this.
     */
    private static Message requestFigure(String roomId, String sceneId, FigurePreviewDialog target) {
        return target.buildFigureMessage(roomId, sceneId);
    }

    /**
     * Dismisses progress, then either toasts the failure when obj is null or rebuilds the dialog.
     * svgaUrl and gifUrl both come from getAnimUrl, so animUrl and fallbackUrl match; with no
     * figure info, mode and type stay 0 and only the picture is shown. isLive is always passed as
     * false.
     */
    private static void handleFigureResult(FigurePreviewDialog target, Message msg) {
        MessageHelper.dismissProgress();
        if (msg.obj == null) {
            MessageHelper.showFailToast("预览形象秀失败");
        } else {
            SpaceFigureBuilder builder = (SpaceFigureBuilder) msg.obj;
            String svgaUrl = null;
            String gifUrl = null;
            int mode = 0;
            int type = 0;
            if (builder.getFigureInfo() != null) {
                svgaUrl = builder.getFigureInfo().getAnimUrl();
                gifUrl = builder.getFigureInfo().getAnimUrl();
                mode = builder.getFigureInfo().getMode();
                type = builder.getFigureInfo().getImageType();
            }

            target.reinit(svgaUrl, builder.getImageUrl(), gifUrl, mode, type, false);
        }
    }

    /**
     * Forwards to loadSvgaAnim on the UI thread that downloadResources posted to.
     */
    private void loadSvgaAnimAsync(String svgaPath, String imagePath, boolean needLoadImage) {
        loadSvgaAnim(svgaPath, imagePath, needLoadImage);
    }

    /**
     * 加载图片
     */
    private void loadImage(ImageView imageLoader, String url, int defaultImageResId) {
        // The cache path comes from getFigureAnimPath, and its directory is created before
        // ImageLoader2 receives both the URL and the local path.
        DataCache cache = DataCache.instance;
        String imagePath = cache.getFigureAnimPath(url);
        if (!cache.isFileExists(imagePath)) {
            cache.createFileDir(imagePath);
        }
        ImageLoader2.load(imageLoader, url, imagePath);
        // Modes 5 and 6 leave the loading animation to the SVGA path, so it stays up until the
        // animation resolves.
        if (mode != 5 && mode != 6) {
            hideLoadingAnim();
        }
    }

    /**
     * 初始化
     */
    private void reinit(String svgaPath, String url, String gifPath, int mode, int imageType, boolean isLive) {
        // Returns early when the instance was built without an activity. Otherwise it overwrites
        // every field, builds fresh views and a new dialog through initViews, and shows it; a
        // dialog built earlier is replaced in the field, not dismissed.
        if (activity == null || context == null) {
            return;
        }

        this.animUrl = svgaPath;
        this.imageUrl = url;
        this.fallbackUrl = gifPath;
        this.mode = mode;
        this.imageType = imageType;
        this.isLive = isLive;
        if (!isLive) {
            this.playAudio = mode > 6;
        }
        ImageLoader.init(activity);
        initViews();
        show();
    }

    /**
     * 开始下载
     */
    private void startDownload(boolean needLoadImage) {
        // With a blank animUrl no thread starts, and nothing on this path hides the loading
        // animation.
        if (TextLayout.isNotBlank(animUrl)) {
            new Thread(() -> downloadResources(needLoadImage)).start();
        }
    }

    /**
     * 开始小点动画效果
     */
    private void startDotAnimations() {
        // Timer(true) runs on a daemon thread that cannot touch views, so each tick, at once and
        // then every 500 ms, only sends what=1 to uiHandler, which moves the launchers on its own
        // looper. The emitters are created after scheduling, and ticks that arrive before then
        // return early at uiHandler's null check.
        int initDelay = 0;
        int period = 500;
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                uiHandler.sendMessage(message);
            }
        };
        timer = new Timer(true);
        timer.schedule(task, initDelay, period);
        whiteDotEmitter = new d_2(activity, 100, R.drawable.figure_bg_small_white_dot, 5000L);
        starEmitter = new d_2(activity, 100, R.drawable.figure_white_star, 5000L);
        yellowDotEmitter = new d_2(activity, 100, R.drawable.figure_small_yellow_dot, 5000L);
        // 设置粒子发射器发射粒子的速度和方向
        whiteDotEmitter.x(0.05f, 0.11f, 225, 315).u(launcherLayout).v(135)
                .r(0.00001f, 90).w(0.45f, 0.65f).s(5000).m(launcherOne, 4);// 启动发射
        starEmitter.x(0.05f, 0.11f, 225, 315).u(launcherLayout).v(135)
                .r(0.00001f, 90).w(0.45f, 0.65f).s(5000).m(launcherTwo, 2);// 启动发射
        yellowDotEmitter.x(0.05f, 0.11f, 225, 315).u(launcherLayout).v(135)
                .r(0.00001f, 90).w(0.45f, 0.65f).s(5000).m(launcherThree, 4);// 启动发射
    }

    /**
     * Checks only lightImage's animation and then cancels all four, relying on startRingAnimations
     * having attached them together.
     */
    private void cancelAnimations() {
        if (activity != null) {
            if (lightImage != null && lightImage.getAnimation() != null) {
                lightImage.getAnimation().cancel();
                innerRingImage.getAnimation().cancel();
                magicDotsImage.getAnimation().cancel();
                magicSymbolImage.getAnimation().cancel();
            }
        }
    }

    /**
     * 开始指环动画效果
     */
    private void startRingAnimations() {
        // The light turns once every 6 s and the inner ring once every 30 s, both about their
        // centres. The dots fade from 1 to 0 while the symbol fades from 0 to 1 over 3 s, and
        // repeat mode 2 (REVERSE) makes each run back on every repeat, so the two alternate. All
        // four are started and then cancelAnimations runs at the end; resumeAnimations later calls
        // start on the same attached animations.
        if (activity != null) {
            RotateAnimation outerRingAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            LinearInterpolator lin = new LinearInterpolator();
            outerRingAnimation.setInterpolator(lin);
            outerRingAnimation.setDuration(6000);// 设置动画持续周期
            outerRingAnimation.setRepeatCount(Animation.INFINITE);// 设置重复次数
            outerRingAnimation.setFillAfter(true);
            outerRingAnimation.setStartOffset(0);// 执行前的等待时间
            lightImage.setAnimation(outerRingAnimation);

            RotateAnimation innerRingAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            innerRingAnimation.setInterpolator(lin);
            innerRingAnimation.setDuration(30000);// 设置动画持续周期
            innerRingAnimation.setRepeatCount(Animation.INFINITE);// 设置重复次数
            innerRingAnimation.setFillAfter(true);
            innerRingAnimation.setStartOffset(0);// 执行前的等待时间
            innerRingImage.setAnimation(innerRingAnimation);

            AlphaAnimation dotAlphaAnimation = new AlphaAnimation(1, 0);
            dotAlphaAnimation.setInterpolator(lin);
            dotAlphaAnimation.setDuration(3000);// 设置动画持续周期
            dotAlphaAnimation.setRepeatCount(Animation.INFINITE);// 设置重复次数
            dotAlphaAnimation.setRepeatMode(2);
            dotAlphaAnimation.setFillAfter(true);
            dotAlphaAnimation.setStartOffset(0);// 执行前的等待时间
            magicDotsImage.setAnimation(dotAlphaAnimation);

            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setInterpolator(lin);
            alphaAnimation.setDuration(3000);// 设置动画持续周期
            alphaAnimation.setRepeatCount(Animation.INFINITE);// 设置重复次数
            alphaAnimation.setRepeatMode(2);
            alphaAnimation.setFillAfter(true);
            alphaAnimation.setStartOffset(0);// 执行前的等待时间
            magicSymbolImage.setAnimation(alphaAnimation);
            lightImage.startAnimation(outerRingAnimation);
            innerRingImage.startAnimation(innerRingAnimation);
            magicDotsImage.startAnimation(dotAlphaAnimation);
            magicSymbolImage.startAnimation(alphaAnimation);
            cancelAnimations();
        }
    }

    /**
     * Does nothing unless startRingAnimations attached an animation to lightImage, so the call
     * from show is harmless in modes other than 3.
     */
    private void resumeAnimations() {
        if (activity != null && lightImage.getAnimation() != null) {
            lightImage.getAnimation().start();
            innerRingImage.getAnimation().start();
            magicDotsImage.getAnimation().start();
            magicSymbolImage.getAnimation().start();
        }
    }

    /**
     * 加载SVGA动画
     */
    private void loadSvgaAnim(String url, String fallback, boolean showImage) {
        // Here url is the local cached SVGA path and fallback the local picture path, as passed
        // from downloadResources.
        try {
            SVGAParser parser = new SVGAParser(context);
            byte[] data = SecureFileUtils.readFileBytes(url);
            if (data != null) {
                // Decrypts only data that KCryptor recognises as encrypted; plain files go to the
                // parser unchanged.
                if (KCryptor.isEncrypted(data)) {
                    data = KCryptor.decrypt(data);
                }

                // Empty data returns without drawing and hides the loading animation.
                if (data.length <= 0) {
                    hideLoadingAnim();
                    return;
                }

                parser.q(new ByteArrayInputStream(data), url, new SVGAParser.ParseCompletion() {
                    @Override
                    public void a(SVGAVideoEntity item) {
                        SVGADrawable drawable = null;
                        // With showImage set and a decodable picture, the bitmap is bound under
                        // the key "people" in a dynamic entity; otherwise, or when decodeFile
                        // yields null, the animation is drawn on its own.
                        if (showImage) {
                            Bitmap bmp = BitmapLoader.decodeFile(fallback);
                            if (bmp != null) {
                                SVGADynamicEntity parser = new SVGADynamicEntity();
                                parser.l(bmp, "people");
                                drawable = new SVGADrawable(item, parser);
                            }
                        }

                        if (drawable == null) {
                            drawable = new SVGADrawable(item);
                        }

                        svgaAnim.setImageDrawable(drawable);
                        svgaAnim.setVisibility(View.VISIBLE);
                        svgaAnim.t();
                        hideLoadingAnim();
                    }

                    @Override
                    public void b() {
                        // Deletes the cached file so the next downloadResources, which skips
                        // existing files, fetches it again.
                        DataCache.instance.deleteFile(url);
                        svgaAnim.setVisibility(View.GONE);
                        hideLoadingAnim();
                        Logger.log("figure", "MF SVGA ANIM Load err! url:", animUrl, "\npath:", url);
                    }
                }, true, null, null);
            } else {
                hideLoadingAnim();
            }
        } catch (Exception ex) {
            // A read, decrypt or parse exception also hides the loading animation, leaving the
            // SVGA view as it was.
            ex.printStackTrace();
            hideLoadingAnim();
            Logger.log("figure", "startSVGAAnim err! url:", fallback);
        }
    }

    /**
     * Guarded by activity. The timer is cancelled before uiHandler's queue is cleared so that no
     * later tick is scheduled, and the emitters are nulled so that any tick still delivered
     * returns at uiHandler's null check.
     */
    private void releaseResources() {
        if (activity != null) {
            if (timer != null) {
                timer.cancel();
            }
            if (uiHandler != null) {
                uiHandler.removeCallbacksAndMessages(null);
            }
            if (delayHandler != null) {
                // Drops a pending live auto-dismiss, and the null lets onShown create a new
                // handler next time.
                delayHandler.removeCallbacksAndMessages(null);
                delayHandler = null;
            }
            if (yellowDotEmitter != null) {
                yellowDotEmitter.f();
                yellowDotEmitter = null;
            }
            if (starEmitter != null) {
                starEmitter.f();
                starEmitter = null;
            }
            if (whiteDotEmitter != null) {
                whiteDotEmitter.f();
                whiteDotEmitter = null;
            }
            if (lightImage != null) {
                lightImage.clearAnimation();
            }
            if (innerRingImage != null) {
                innerRingImage.clearAnimation();
            }
            if (magicDotsImage != null) {
                magicDotsImage.clearAnimation();
            }
            if (magicSymbolImage != null) {
                magicSymbolImage.clearAnimation();
            }
        }
    }

    /**
     * Built with the Handler(Callback) constructor, so it runs on the looper of the thread that
     * constructs this object, and the callback reads this instance's fields directly.
     */
    private final Handler uiHandler = new Handler(new WeakReference<>(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (launcherOne == null || launcherTwo == null || launcherThree == null) {
                return false;
            }
            if (msg.what == 1) {
                // Caches the launcher layout params on the first tick only; the check on
                // launcherTwoParams stands for all three.
                if (launcherTwoParams == null) {
                    launcherOneParams = (RelativeLayout.LayoutParams) launcherOne.getLayoutParams();
                    launcherTwoParams = (RelativeLayout.LayoutParams) launcherTwo.getLayoutParams();
                    launcherThreeParams = (RelativeLayout.LayoutParams) launcherThree.getLayoutParams();
                }
                if (whiteDotEmitter == null || starEmitter == null || yellowDotEmitter == null || launcherLayout == null) {
                    return false;
                }
                Random random = new Random();
                // Each margin lies in [100, screenWidth - 100): with a width of 1080, nextInt(880)
                // + 100 gives 100 to 979. screenWidth must exceed 200, because nextInt rejects a
                // bound of zero or less.
                int r = random.nextInt(screenWidth - 200) + 100;
                launcherOneParams.setMargins(r, 0, 0, 0);
                launcherOne.setLayoutParams(launcherOneParams);
                whiteDotEmitter.C(launcherOne, Gravity.CENTER);
                r = random.nextInt(screenWidth - 200) + 100;
                launcherTwoParams.setMargins(r, 0, 0, 0);
                launcherTwo.setLayoutParams(launcherTwoParams);
                starEmitter.C(launcherTwo, Gravity.CENTER);
                r = random.nextInt(screenWidth - 200) + 100;
                // The third launcher is offset by its right margin instead of its left, so it is
                // placed measuring from the other edge.
                launcherThreeParams.setMargins(0, 0, r, 0);
                launcherThree.setLayoutParams(launcherThreeParams);
                yellowDotEmitter.C(launcherThree, Gravity.CENTER);
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    }).get());

    /**
     * Dismissing triggers onDismissed, so every path that closes the dialog also releases its
     * resources.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Updates the top bar at once if views exist; the names are only used by onShown, on the next
     * show.
     */
    public void setLiveInfo(boolean isLive, String song, String user) {
        this.isLive = isLive;
        this.songName = song;
        this.userName = user;
        if (topLayout != null) {
            if (isLive) {
                topLayout.setVisibility(View.VISIBLE);
            } else {
                topLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds views when none exist and then shows the dialog. When playAudio is set and
     * FigureManager's saved text is non-blank, the text appears as a short toast.
     */
    public void show() {
        if (dialog == null) {
            initViews();
        }
        dialog.show();
        resumeAnimations();
        String text = FigureManager.getInstance().getSavedText();
        if (playAudio && TextLayout.isNotBlank(text)) {
            MessageHelper.showShortToast(text);
        }
    }

    /**
     * Runs initAudio, then requestFigure off the main thread, then handleFigureResult, each
     * receiving this instance as the task's target.
     */
    public void loadFigure(String roomId, String sceneId) {
        WeakAsyncTask.Companion.<FigurePreviewDialog, Message>with(this)
                .onPreExecute(FigurePreviewDialog::initAudio)
                .doInBackground((FigurePreviewDialog target) -> FigurePreviewDialog.requestFigure(roomId, sceneId, target))
                .onPostExecute(FigurePreviewDialog::handleFigureResult)
                .execute();
    }

    /**
     * Hides the GIF view and warns on failure, and shows it once the final image is set; a blank
     * URL leaves the view untouched.
     */
    public void loadGif(String gifUrl) {
        if (TextLayout.isNotBlank(gifUrl)) {
            BaseControllerListener<ImageInfo> listener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFailure(String id, Throwable throwable) {
                    super.onFailure(id, throwable);
                    MessageHelper.showWarningToast("网络连接异常!");
                    gifImage.setVisibility(View.GONE);
                }

                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                    super.onFinalImageSet(id, imageInfo, animatable);
                    gifImage.setVisibility(View.VISIBLE);
                }
            };
            if (gifUrl != null) {
                // The URL goes through HttpClientUtil.normalizeUrl before parsing, and animated
                // images start playing as soon as they load.
                Uri uri = Uri.parse(HttpClientUtil.normalizeUrl(gifUrl));
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(uri)
                        .setControllerListener(listener)
                        .setAutoPlayAnimations(true)
                        .build();
                gifImage.setController(controller);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the exit layout registers this listener, so other ids fall through without action.
        if (v.getId() == R.id.exit_layout) {
            dismiss();
        }
    }
}
