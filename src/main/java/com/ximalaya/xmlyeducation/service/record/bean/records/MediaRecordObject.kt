package com.ximalaya.xmlyeducation.service.record.bean.records

/**
 * Learning time of one played item (a lesson or book sound, or a lesson video), counted in
 * seconds of play between start/resume and pause/stop.
 * States: 1 created, 2 playing, 4 paused, 5 stopped.
 */
abstract class MediaRecordObject(
        /** 1 online, 2 local file */
        val source: Int,
        val id: Long,
        val enterpriseId: Long) {

    var state: Int = STATE_CREATED
        private set
    /** Seconds played so far, summed over each playing stretch. */
    var playedSeconds: Int = 0
        private set
    /** The part of playedSeconds already sent to the server. */
    var sentSeconds: Int = 0
    var startPosition: Int = 0
        private set
    var endPosition: Int = 0
        private set
    var startTime: Long = 0
        private set
    var endTime: Long = 0
        private set

    private var segmentStart: Int = 0
    private var onForceUpdateListener: (() -> Unit)? = null

    /** The kind of the item, as the server counts it. */
    abstract val type: Int

    fun setOnForceUpdateListener(listener: (() -> Unit)?) {
        onForceUpdateListener = listener
    }

    fun recordStart(position: Int) {
        if (state != STATE_CREATED) return
        startPosition = position
        segmentStart = position
        startTime = System.currentTimeMillis()
        state = STATE_PLAYING
    }

    fun recordResume(position: Int) {
        if (state != STATE_PAUSED) return
        segmentStart = position
        state = STATE_PLAYING
    }

    fun recordPause(position: Int) {
        if (state != STATE_PLAYING) return
        addSegment(position)
        state = STATE_PAUSED
    }

    fun recordStop(position: Int) {
        if (state == STATE_STOPPED || state == STATE_CREATED) return
        if (state == STATE_PLAYING) addSegment(position)
        endTime = System.currentTimeMillis()
        state = STATE_STOPPED
    }

    /** Counts the time played up to position without ending the stretch, then tells the listener. */
    fun forceUpdate(position: Int) {
        if (state != STATE_PLAYING) return
        addSegment(position)
        segmentStart = position
        onForceUpdateListener?.invoke()
    }

    private fun addSegment(position: Int) {
        if (position > segmentStart) playedSeconds += position - segmentStart
        endPosition = position
        endTime = System.currentTimeMillis()
    }

    companion object {
        const val STATE_CREATED = 1
        const val STATE_PLAYING = 2
        const val STATE_PAUSED = 4
        const val STATE_STOPPED = 5
    }
}
