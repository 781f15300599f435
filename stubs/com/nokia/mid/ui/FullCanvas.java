// Stand-in for the Nokia UI API's FullCanvas, which no registry serves: a Canvas that takes the
// whole screen from its constructor, with the soft-key codes the phone sends.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

	public static final int KEY_SOFTKEY1 = -6;

	public static final int KEY_SOFTKEY2 = -7;

	protected FullCanvas() {
		this.setFullScreenMode(true);
	}

}
