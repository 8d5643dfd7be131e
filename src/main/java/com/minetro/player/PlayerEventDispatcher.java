/*
 * Fans player callbacks out to a set of listeners while being one PlayerListener itself, which
 * TVVideoView notifies. The set is created on the first add, so every notify method does nothing
 * until a listener exists. As a HashSet, it drops duplicates and delivers in no fixed order. One
 * listener can be held as primary, and setting a new primary removes the previous one from the
 * set.
 */
package com.minetro.player;

import java.util.HashSet;
import java.util.Set;

class PlayerEventDispatcher implements PlayerListener {

    private Set<PlayerListener> listeners;

    private PlayerListener primaryListener;

    @Override
    public void onStatusChanged(int status) {
        if (this.listeners != null) {
            for (PlayerListener listener : listeners) {
                listener.onStatusChanged(status);
            }
        }
    }

    @Override
    public void onModeChanged(int mode) {
        if (this.listeners != null) {
            for (PlayerListener listener : listeners) {
                listener.onModeChanged(mode);
            }
        }
    }

    @Override
    public void dispatchEvent(int event, Integer... args) {
        if (this.listeners != null) {
            for (PlayerListener listener : listeners) {
                listener.dispatchEvent(event, args);
            }
        }
    }

    /**
     * The old primary is removed first. With null, nothing is added and the field keeps the old
     * reference.
     */
    void setPrimaryListener(PlayerListener primaryListener) {
        removeListener(this.primaryListener);
        if (primaryListener != null) {
            this.primaryListener = primaryListener;
            addListener(primaryListener);
        }
    }

    void addListener(PlayerListener listener) {
        if (listener == null)
            return;
        if (this.listeners == null) {
            this.listeners = new HashSet<PlayerListener>();
        }
        this.listeners.add(listener);
    }

    void removeListener(PlayerListener listener) {
        if (this.listeners == null || listener == null)
            return;
        this.listeners.remove(listener);
    }
}
