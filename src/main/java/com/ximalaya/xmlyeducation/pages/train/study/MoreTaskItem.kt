/*
 * Marker item with no data; MoreTaskBinder shows the more-tasks entry for it.
 */
package com.ximalaya.xmlyeducation.pages.train.study

class MoreTaskItem
