// Stand-in for JxBrowser's Network: the request callbacks and response observers of one profile.
package com.teamdev.jxbrowser.net;

import com.teamdev.jxbrowser.event.Observer;
import com.teamdev.jxbrowser.event.Subscription;
import com.teamdev.jxbrowser.net.event.ResponseBytesReceived;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Network {
    private final Map<Class<?>, Object> callbacks = new ConcurrentHashMap<>();
    private final List<Observer<ResponseBytesReceived>> observers = new CopyOnWriteArrayList<>();

    /** One callback per type; a later one replaces the earlier. */
    public <C> void set(Class<C> type, C callback) {
        callbacks.put(type, callback);
    }

    public void remove(Class<?> type) {
        callbacks.remove(type);
    }

    public Subscription on(Class<ResponseBytesReceived> eventType, Observer<ResponseBytesReceived> observer) {
        observers.add(observer);
        return () -> observers.remove(observer);
    }

    /** Stand-in internal: the callback set for this type, if any. */
    public <C> Optional<C> callback(Class<C> type) {
        return Optional.ofNullable(type.cast(callbacks.get(type)));
    }

    /** Stand-in internal: tells every observer of a response body. */
    public void responseBytesReceived(ResponseBytesReceived event) {
        observers.forEach(observer -> observer.on(event));
    }
}
