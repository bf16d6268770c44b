package com.brilelia.ting.android.statisticsservice.bean;

/**
 * Base of a statistics event; the recorder stamps ts when the event is pushed.
 */
public class StatWraper {
    public long ts;
}
