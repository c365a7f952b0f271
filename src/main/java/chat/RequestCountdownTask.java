/*
 * Once-a-second task for the countdown on the user's own request: while the count stays at or
 * above zero it posts a RequestCountdownUpdater; below zero it stops the shared timer and
 * re-queries.
 */
package chat;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.TimerTask;

import model.ChatMessage;

class RequestCountdownTask extends TimerTask {
  final MessageAdapter adapter;
  final ChatMessage message;
  final TextView view;
  final ProgressBar progressBar;

  @Override
  public void run() {
    --message.countdown;
    if (message.countdown >= 0L) {
      adapter.activity.runOnUiThread(new RequestCountdownUpdater(this));
    } else {
      // 倒计时结束后重新查询请求状态
      adapter.refreshTimer.cancel();
      // View changes and the query start must run on the UI thread, not the timer thread.
      adapter.activity.runOnUiThread(() -> {
        progressBar.setVisibility(View.VISIBLE);
        adapter.submitRequest(message, 1);
      });
    }
  }

  RequestCountdownTask(MessageAdapter adapter, ChatMessage message, TextView view, ProgressBar progressBar) {
    this.adapter = adapter;
    this.message = message;
    this.view = view;
    this.progressBar = progressBar;
  }
}
