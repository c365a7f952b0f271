/*
 * Timer task for a friend-request countdown: each tick decrements the message's countdown and,
 * while it is zero or above, posts a CountdownUpdater to the UI thread.
 */
package chat;

import android.widget.TextView;

import java.util.TimerTask;

import model.ChatMessage;

class CountdownTask extends TimerTask {
  final MessageAdapter adapter;
  final ChatMessage message;
  final TextView view;

  @Override
  public void run() {
    --message.countdown;
    if (message.countdown < 0L) {
      return;
    }

    adapter.activity.runOnUiThread(new CountdownUpdater(this));
  }

  CountdownTask(MessageAdapter adapter, ChatMessage message, TextView view) {
    this.adapter = adapter;
    this.message = message;
    this.view = view;
  }
}
