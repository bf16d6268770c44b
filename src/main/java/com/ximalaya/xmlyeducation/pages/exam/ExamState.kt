/*
 * Closed set of states for the exam detail screen: loading, error or content.
 */
package com.ximalaya.xmlyeducation.pages.exam

sealed class ExamState {
    object LoadingState : ExamState()
    object ErrorState : ExamState()
    object ContentState : ExamState()
}
