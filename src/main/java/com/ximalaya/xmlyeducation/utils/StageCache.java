/*
 * Process-wide cache of StageBean objects keyed by stageId, held in a LongSparseArray behind a
 * singleton created on first use.
 */
package com.ximalaya.xmlyeducation.utils;

import android.util.LongSparseArray;

import com.ximalaya.xmlyeducation.bean.actionplan.stage.StageBean;

/*
按stageId缓存StageBean
 */
public class StageCache {
    private LongSparseArray<StageBean> stages;

    private StageCache() {
        stages = new LongSparseArray<>();
    }

    /**
     * A null bean is rejected; a bean with an existing stageId replaces the stored one.
     */
    public void put(StageBean stage) {
        if (stage == null) {
            throw new IllegalArgumentException();
        } else {
            stages.put(stage.stageId, stage);
        }
    }

    /**
     * Returns null when nothing is stored for the key.
     */
    public StageBean getStage(long key) {
        return stages.get(key, null);
    }

    public void clear() {
        stages.clear();
    }

    private static class SingletonHolder {
        public static StageCache instance = new StageCache();
    }

    public static StageCache getInstance() {
        return SingletonHolder.instance;
    }

}
