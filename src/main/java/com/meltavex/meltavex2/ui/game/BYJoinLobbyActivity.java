/*
 * Shows the open game lobbies and lets the user join one by typing its id, by tapping a row, or
 * open the create-lobby screen from the button. Each resume sets up and connects the game
 * websocket client, puts the screen into its loading state and asks for open lobbies. Server
 * replies come in through handleMessage, which routes them by subject: START_SESSION saves the
 * nickname, requests the list and retries a pending join; CHECK_NICKNAME drives the nickname
 * dialog; OPEN_LOBBIES fills the adapter; JOIN opens BYLobbyActivity. Every join attempt goes
 * through tryJoinLobby, and a lobby returned with a sync failure is reported on the next resume.
 */
package com.meltavex.meltavex2.ui.game;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.model.game.BYLobby;
import com.meltavex.meltavex2.ui.dialog.BYAlertDialog;
import com.meltavex.meltavex2.ui.dialog.BYDialogCreator;
import com.meltavex.meltavex2.ui.dialog.BYDialogEventReceiver;
import com.meltavex.meltavex2.util.JsonUtils;
import com.meltavex.meltavex2.websocket.WebSocketMessage;
import com.fasterxml.jackson.core.type.TypeReference;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BYJoinLobbyActivity extends BYAbstractGameBroadcastActivity
        implements BYLobbyAdapter.LobbyListItemClickListener, BYDialogEventReceiver {

    public static final String TAG = "BYJoinLobbyActivity";

    /**
     * Lobby ids are one to six digits: "42" and "000123" pass, while "1234567" or "4a" fail and
     * show the invalid-id snackbar.
     */
    private static final String LOBBY_ID_PATTERN = "^[0-9]{1,6}$";

    public static final String INTENT_CONNECTION_LOST = "websocketConnectionLost";
    /**
     * Intent extra with a lobby id to join; it is only read in onCreate and is tried once
     * START_SESSION arrives.
     */
    public static final String INTENT_LOBBY_ID = "gameLobbyIdToJoin";

    /**
     * Button codes that the dialogs hand back to onButtonClick.
     */
    private static final String ENTER_NICKNAME = "enterNickname";
    private static final String DISMISS_NICKNAME = "dismissNickname";
    private static final String DISMISS = "dismiss";

    private EditText mTextField;
    private SwipeRefreshLayout mSwipeRefresh;
    private TextView mTextViewNoOpenLobbies;
    /**
     * Set in onActivityResult when BYLobbyActivity reports RESULT_SYNC_FAILED, then cleared in
     * onResume right after the sync-error dialog is built, so the dialog appears once.
     */
    private BYLobby mLobbyToRejoin;
    private ProgressBar mSpinner;
    private BYLobbyAdapter mAdapter;
    private BYChooseNicknameDialog mNicknameDialog;
    /**
     * Pending join from the launching intent; tryJoinLobby nulls it on every attempt, so
     * START_SESSION retries it at most once.
     */
    private String mLobbyIdToJoin;
    /**
     * OK action shared by the indefinite snackbars; it asks for the lobby list again, but only
     * while the socket is open.
     */
    private View.OnClickListener mSnackBarOKListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RecyclerView recyclerView = findViewById(R.id.recycler_view_lobbies);
        mTextField = findViewById(R.id.edit_text_lobby_id);
        mSwipeRefresh = findViewById(R.id.swipe_refresh);
        mSpinner = findViewById(R.id.progress_bar_join_lobby);
        mTextViewNoOpenLobbies = findViewById(R.id.text_view_no_open_lobbies);
        FloatingActionButton fab = findViewById(R.id.fab_open_lobby);

        invalidateOptionsMenu();

        final Intent intent = getIntent();
        if (intent != null && intent.hasExtra(INTENT_LOBBY_ID)) {
            mLobbyIdToJoin = intent.getStringExtra(INTENT_LOBBY_ID);
        }

        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Starts empty; each OPEN_LOBBIES reply replaces the data.
        mAdapter = new BYLobbyAdapter(new ArrayList<BYLobby>(), this);
        recyclerView.setAdapter(mAdapter);

        DividerItemDecoration divider = new DividerItemDecoration(recyclerView.getContext(),
                layoutManager.getOrientation());
        divider.setDrawable(ContextCompat.getDrawable(this, R.drawable.shape_recylcer_view_divider));
        recyclerView.addItemDecoration(divider);

        // Pull-to-refresh only sends the request; the indicator stops at the top of handleMessage
        // when any reply arrives.
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mGameWebSocketClient.sendOpenLobbiesMessage();
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creating a lobby needs a started session and no blocking request, the same
                // checks tryJoinLobby makes.
                if (!mGameWebSocketClient.isSessionStarted()) {
                    showSnackbar(R.string.toast_not_connected_yet, false);
                } else if (mGameWebSocketClient.isRequestInProgress()) {
                    showSnackbar(R.string.toast_request_in_progress, false);
                } else {
                    Intent intent = new Intent(BYJoinLobbyActivity.this, BYCreateLobbyActivity.class);
                    BYJoinLobbyActivity.this.startActivity(intent);
                }
            }
        });

        mTextField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both the hardware Enter key and the IME done action submit the typed id;
                // returning false leaves the event unconsumed for default handling.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    tryJoinLobby(mTextField.getText().toString());
                }
                return false;
            }
        });

        mSnackBarOKListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mGameWebSocketClient.isOpen()) {
                    mGameWebSocketClient.sendOpenLobbiesMessage();
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new client is built and connected on each resume; any exception is only logged, and
        // the screen carries on with whatever client the field then holds.
        try {
            mGameWebSocketClient = MeltaVex2.initGameWebsocketClient();
            mLobbyHandler = mGameWebSocketClient.getLobbyHandler();
            Log.d(TAG, "onResume: mGameWebSocketClient.connect()");
            mGameWebSocketClient.connect();
        } catch (Exception e) {
            Log.d(TAG, "WebSocketClient still connected");
        }

        // Loading state: refresh disabled and spinner shown until OPEN_LOBBIES or a
        // blocking-request cleanup re-enables them.
        mSwipeRefresh.setRefreshing(false);
        mSwipeRefresh.setEnabled(false);
        mTextField.setText("");
        mSpinner.setVisibility(View.VISIBLE);
        mTextViewNoOpenLobbies.setVisibility(View.GONE);

        // If the socket is not open yet, the list is requested later from the START_SESSION
        // branch.
        if (mGameWebSocketClient.isOpen()) {
            mGameWebSocketClient.sendOpenLobbiesMessage();
        }

        // onActivityResult runs before onResume, so a sync failure from the lobby screen is
        // reported here.
        if (mLobbyToRejoin != null) {
            BYDialogCreator.getInstance(this).createSyncErrorDialogForLobby(mLobbyToRejoin.getId());
            mLobbyToRejoin = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Marks the client for closing; on API 16 and up the app goes home, otherwise the activity
        // finishes; the default back handling then runs as well.
        mGameWebSocketClient.setShouldClose(true);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            goToHome();
        } else {
            finish();
        }
        super.onBackPressed();
    }

    @Override
    protected void handleMessage(WebSocketMessage.Subject subject, String payload, int age) {
        // Any reply ends a pull-to-refresh, whatever its subject.
        if (mSwipeRefresh.isRefreshing()) {
            mSwipeRefresh.setRefreshing(false);
        }

        switch (subject) {
            case START_SESSION:
                // The payload is the nickname as a JSON string, saved as "gameNickname" in the
                // app's private preferences.
                final String nickname = JsonUtils.parseJson(payload, String.class);
                SharedPreferences sharedPref = MeltaVex2.applicationContext.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("gameNickname", nickname);
                editor.apply();

                blockingRequestDone();
                // The session flag must be set before tryJoinLobby, which rejects joins until the
                // session has started.
                mGameWebSocketClient.setSessionStarted(true);
                mGameWebSocketClient.sendOpenLobbiesMessage();
                if (mLobbyIdToJoin != null) {
                    tryJoinLobby(mLobbyIdToJoin);
                }
                break;

            case CHECK_NICKNAME:
                // True means taken: the error shows on the dialog's field and the dialog stays
                // open; false starts the session and dismisses the dialog with the spinner shown.
                boolean taken = JsonUtils.parseJson(payload, Boolean.class);
                if (taken) {
                    mNicknameDialog.nicknameTextField.setError(getString(R.string.nickname_dialog_error_taken));
                } else {
                    mGameWebSocketClient.sendStartSessionMessage();
                    disableNicknameDialog();
                }
                break;

            case OPEN_LOBBIES:
                // An empty list shows the "no open lobbies" text instead of rows; the adapter gets
                // its own ArrayList copy.
                List<BYLobby> lobbyList = JsonUtils.parseJson(payload, new TypeReference<List<BYLobby>>() {
                });
                mAdapter.setData(new ArrayList<>(lobbyList));

                if (lobbyList.isEmpty()) {
                    mTextViewNoOpenLobbies.setVisibility(View.VISIBLE);
                } else {
                    mTextViewNoOpenLobbies.setVisibility(View.GONE);
                }

                mSpinner.setVisibility(View.INVISIBLE);
                mSwipeRefresh.setEnabled(true);
                break;

            case JOIN:
                // The receiver is unregistered before the lobby screen takes over; the parsed
                // lobby travels as "lobbyObject", and its result is checked in onActivityResult.
                unregisterBroadcastReceiver();
                blockingRequestDone();

                mCurrentLobby = JsonUtils.parseJson(payload, BYLobby.class);

                Intent intent = new Intent(this, BYLobbyActivity.class);
                intent.putExtra("lobbyObject", mCurrentLobby);
                startActivityForResult(intent, BYLobbyActivity.JOIN_FOR_RESULT);
                break;

            // Other subjects only end the blocking request.
            default:
                blockingRequestDone();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a sync failure from the join flow is kept; any other result is ignored.
        if (requestCode == BYLobbyActivity.JOIN_FOR_RESULT && resultCode == BYLobbyActivity.RESULT_SYNC_FAILED) {
            if (data.hasExtra("lobbyObject")) {
                mLobbyToRejoin = (BYLobby) data.getSerializableExtra("lobbyObject");
            }
        }
    }

    @Override
    protected void showHint(WebSocketMessage.GameLobbyError type) {
        // LOBBY_IS_FULL, LOBBY_DOES_NOT_EXIST and LOBBY_HAS_STARTED get their own text and any
        // other error the generic one, always as an indefinite snackbar with OK.
        final int textRes;

        switch (type) {
            case LOBBY_IS_FULL:
                textRes = R.string.toast_lobby_is_full;
                break;
            case LOBBY_DOES_NOT_EXIST:
                textRes = R.string.toast_lobby_doesnt_exist;
                break;
            case LOBBY_HAS_STARTED:
                textRes = R.string.toast_lobby_started;
                break;
            default:
                textRes = R.string.toast_game_lobby_error;
                break;
        }
        showSnackbar(textRes, true);
    }

    private void showSnackbar(int textRes, boolean longDuration) {
        // Anchored on the progress bar view; the short form stays LENGTH_LONG, while the long form
        // becomes indefinite and gains the OK action that re-requests the list.
        final Snackbar snackbar = Snackbar.make(findViewById(R.id.progress_bar_join_lobby), textRes, Snackbar.LENGTH_LONG);
        if (longDuration) {
            snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(R.string.okButton, mSnackBarOKListener);
        }
        snackbar.show();
    }

    @Override
    public void onListItemClick(BYLobby item) {
        tryJoinLobby(item.getId());
    }

    public void tryJoinLobby(String lobbyId) {
        // Checks run in order (id format, started session, no request in flight), and only then
        // are the spinner shown and the join sent; the pending id is cleared first so
        // START_SESSION never retries it.
        final Pattern pattern = Pattern.compile(LOBBY_ID_PATTERN);
        final Matcher matcher = pattern.matcher(lobbyId);
        mLobbyIdToJoin = null;

        if (!matcher.matches()) {
            showSnackbar(R.string.toast_lobby_id_not_valid, true);
        } else if (!mGameWebSocketClient.isSessionStarted()) {
            showSnackbar(R.string.toast_not_connected_yet, false);
        } else if (mGameWebSocketClient.isRequestInProgress()) {
            showSnackbar(R.string.toast_request_in_progress, false);
        } else {
            mSpinner.setVisibility(View.VISIBLE);
            mGameWebSocketClient.sendJoinMessage(lobbyId);
        }
    }

    @Override
    protected void cleanUpBlockingRequest() {
        // Called when a blocking request ends: the spinner is hidden and pull-to-refresh becomes
        // usable again.
        mSpinner.setVisibility(View.INVISIBLE);
        mSwipeRefresh.setEnabled(true);
    }

    public void showNicknameDialog() {
        // A new dialog each time; the field keeps it so CHECK_NICKNAME can set an error on it or
        // dismiss it.
        mNicknameDialog = new BYChooseNicknameDialog();
        mNicknameDialog.setNegativeButton(getString(android.R.string.cancel), DISMISS_NICKNAME);
        mNicknameDialog.setPositiveButton(getString(R.string.nickname_dialog_confirm));
        mNicknameDialog.show(getSupportFragmentManager(), "chooseNicknameDialog");
    }

    private void disableNicknameDialog() {
        mNicknameDialog.dismiss();
        mSpinner.setVisibility(View.VISIBLE);
        mSwipeRefresh.setEnabled(false);
    }

    @Override
    public void onButtonClick(String code) {
        // Cancelling the nickname dialog opens an alert saying a nickname is required; its repeat
        // button reopens the dialog, and its cancel button leaves the screen through
        // onBackPressed.
        switch (code) {
            case DISMISS_NICKNAME:
                final BYAlertDialog dialog = new BYAlertDialog();
                dialog.setTitle("", BYAlertDialog.MOOD_NEGATIVE);
                dialog.setMessage(getString(R.string.toast_nickname_required));
                dialog.setPositiveButton(getString(R.string.nickname_dialog_repeat), ENTER_NICKNAME);
                dialog.setNegativeButton(getString(android.R.string.cancel), DISMISS);
                dialog.show(getSupportFragmentManager(), "nickname");
                break;

            case ENTER_NICKNAME:
                showNicknameDialog();
                break;

            case DISMISS:
                onBackPressed();

            default:
                break;
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.contentview_game_join_lobby;
    }
}
