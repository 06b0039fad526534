/*
 * Callbacks telling registered screens a call became active or disconnected.
 */
package com.alveza.virola.callkit;

import java.util.UUID;

public interface CallObserver {
    void onCallActive(UUID callId);
    void onCallDisconnected(UUID callId);
}
