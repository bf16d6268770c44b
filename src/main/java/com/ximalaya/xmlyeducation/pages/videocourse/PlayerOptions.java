/*
 * Empty marker type; VideoPlayerImpl casts any instance it receives to VideoSource.
 */
package com.ximalaya.xmlyeducation.pages.videocourse;

public interface PlayerOptions {
}
