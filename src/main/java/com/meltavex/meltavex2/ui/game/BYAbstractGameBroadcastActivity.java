package com.meltavex.meltavex2.ui.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;
import com.meltavex.meltavex2.BuildConfig;
import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.model.game.BYLobby;
import com.meltavex.meltavex2.ui.BYAbstractActivity;
import com.meltavex.meltavex2.ui.BYHomeActivity;
import com.meltavex.meltavex2.ui.BYHomePieChartActivity;
import com.meltavex.meltavex2.ui.dialog.BYAlertDialog;
import com.meltavex.meltavex2.ui.preferences.BYSharedPreferences;
import com.meltavex.meltavex2.websocket.BroadcastTopic;
import com.meltavex.meltavex2.websocket.GameWebSocketClient;
import com.meltavex.meltavex2.websocket.WebSocketMessage;

/**
 * Base of the game screens that talk to the game server. While the screen is in front it
 * receives BYLobbyHandler's local broadcasts and takes the queued messages one by one: each one
 * goes with its age in milliseconds to handleMessage, a refusal to showHint (or, for a missing
 * nickname, to the nickname dialog of the join screen). A screen that unregisters stops taking
 * messages at once, so the ones after it wait in the queue for the next screen.
 */
public abstract class BYAbstractGameBroadcastActivity extends BYAbstractActivity {

    public static final String DISMISS = "dismiss";
    public static final String GO_TO_HOME = "goToHome";

    protected GameWebSocketClient mGameWebSocketClient;
    protected BYLobbyHandler mLobbyHandler;
    protected BYLobby mCurrentLobby;
    protected String mOwnNickname;

    private boolean mReceiverRegistered;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getSerializableExtra(BYLobbyHandler.TOPIC) == BroadcastTopic.NEW_MESSAGE) {
                pollMessages();
            }
        }
    };

    /**
     * @param subject what the message is about
     * @param content the JSON text of the message's payload
     * @param age     milliseconds since the message came in
     */
    protected abstract void handleMessage(WebSocketMessage.Subject subject, String content, int age);

    /**
     * Undoes what the screen shows while a blocking request runs.
     */
    protected abstract void cleanUpBlockingRequest();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGameWebSocketClient = MeltaVex2.initGameWebsocketClient();
        mLobbyHandler = mGameWebSocketClient.getLobbyHandler();
        mOwnNickname = MeltaVex2.applicationContext.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE)
                .getString(BYSharedPreferences.GAME_NICKNAME, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerBroadcastReceiver();
        // Messages that came while no screen listened are taken now.
        mLobbyHandler.sendBroadcast(BroadcastTopic.NEW_MESSAGE);
    }

    @Override
    protected void onPause() {
        unregisterBroadcastReceiver();
        super.onPause();
    }

    private void registerBroadcastReceiver() {
        if (!mReceiverRegistered) {
            LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter(BYLobbyHandler.LOBBY_BROADCAST));
            mReceiverRegistered = true;
        }
    }

    protected void unregisterBroadcastReceiver() {
        if (mReceiverRegistered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
            mReceiverRegistered = false;
        }
    }

    private void pollMessages() {
        WebSocketMessage message;
        while (mReceiverRegistered && (message = mLobbyHandler.pollMessage()) != null) {
            if (message.getError() != null) {
                blockingRequestDone();
                if (message.getError() == WebSocketMessage.GameLobbyError.NICKNAME_REQUIRED
                        && this instanceof BYJoinLobbyActivity) {
                    ((BYJoinLobbyActivity) this).showNicknameDialog();
                } else {
                    showHint(message.getError());
                }
            } else {
                handleMessage(message.getSubject(), message.getContent(), message.getAge());
            }
        }
    }

    /**
     * The blocking request is answered: other requests may be sent again.
     */
    protected void blockingRequestDone() {
        mGameWebSocketClient.setRequestInProgress(false);
        cleanUpBlockingRequest();
    }

    protected void showHint(WebSocketMessage.GameLobbyError error) {
        showHint(getString(R.string.toast_game_lobby_error));
    }

    protected void showHint(String text) {
        Snackbar.make(findViewById(android.R.id.content), text, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Shows the message in a dialog that leads back to the join screen ("dismiss") or home
     * ("goToHome").
     */
    protected void showErrorDialog(String message) {
        BYAlertDialog dialog = BYAlertDialog.newInstance(false);
        dialog.setTitle(getString(R.string.game_error_title), BYAlertDialog.MOOD_NEGATIVE);
        dialog.setMessage(message);
        dialog.setPositiveButton(getString(R.string.okButton), DISMISS);
        dialog.setNeutralButton(getString(R.string.game_go_to_home), GO_TO_HOME);
        dialog.show(getSupportFragmentManager(), "gameErrorDialog");
    }

    /**
     * The buttons of the error dialog, for the screens that don't handle them themselves.
     */
    public void onButtonClick(String buttonId) {
        if (DISMISS.equals(buttonId)) {
            goToJoinLobby();
        } else if (GO_TO_HOME.equals(buttonId)) {
            goToHome();
        }
    }

    /**
     * Back to the join screen, closing the game screens above it.
     */
    protected void goToJoinLobby() {
        unregisterBroadcastReceiver();
        Intent intent = new Intent(this, BYJoinLobbyActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * To the home screen, closing the screens above it.
     */
    protected void goToHome() {
        unregisterBroadcastReceiver();
        Intent intent = new Intent(this, BuildConfig.PIE_CHART_HOME_SCREEN ? BYHomePieChartActivity.class : BYHomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}
