/*
 * PBDataLoader parses the server's data object into Data and sets it here.
 */
package com.ixtavan.player.playback.bean;

import com.baijiahulian.livecore.models.LPExpressionModel;

import java.util.List;

public class ExpressionBean {
    public Data data;

    public static class Data {
        public List<LPExpressionModel> expression;
    }
}
