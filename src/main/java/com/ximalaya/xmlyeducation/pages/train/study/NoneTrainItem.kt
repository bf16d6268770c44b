/*
 * Marker item with no data, appended after a lone train item in the fragment's list.
 */
package com.ximalaya.xmlyeducation.pages.train.study

class NoneTrainItem
