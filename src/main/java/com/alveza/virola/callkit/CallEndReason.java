/*
 * Reasons a call ended, passed to NativeCallService.setCallEnded.
 */
package com.alveza.virola.callkit;

public enum CallEndReason {
    Failed,
    RemoteEnded,
    Canceled,
    Declined,
    AnsweredElsewhere,
    DeclinedElsewhere,
    Unanswered
}
