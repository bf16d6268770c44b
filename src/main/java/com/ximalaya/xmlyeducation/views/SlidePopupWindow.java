package com.ximalaya.xmlyeducation.views;

import android.widget.PopupWindow;

/**
 * A popup window of the audio play page; the page only holds a reference to it.
 */
public class SlidePopupWindow extends PopupWindow {
}
