/*
 * Sends follow and unfollow requests for a target user through AccountApi on a WeakAsyncTask, then
 * reports the outcome with a toast and the listener. Each public entry point rejects a blank id
 * and can show a progress dialog that cancels the task when dismissed. It then runs a fetch method
 * off the UI thread, which turns the server reply into a local status code, and hands that code to
 * a show method that dismisses the dialog and picks the toast. The follow path carries its id
 * through the lambdas, while the unfollow path reads the targetId field when it runs.
 */
package com.app.hero.ui.live;

import app.util.AppUtils;
import app.util.MessageHelper;

import android.app.Activity;

import app.chorus.download.SessionManager;

import com.app.hero.ui.R;

import model.ApiResult;

import app.api.AccountApi;

import app.callback.Action;
import app.callback.TaskCallback;

import app.async.WeakAsyncTask;

/**
 * 用户关注控制器
 * <p/>
 * 提供关注用户和取消关注两种功能。
 */
public class AttentionController {
    // 关注结果
    private static final int AttentionSucc = 10;
    private static final int AttentionFail = 11;
    private static final int AlreadyAttention = 12;
    private static final int AttentionUpper = 13;
    private static final int NoManipulation = 14;
    private static final int netError = 15;
    // 取消关注结果
    private static final int CancelAttentionSucc = 10;
    /**
     * The cancel statuses reuse the values 10 and 11 from the follow statuses, and both paths
     * return netError as 15, so a status only has meaning inside the show method of the path that
     * produced it.
     */
    private static final int CancelAttentionFail = 11;

    private Activity activity = null;
    private AttentionListener listener = null;
    private String userId = null;
    private String targetId = null;

    // 关注相关
    private AccountApi attentionApi = null;
    private boolean showLoading = true;

    /**
     * 用户关注监听器
     */
    public interface AttentionListener {
        /**
         * Called after reply code 0 and also after code 2 (already followed), so both outcomes
         * reach the same handler.
         */
        void onAttentionSuccess(final String targetId);
        /**
         * Called only when the cancel reply parses to 0.
         */
        void onCancelAttentionSuccess(final String targetId);
    }

    public AttentionController(Activity activity, AttentionListener listener, String userId) {
        this.activity = activity;
        this.listener = listener;
        this.userId = userId;
        // The API is created here; fetchAttentionStatus creates it again only if the field has
        // been set to null.
        attentionApi = new AccountApi();
    }

    /**
     * Runs on the background thread of the task started in attendAsync. A null reply gives
     * AttentionFail and code 0 gives AttentionSucc. For any other code SessionManager.handleError
     * goes first: when it returns true, the status stays AttentionFail and the fail toast still
     * shows. Example: code 3 with handleError false maps to AttentionUpper and the limit warning.
     */
    private Integer fetchAttentionStatus(String targetId) {
        if (attentionApi == null) {
            attentionApi = new AccountApi();
        }

        // Default for a null reply and for errors that SessionManager reports as handled.
        int status = AttentionFail;

        ApiResult result = attentionApi.addAttention(userId, targetId);
        if (result != null) {
            if (result.code == 0) {
                return AttentionSucc;
            } else if (!SessionManager.getInstance().handleError(result)) {
                switch (result.code) {
                    case -1: status = netError; break;
                    case 1: status = AttentionFail; break;
                    case 2: status = AlreadyAttention; break;
                    case 3: status = AttentionUpper; break;
                    case 4: status = NoManipulation; break;
                    default: status = AttentionFail; break;
                }
            }
        }
        return status;
    }

    private Integer fetchAttentionResult() {
        // The reply string is parsed as an int, and the targetId field is passed as both id
        // arguments. A non-numeric reply makes parseInt throw NumberFormatException inside the
        // task. Example: "0" gives CancelAttentionSucc and "-1" gives netError.
        int result = Integer.parseInt(attentionApi.cancelAttention(userId, targetId, targetId));
        switch (result) {
            case -1: return netError;
            case 0: return CancelAttentionSucc;
            case 1: return CancelAttentionFail;
            default: return CancelAttentionFail;
        }
    }

    /**
     * Runs as the task callback. The progress dialog is dismissed first, so it closes for every
     * status, including values that fall to default.
     */
    private void showAttentionResult(AttentionController controller, Integer status, String targetId) {
        MessageHelper.dismissProgress();
        switch (status) {
            case AttentionSucc: {
                MessageHelper.showSuccessToast(AppUtils.getStringRes(R.string.dia_attent_succ));
                if (listener != null) {
                    listener.onAttentionSuccess(targetId);
                }
                break;
            }
            case AttentionFail: {
                MessageHelper.showFailToast(AppUtils.getStringRes(R.string.attent_fail));
                break;
            }
            // The warning toast differs from success, but the listener is still told the target is
            // followed.
            case AlreadyAttention: {
                MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.already_attent));
                if (listener != null) {
                    listener.onAttentionSuccess(targetId);
                }
                break;
            }
            case AttentionUpper: {
                MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.attent_limit));
                break;
            }
            case NoManipulation: {
                MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.you_no_operation));
                break;
            }
            case netError: {
                MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.net_error));
                break;
            }
            default:
                break;
        }
    }

    /**
     * The listener receives the targetId field, not a value captured when the request started.
     */
    private void showCancelAttentionResult(AttentionController controller, Integer status) {
        MessageHelper.dismissProgress();
        switch (status) {
            case CancelAttentionSucc: {
                MessageHelper.showSuccessToast(AppUtils.getStringRes(R.string.cancel_attent_succ));
                if (listener != null) {
                    listener.onCancelAttentionSuccess(targetId);
                }
                break;
            }
            case CancelAttentionFail: {
                MessageHelper.showFailToast(AppUtils.getStringRes(R.string.cancel_attent_fail));
                break;
            }
            case netError: {
                MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.net_error));
                break;
            }
            default:
                break;
        }
    }

    /**
     * Blank or whitespace-only ids are ignored; this entry point always shows the loading dialog.
     */
    public void attend(String targetId) {
        if (targetId == null || targetId.trim().length() <= 0) {
            return;
        }
        showLoading = true;
        this.targetId = targetId;
        attendAsync(targetId, true);
    }

    public void attendAsync(String targetId, boolean showLoading) {
        if (targetId == null || targetId.trim().length() <= 0) {
            return;
        }

        // The background fetch and the callback use the argument, so each request keeps its own id.
        this.targetId = targetId;
        this.showLoading = showLoading;

        final WeakAsyncTask.Builder<AttentionController, Integer> builder = WeakAsyncTask.Companion.runAsync(this);
        // The dialog's cancel action cancels the builder, so the result callback is meant not to
        // run after the user cancels.
        if (showLoading) {
            // 显示加载框，取消时取消任务
            builder.withPreExecute((TaskCallback<AttentionController>) controller ->
                    MessageHelper.showProgress(controller.activity, () -> builder.cancel()));
        }
        // The lambda receives the controller passed to runAsync, so the fetch reads that
        // instance's userId and this request's targetId.
        builder.withAsyncExec((Action<AttentionController, Integer>) c -> c.fetchAttentionStatus(targetId))
                .withCallback((c, s) -> showAttentionResult(c, s, targetId))
                .start();
    }

    /**
     * Same validation as attend; always requests the loading dialog.
     */
    public void cancelAttend(String targetId) {
        if (targetId == null || targetId.trim().length() <= 0) {
            return;
        }
        showLoading = true;
        this.targetId = targetId;
        cancelAttendAsync(targetId, true);
    }

    /**
     * Blank ids are ignored before the targetId field is written, so a rejected call leaves the
     * previous id in place.
     */
    public void cancelAttendAsync(String targetId, boolean showLoading) {
        if (targetId == null || targetId.trim().length() <= 0) {
            return;
        }
        this.targetId = targetId;
        this.showLoading = showLoading;

        final WeakAsyncTask.Builder<AttentionController, Integer> builder = WeakAsyncTask.Companion.runAsync(this);
        if (showLoading) {
            // 显示加载框，取消时取消任务
            builder.withPreExecute((TaskCallback<AttentionController>) controller ->
                    MessageHelper.showProgress(controller.activity, () -> builder.cancel()));
        }
        // The method reference runs on the controller passed to runAsync and reads its targetId
        // field when executed, not a copy taken at this call.
        builder.withAsyncExec((Action<AttentionController, Integer>) AttentionController::fetchAttentionResult)
                .withCallback((c, s) -> showCancelAttentionResult(c, s))
                .start();
    }
}
