/*
 * Entry point: the first startApp creates the game screen, shows it and initializes it, and
 * pauseApp forwards pauses to that screen.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet {

	protected void pauseApp() {
		if (screen != null) {
			screen.pause();
			notifyPaused();
		}
	}

	protected void destroyApp(boolean unconditional) {
	}

	protected void startApp() {
		// The guard keeps a resume after a pause from building a second screen.
		if (screen == null) {
			screen = new GameScreen(this);
			Display.getDisplay(this).setCurrent(screen);
			screen.initialize();
		}
	}

	private GameScreen screen;

}
