// Stand-in for the Nokia UI API's tone player, which no registry serves: there is no speaker here,
// so it takes the tone data and plays nothing.
package com.nokia.mid.sound;

public class Sound {

	public static final int FORMAT_TONE = 1;

	public Sound(byte[] data, int type) {
	}

	public void play(int loop) {
	}

	public void stop() {
	}

}
