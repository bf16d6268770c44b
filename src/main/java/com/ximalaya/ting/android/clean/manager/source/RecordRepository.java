/*
 * Abstract repository base for record data of type T, using the empty BatchRecordBean as its
 * second type argument.
 */
package com.ximalaya.ting.android.clean.manager.source;

import com.ximalaya.ting.android.clean.DataRepository;

public abstract class RecordRepository<T> extends DataRepository<T, RecordRepository.BatchRecordBean> {


	public static class BatchRecordBean {

	}
}
