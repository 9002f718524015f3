package com.meltavex.meltavex2.websocket;

/**
 * What a local broadcast of BYLobbyHandler announces, sent as its TOPIC extra: NEW_MESSAGE means
 * the game websocket's queue has a message to poll.
 */
public enum BroadcastTopic {
    NEW_MESSAGE
}
