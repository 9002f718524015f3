package com.meltavex.meltavex2.model.game;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A game lobby: its id on the game server (up to six digits), its name (the lesson's title), the
 * lesson its cards come from, the game mode, whether it is listed for everyone, the number of
 * cards and its players by nickname.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BYLobby implements Serializable {

    public enum Mode {
        HIGH_SCORE
    }

    private String id;
    private String lobbyName;
    private long originalLessonId;
    private Mode mode;
    private boolean visible;
    private int cardCount;
    private Map<String, BYLobbyUserStatus> nicknameToStatus = new LinkedHashMap<>();

    public BYLobby() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLobbyName() {
        return lobbyName;
    }

    public void setLobbyName(String lobbyName) {
        this.lobbyName = lobbyName;
    }

    public long getOriginalLessonId() {
        return originalLessonId;
    }

    public void setOriginalLessonId(long originalLessonId) {
        this.originalLessonId = originalLessonId;
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getCardCount() {
        return cardCount;
    }

    public void setCardCount(int cardCount) {
        this.cardCount = cardCount;
    }

    public Map<String, BYLobbyUserStatus> getNicknameToStatus() {
        return nicknameToStatus;
    }

    public void setNicknameToStatus(Map<String, BYLobbyUserStatus> nicknameToStatus) {
        this.nicknameToStatus = nicknameToStatus != null ? nicknameToStatus : new LinkedHashMap<String, BYLobbyUserStatus>();
    }

    @JsonIgnore
    public int getPlayerCount() {
        return nicknameToStatus.size();
    }

    /**
     * A new list of the nicknames, free for the caller to change.
     */
    @JsonIgnore
    public ArrayList<String> getPlayers() {
        return new ArrayList<>(nicknameToStatus.keySet());
    }

    /**
     * @return the player's status, or null if the nickname is not in this lobby
     */
    public BYLobbyUserStatus getUserStatus(String nickname) {
        return nicknameToStatus.get(nickname);
    }

    public void removeUser(String nickname) {
        nicknameToStatus.remove(nickname);
    }

    /**
     * Replaces the status of the player with the status's nickname, or adds the player.
     */
    public void updateUser(BYLobbyUserStatus status) {
        nicknameToStatus.put(status.getNickname(), status);
    }

    public boolean allPlayersReady() {
        for (BYLobbyUserStatus status : nicknameToStatus.values()) {
            if (!status.isReady()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The points of the player in this game; throws if the nickname is not in this lobby.
     */
    public int getScore(String nickname) {
        return nicknameToStatus.get(nickname).getScore();
    }
}
