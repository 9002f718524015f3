package com.meltavex.meltavex2.model.game;

import com.meltavex.meltavex2.MeltaVex2;

/**
 * What a player still waits for in a lobby: the game's cards and its media. Once both are on the
 * device the player is ready, which is reported to the game server once, as the player's status
 * with the ready flag set.
 */
public class GameSyncStatus {

    private final BYLobbyUserStatus ownStatus;
    private boolean gotFilecards;
    private boolean gotMedias;
    private boolean reported;

    public GameSyncStatus(BYLobbyUserStatus ownStatus) {
        this.ownStatus = ownStatus;
    }

    public void setGotFilecards(boolean gotFilecards) {
        this.gotFilecards = gotFilecards;
        reportWhenReady();
    }

    public void setGotMedias(boolean gotMedias) {
        this.gotMedias = gotMedias;
        reportWhenReady();
    }

    private void reportWhenReady() {
        if (gotFilecards && gotMedias && !reported) {
            reported = true;
            ownStatus.setReady(true);
            MeltaVex2.getGameWebsocketClient().sendUserStatusMessage(ownStatus);
        }
    }
}
