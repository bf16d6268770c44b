package com.brilelia.ting.android.statisticsservice.bean;

/**
 * One packed batch of statistics events; written to a cache file as JSON and uploaded as such.
 */
public class StatDataSuite<T> {
    private T[] wraperData;

    public void setWraperData(T[] wraperData) {
        this.wraperData = wraperData;
    }

    public int getWraperDataListSize() {
        return wraperData == null ? 0 : wraperData.length;
    }

    public T getWraperDataItem(int index) {
        return wraperData[index];
    }
}
