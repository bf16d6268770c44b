/*
 * Holds an enterprise's id, full and short names, logo and cover images.
 */
package com.ximalaya.xmlyeducation.bean.enterpriseInfo;

import java.util.List;

public class EnterpriseInfoDataBean {
	public int enterpriseId;
	public String name;
	public String simpleName;
	public String logo;
	public List<String> covers;
}
