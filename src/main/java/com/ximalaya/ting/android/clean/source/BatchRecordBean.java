package com.ximalaya.ting.android.clean.source;

import com.ximalaya.ting.android.clean.manager.source.RecordRepository;

/**
 * The record repository's batch result, as the API layer imports it.
 */
public class BatchRecordBean extends RecordRepository.BatchRecordBean {
}
