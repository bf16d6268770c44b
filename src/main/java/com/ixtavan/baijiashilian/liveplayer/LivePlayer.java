package com.ixtavan.baijiashilian.liveplayer;

/** The player of a live room; a playback room has none. */
public interface LivePlayer {
}
