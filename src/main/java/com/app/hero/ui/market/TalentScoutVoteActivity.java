/*
 * Lists up to 50 recordings with their vote counts. A tap plays one, a long press votes for it,
 * and a tap on the header buys votes. Every server call runs on a new thread and hands its result
 * back through runOnUiThread, where the destroyed check stops view updates once the screen is
 * gone. songs and the adapter rows are filled in the same order, so a list position picks the same
 * recording in both.
 */
package com.app.hero.ui.market;

import app.api.LiveApiClient;
import app.chorus.download.UserSession;
import app.util.MessageHelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.context.BaseActivity;
import com.app.hero.ui.onlineplayer.OnlinePlayerActivity;

import java.util.ArrayList;

import model.BuyVoteResult;
import model.StarRecList;
import model.StarRecSong;
import model.VoteStarResult;

/**
 * The talent scout vote: the recordings in the running, each with its votes. A tap plays one, a
 * long press votes for it; the header shows the votes the user has left and buys more.
 */
public class TalentScoutVoteActivity extends BaseActivity {

    /**
     * The number of recordings asked for in one list request.
     */
    private static final int LIST_SIZE = 50;

    private final LiveApiClient api = new LiveApiClient();
    /**
     * Index-aligned with the adapter rows: row i shows songs.get(i). Both are changed only on the
     * UI thread.
     */
    private final ArrayList<StarRecSong> songs = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView votesView;

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, TalentScoutVoteActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        votesView = new TextView(this);
        // 16dp converted to pixels; at density 2.0 this gives 32 px at the sides and bottom and 64
        // px at the top.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        votesView.setPadding(pad, pad * 2, pad, pad);
        votesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyVote();
            }
        });
        root.addView(votesView);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes songs directly because rows and songs are added in the same
                // order.
                OnlinePlayerActivity.startWithRecId(TalentScoutVoteActivity.this, songs.get(position).getRecordId(), false);
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                vote(position);
                // Returning true consumes the long press, so the list does not go on to treat it
                // as a tap that opens the player.
                return true;
            }
        });
        // A height of 0 with weight 1 gives the list all the height left below the header.
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        load();
    }

    private String userId() {
        return UserSession.getInstance().getUserId();
    }

    private void load() {
        new Thread() {
            @Override
            public void run() {
                StarRecList result = null;
                try {
                    result = api.getStarRecList(userId(), LIST_SIZE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The vote count is fetched even when the list request failed, so the header is
                // updated either way.
                final int votes = api.getUserVote();
                final StarRecList list = result;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The reply can arrive after the activity is gone; the destroyed check
                        // keeps it away from the views.
                        if (destroyed) {
                            return;
                        }
                        showVotes(votes);
                        // Both collections are cleared together before refilling so they stay
                        // aligned; if the request failed, both stay empty.
                        songs.clear();
                        adapter.clear();
                        if (list == null || list.getSongs() == null) {
                            MessageHelper.showWarningToast("加载失败");
                            return;
                        }
                        for (StarRecSong song : list.getSongs()) {
                            songs.add(song);
                            adapter.add(row(song));
                        }
                    }
                });
            }
        }.start();
    }

    private String row(StarRecSong song) {
        // A song "A" by "B" with 12 votes gives the row "A - B    ♥12".
        return song.getSongName() + " - " + song.getNickName() + "    ♥" + song.getVotes();
    }

    private void showVotes(int votes) {
        // A negative count is treated as unknown and shows only the buy prompt. With 3 votes, the
        // header shows the remaining count followed by the purchase hint.
        votesView.setText(votes >= 0 ? "剩余票数 " + votes + "（点击购买）" : "点击购买选票");
    }

    private void vote(final int position) {
        // The song is picked on the UI thread before the request, so the reply updates this
        // object.
        final StarRecSong song = songs.get(position);
        new Thread() {
            @Override
            public void run() {
                VoteStarResult result = null;
                try {
                    result = api.voteStarRec(userId(), song.getRecordId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final VoteStarResult vote = result;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (destroyed) {
                            return;
                        }
                        // Any result code other than 0 is a failure; the server's message is shown
                        // when present, otherwise a generic failure text.
                        if (vote == null || vote.getResult() != 0) {
                            MessageHelper.showFailToast(vote != null && vote.getMessage() != null ? vote.getMessage() : "投票失败");
                            return;
                        }
                        MessageHelper.showSuccessToast("投票成功");
                        // The new total comes from the server reply rather than a local increment.
                        song.setVotes(vote.getVotes());
                        // The row is removed and a rebuilt one inserted at the same position, so
                        // the row order still matches songs.
                        adapter.remove(adapter.getItem(position));
                        adapter.insert(row(song), position);
                        // The header shows the votes left as reported in the vote reply.
                        showVotes(vote.getLeftVotes());
                    }
                });
            }
        }.start();
    }

    private void buyVote() {
        new Thread() {
            @Override
            public void run() {
                BuyVoteResult result = null;
                try {
                    result = api.buyVote(userId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final BuyVoteResult bought = result;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (destroyed) {
                            return;
                        }
                        // As with voting, only result 0 is success; the header then shows the
                        // votes left after the purchase.
                        if (bought == null || bought.getResult() != 0) {
                            MessageHelper.showFailToast("购买失败");
                            return;
                        }
                        showVotes(bought.getLeft());
                    }
                });
            }
        }.start();
    }
}
