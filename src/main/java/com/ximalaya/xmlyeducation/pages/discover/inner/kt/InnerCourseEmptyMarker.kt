/*
 * Stateless marker type with no data, registered to NoInnerCourseBinder.
 */
package com.ximalaya.xmlyeducation.pages.discover.inner.kt

class InnerCourseEmptyMarker
