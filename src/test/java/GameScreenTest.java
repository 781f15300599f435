/*
 * Starts the MIDlet headless in MicroEmulator, takes the current display as the GameScreen, and
 * drives it by calling keyPressed directly before checking its state, sound and record fields.
 * Each test starts with the in-memory record store, and one restarts with the file store, which
 * blockFileStores keeps from opening. Rounds are timed by moving startTime back, so results do not
 * depend on how fast the presses run.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts the MIDlet as the phone does, in MicroEmulator, and sends keys to its screen
public class GameScreenTest {

	/**
	 * These are the key codes the emulated device maps to up, down and fire through getGameAction;
	 * -6 and -7 are the left and right soft keys.
	 */
	private static final int UP = -1, DOWN = -2, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	private MIDlet midlet;

	private GameScreen screen;

	@BeforeClass
	public static void blockFileStores() throws Exception {
		// A plain file stands where the emulator keeps its file stores, so none of them can be opened
		File home = new File("target/home");
		home.mkdirs();
		new File(home, ".microemulator").createNewFile();
		System.setProperty("user.home", home.getAbsolutePath());
	}

	@Before
	public void start() throws Exception {
		this.start("memory");
	}

	private void start(String rms) throws Exception {
		// The system class loader makes the MIDlet's classes the same ones the test sees, so the
		// cast to GameScreen and the field reads work.
		Headless.main(new String[] { "--rms", rms, "--appclassloader", "system", "Midlet" });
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

	// Presses the digit shown until the round ends
	private void finishRound() {
		while (this.screen.screenState == GameCanvas.STATE_PLAYING) {
			this.press(Canvas.KEY_NUM0 + this.screen.digit);
		}
	}

	@Test
	public void startsOnMenuWithRecordsOfBothLevels() throws Exception {
		assertEquals(GameCanvas.STATE_MENU, this.screen.screenState);
		assertEquals(0, this.screen.itemIndex);
		// Items 1 to 3 of levels 1 and 2 are records 1 to 6
		RecordStore store = RecordStore.openRecordStore("score", false);
		// Record 6, the third item of level 2, holds a 4-byte int.
		assertEquals(4, store.getRecordSize(6));
	}

	@Test
	public void soundTurnsOffAndOn() {
		// Three DOWNs reach item 3, sound; with sound off, playSound leaves currentSound at -1,
		// and LEFT_SOFT selects the same item again.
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
		assertEquals(GameCanvas.STATE_HELP, this.screen.screenState);
		this.press(RIGHT_SOFT);
		assertEquals(GameCanvas.STATE_MENU, this.screen.screenState);
	}

	@Test
	public void exitClosesStoreAndEndsMidlet() throws Exception {
		RecordStore store = RecordStore.openRecordStore("score", false);
		// UP wraps to exit; a null context means the MIDlet was destroyed, and the store opened
		// above is closed with it.
		this.press(UP, LEFT_SOFT);
		assertNull(MIDletBridge.getMIDletContext(this.midlet));
		try {
			store.getNumRecords();
			fail("the store is still open");
		} catch (RecordStoreNotOpenException e) {
		}
	}

	@Test
	public void roundRecordsTimeBestAndDate() {
		this.press(DOWN, SELECT);
		assertEquals(GameCanvas.STATE_PLAYING, this.screen.screenState);
		assertEquals(20, this.screen.digitsLeft);
		// digit % 9 + 1 is always a different digit from 1 to 9, e.g. 9 gives 1, so this press is
		// wrong and the count stays.
		this.press(Canvas.KEY_NUM0 + this.screen.digit % 9 + 1);
		assertEquals(20, this.screen.digitsLeft);
		assertEquals(GameCanvas.SOUND_ID_2, this.screen.currentSound);
		this.screen.startTime -= 5000;
		this.finishRound();
		assertEquals(GameCanvas.STATE_RECORDS, this.screen.screenState);
		assertEquals(50, this.screen.readRecord(1, 1));
		assertEquals(50, this.screen.readRecord(1, 2));
		Calendar today = Calendar.getInstance();
		assertEquals(today.get(Calendar.YEAR) + "/" + (today.get(Calendar.MONTH) + 1) + "/"
				+ today.get(Calendar.DAY_OF_MONTH), this.screen.getDateText(1));
		// A slower round is the last result only, and the best keeps its date
		this.screen.writeRecord(1, 3, 1124);
		// From the records screen the right soft key returns to the menu, where item 1 is still
		// chosen, so SELECT starts level 2 again.
		this.press(RIGHT_SOFT, SELECT);
		this.screen.startTime -= 9000;
		this.finishRound();
		assertEquals(90, this.screen.readRecord(1, 1));
		assertEquals(50, this.screen.readRecord(1, 2));
		// 1124 is 2 << 9 | 3 << 5 | 4, so the kept date reads 2/3/4.
		assertEquals("2/3/4", this.screen.getDateText(1));
	}

	@Test
	public void roundEndsAndRecordsShowEmptyWhenStoreCannotOpen() throws Exception {
		// The second start uses the file store, which cannot open here, yet a round still ends and
		// the records screen shows the empty text.
		this.start("file");
		this.press(SELECT);
		this.finishRound();
		assertEquals(GameCanvas.STATE_RECORDS, this.screen.screenState);
		assertEquals("\u65e0", this.screen.getScoreText(0));
	}

	@Test
	public void pauseLeavesPausedTimeOutAndMenuRecordsNothing() throws Exception {
		MIDletAccess phone = MIDletBridge.getMIDletAccess();
		phone.pauseApp();
		assertEquals(GameCanvas.STATE_MENU, this.screen.screenState);
		this.press(SELECT);
		this.press(Canvas.KEY_NUM0 + this.screen.digit % 9 + 1);
		assertEquals(10, this.screen.digitsLeft);
		this.screen.startTime -= 3000;
		phone.pauseApp();
		assertEquals(GameCanvas.STATE_PAUSED, this.screen.screenState);
		assertEquals(-1, this.screen.currentSound);
		// A minute passes while paused
		this.screen.startTime -= 60000;
		phone.startApp();
		// Resuming the MIDlet alone does not resume the round; LEFT_SOFT does, and the minute
		// spent paused is not counted, so the time is 30 tenths.
		this.press(LEFT_SOFT);
		assertEquals(GameCanvas.STATE_PLAYING, this.screen.screenState);
		assertEquals(30, this.screen.getElapsedTime() / 100);
		// The first RIGHT_SOFT pauses and the second goes to the menu, so the abandoned round
		// leaves the records of level 1 at 0.
		this.press(RIGHT_SOFT, RIGHT_SOFT);
		assertEquals(GameCanvas.STATE_MENU, this.screen.screenState);
		assertEquals(0, this.screen.readRecord(0, 1));
		assertEquals(0, this.screen.readRecord(0, 2));
	}

	@Test
	public void recordsScreenShowsEmptyAndFilledLevels() {
		this.press(DOWN, DOWN, SELECT);
		assertEquals(GameCanvas.STATE_RECORDS, this.screen.screenState);
		assertEquals("\u65e0", this.screen.getScoreText(0));
		assertEquals("\u65e0", this.screen.getRankText(0));
		// An empty level shows the same text for score and best, and a single space for the date.
		assertEquals(" ", this.screen.getDateText(0));
		this.screen.writeRecord(1, 1, 75);
		this.screen.writeRecord(1, 2, 61);
		// Records 1 to 3 of level 2 are shown as stored, with the packed date split into year,
		// month and day.
		this.screen.writeRecord(1, 3, 2026 << 9 | 12 << 5 | 16);
		assertEquals("75", this.screen.getScoreText(1));
		assertEquals("61", this.screen.getRankText(1));
		assertEquals("2026/12/16", this.screen.getDateText(1));
		this.press(RIGHT_SOFT);
		assertEquals(GameCanvas.STATE_MENU, this.screen.screenState);
	}

	@Test
	public void bestIsLowestNonZeroAndEachLevelItemHasItsRecord() {
		// The best keeps the lowest non-zero time: 90 and 0 leave 80, and 70 replaces it.
		this.screen.saveIfBetter(0, 80);
		assertEquals(80, this.screen.readRecord(0, 2));
		this.screen.saveIfBetter(0, 90);
		this.screen.saveIfBetter(0, 0);
		assertEquals(80, this.screen.readRecord(0, 2));
		this.screen.saveIfBetter(0, 70);
		assertEquals(70, this.screen.readRecord(0, 2));
		this.screen.writeRecord(1, 2, 5);
		assertEquals(70, this.screen.readRecord(0, 2));
		assertEquals(0, this.screen.readRecord(1, 1));
		assertEquals(0, this.screen.readRecord(1, 3));
		assertEquals(5, this.screen.readRecord(1, 2));
	}

}
