package pack;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game once per JVM in the headless emulator, as a phone starts it, and then hides the
 * canvas so that its thread stops repainting and the tests step frames by hand.
 */
final class Emulator {
    static MIDlet midlet;
    static PlaneGameCanvas canvas;
    /**
     * The state seen when the canvas was first shown, and whether the running game then reached
     * the main menu by itself.
     */
    static int firstState = -1;
    static boolean menuReached;

    static synchronized PlaneGameCanvas canvas() throws InterruptedException {
        if (canvas == null) {
            // The record store is kept in memory, so scores from one JVM run do not reach the
            // next.
            Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory", "pack.Planeotp"});
            // The loop polls up to 2000 times, 10 ms apart, until the game's canvas is shown.
            for (int i = 0; i < 2000 && canvas == null; i++) {
                midlet = MIDletBridge.getCurrentMIDlet();
                if ((midlet != null) && (Display.getDisplay(midlet).getCurrent() instanceof PlaneGameCanvas)) {
                    canvas = (PlaneGameCanvas) Display.getDisplay(midlet).getCurrent();
                    firstState = GameState.state;
                }
                Thread.sleep(10);
            }
            // This waits for the splash to hand over to the main menu.
            for (int i = 0; i < 2000 && GameState.state != 3; i++) {
                Thread.sleep(10);
            }
            menuReached = (GameState.state == 3) && (canvas.menuItem == 1);
            // Showing another screen hides the canvas, so only frame() paints from here on.
            Display.getDisplay(midlet).setCurrent(new Form(""));
        }
        return canvas;
    }

    /**
     * Draws one frame, as the canvas's thread does.
     */
    static void frame() {
        canvas.paint(Image.createImage(canvas.screenWidth, canvas.screenHeight).getGraphics());
    }

    /**
     * Starts the given level from its level board, as fire does, and plays its first frame.
     */
    static void play(int level) {
        canvas.level = level;
        canvas.initLevel();
        // The first frame lays out the board and the plane on the play line. Fire then starts
        // play, and the second frame is tick 0, which clears the field.
        GameState.state = 16;
        frame();
        canvas.keyPressed(-5);
        frame();
    }
}
