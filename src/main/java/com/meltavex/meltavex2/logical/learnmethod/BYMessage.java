package com.meltavex.meltavex2.logical.learnmethod;

/**
 * Eine Nachricht zwischen Oberfläche, Lern-Controller und Lernmethode: der Schlüssel des
 * Empfängers (siehe BYLearnController.RECEIVER_*) und die Nummer der Nachricht (MSG_*).
 */
public class BYMessage {

    private final int receiver;
    private final int messageId;

    public BYMessage(int receiver, int messageId) {
        this.receiver = receiver;
        this.messageId = messageId;
    }

    /**
     * Key under which the controller looks up the receiver.
     */
    public int getReceiver() {
        return receiver;
    }

    public int getMessageId() {
        return messageId;
    }
}
