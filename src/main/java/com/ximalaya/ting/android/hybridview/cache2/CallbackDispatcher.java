/*
 * Keeps one lazily created instance, built through a holder class, that forwards a named event and
 * its argument map to a single listener; when no listener is set, dispatch drops the event.
 */
package com.ximalaya.ting.android.hybridview.cache2;

import java.util.Map;

public class CallbackDispatcher {

	public interface EventListener {
		void onEvent(String eventName, Map<String, Object> arguments);
	}

	private EventListener listener;

	public static CallbackDispatcher getInstance() {
		return InstanceHolder.INSTANCE;
	}

	public void dispatch(String eventName, Map<String, Object> arguments) {
		if(listener != null) {
			listener.onEvent(eventName, arguments);
		}
	}

	private CallbackDispatcher() {

	}

	private static class InstanceHolder {
		private static final CallbackDispatcher INSTANCE = new CallbackDispatcher();
	}
}
