/*
 * One callback that takes a colour scheme string.
 */
package com.selnovo.views;

public interface IEventAttendeesView {

    void applyColorScheme(String color);
}
