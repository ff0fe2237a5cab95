/*
 * Base player type whose methods here are empty or plain getters; playback, recording and
 * scheduling are left to subclasses that override them.
 */
package tech.jalrenex.mg.player;

import tech.jalrenex.mg.core.data.melody.MelodyCell;
import tech.jalrenex.mg.myjm.music.data.Score;

public class Player extends Thread {

    public boolean play;
    public boolean rec;
    /**
     * Volatile, so a state written on one thread is seen by other threads reading it through
     * getPlaystate.
     */
    public volatile int playstate;
    public boolean isReady = true;
    public void init(){
    }
    public boolean getREC(){
        return rec;
    }

    public void playScore(Score score) {
    }

    public void Play() {
    }

    public void Stop() {
    }

    public int getPlaystate(){
        return playstate;
    }

    public boolean getPlay(){
        return play;
    }

    public void playMCA(MelodyCell[] mcas){
    }

    public void addNote(){
    }

    public void startRecorder(){
    }

    @Override
    public void run() {

    }

}
