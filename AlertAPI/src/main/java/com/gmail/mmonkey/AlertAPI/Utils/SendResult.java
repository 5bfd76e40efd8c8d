/*
 * Pairs each send outcome with a flag telling whether the message went out; only SUCCESS carries
 * true.
 */
package com.gmail.mmonkey.AlertAPI.Utils;

public enum SendResult {
    SUCCESS(true),
    ALERT_SEND_EVENT_WAS_CANCELLED(false),
    UNABLE_TO_RETRIEVE_RECIPIENT(false),
    UNABLE_TO_RETRIEVE_SENDER(false),
    NO_CONTACTS_FOUND(false),
    RECIPIENT_NOT_IN_ADDRESS_BOOK(false),
    RECIPIENT_HAS_NOT_ACCEPTED_TERMS(false),
    RECIPIENT_ONLINE(false),
    SENDER_NOT_IN_ADDRESS_BOOK(false),
    SENDER_NOT_ALLOWED_TO_SEND_MESSAGES(false),
    SENDER_NOT_ALLOWED_TO_SEND_MESSAGES_TO_ALL(false),
    SENDER_HAS_NOT_ACCEPTED_TERMS(false),
    SENDER_IS_ON_RECIPIENTS_IGNORE_LIST(false),
    MESSAGIN_EXCEPTION_CHECK_STACK_TRACE(false);

    private final boolean sent;

    private SendResult(boolean sent) {
        this.sent = sent;
    }

    /**
     * Callers can test for delivery through this flag instead of comparing constants, since every
     * failure reason returns false.
     */
    public boolean isSent() {
        return sent;
    }
}
