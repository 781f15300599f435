import com.nokia.mid.sound.Sound;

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

	public GameScreen(MIDlet midlet) {
		this.midlet = midlet;
	}

	protected void onStart() {
		for (int i = 0; i < this.sounds.length; i++) {
			this.sounds[i] = new Sound(readResource("/" + i + ".ott", soundTones[i]),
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
		g.translate(this.offsetX, this.offsetY);
		this.drawFrame(g);
		g.translate(-this.offsetX, -this.offsetY);
	}

	protected void drawFrame(Graphics g) {
		g.setColor(0xffffff);
		g.setFont(this.defaultFont);
		switch (this.screenState) {
		case CODE_2000:
			for (int i = 0; i < menuItems.length; i++) {
				String item = i < 2 ? labelTwo + " " + (i + 1) : menuItems[i];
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
			this.drawSoftKeys(g, labelThree, null);
			break;
		case CODE_1003:
			this.drawLines(g, 4, 8, helpText);
			this.drawSoftKeys(g, null, labelFive);
			break;
		}
	}

	protected void keyPressed(int keyCode) {
		int action = this.getGameAction(keyCode);
		switch (this.screenState) {
		case CODE_2000:
			if (action == UP) {
				this.itemIndex = (this.itemIndex + menuItems.length - 1) % menuItems.length;
			} else if (action == DOWN) {
				this.itemIndex = (this.itemIndex + 1) % menuItems.length;
			} else if (keyCode == KEY_SOFTKEY1 || action == FIRE) {
				this.selectItem();
			}
			break;
		case CODE_1003:
			if (keyCode == KEY_SOFTKEY2) {
				this.screenState = CODE_2000;
			}
			break;
		}
	}

	private void selectItem() {
		switch (this.itemIndex) {
		case 3:
			this.soundMode = 1 - this.soundMode;
			if (this.soundMode == 1) {
				this.stopSound(this.currentSound);
			}
			break;
		case 4:
			this.screenState = CODE_1003;
			break;
		case 5:
			this.running = false;
			this.exitApp();
			break;
		}
	}

	public void pause() {
	}

}
