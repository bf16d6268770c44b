/*
 * Stateless marker that PublicCourseFragment adds when categories exist but no courses do,
 * rendered by PublicCourseEmptyBinder.
 */
package com.ximalaya.xmlyeducation.pages.discover.publiccourse.kt

class PublicCourseEmptyItem
