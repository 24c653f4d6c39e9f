/*
 * One callback that takes a colour string.
 */
package com.selnovo.views;

public interface IExhibitorView {
    void applyColorScheme(String colour);
}
