/*
 * Stand-in for the device's tone player, which no registry serves. It plays nothing; it only
 * keeps the state that callers read: stopped when new, playing after play, stopped after stop.
 */
package com.nokia.mid.sound;

public class Sound {

  private static final int PLAYING = 0, STOPPED = 1;

  private int state = STOPPED;

  public Sound(byte[] data, int type) {
  }

  public void init(byte[] data, int type) {
  }

  public void setGain(int gain) {
  }

  public void play(int loop) {
    state = PLAYING;
  }

  public void stop() {
    state = STOPPED;
  }

  public int getState() {
    return state;
  }
}
