package com.meltavex.meltavex2.websocket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.cloud.BYSynchronizerService;
import com.meltavex.meltavex2.cloud.util.BYInstallationIDUtil;
import com.meltavex.meltavex2.model.BYUser;
import com.meltavex.meltavex2.model.game.Answer;
import com.meltavex.meltavex2.model.game.BYLobby;
import com.meltavex.meltavex2.model.game.BYLobbyUserStatus;
import com.meltavex.meltavex2.ui.game.BYLobbyHandler;
import com.meltavex.meltavex2.ui.preferences.BYSharedPreferences;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's connection to the game server. Every message that comes in is put into the queue of
 * its BYLobbyHandler, which tells the game screens by a local broadcast. On opening it starts the
 * game session for this user (its cloud id, or the installation id) with the nickname chosen or
 * saved on this device. Joining, opening a lobby and starting the session are blocking requests:
 * the screens send no other until the reply came (blockingRequestDone). When the media sync of a
 * lobby has ended, a MEDIA_SYNC_DONE message is queued as if it had come from the server.
 * The server's address is the string resource game_server_url, or the system property
 * meltavex.game_server_url.
 */
public class GameWebSocketClient extends WebSocketClient {

    private static final String TAG = "GameWebSocketClient";
    public static final String SERVER_URL_PROPERTY = "meltavex.game_server_url";

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final Context context;
    private final String userId;
    private final BYLobbyHandler lobbyHandler;
    private final BroadcastReceiver syncReceiver;
    private volatile boolean sessionStarted;
    private volatile boolean requestInProgress;
    /** The nickname last checked with the server, claimed with the next session start. */
    private String chosenNickname;

    public GameWebSocketClient(Context context) {
        this(context, ownUserId(context));
    }

    /**
     * A client that plays as the given user.
     */
    public GameWebSocketClient(Context context, String userId) {
        super(serverUri(context));
        this.context = context.getApplicationContext();
        this.userId = userId;
        final Context appContext = this.context;
        // The handler is used as a plain object, never started as a service, so it gets the
        // application context here to send its broadcasts with.
        this.lobbyHandler = new BYLobbyHandler() {
            {
                attachBaseContext(appContext);
            }
        };
        this.syncReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getIntExtra("INTENT_MSG_KEY", -1) == BYSynchronizerService.MSG_SYNC_SUCCEEDED_QUIET
                        && BYSynchronizerService.isGameSync()) {
                    receive(new WebSocketMessage(WebSocketMessage.Subject.MEDIA_SYNC_DONE, null));
                }
            }
        };
        LocalBroadcastManager.getInstance(appContext).registerReceiver(syncReceiver, new IntentFilter("updateBroadcast"));
    }

    private static URI serverUri(Context context) {
        String url = System.getProperty(SERVER_URL_PROPERTY);
        if (url == null || url.isEmpty()) {
            url = context.getString(R.string.game_server_url);
        }
        return URI.create(url);
    }

    private static String ownUserId(Context context) {
        BYUser user = MeltaVex2.dataManager().getUserDAO().loadUser();
        if (user != null && user.getCloudId() != null) {
            return user.getCloudId();
        }
        return BYInstallationIDUtil.getInstallationID(context);
    }

    public BYLobbyHandler getLobbyHandler() {
        return lobbyHandler;
    }

    public boolean isSessionStarted() {
        return sessionStarted;
    }

    public void setSessionStarted(boolean sessionStarted) {
        this.sessionStarted = sessionStarted;
    }

    public boolean isRequestInProgress() {
        return requestInProgress;
    }

    public void setRequestInProgress(boolean requestInProgress) {
        this.requestInProgress = requestInProgress;
    }

    /**
     * Closes the connection when set; the next initGameWebsocketClient makes a new client.
     */
    public void setShouldClose(boolean shouldClose) {
        if (shouldClose) {
            close();
        }
    }

    // ------------------------------------------------------------------------------------------
    // WebSocketClient

    @Override
    public void onOpen(ServerHandshake handshake) {
        Log.d(TAG, "onOpen");
        sendStartSessionMessage();
    }

    @Override
    public void onMessage(String text) {
        try {
            receive(MAPPER.readValue(text, WebSocketMessage.class));
        } catch (Exception e) {
            Log.e(TAG, "onMessage: unreadable message " + text, e);
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        Log.d(TAG, "onClose: " + code + " " + reason);
        sessionStarted = false;
        requestInProgress = false;
        LocalBroadcastManager.getInstance(context).unregisterReceiver(syncReceiver);
    }

    @Override
    public void onError(Exception e) {
        Log.e(TAG, "onError", e);
    }

    private void receive(WebSocketMessage message) {
        message.setReceivedAt(System.currentTimeMillis());
        lobbyHandler.addToMessageQueue(message);
    }

    // ------------------------------------------------------------------------------------------
    // requests

    /**
     * Starts the session with the nickname last checked, or else the one saved on this device;
     * the server answers START_SESSION with the nickname, or NICKNAME_REQUIRED.
     */
    public void sendStartSessionMessage() {
        String nickname = chosenNickname;
        if (nickname == null) {
            nickname = context.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE)
                    .getString(BYSharedPreferences.GAME_NICKNAME, null);
        }
        Map<String, String> session = new LinkedHashMap<>();
        session.put("userId", userId);
        session.put("nickname", nickname);
        requestInProgress = send(WebSocketMessage.Subject.START_SESSION, session);
    }

    /**
     * The server answers CHECK_NICKNAME with true if another player has the nickname.
     */
    public void sendCheckNicknameMessage(String nickname) {
        chosenNickname = nickname;
        send(WebSocketMessage.Subject.CHECK_NICKNAME, nickname);
    }

    public void sendOpenLobbiesMessage() {
        send(WebSocketMessage.Subject.OPEN_LOBBIES, null);
    }

    public void sendAvailableLessonsMessage() {
        send(WebSocketMessage.Subject.AVAILABLE_LESSONS, null);
    }

    /**
     * The server gives the lobby its id and answers with JOIN, then the cards and media.
     */
    public void sendOpenLobbyMessage(BYLobby lobby) {
        requestInProgress = send(WebSocketMessage.Subject.OPEN_LOBBY, lobby);
    }

    /**
     * The server answers with JOIN, then the cards and media, or with an error.
     */
    public void sendJoinMessage(String lobbyId) {
        requestInProgress = send(WebSocketMessage.Subject.JOIN, lobbyId);
    }

    public void sendLeaveMessage(BYLobby lobby) {
        send(WebSocketMessage.Subject.LEAVE, lobby.getId());
    }

    public void sendUserStatusMessage(BYLobbyUserStatus status) {
        send(WebSocketMessage.Subject.USER_STATUS, status);
    }

    /**
     * The leader starts the game of the lobby the player is in.
     */
    public void sendStartMessage() {
        send(WebSocketMessage.Subject.START_GAME, null);
    }

    public void sendAnswerMessage(Answer answer) {
        send(WebSocketMessage.Subject.ANSWER, answer);
    }

    /**
     * Sends the payload as the JSON content of a message; nothing is sent while the connection
     * is not open.
     *
     * @return whether the message was sent
     */
    private boolean send(WebSocketMessage.Subject subject, Object payload) {
        if (!isOpen()) {
            Log.d(TAG, "send " + subject + ": not connected");
            return false;
        }
        try {
            String content = payload == null ? null : MAPPER.writeValueAsString(payload);
            send(MAPPER.writeValueAsString(new WebSocketMessage(subject, content)));
            return true;
        } catch (JsonProcessingException | WebsocketNotConnectedException e) {
            Log.e(TAG, "send " + subject, e);
            return false;
        }
    }
}
