/*
 * Tracks the keys one finger holds: press skips a key already held or when Piano.lock is set, and
 * lift releases every held key.
 */
package tech.jalrenex.mg.pianoview;

import java.util.ArrayList;

public class Finger {

    private ArrayList<Key> keys = new ArrayList<>();

    public Boolean isPressing(Key key) {
        return keys.contains(key);
    }

    public void press(Key key) {
        if (isPressing(key)) {return;}

        if (Piano.lock) {return;}

        key.press(this);
        keys.add(key);
    }

    public void lift() {
        for (Key key : keys) {
            key.depress(this);
        }

        keys.clear();
    }

}
