package com.ximalaya.xmlyeducation.bean.subscribe;

/**
 * One subscribed entry: its type (1 course, 6 study list) and the parsed item.
 */
public class SubscribeBean {
    public int type;
    public Object item;

    public SubscribeBean(int type, Object item) {
        this.type = type;
        this.item = item;
    }
}
