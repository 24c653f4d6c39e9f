/*
 * An empty interface with no methods, usable only as a marker type.
 */
package com.selnovo.views;

public interface IAgendaByTrackFragmentView {
}
