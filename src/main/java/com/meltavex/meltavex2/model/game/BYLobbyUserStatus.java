package com.meltavex.meltavex2.model.game;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A player of a game lobby as the game server reports it: connected, ready (cards and media are
 * on the device), leader (opened the lobby and starts the game), answered (the current card),
 * the points of this game, the brainscore collected over all games and the place in this game.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BYLobbyUserStatus implements Serializable {

    private boolean connected;
    private boolean ready;
    private boolean leader;
    private int score;
    private int totalScore;
    private boolean answered;
    private String nickname;
    private int ranking;

    public BYLobbyUserStatus() {
    }

    public BYLobbyUserStatus(boolean connected, boolean ready, boolean leader, int score, int totalScore,
                             boolean answered, String nickname, int ranking) {
        this.connected = connected;
        this.ready = ready;
        this.leader = leader;
        this.score = score;
        this.totalScore = totalScore;
        this.answered = answered;
        this.nickname = nickname;
        this.ranking = ranking;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isLeader() {
        return leader;
    }

    public void setLeader(boolean leader) {
        this.leader = leader;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(int totalScore) {
        this.totalScore = totalScore;
    }

    public boolean isAnswered() {
        return answered;
    }

    public void setAnswered(boolean answered) {
        this.answered = answered;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getRanking() {
        return ranking;
    }

    public void setRanking(int ranking) {
        this.ranking = ranking;
    }
}
