package com.meltavex.meltavex2.websocket;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One message of the game websocket, sent as JSON both ways:
 * {"subject":"JOIN","content":"<JSON text of the payload>","error":null}. A reply the server
 * refuses carries an error instead of content. The time it came in is kept on this device, so a
 * screen can tell how long it waited in the queue.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WebSocketMessage {

    /**
     * What a message is about. OPEN_LOBBY and START_GAME are only sent by the app, MEDIA_SYNC_DONE
     * is made on the device when the lobby's media are fetched; the others go both ways or come
     * from the server.
     */
    public enum Subject {
        START_SESSION,
        CHECK_NICKNAME,
        OPEN_LOBBIES,
        AVAILABLE_LESSONS,
        OPEN_LOBBY,
        JOIN,
        LEAVE,
        USER_STATUS,
        FILE_CARD_TRANSFER,
        MEDIA_TRANSFER,
        MEDIA_SYNC_DONE,
        START_GAME,
        NEXT,
        START_TIMER,
        ANSWER,
        END_GAME
    }

    /**
     * Why the server refused a request. NICKNAME_REQUIRED asks the player to choose a nickname
     * first; REQUEST_FAILED stands for any other refusal.
     */
    public enum GameLobbyError {
        LOBBY_IS_FULL,
        LOBBY_DOES_NOT_EXIST,
        LOBBY_HAS_STARTED,
        NICKNAME_REQUIRED,
        REQUEST_FAILED
    }

    private Subject subject;
    private String content;
    private GameLobbyError error;
    @JsonIgnore
    private long receivedAt;

    public WebSocketMessage() {
    }

    public WebSocketMessage(Subject subject, String content) {
        this.subject = subject;
        this.content = content;
    }

    public Subject getSubject() {
        return subject;
    }

    public void setSubject(Subject subject) {
        this.subject = subject;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public GameLobbyError getError() {
        return error;
    }

    public void setError(GameLobbyError error) {
        this.error = error;
    }

    @JsonIgnore
    public void setReceivedAt(long receivedAt) {
        this.receivedAt = receivedAt;
    }

    /**
     * Milliseconds since the message came in.
     */
    @JsonIgnore
    public int getAge() {
        return (int) (System.currentTimeMillis() - receivedAt);
    }
}
