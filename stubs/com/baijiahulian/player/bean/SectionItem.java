// Stand-in for the player SDK class com.baijiahulian.player.bean.SectionItem (the SDK is not served); only what the app calls.
package com.baijiahulian.player.bean;

public class SectionItem {
}
