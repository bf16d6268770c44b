/*
 * Declares a named subclass of StatDataSuite with SyncPlayDataCell as its cell type, marked
 * NoProguard, adding no members.
 */
package com.ximalaya.xmlyeducation.service.record;

import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.NoProguard;
import com.ximalaya.xmlyeducation.service.record.bean.SyncPlayDataCell;
import com.brilelia.ting.android.statisticsservice.bean.StatDataSuite;

public class ConvertSyncToServer extends StatDataSuite<SyncPlayDataCell> implements NoProguard { }
