// Stand-in (a device) for the native MIDI synthesizer driver org.billthefarmer.mididriver, which no
// registry serves: it makes no sound and logs every message it is sent (tag "MidiDriver").
package org.billthefarmer.mididriver;

import android.util.Log;

/**
 * A synthesizer that can be started and stopped. write sends a message at once, queueEvent queues
 * it for the next render; both only log it here.
 */
public class MidiDriver {

    private static final String TAG = "MidiDriver";

    public interface OnMidiStartListener {
        void onMidiStart();
    }

    private OnMidiStartListener listener;
    private boolean started;

    public void setOnMidiStartListener(OnMidiStartListener listener) {
        this.listener = listener;
    }

    public void start() {
        started = true;
        Log.d(TAG, "start");
        if (listener != null) listener.onMidiStart();
    }

    public void stop() {
        started = false;
        Log.d(TAG, "stop");
    }

    /** False while the driver is stopped, as the message then goes nowhere. */
    public boolean write(byte[] msg) {
        Log.d(TAG, (started ? "write " : "write (stopped) ") + hex(msg));
        return started;
    }

    public void queueEvent(byte[] msg) {
        Log.d(TAG, "queue " + hex(msg));
    }

    private static String hex(byte[] msg) {
        StringBuilder sb = new StringBuilder();
        for (byte b : msg) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
