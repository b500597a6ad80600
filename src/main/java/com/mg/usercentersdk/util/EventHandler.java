package com.mg.usercentersdk.util;

import java.util.ArrayList;

/**
 * An event: execute calls each handler added to it, in order.
 */
public class EventHandler {

    public interface Listener {
        void handle(Object sender, Object args);
    }

    private final ArrayList<Listener> listeners = new ArrayList<Listener>();

    public void add(Listener listener) {
        listeners.add(listener);
    }

    public void execute(Object sender, Object args) {
        for (Listener listener : listeners) {
            listener.handle(sender, args);
        }
    }
}
