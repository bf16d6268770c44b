/*
 * Item type that carries no data; its class alone routes a row to UnsupportedTypeAdapter.
 */
package com.ximalaya.xmlyeducation.pages.train.study

class StudyTrainEmptyMarker{}
