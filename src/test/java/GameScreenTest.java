import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts the MIDlet as the phone does, in MicroEmulator, and sends keys to its screen
public class GameScreenTest {

	private static final int UP = -1, DOWN = -2, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	private MIDlet midlet;

	private GameScreen screen;

	@Before
	public void start() throws Exception {
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "Midlet" });
		this.midlet = MIDletBridge.getMIDletAccess().midlet;
		while ((this.screen = (GameScreen) Display.getDisplay(this.midlet).getCurrent()) == null) {
			Thread.sleep(10);
		}
	}

	private void press(int... keys) {
		for (int key : keys) {
			this.screen.keyPressed(key);
		}
	}

	@Test
	public void startsOnMenuWithRecordsOfBothLevels() throws Exception {
		assertEquals(GameCanvas.CODE_2000, this.screen.screenState);
		assertEquals(0, this.screen.itemIndex);
		// Items 1 to 3 of levels 1 and 2 are records 1 to 6
		RecordStore store = RecordStore.openRecordStore("score", false);
		assertEquals(4, store.getRecordSize(6));
	}

	@Test
	public void soundTurnsOffAndOn() {
		this.screen.playSound(GameCanvas.SOUND_ID_2);
		this.press(DOWN, DOWN, DOWN, SELECT);
		assertEquals(1, this.screen.soundMode);
		assertEquals(-1, this.screen.currentSound);
		this.screen.playSound(GameCanvas.SOUND_ID_1);
		assertEquals(-1, this.screen.currentSound);
		this.press(LEFT_SOFT);
		assertEquals(0, this.screen.soundMode);
		this.screen.playSound(GameCanvas.SOUND_ID_1);
		assertEquals(GameCanvas.SOUND_ID_1, this.screen.currentSound);
	}

	@Test
	public void helpAndBack() {
		this.press(UP, UP, SELECT);
		assertEquals(GameCanvas.CODE_1003, this.screen.screenState);
		this.press(RIGHT_SOFT);
		assertEquals(GameCanvas.CODE_2000, this.screen.screenState);
	}

	@Test
	public void exitClosesStoreAndEndsMidlet() throws Exception {
		RecordStore store = RecordStore.openRecordStore("score", false);
		this.press(UP, LEFT_SOFT);
		assertNull(MIDletBridge.getMIDletContext(this.midlet));
		try {
			store.getNumRecords();
			fail("the store is still open");
		} catch (RecordStoreNotOpenException e) {
		}
	}

}
