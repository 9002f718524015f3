/*
 * Holds a concurrent queue of websocket messages plus static helpers for rankings, rank icons and
 * join detection; its IntentService work method is empty. Adding a message sends a local broadcast
 * with action LOBBY_BROADCAST and the NEW_MESSAGE topic in the TOPIC extra, so receivers can call
 * pollMessage until it returns null. The icon helpers map a brain score to one of five rank levels
 * by the RANK_ thresholds and tint the chosen drawable with the rank icon colour. getNewPlayer
 * compares two snapshots of a lobby to name one player who joined or reconnected.
 */
package com.meltavex.meltavex2.ui.game;

import android.app.IntentService;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.model.game.BYLobby;
import com.meltavex.meltavex2.model.game.BYLobbyUserStatus;
import com.meltavex.meltavex2.ui.util.BYViewUtil;
import com.meltavex.meltavex2.websocket.BroadcastTopic;
import com.meltavex.meltavex2.websocket.WebSocketMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class BYLobbyHandler extends IntentService {

    public static final String LOBBY_BROADCAST = "com.meltavex.meltavex2.BYLobbyHandler.LOBBY";
    public static final String TOPIC = "com.meltavex.meltavex2.BYLobbyHandler.TOPIC";
    private static final String TAG = BYLobbyHandler.class.getSimpleName();
    /**
     * Lower bounds of the five score ranks: 0 to 49, 50 to 249, 250 to 499, 500 to 999, and 1000
     * or more.
     */
    public static final int RANK_FIVE = 0;
    public static final int RANK_FOUR = 50;
    public static final int RANK_THREE = 250;
    public static final int RANK_TWO = 500;
    public static final int RANK_MAX = 1000;

    /**
     * ConcurrentLinkedQueue lets one thread add messages while another polls, without locking.
     */
    private Queue<WebSocketMessage> mMessageQueue = new ConcurrentLinkedQueue<>();

    public BYLobbyHandler() {super(BYLobbyHandler.class.getSimpleName());}

    @Override
    protected void onHandleIntent(Intent intent) {

    }

    /**
     * The message is queued before the broadcast so a receiver that polls on NEW_MESSAGE finds it.
     */
    public void addToMessageQueue(WebSocketMessage message) {
        mMessageQueue.add(message);
        Log.d(TAG, "addToMessageQueue - Queuesize: " + mMessageQueue.size());
        sendBroadcast(BroadcastTopic.NEW_MESSAGE);
    }

    public WebSocketMessage pollMessage() {
        Log.d(TAG, "pollMessage - Queuesize: " + mMessageQueue.size());
        // Returns null when the queue is empty.
        return mMessageQueue.poll();
    }

    public void clearMessageQueue() {
        mMessageQueue.clear();
    }

    /**
     * Returns each distinct score once, highest first, e.g. scores 30, 50 and 30 give [50, 30]; it
     * reads getScore, not the total score.
     */
    public static List<Integer> sortScores(BYLobby currentLobby) {
        List<Integer> scores = new ArrayList<>();

        for (BYLobbyUserStatus user : currentLobby.getNicknameToStatus().values()) {

            Integer score = user.getScore();
            if (!scores.contains(score)) {
                scores.add(score);
            }
        }
        Collections.sort(scores, Collections.<Integer>reverseOrder());
        return scores;
    }

    public static List<BYLobbyUserStatus> sortPlayers(BYLobby currentLobby) {

        // Copies the status values, so sorting does not reorder anything inside the lobby.
        List<BYLobbyUserStatus> userList = new ArrayList<>(currentLobby.getNicknameToStatus().values());

        // sort list by ranking, ascending
        Collections.sort(userList, new Comparator<BYLobbyUserStatus>() {

            @Override
            public int compare(BYLobbyUserStatus user1, BYLobbyUserStatus user2) {

                // Smaller ranking values come first, so ranking 1 is listed before ranking 2.
                return user1.getRanking() - user2.getRanking();

            }
        });
        return userList;
    }

    public static Drawable getSmallDrawableForBrainscore(int brainscore) {

        // assign the right image to the user depending on his brainscore
        Resources res = MeltaVex2.applicationContext.getResources();
        Drawable drawable;
        // The getDrawable overload taking a theme exists from Lollipop on; older versions use the
        // one without a theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = res.getDrawable(getSmallResIDForBrainscore(brainscore), MeltaVex2.applicationContext.getTheme());
        } else {
            drawable = res.getDrawable(getSmallResIDForBrainscore(brainscore));
        }
        return BYViewUtil.tintItemIcon(MeltaVex2.applicationContext, drawable, R.color.game_player_list_rank_icon_color);
    }

    private static int getSmallResIDForBrainscore(int brainscore) {

        // Each range includes its lower bound, e.g. 250 gives the medal icon and 249 the user
        // icon; any score below 0 is logged and falls back to the audio icon.
        if (brainscore >= RANK_FIVE && brainscore < RANK_FOUR) {
            return R.drawable.ic_action_icons8_harambe_the_gorilla;
        } else if (brainscore >= RANK_FOUR && brainscore < RANK_THREE) {
            return R.drawable.ic_action_icons8_login_as_user;
        } else if (brainscore >= RANK_THREE && brainscore < RANK_TWO) {
            return R.drawable.ic_action_medal_icon;
        } else if (brainscore >= RANK_TWO && brainscore < RANK_MAX) {
            return R.drawable.ic_action_trophy_status;
        } else if (brainscore >= RANK_MAX) {
            return R.drawable.ic_action_wreath_icon;
        } else {
            Log.d(TAG, "getDrawableForBrainscore: Negativer Score !");
            return R.drawable.ic_audio;
        }
    }

    public static Drawable getBigDrawableForBrainscore(int brainscore) {

        // assign the right image to the user depending on his brainscore
        Resources res = MeltaVex2.applicationContext.getResources();
        Drawable drawable;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = res.getDrawable(getBigResIDForBrainscore(brainscore), MeltaVex2.applicationContext.getTheme());
        } else {
            drawable = res.getDrawable(getBigResIDForBrainscore(brainscore));
        }
        return BYViewUtil.tintItemIcon(MeltaVex2.applicationContext, drawable, R.color.game_player_list_rank_icon_color);
    }

    private static int getBigResIDForBrainscore(int brainscore) {

        // Same thresholds as the small icons, returning the big variants.
        if (brainscore >= RANK_FIVE && brainscore < RANK_FOUR) {
            return R.drawable.ic_icons8_harambe_the_gorilla_big;
        } else if (brainscore >= RANK_FOUR && brainscore < RANK_THREE) {
            return R.drawable.ic_icons8_login_as_user_big;
        } else if (brainscore >= RANK_THREE && brainscore < RANK_TWO) {
            return R.drawable.ic_medal_icon_big;
        } else if (brainscore >= RANK_TWO && brainscore < RANK_MAX) {
            return R.drawable.ic_trophy_status_big;
        } else if (brainscore >= RANK_MAX) {
            return R.drawable.ic_wreath_icon_big;
        } else {
            Log.d(TAG, "getDrawableForBrainscore: Negativer Score !");
            return R.drawable.ic_audio;
        }
    }

    /**
     * A local broadcast stays inside the app; receivers filter on LOBBY_BROADCAST and read the
     * BroadcastTopic from TOPIC.
     */
    public void sendBroadcast(BroadcastTopic topic) {
        Intent intent = new Intent(LOBBY_BROADCAST);
        intent.putExtra(TOPIC, topic);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public static String getNewPlayer(BYLobby oldLobby, BYLobby newLobby) {
        // A missing lobby or a drop in player count means nobody joined, so the empty string is
        // returned.
        if(oldLobby == null || newLobby == null || oldLobby.getPlayerCount() > newLobby.getPlayerCount()) {
            return "";
        }
        if(oldLobby.getPlayerCount() < newLobby.getPlayerCount()) {
            // With more players, the names in the new lobby that were not in the old one are the
            // joiners; a name is returned only when exactly one is new, so two players joining at
            // once give "".
            ArrayList<String> oldList = oldLobby.getPlayers();
            List<String> newList = newLobby.getPlayers();
            newList.removeAll(oldList);
            if (newList.size() == 1) {
                return newList.get(0);
            }
        } else {
            // With the same count, the first player who is connected now but was disconnected
            // before counts as having rejoined.
            for (BYLobbyUserStatus userStatus : newLobby.getNicknameToStatus().values()) {
                BYLobbyUserStatus oldUserStatus = oldLobby.getUserStatus(userStatus.getNickname());
                if (oldUserStatus != null && userStatus.isConnected() && !oldUserStatus.isConnected()) {
                    return userStatus.getNickname();
                }
            }
        }
        return "";
    }
}
