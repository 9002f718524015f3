/*
 * Runs the pre-game lobby screen: it shows the lobby's players and the user's own rank, score and
 * lobby id, and reacts to websocket messages arriving in handleMessage. Join, leave and status
 * messages update mCurrentLobby and redraw the list through updatePlayers, while card and media
 * transfers fill mFilecards and the media store and mark progress in mGameSyncStatus. A NEXT
 * message stops the lobby broadcasts and starts a countdown whose ticks reach the handler field;
 * at zero, startGameActivity hands the next card, the lobby and the cards to the game screen. A
 * failed sync goes through leaveLobbyWithFailedSyncDialog, which leaves the lobby and finishes
 * with RESULT_SYNC_FAILED.
 */
package com.meltavex.meltavex2.ui.game;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.cloud.BYSynchronizerService;
import com.meltavex.meltavex2.model.BYFilecardMultipleChoice;
import com.meltavex.meltavex2.model.BYMedia;
import com.meltavex.meltavex2.model.game.BYLobby;
import com.meltavex.meltavex2.model.game.BYLobbyUserStatus;
import com.meltavex.meltavex2.model.game.GameSyncStatus;
import com.meltavex.meltavex2.model.game.NextCard;
import com.meltavex.meltavex2.persistence.dao.BYMediaDAO;
import com.meltavex.meltavex2.ui.dialog.BYDialogEventReceiver;
import com.meltavex.meltavex2.util.JsonUtils;
import com.meltavex.meltavex2.websocket.WebSocketMessage;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BYLobbyActivity extends BYAbstractGameBroadcastActivity implements BYDialogEventReceiver {

    public static final int JOIN_FOR_RESULT = 977;
    /**
     * Result code set by leaveLobbyWithFailedSyncDialog; the result intent carries the lobby when
     * one is known.
     */
    public static final int RESULT_SYNC_FAILED = 237;
    public static final String TAG = BYLobbyActivity.class.getSimpleName();
    /**
     * Dialog button tags handled in onButtonClick: DISMISS leaves the lobby like the back key,
     * GO_TO_HOME goes home.
     */
    public static final String DISMISS = "dismiss";
    public static final String GO_TO_HOME = "goToHome";
    /**
     * Set on the first accepted start press so that a second tap sends no second start message.
     */
    private boolean mPressedStart = false;
    private BYLobbyUserStatus mOwnUserStatus;
    private GameSyncStatus mGameSyncStatus;
    private NextCard mNextCard;
    /**
     * Cards for the game, set by a FILE_CARD_TRANSFER of the right size or restored after
     * re-creation; startGameActivity copies them into its intent.
     */
    private List<BYFilecardMultipleChoice> mFilecards;
    private Button mBtnStart;
    private Timer mTimer;
    /**
     * Seconds still shown on the countdown; only startTimer and the handler change it.
     */
    private long mTimeLeft;
    private TextView mTextViewTimer;
    private BYPlayerLobbyAdapter mAdapter;
    private ImageView mImageViewRanking;
    private TextView mTvNickname;
    private TextView mTvBrainScore;
    private TextView mTvLobbyID;
    /**
     * Created with the activity on the main thread, so ticks posted from the Timer thread run
     * here, where views may be changed.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The game starts on the tick that brings mTimeLeft to 0, when the whole duration has
            // passed, so a 3 second countdown shows 3, 2 and 1 before switching screens.
            mTimeLeft--;
            if (mTimeLeft > 0) {
                mTextViewTimer.setText(String.valueOf(mTimeLeft));
            } else if (mTimeLeft <= 0){
                startGameActivity();
            } else {
                mTextViewTimer.setText(" ");
            }
        }
    };

    @Override
    protected void cleanUpBlockingRequest() {}

    @Override
    protected int getLayout() {
        return R.layout.contentview_game_lobby;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initialize views
        mImageViewRanking = findViewById(R.id.image_view_lobby_ranking);
        mTvNickname = findViewById(R.id.tv_lobby_own_nickname);
        mTvBrainScore = findViewById(R.id.tv_lobby_own_brainscore);
        mTvLobbyID = findViewById(R.id.tv_lobby_id);
        mBtnStart = findViewById(R.id.button_start_game);
        mTextViewTimer = findViewById(R.id.text_view_lobby_timer);

        // get current lobby
        Intent intent = getIntent();
        // Without a lobby there is nothing to show, so the screen leaves at once with the
        // sync-failed result.
        if(intent != null && intent.hasExtra("lobbyObject")) {
            // A re-created screen goes on with the lobby it saved, not the one it was started with.
            mCurrentLobby = (BYLobby) (savedInstanceState != null ? savedInstanceState.getSerializable("lobbyObject") : intent.getSerializableExtra("lobbyObject"));
        } else {
            leaveLobbyWithFailedSyncDialog();
            return;
        }

        // get user from current lobby
        mOwnUserStatus = mCurrentLobby.getUserStatus(mOwnNickname);
        // The user must be a member of the lobby; if not, the screen closes without setting a
        // result.
        if(mOwnUserStatus == null) {
            Log.e(TAG, "user not in lobby");
            finish();
            return;
        }
        mGameSyncStatus = new GameSyncStatus(mOwnUserStatus);
        // A re-created screen keeps the cards it had received.
        if (savedInstanceState != null && savedInstanceState.getSerializable("filecardList") != null) {
            mFilecards = (List<BYFilecardMultipleChoice>) savedInstanceState.getSerializable("filecardList");
            mGameSyncStatus.setGotFilecards(true);
        }

        // Only the leader can start the game, so the button is hidden and disabled for everyone
        // else.
        if(!mOwnUserStatus.isLeader()) {
            mBtnStart.setEnabled(false);
            mBtnStart.setVisibility(View.GONE);
        }

        // A lobby that is not visible is private, and the action bar shows a title and the
        // private-lobby icon for it.
        if(!mCurrentLobby.isVisible() && getSupportActionBar() != null){
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setTitle(getString(R.string.game_private_lobby));
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(R.drawable.ic_action_private_lobby);
            actionBar.setCustomView(imageView);
        }

        // set font
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        mBtnStart.setTypeface(font);

        RecyclerView rvPlayers = findViewById(R.id.recycler_view_players);
        rvPlayers.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rvPlayers.setLayoutManager(linearLayoutManager);
        mAdapter = new BYPlayerLobbyAdapter(mCurrentLobby);

        rvPlayers.setAdapter(mAdapter);

        // Set Dividers
        DividerItemDecoration divider = new DividerItemDecoration(rvPlayers.getContext(), linearLayoutManager.getOrientation());
        divider.setDrawable(ContextCompat.getDrawable(this, R.drawable.shape_recylcer_view_divider));
        rvPlayers.addItemDecoration(divider);

        // Views and the lobby are ready here, so own rank icon, nickname, score and lobby id can
        // be filled in.
        setPlayerAndLobbyInfo();
    }

    @Override
    protected void handleMessage(WebSocketMessage.Subject subject, String text, int timeElapsed) {

        // Each case that changes the lobby falls through to updatePlayers at the end; the cases
        // that leave the screen or start the countdown return first.
        switch (subject) {
            case JOIN:
                BYLobby lobby = JsonUtils.parseJson(text, BYLobby.class);

                // if there is a new player
                String newPlayer = mLobbyHandler.getNewPlayer(mCurrentLobby, lobby);
                mCurrentLobby = lobby;
                if(!newPlayer.isEmpty() && !newPlayer.equals(mOwnNickname)) {
                    showSnackbar(getString(R.string.toast_player_join, newPlayer));
                }
                break;
            case LEAVE:
                String leftPlayer = JsonUtils.parseJson(text, String.class);
                // Our own nickname in a leave message means we were removed or the lobby closed,
                // so lobby broadcasts stop and an error dialog replaces the snackbar.
                if (leftPlayer.equals(mOwnNickname)) {
                    unregisterBroadcastReceiver();
                    showErrorDialog(getString(R.string.toast_lobby_closed));
                    return;
                } else {
                    mCurrentLobby.removeUser(leftPlayer);
                    showSnackbar(getString(R.string.toast_player_left, leftPlayer));
                }
                break;
            case USER_STATUS:
                BYLobbyUserStatus userStatus = JsonUtils.parseJson(text, BYLobbyUserStatus.class);
                mCurrentLobby.updateUser(userStatus);
                break;
            case FILE_CARD_TRANSFER:
                List<BYFilecardMultipleChoice> filecards = JsonUtils.parseJson(text, new TypeReference<List<BYFilecardMultipleChoice>>() {});
                // The list must hold exactly as many cards as the lobby's card count, e.g. 10
                // cards for a 10-card lobby; any other count ends the sync. Each card's id is set
                // to its cloud id so that cards and media use the same ids.
                if(filecards.size() == mCurrentLobby.getCardCount()){
                    for(BYFilecardMultipleChoice filecard : filecards) {
                        filecard.setFilecardId(filecard.getCloudId());
                    }
                    mFilecards = filecards;
                    mGameSyncStatus.setGotFilecards(true);
                } else {
                    leaveLobbyWithFailedSyncDialog();
                    return;
                }
                break;
            case MEDIA_TRANSFER:
                List<BYMedia> mediaList = JsonUtils.parseJson(text, new TypeReference<List<BYMedia>>() {});
                Log.d("GameWebSocketClient", "onMessage: mediaList size:" + mediaList.size());
                // An empty media list means the game has no media, so media counts as received at
                // once.
                if(mediaList.isEmpty()) {
                    mGameSyncStatus.setGotMedias(true);
                    break;
                }

                BYMediaDAO mediaDAO = MeltaVex2.dataManager().getMediaDAO();
                long lobbyId = Long.parseLong(mCurrentLobby.getId());
                List<BYMedia> oldMedia = mediaDAO.loadMediasByLobbyId(lobbyId);

                // When the media already stored for this lobby equals the list sent, nothing is
                // saved or synced again.
                if(oldMedia != null && oldMedia.equals(mediaList)) {
                    mGameSyncStatus.setGotMedias(true);
                    break;
                }
                // Older game media is removed before the new list is saved with the card cloud ids
                // and this lobby's id; a save or sync-start failure leaves the lobby. Media only
                // counts as received once MEDIA_SYNC_DONE arrives.
                mediaDAO.deleteMediaAndFileFromGame();

                try {
                    for(BYMedia media : mediaList) {
                        media.setFilecardId(media.getFilecardCloudId());
                        media.setLobbyId(lobbyId);
                    }
                    mediaDAO.saveMedias(mediaList);
                    BYSynchronizerService.sendStartGameSync(MeltaVex2.applicationContext, mCurrentLobby.getId());
                } catch (Exception e) {
                    Log.e(TAG, "onMessage: ", e);
                    leaveLobbyWithFailedSyncDialog();
                    return;
                }
                break;
            case MEDIA_SYNC_DONE:
                mGameSyncStatus.setGotMedias(true);
                break;
            case NEXT:
                // No further lobby broadcasts are handled once the countdown starts, and the
                // return skips updatePlayers.
                unregisterBroadcastReceiver();
                long duration = 0;

                mNextCard = JsonUtils.parseJson(text, NextCard.class);
                // The server's duration in milliseconds is shortened by the time the message
                // already spent on its way, e.g. 5000 - 700 = 4300 ms left.
                duration = mNextCard.getDuration() - timeElapsed;
                startTimer(duration);
                return;
        }
        updatePlayers();
    }

    @Override
    public void onBackPressed() {
        // Tells the server we are leaving and stops any media sync before going to the join
        // screen.
        mGameWebSocketClient.sendLeaveMessage(mCurrentLobby);
        BYSynchronizerService.abortCurrentSync();
        goToJoinLobby();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("lobbyObject", mCurrentLobby);
        // The list is copied into an ArrayList so it can be stored as Serializable; null is stored
        // when no cards have arrived, so onCreate restores nothing.
        outState.putSerializable("filecardList", mFilecards == null ? null : new ArrayList<>(mFilecards));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds one always-visible share action that sends the invite text with the lobby id.
        menu.add(0, R.id.menu_lobby_invite_friends, 0, "Invite Friend")
                .setIcon(R.drawable.selector_game_button_share_id)
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        onClickShareID();
                        return true;
                    }
                })
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);


        return true;
    }

    public void leaveLobbyWithFailedSyncDialog() {
        // Sync, broadcasts and any countdown are stopped first so no later message or tick acts on
        // a screen that is finishing.
        BYSynchronizerService.abortCurrentSync();
        unregisterBroadcastReceiver();
        if (mTimer != null) {
            mTimer.cancel();
        }

        Intent result = new Intent();
        // With no lobby, as when onCreate found none in the intent, there is nothing to leave and
        // the result carries no lobby.
        if (mCurrentLobby != null){
            result.putExtra("lobbyObject", mCurrentLobby);
            mGameWebSocketClient.sendLeaveMessage(mCurrentLobby);
        }
        setResult(RESULT_SYNC_FAILED, result);
        finish();
    }

    public void onClickStartGame(View v) {
        // Checks run in order: every player ready, then at least the minimum player count from
        // resources, then no start already sent; the first two show a snackbar, a repeated press
        // is ignored.
        if (!mCurrentLobby.allPlayersReady()) {
            showSnackbar(R.string.toast_players_not_ready);
        } else if (mCurrentLobby.getPlayerCount() < MeltaVex2.applicationContext.getResources().getInteger(R.integer.game_players_minimum)) {
            showSnackbar(R.string.toast_not_enough_players);
        } else if(!mPressedStart){
            mPressedStart = true;
            mGameWebSocketClient.sendStartMessage();
            mBtnStart.setText(getString(R.string.starting_game));
        }
    }

    public void updatePlayers() {
        // Messages may arrive before a lobby is set, and then there is nothing to draw.
        if(mCurrentLobby == null){
            return;
        }
        mAdapter.setData(mCurrentLobby);

        // The start button's colour only shows whether all players are ready; it stays clickable
        // and onClickStartGame checks again.
        if (mCurrentLobby.allPlayersReady()) {
            mBtnStart.setBackgroundColor(ContextCompat.getColor(this, R.color.game_button_color));
        } else {
            mBtnStart.setBackgroundColor(ContextCompat.getColor(this, R.color.game_button_color_deactivated));
        }
    }

    private void setPlayerAndLobbyInfo() {
        // The total score picks the big rank icon, e.g. 260 falls in the 250 to 499 rank and shows
        // the medal.
        int score = mOwnUserStatus.getTotalScore();
        mImageViewRanking.setImageDrawable(mLobbyHandler.getBigDrawableForBrainscore(score));
        mTvNickname.setText(mOwnUserStatus.getNickname());
        mTvBrainScore.setText(String.valueOf(score));
        mTvLobbyID.setText(mCurrentLobby.getId());
    }

    /**
     * Splits the duration in milliseconds into whole seconds plus a remainder used as the first
     * delay, e.g. 4300 ms shows 5 until the first tick after 300 ms shows 4, and the fifth tick,
     * at 4300 ms, starts the game.
     */
    private void startTimer(long duration) {
        // A NEXT message that arrived after its countdown already ran out starts the game without
        // a timer.
        if (duration <= 0) {
            startGameActivity();
            return;
        }

        // An exact number of seconds gives no first delay, e.g. 3000 ms sets 4 with a 0 ms first
        // delay, so the first tick shows 3 at once.
        mTimeLeft = duration/1000 + 1;
        int millisLeft = (int) (duration % 1000);

        mTextViewTimer.setVisibility(View.VISIBLE);
        mTextViewTimer.setText(String.valueOf(mTimeLeft));
        mTimer = new Timer();

        // A fixed rate keeps later ticks on whole seconds after the first delay even if one tick
        // runs late.
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                handler.obtainMessage(1).sendToTarget();
            }
        }, millisLeft, 1000);
    }

    private void startGameActivity() {
        Intent intent = new Intent(BYLobbyActivity.this, BYGameActivity.class);
        // The game screen gets the next card, the lobby and a copy of the cards; the timer is
        // cancelled so no further ticks reach the handler.
        intent.putExtra("nextCardExtra", mNextCard);
        intent.putExtra("lobbyObject", mCurrentLobby);
        intent.putExtra("filecardList", new ArrayList<>(mFilecards));
        if (mTimer != null) {
            mTimer.cancel();
        }
        startActivity(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Ticks stop once the screen is hidden, such as after the game screen has opened.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    public void onClickShareID() {
        startActivity(createShareInviteIntent());
    }

    private void showSnackbar(int stringResourceId) {
        showSnackbar(getString(stringResourceId));
    }

    private void showSnackbar(String message) {
        Snackbar.make(findViewById(R.id.snackbar_container), message, Snackbar.LENGTH_LONG).show();
    }

    private Intent createShareInviteIntent() {
        Intent shareIntent = ShareCompat.IntentBuilder.from(this)
                .setType("text/plain")
                .setText(getString(R.string.game_invite_code, mOwnUserStatus.getNickname(), mCurrentLobby.getId()))
                .getIntent();
        // On Lollipop and later the share activity opens as its own document in the recent apps
        // list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        }
        return shareIntent;
    }

    @Override
    public void onButtonClick(String tag) {
        // Tags other than DISMISS and GO_TO_HOME are ignored.
        if (tag.equals(DISMISS)) {
            onBackPressed();
        } else if (tag.equals(GO_TO_HOME)) {
            goToHome();
        }
    }

    @Override
    protected void goToHome() {
        // A running countdown is cancelled so it cannot open the game screen after the user has
        // gone home.
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.goToHome();
    }
}
