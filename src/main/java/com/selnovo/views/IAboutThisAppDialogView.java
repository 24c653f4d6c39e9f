/*
 * Two callbacks: one takes a colour string, the other signals success.
 */
package com.selnovo.views;

public interface IAboutThisAppDialogView {
    void applyTheme(String color);

    void success();
}
