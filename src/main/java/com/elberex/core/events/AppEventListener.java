/*
 * Receives each event an AppEventBus fires, called on the main thread.
 */
package com.elberex.core.events;

public interface AppEventListener {
    void onEvent(AppEvent event);
}
