/*
 * On its first start, the MIDlet builds a PlaneGameCanvas, shows it, and runs it on a new thread.
 */
package pack;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Planeotp extends MIDlet {
	
	public Planeotp() {

	}
	public boolean gamestart;
	private PlaneGameCanvas canvas;

	public void startApp() {
		try {
			// This stops a second canvas and thread from being built when startApp is called again
			// after a pause.
			if (!gamestart) {
				canvas = new PlaneGameCanvas(this);
				Display.getDisplay(this).setCurrent(canvas);
				Thread canvasThread = new Thread(canvas);
				canvasThread.start();
				gamestart = true;
			}
		} catch (Exception err) {

		}

	}

	protected void pauseApp() {
		try {
			// When paused, state 5 becomes 3; other states are left as they are.
			if (GameState.state == 5) {
				GameState.state = 3;
			}
		} catch (Exception err) {

		}
	}

	protected void destroyApp(boolean unconditional) {

	}
}
