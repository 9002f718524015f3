package com.meltavex.meltavex2.logical.learnmethod;

/**
 * Empfänger von Nachrichten des Lern-Controllers (Oberfläche, Controller oder Lernmethode).
 */
public interface BYMessageReceiver {

    void sendMessage(BYMessage message);
}
