// Stand-in for JxBrowser's Subscription: ends the observing that made it.
package com.teamdev.jxbrowser.event;

@FunctionalInterface
public interface Subscription {
    void unsubscribe();
}
