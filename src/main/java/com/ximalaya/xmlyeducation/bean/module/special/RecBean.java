/*
 * A section of recommended links: a title plus its link entries.
 */
package com.ximalaya.xmlyeducation.bean.module.special;

import java.util.List;

public class RecBean{
    public String title;
    public List<RecLinkBean> data;
}
