// Stand-in for JxBrowser's document: there is no DOM, so no selector finds an element.
package com.teamdev.jxbrowser.dom;

import java.util.Optional;

public final class Document {
    public Optional<Element> findElementByCssSelector(String selector) {
        return Optional.empty();
    }
}
