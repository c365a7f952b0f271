/*
 * UI-thread step of RequestCountdownTask: rewrites the request title as the alert text plus the
 * remaining countdown, e.g. 3725 seconds left shows 01:02:05 after the label.
 */
package chat;

import app.util.AppUtilsKt;

import android.widget.TextView;

import model.ChatMessage;

class RequestCountdownUpdater implements Runnable {
  final RequestCountdownTask task;

  @Override
public void run() {
    RequestCountdownTask task = this.task;

    TextView view = task.view;
    ChatMessage message = task.message;

    String concatToString = AppUtilsKt.concatToString(message.alertText,
            " (倒计时",
            task.adapter.formatDuration(message.countdown),
            ")");
    view.setText(concatToString);

  }

  RequestCountdownUpdater(RequestCountdownTask task) {
    this.task = task;
  }
}
