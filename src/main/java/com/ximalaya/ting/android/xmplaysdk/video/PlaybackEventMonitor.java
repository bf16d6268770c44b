package com.ximalaya.ting.android.xmplaysdk.video;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.HashSet;

/**
 * Turns wired and Bluetooth headset changes, alarm alerts and phone call states into Listener
 * callbacks. register() installs a broadcast receiver and a call-state listener once, and
 * unregister() removes both. Listeners can be added or removed at any time, whether or not the
 * monitor is registered, and every event goes to each one.
 */
public class PlaybackEventMonitor {
    public interface Listener {
        /**
         * true means a headset is now connected; false means unplugged, disconnected, or audio
         * becoming noisy.
         */
        void onHeadsetStateChanged(boolean pluged);
        void onAlarmAlert();
        void onOffhook();
        void onRinging();
    }

    private Context context;
    private TelephonyManager telephonyManager;
    /**
     * A set, so a listener added twice is notified once. Notification order is unspecified.
     */
    private HashSet<Listener> listeners;
    /**
     * Keeps register and unregister from acting twice in a row.
     */
    private boolean registered;

    public PlaybackEventMonitor(Context context) {
        this.listeners = new HashSet<>();
        this.registered = false;
        this.context = context;
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Android sends this when output is about to fall back to the speaker. It is reported
            // as a headset removal.
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                for (Listener listener : listeners) {
                    listener.onHeadsetStateChanged(false);
                }
            } else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                // Only state 1 gives a callback. A plug intent with state 0 yields none here.
                if (intent.hasExtra("state") && intent.getIntExtra("state", 0) != 0 && intent.getIntExtra("state", 0) == 1) {
                    for (Listener listener : listeners) {
                        listener.onHeadsetStateChanged(true);
                    }
                }
            } else if ("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED".equals(action)) {
                // The current headset profile state is read from the default adapter rather than
                // from the intent. Connecting and disconnecting states produce no callback.
                int state = BluetoothAdapter.getDefaultAdapter().getProfileConnectionState(BluetoothProfile.HEADSET);
                if (state == BluetoothProfile.STATE_CONNECTED || state == BluetoothProfile.STATE_DISCONNECTED) {
                    for (Listener listener : listeners) {
                        listener.onHeadsetStateChanged(state == BluetoothProfile.STATE_CONNECTED);
                    }
                }
            } else if ("com.android.deskclock.ALARM_ALERT".equals(action)) {
                for (Listener listener : listeners) {
                    listener.onAlarmAlert();
                }
            }
        }
    };

    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Ringing and off-hook are reported; idle is ignored.
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    for (Listener listener : listeners) {
                        listener.onRinging();
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    for (Listener listener : listeners) {
                        listener.onOffhook();
                    }
                    break;
            }
        }
    };

    public void register() {
        if (registered) {
            return;
        }
        registered = true;

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        filter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
        filter.addAction("com.android.deskclock.ALARM_ALERT");

        // Headset plug is a sticky broadcast, so the receiver may get the last one right after
        // registering.
        context.registerReceiver(noisyReceiver, filter);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public void unregister() {
        if (!registered) {
            return;
        }

        registered = false;
        // unregisterReceiver throws if the receiver is not registered. Catching it here lets the
        // call-state listener still be removed below.
        try {
            context.unregisterReceiver(noisyReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }
}
