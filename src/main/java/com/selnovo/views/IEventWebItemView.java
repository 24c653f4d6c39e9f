/*
 * Callbacks for loading an HTML string with a command flag, and for a colour.
 */
package com.selnovo.views;

public interface IEventWebItemView {
    void loadHTML(String html, boolean isInternalCommand);
    void applyColorScheme(String colour);
}
