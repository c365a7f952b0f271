/*
 * Runs on the UI thread to redraw the request title as the alert text followed by the remaining
 * seconds as HH:MM:SS, read from the owning CountdownTask.
 */
package chat;

import app.util.AppUtilsKt;

import android.widget.TextView;

import model.ChatMessage;

class CountdownUpdater implements Runnable {
  final CountdownTask task;

  @Override
public void run() {
    CountdownTask task = this.task;
    TextView view = task.view;
    ChatMessage message = task.message;
    String concatToString = AppUtilsKt.concatToString(
            message.alertText, " (倒计时",  task.adapter.formatDuration(message.countdown), ")");
    view.setText(concatToString);
  }

  CountdownUpdater(CountdownTask task) {
    this.task = task;
  }
}
