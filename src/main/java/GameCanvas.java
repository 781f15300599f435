/*
 * Abstract base for a 128x128 full-screen game canvas. Subclasses supply onStart, drawFrame and
 * run, and get shared helpers for sound playback, loading images and resources, clipped text
 * drawing and a persistent score store. initialize must run first: it sets the menu state, opens
 * the "score" record store and only then calls onStart. Each index keeps three 4-byte big-endian
 * int records, which readRecord and writeRecord reach after padding the store with ensureRecords.
 * exitApp closes the store before telling the MIDlet it is destroyed.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public abstract class GameCanvas extends FullCanvas implements Runnable, Pausable {	
    protected boolean playing = false;
	protected int soundMode;
	protected static int frameCounter;

	protected static final int SOUND_ID_1 = 1;
	protected static final int SOUND_ID_2 = 2;
	protected static final int SOUND_ID_3 = 3;
	protected static final int SOUND_ID_4 = 4;
	protected static final int SOUND_ID_5 = 5;
	protected static final int SOUND_ID_6 = 6;
	protected static final int SOUND_ID_7 = 7;


	protected static int[] soundSizes = new int[] { 0x3c,
			0x25,0x1b,0x16,0xf9,0x14,0x44 };
    
    /**
     * Indexed directly by the id given to playSound, and by currentSound in stopSound.
     */
    protected Sound[] sounds = new Sound[7];

    
	/**
	 * Index of the last sound playSound started; -1 after stopSound means there is nothing to
	 * stop.
	 */
	protected int currentSound;
	
	
	public static int nullMarker;

	public static final int CODE_2 = 2;

	public static final int CODE_3 = 3;

	public static final int CODE_4 = 4;

	public static final int CODE_5 = 5;

	public static final int CODE_6 = 6;

	public static final int CODE_7 = 7;

	public static final int CODE_8 = 8;

	public static final int CODE_9 = 9;

	public static final int CODE_10 = 10;

	public static final int CODE_11 = 11;

	public static final int CODE_12 = 12;

	public static final int CODE_13 = 13;
	
	public static final int CODE_101 = 101;

	public static final int CODE_102 = 102;

	public static final int STATE_PLAYING = 1000;

	public static final int STATE_PAUSED = 1001;

	public static final int STATE_RECORDS = 1002;

	public static final int STATE_HELP = 1003;

	public static final int CODE_1004 = 1004;
	
	public static final int CODE_1005 = 1005;
	
	public static final int STATE_MENU = 2000;
	

	/**
	 * Reads with a single read call into a buffer of exactly length bytes, so a shorter resource
	 * leaves trailing zeros. Any failure, including a missing resource, returns null.
	 */
	protected static byte[] readResource(String filename, int length) {

		byte[] data = new byte[length];

		try {
			// Looking up through String's class resolves a relative name against java.lang, so
			// callers need an absolute path such as "/x.png".
			InputStream is = filename.getClass().getResourceAsStream(filename);

			is.read(data);

			is.close();
		} catch (Exception e) {
			return null;
		}

		return data;
	}

	protected void playSound(int id) {

		// Plays only when soundMode is 0, so any other value mutes. On an exception, currentSound
		// keeps its previous value.
		if (soundMode == 0) {
            
                            try {
				sounds[id].play(1);
                                this.currentSound = id;
                            
			}
			catch (Exception e) {
			}
		}

	}

	/**
	 * The id argument is ignored; this stops whichever sound playSound last recorded.
	 */
	protected void stopSound(int id) {
		playing = false;

            try {
				if (this.currentSound !=-1) {
					sounds[this.currentSound].stop();
					this.currentSound =-1;
				}
			}
			catch (Exception e) {
			}

	}
	
	protected abstract void onStart();

	protected abstract void drawFrame(Graphics g);
    
	public void initialize(){
		this.screenState = STATE_MENU;
		this.openStore();
		this.onStart();
	}
	public void exitApp() {
		this.closeStore();
		this.midlet.notifyDestroyed();
	}

	/**
	 * Returns null if creation fails. On success it counts the image in imageCount and forces an
	 * immediate repaint, so the screen can show the count during loading.
	 */
	protected Image loadImage(String filePath) {
        Image image;
		try {
			image = Image.createImage(filePath);
			this.imageCount++;
		} catch (Exception ex) {
			return null;
		}
		   this.repaint();
           this.serviceRepaints();
        
		return image;
	}

	/**
	 * The clip is a 16x16 box at x 112. Drawing the image at 112 shows its first 16 columns;
	 * drawing it at 96 shows columns 16-31 instead.
	 */
	protected void drawIcon(Graphics g, Image image,boolean hasFocus) {
		this.setClipRect(g, 112, 1,16,16);
		g.drawImage(image, (hasFocus?112: 96), 1,
				Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, this.gameWidth, this.gameHeight);
	}

	// Draws the text line by line, splitting it at each '&'
	protected void drawLines(Graphics g, int x, int y, String str) {
		// For "ab&c" the first pass draws "ab" at y, then begin becomes 3 and "c" is drawn at
		// y+14. The loop stops when indexOf returns -1.
		int begin = 0;
		int end = 0;
		g.setClip(0, 0, this.gameWidth, this.gameHeight);
		do {
			end = str.indexOf("&", begin);
			g.drawSubstring(str, begin, end == -1 ? str.length() - begin : end
					- begin, x, y, Graphics.LEFT | Graphics.TOP);
			begin = end + 1;
			y += 14;
		} while (end != -1);

	}

	protected void setClipRect(Graphics g, int x, int y, int width, int height) {
		g.setClip(x, y, width, height);

	}

	/**
	 * Drawing twice, one pixel apart, thickens the glyphs.
	 */
	protected void drawBoldString(Graphics g, String str, int x, int y) {
		
		g.drawString(str, x, y, Graphics.HCENTER |Graphics.TOP);
		g.drawString(str, x+1, y, Graphics.HCENTER |Graphics.TOP);
	}
	
	protected String getScoreText(int index){

		return this.formatRecord(index, 1);
	}
	
	protected String getRankText(int index){

		return this.formatRecord(index, 2);
	}
	
	/**
	 * The value is unpacked as (v>>9)/(4 bits)/(5 bits). For example 1061 gives 2, then
	 * (37>>5)&15=1, then 37&31=5, producing "2/1/5". A zero value returns a single space.
	 */
	protected String getDateText(int index){
		
		int date = this.readRecord(index, 3);
		if(date==0){
			return " ";
		}
		return ""+(date >> 9)+"/"+((date >> 5) & 15)+"/"+(date &31);
	}

	/**
	 * Item 2 keeps the lowest nonzero value. It is written when nothing is stored yet (0) or when
	 * newScore is smaller, and a newScore of 0 is never saved.
	 */
	protected void saveIfBetter(int index, int newScore) {

		int score = this.readRecord(index, 2);

		if (newScore != 0 && (score > newScore || score == 0)) {
			
			this.writeRecord(index, 2, newScore);
		}
	}

	/**
	 * The record id is index*3+item. For index 2 and item 1 that is id 7. If the store is closed
	 * or the read fails, the result is 0, the same as an unset record.
	 */
	protected int readRecord(int index, int item) {
		if (this.recordStore == null) {
			return 0;
		}
		// Padding first means getRecord never hits a missing id for this index.
		this.ensureRecords(index);
		try {
			return bytesToInt(this.recordStore.getRecord(index * 3 + item));
		} catch (RecordStoreNotFoundException e) {

		} catch (RecordStoreException e) {

		}
		return 0;
	}

	/**
	 * Does nothing when the store isn't open, and silently drops the value if the write fails.
	 */
	protected void writeRecord(int index, int item, int data) {
		if (this.recordStore == null) {
			return;
		}
		try {
			this.ensureRecords(index);
			intToBytes(recordBuffer, data);
			this.recordStore.setRecord(index * 3 + item, recordBuffer, 0,
					recordBuffer.length);
			return;
		} catch (RecordStoreNotFoundException e2) {

		} catch (RecordStoreException e2) {

		}

	}

	protected String describe(int level, String name) {
		return null;
	}
	
	private boolean openStore() {
		try {
			this.recordStore = RecordStore.openRecordStore("score", true);
			// Pre-creates the records that index 1 uses.
			this.ensureRecords(1);
		} catch (RecordStoreNotFoundException e) {

		} catch (RecordStoreException e) {

		}
		if (this.recordStore == null) {
			return false;
		}
		return true;
	}

	private void closeStore() {
		try {
			if (this.recordStore != null) {
				this.recordStore.closeRecordStore();
			}
			return;
		} catch (RecordStoreNotFoundException e) {

		} catch (RecordStoreException e) {

		}
	}

	// Adds empty records until the three records of the given index exist
	private void ensureRecords(int index) {
		try {
			int numRecords = this.recordStore.getNumRecords();
			// The loop runs from numRecords through index*3+3 inclusive. With an empty store and
			// index 1 it adds seven zero records, ids 1 to 7, which covers ids 4 to 6.
			if (numRecords < index * 3 + 3) {
				intToBytes(recordBuffer, 0);
				for (int j = numRecords; j <= index * 3 + 3; j++) {
					this.recordStore.addRecord(recordBuffer, 0, recordBuffer.length);
				}
			}
			return;
		} catch (RecordStoreNotFoundException e) {

		} catch (RecordStoreException e) {

		}
	}

	/**
	 * A zero value is shown as a fixed placeholder string rather than "0".
	 */
	private String formatRecord(int index, int item) {
		recordId = index;
		int value = this.readRecord(index, item);

		if (value == 0) {
			return "\u65e0";
		}
		return String.valueOf(value);
	}

	/**
	 * Big-endian decoding that mirrors intToBytes; the record must hold at least 4 bytes.
	 */
	private int bytesToInt(byte[] bytes) {
		return ((bytes[0] & 255) << 24) | ((bytes[1] & 255) << 16)
				| ((bytes[2] & 255) << 8) | ((bytes[3] & 255) << 0);
	}

	private void intToBytes(byte[] record, int data) {
		record[0] = (byte) (data >> 24 & 255);
		record[1] = (byte) (data >> 16 & 255);
		record[2] = (byte) (data >> 8 & 255);
		record[3] = (byte) (data >> 0 & 255);
	}

	/**
	 * Both labels sit on baseline y 125, the left one anchored at x 3 and the right one at x 125,
	 * inside the 128-pixel area.
	 */
	public void drawSoftKeys(Graphics g, String left, String right) {
		//draw software keys
		g.setClip(0, 0, this.gameWidth, this.gameHeight);
		g.setColor(0xff,0xff,0xff);
		g.setFont(this.smallFont);
		if(left!=null){
			g.drawString(left, 3, 125, Graphics.BOTTOM| Graphics.LEFT);
		}
		if(right!=null){
			g.drawString(right, 125, 125, Graphics.BOTTOM| Graphics.RIGHT);
		}
	}
	
	/**
	 * Milliseconds since the last startTimer call.
	 */
	protected long getElapsedTime() {
		return System.currentTimeMillis() - startTime;
	}
	protected void startTimer() {
		this.startTime = System.currentTimeMillis();
	}

	public abstract void run();

	protected final int gameWidth = 128;
	
	protected final int gameHeight = 128;
	
	/**
	 * Centres the fixed 128x128 play area on the real screen. It is computed once, during
	 * construction.
	 */
	protected final int offsetX = (this.getWidth() - this.gameWidth) / 2;
	
	protected final int offsetY = (this.getHeight() - this.gameHeight) / 2;
	
	protected final Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);

	protected final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	
	protected final Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	
	protected MIDlet midlet;
	
	protected int screenState, itemIndex, imageCount;
	
	private int recordId;
	
	private byte[] recordBuffer = new byte[4];
	
	private RecordStore recordStore;
	
	protected static final String labelMenu ="\u83dc\u5355";
	
	protected static final String labelStart ="\u5f00\u59cb";
	
	protected static final String labelSelect ="\u9009\u62e9";
	
	protected static final String labelContinue ="\u7ee7\u7eed";
	protected static final String labelBack ="\u8fd4\u56de";
	
	protected long startTime;

}
