/*
 * Shows a finished song's result in a non-cancelable dialog built from its own inflated layout:
 * title with score, song name, reward text, completion percentage and cover icon. showRewards can
 * reveal a rewards panel. Its receive button claims the reward on a background thread and then
 * updates the shared PriviNixAwardManager state, and its again button restarts the song. Only the
 * exit button notifies the ResultListener; the again button and a null showResult close the dialog
 * without doing so.
 */
package ktv.score.reward;

import app.util.DataCache;
import app.util.MessageHelper;
import util.RoomInfo;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import image.ImageLoader2;

import com.app.hero.ui.PlayActivity;
import com.app.hero.ui.R;

import app.dialog.SafeDialog;

import model.AwardData;

import app.ktv.note.NoteRepository;

import app.network.UrlConfig;

/**
 * All showing and dismissing goes through the separate Dialog held in the dialog field.
 */
public class RewardResultDialog extends SafeDialog {

    private Dialog dialog = null;

    private ImageView songIcon = null;
    private TextView titleView = null;
    private TextView songNameView = null;
    private TextView rewardView = null;
    private TextView completeView = null;
    private ConstraintLayout rewardsLayout = null;
    public interface ResultListener {
        void onResultClosed();
    }

    private ResultListener callback;

    public RewardResultDialog(Context context) {
        super(context);

        // 레이아웃 생성
        View rootview = LayoutInflater.from(context).inflate(R.layout.ktv_score_result_view_layout, null);


        // 이미지 객체 초기화
        songIcon = rootview.findViewById(R.id.result_song_icon);
        // 제목 객체 초기화
        titleView = rootview.findViewById(R.id.result_title);
        // 곡이름 객체 초기화
        songNameView = rootview.findViewById(R.id.result_song_name);
        // 보상 객체 초기화
        rewardView = rootview.findViewById(R.id.result_reward);
        // 완성도 객체 초기화
        completeView = rootview.findViewById(R.id.result_complate_bl);
        // 보상 레이아웃 초기화
        rewardsLayout = rootview.findViewById(R.id.ktv_score_result_rewards_layout);

        // Acts only while the dialog is showing, so a tap after dismissal neither dismisses again
        // nor calls the listener.
        rootview.findViewById(R.id.result_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    if(callback != null) {
                        callback.onResultClosed();
                    }
                }
            }
        });

        // Back presses and outside touches cannot close it, so it closes only through code such as
        // the exit button.
        dialog = new Dialog(context, R.style.AlertDialogIOSStyle);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(rootview);
    }

    /**
     * Shows progress and runs NoteRepository.receiveAward on a new thread; an exception counts as
     * failure. Back on the UI thread, the rewards panel is hidden and the progress dismissed
     * whatever the outcome.
     */
    private void receiveReward(final PlayActivity ctx, final AwardData result, View view) {
        // 显示进度
        ctx.showProgress(null);
        // 领取
        new Thread() {
            @Override
            public void run() {
                boolean flag = false;
                try {
                    // 경품 추가 시도
                    flag = (new NoteRepository()).receiveAward(result);
                }
                catch (Exception e) {
                }

                // 최종 결과 반영
                final boolean receivedFlag = flag;
                ctx.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 추가 성공 처리.
                        if(receivedFlag) {
                            // reset has to come before markExtraReward, since reset clears the
                            // flag; afterwards the texts are null and isExtraReward is true.
                            PriviNixAwardManager.getInstance().reset();
                            PriviNixAwardManager.getInstance().markExtraReward();
                            // 전시
                            MessageHelper.showSuccessToast("领取成功");
                        }

                        // 奖励布局关闭
                        rewardsLayout.setVisibility(View.GONE);

                        // 关闭进度
                        ctx.dismissProgress();
                    }
                });
            }
        }.start();
    }

    /**
     * Restarts the song and closes the dialog without calling the ResultListener.
     */
    private void onAgainClicked(final PlayActivity ctx, View view) {

        //再来一首
        ctx.restartSong();

        // 关闭对话框
        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Null, empty or whitespace-only text shows the "none" label instead.
     */
    public void setRewardText(String text){
        if(rewardView != null && text != null && text.trim().length() > 0) {
            rewardView.setText("本次奖励:" + text);
        }
        else{
            rewardView.setText("本次奖励:无");
        }
    }

    /**
     * A null result dismisses the dialog. If it is already showing, the call returns early and the
     * contents are not refreshed.
     */
    public void showResult(AwardData result) {
        if (result == null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            return;
        }


        if (dialog.isShowing()) {
            return;
        }

        dialog.show();

        // The score appears in the title only for sing type 1 with a positive score.
        if (result.getScore() > 0 && result.getSingType() == 1) {
            titleView.setText("恭喜完成了演唱 获得" + result.getScore() + "分");
        } else {
            titleView.setText("恭喜完成了演唱");
        }
        // 곡이름을 설정한다.
        songNameView.setText("\u300A" + result.getSongName() + "\u300B");
        if(result.lotteryText != null && result.lotteryText.trim().length() > 0) {
            rewardView.setText("本次奖励:"+result.lotteryText);
        }
        else{
            rewardView.setText("本次奖励:无");
        }
        // 완성도
        int complatePro = 0;
        // Integer division rounds down: singTime 90 and songTime 120 give 75%. A songTime of 0 or
        // less shows 100%.
        if (result.songTime > 0) {
            complatePro = result.singTime * 100 / result.songTime;
            completeView.setText("完成度:" + complatePro + "%");
        } else {
            completeView.setText("完成度:100%");
        }

        // 이미지 아이콘
        if (result.getSingerId().equals(result.getCurrentUserId())) {
            // For the singer's own recording the cover URL is used as given. Otherwise source type
            // 0 prefixes the configured icon URL, type 2 uses the images cache path with a user
            // placeholder, and any other type shows the default song icon.
            ImageLoader2.load(songIcon, result.getCoverUrl(),
                    DataCache.ImageUrlBuilder.getImagePathByUrl(RoomInfo.toRoomId(result.getCoverUrl())), R.drawable.song_default_icon);
        }

        else {

            if (result.getSourceType() == 0) {

                // 아이콘 생성
                String picurl = UrlConfig.getInstance().iconUrl + result.getCoverUrl();
                ImageLoader2.load(songIcon, picurl,
                        DataCache.ImageUrlBuilder.getImagePathByUrl(RoomInfo.toRoomId(picurl)), R.drawable.song_default_icon);
            }

            else if (result.getSourceType() == 2) {
                ImageLoader2.load(songIcon, result.getCoverUrl(),
                        DataCache.ImageUrlBuilder.getImagesPath(RoomInfo.toRoomId(result.getCoverUrl())), R.drawable.user_default_icon);
            }

            else {
                songIcon.setImageResource(R.drawable.song_default_icon);
            }
        }
    }

    /**
     * With isReiceived true, it hides the single reward line, shows the panel with the two given
     * lines and wires the receive and again buttons; otherwise it only hides the panel. Null lines
     * show as empty text.
     */
    public void showRewards(
                final PlayActivity ctx, final AwardData result,
                boolean isReiceived, SpannableString ssPrimaryRewardText, SpannableString ssSecondaryRewardText) {

        if (isReiceived) {

            // 使本次奖励不显示
            rewardView.setVisibility(View.GONE);
            // 第1次文本设置
            TextView tv1 = rewardsLayout.findViewById(R.id.ktv_score_result_rewards_tv1);
            tv1.setText(ssPrimaryRewardText);

            // 第2次文本设置
            TextView tv2 = rewardsLayout.findViewById(R.id.ktv_score_result_rewards_tv2);
            tv2.setText(ssSecondaryRewardText);

            // 领取
            TextView receiveBtn = rewardsLayout.findViewById(R.id.ktv_score_result_receive_btn);
            receiveBtn.setOnClickListener(view -> {
                receiveReward(ctx,result,view);
            });
            // 再唱
            TextView againBtn = rewardsLayout.findViewById(R.id.ktv_score_result_again_btn);
            againBtn.setOnClickListener(view -> {
                onAgainClicked(ctx,view);
            });

            rewardsLayout.setVisibility(View.VISIBLE);
        } else {
            rewardsLayout.setVisibility(View.GONE);
        }
    }

    public void setCallback(ResultListener callback) {
        this.callback = callback;
    }
}
