/*
 * Runs a timed game on a full-screen canvas, where each round shows a random digit from 1 to 9 and
 * the player presses that number key a set count of times. screenState chooses what drawFrame
 * paints and how keyPressed reacts, moving among the menu, playing, paused, records and help
 * screens. onStart loads the sounds and the icon, then starts the thread whose run loop repaints
 * about ten times a second. When a round ends, pressDigit stores the level's last time, best time
 * and date.
 */
import com.nokia.mid.sound.Sound;

import java.util.Calendar;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GameScreen extends GameCanvas {

	// The menu's items after the two start items: records, sound, help, exit
	private static final String[] menuItems = { null, null, "\u8bb0\u5f55",
			"\u58f0\u97f3", "\u5e2e\u52a9", "\u9000\u51fa" };

	private static final String helpText = "\u6309\u4e0b\u5c4f\u5e55\u4e0a\u7684\u6570\u5b57&\u7528\u65f6\u8d8a\u77ed\u8d8a\u597d";

	private Image icon;

	private boolean running;

	private final Random random = new Random();

	// The round's record index (level 1 is 0), the digit shown and how many are still to press
	protected int level, digit, digitsLeft;

	// The round's time when it was paused
	protected long pausedTime;

	public GameScreen(MIDlet midlet) {
		this.midlet = midlet;
	}

	protected void onStart() {
		for (int i = 0; i < this.sounds.length; i++) {
			// Sound i is read from resource /i.ott with the byte count soundSizes[i], e.g. /0.ott
			// for the first.
			this.sounds[i] = new Sound(readResource("/" + i + ".ott", soundSizes[i]),
					Sound.FORMAT_TONE);
		}
		this.icon = this.loadImage("/icon.png");
		this.running = true;
		new Thread(this).start();
	}

	public void run() {
		// About ten frames a second until the game exits
		while (this.running) {
			frameCounter++;
			this.repaint();
			this.serviceRepaints();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
	}

	protected void paint(Graphics g) {
		g.setClip(0, 0, this.getWidth(), this.getHeight());
		g.setColor(0);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		// drawFrame lays out a 128-pixel-wide area (centre x 64, right edge 124), and the offset
		// places that area on the screen.
		g.translate(this.offsetX, this.offsetY);
		this.drawFrame(g);
		g.translate(-this.offsetX, -this.offsetY);
	}

	protected void drawFrame(Graphics g) {
		g.setColor(0xffffff);
		g.setFont(this.defaultFont);
		switch (this.screenState) {
		case STATE_MENU:
			for (int i = 0; i < menuItems.length; i++) {
				// The first two items have no fixed text and are built from labelStart and the
				// level number, e.g. index 1 gives labelStart plus " 2"; rows are 18 pixels apart,
				// starting at y 8.
				String item = i < 2 ? labelStart + " " + (i + 1) : menuItems[i];
				if (i == this.itemIndex) {
					this.drawBoldString(g, item, 64, 8 + i * 18);
				} else {
					g.drawString(item, 64, 8 + i * 18, Graphics.HCENTER | Graphics.TOP);
				}
			}
			// loadImage repaints before the icon it loads is kept
			if (this.icon != null) {
				this.drawIcon(g, this.icon, this.soundMode == 0);
			}
			this.drawSoftKeys(g, labelSelect, null);
			break;
		case STATE_PLAYING:
			// Elapsed milliseconds divided by 100 give tenths of a second, e.g. 5000 ms shows 50.
			g.drawString(String.valueOf(this.getElapsedTime() / 100), 4, 4, Graphics.LEFT | Graphics.TOP);
			g.drawString(String.valueOf(this.digitsLeft), 124, 4, Graphics.RIGHT | Graphics.TOP);
			g.setFont(this.largeFont);
			g.drawString(String.valueOf(this.digit), 64, 44, Graphics.HCENTER | Graphics.TOP);
			this.drawSoftKeys(g, null, labelMenu);
			break;
		case STATE_PAUSED:
			this.drawBoldString(g, "\u6682\u505c", 64, 48);
			this.drawSoftKeys(g, labelContinue, labelMenu);
			break;
		case STATE_RECORDS:
			g.drawString("\u4e0a\u6b21", 44, 8, Graphics.HCENTER | Graphics.TOP);
			g.drawString("\u6700\u4f73", 90, 8, Graphics.HCENTER | Graphics.TOP);
			for (int i = 0; i < 2; i++) {
				g.drawString(String.valueOf(i + 1), 4, 30 + i * 36, Graphics.LEFT | Graphics.TOP);
				g.drawString(this.getScoreText(i), 44, 30 + i * 36, Graphics.HCENTER | Graphics.TOP);
				g.drawString(this.getRankText(i), 90, 30 + i * 36, Graphics.HCENTER | Graphics.TOP);
				g.drawString(this.getDateText(i), 124, 46 + i * 36, Graphics.RIGHT | Graphics.TOP);
			}
			this.drawSoftKeys(g, null, labelBack);
			break;
		case STATE_HELP:
			this.drawLines(g, 4, 8, helpText);
			this.drawSoftKeys(g, null, labelBack);
			break;
		}
	}

	protected void keyPressed(int keyCode) {
		int action = this.getGameAction(keyCode);
		switch (this.screenState) {
		case STATE_MENU:
			if (action == UP) {
				// Adding length - 1 before the modulo keeps the index non-negative, so UP from
				// item 0 wraps to item 5, exit.
				this.itemIndex = (this.itemIndex + menuItems.length - 1) % menuItems.length;
			} else if (action == DOWN) {
				this.itemIndex = (this.itemIndex + 1) % menuItems.length;
			} else if (keyCode == KEY_SOFTKEY1 || action == FIRE) {
				this.selectItem();
			}
			break;
		case STATE_PLAYING:
			if (keyCode == KEY_SOFTKEY2) {
				this.pause();
			} else if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
				this.pressDigit(keyCode - KEY_NUM0);
			}
			break;
		case STATE_PAUSED:
			if (keyCode == KEY_SOFTKEY1) {
				// The round goes on from the time it had when paused
				this.startTimer();
				// startTimer restarts the clock, and moving startTime back by pausedTime resumes
				// from the paused value, so time spent paused is not counted, e.g. 3000 ms at the
				// pause shows 30 again.
				this.startTime -= this.pausedTime;
				this.screenState = STATE_PLAYING;
			} else if (keyCode == KEY_SOFTKEY2) {
				this.screenState = STATE_MENU;
			}
			break;
		case STATE_RECORDS:
		case STATE_HELP:
			if (keyCode == KEY_SOFTKEY2) {
				this.screenState = STATE_MENU;
			}
			break;
		}
	}

	private void selectItem() {
		switch (this.itemIndex) {
		case 0:
		case 1:
			this.level = this.itemIndex;
			// Level index 0 needs 10 correct presses and index 1 needs 20.
			this.digitsLeft = (this.level + 1) * 10;
			// nextInt(9) gives 0 to 8, so the digit is 1 to 9 and 0 is never asked for.
			this.digit = 1 + this.random.nextInt(9);
			this.startTimer();
			this.screenState = STATE_PLAYING;
			break;
		case 2:
			this.screenState = STATE_RECORDS;
			break;
		case 3:
			this.soundMode = 1 - this.soundMode;
			if (this.soundMode == 1) {
				this.stopSound(this.currentSound);
			}
			break;
		case 4:
			this.screenState = STATE_HELP;
			break;
		case 5:
			this.running = false;
			this.exitApp();
			break;
		}
	}

	private void pressDigit(int pressed) {
		if (pressed != this.digit) {
			// A wrong key plays the error sound and leaves both the digit and the count unchanged.
			this.playSound(SOUND_ID_2);
			return;
		}
		this.digit = 1 + this.random.nextInt(9);
		if (--this.digitsLeft > 0) {
			this.playSound(SOUND_ID_1);
			return;
		}
		// The round's time in tenths of a second is the last result; the date is kept with a new best
		int time = (int) (this.getElapsedTime() / 100);
		// Reading the best before saveIfBetter lets the comparison below tell whether this round
		// set a new best; record 1 is the last time, 2 the best and 3 the date.
		int best = this.readRecord(this.level, 2);
		this.writeRecord(this.level, 1, time);
		this.saveIfBetter(this.level, time);
		if (this.readRecord(this.level, 2) != best) {
			Calendar today = Calendar.getInstance();
			// The date is packed as the year shifted 9 bits, the month (1 to 12) in 4 bits shifted
			// 5, and the day in the low 5 bits; Calendar months start at 0, hence the + 1.
			this.writeRecord(this.level, 3, today.get(Calendar.YEAR) << 9
					| (today.get(Calendar.MONTH) + 1) << 5 | today.get(Calendar.DAY_OF_MONTH));
		}
		this.playSound(SOUND_ID_3);
		this.screenState = STATE_RECORDS;
	}

	public void pause() {
		// Only a round in play is paused; on any other screen the call does nothing.
		if (this.screenState == STATE_PLAYING) {
			this.stopSound(this.currentSound);
			this.pausedTime = this.getElapsedTime();
			this.screenState = STATE_PAUSED;
		}
	}

}
