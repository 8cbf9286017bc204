// Stand-in for JxBrowser's Observer: told of one event.
package com.teamdev.jxbrowser.event;

@FunctionalInterface
public interface Observer<E> {
    void on(E event);
}
