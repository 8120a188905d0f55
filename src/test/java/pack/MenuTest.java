/*
 * Drives the main, in-game and info screens by key codes and by touch releases on the shared
 * emulator canvas. Each test starts on the main menu with Play chosen, and checks the state and
 * chosen item each input leads to.
 */
package pack;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

public class MenuTest {
    private PlaneGameCanvas canvas;

    @Before
    public void onTheMainMenu() throws Exception {
        canvas = Emulator.canvas();
        GameState.state = 3;
        canvas.menuItem = 1;
    }

    @Test
    public void mainMenuByKeysWrapsAndOpensEachInfoScreen() {
        canvas.menuItem = 5;
        // Down from the last item wraps to the first, and up from the first wraps back to the
        // last.
        canvas.keyPressed(-2);
        assertEquals(1, canvas.menuItem);
        canvas.keyPressed(-1);
        assertEquals(5, canvas.menuItem);
        // Pairs of main menu item and the screen it opens: Help, High Score and About.
        int[][] items = {{2, 13}, {3, 7}, {5, 15}};
        for (int i = 0; i < items.length; i++) {
            canvas.menuItem = items[i][0];
            canvas.keyPressed(-5);
            Emulator.frame();
            assertEquals(items[i][1], GameState.state);
            // The right soft key is the info screens' back key.
            canvas.keyPressed(-7);
            assertEquals(3, GameState.state);
        }
    }

    @Test
    public void mainMenuByTouchOpensTheTouchedButtonOnly() {
        int w = canvas.screenWidth;
        int h = canvas.screenHeight;
        // x = 2 lies left of the rows, which start a quarter across, so this release hits nothing
        // and is expected to clear the choice.
        canvas.pointerReleased(2, h / 2);
        assertEquals(3, GameState.state);
        assertEquals(0, canvas.menuItem);
        // h / 2.6 is the High Score row's top, and h / 24 is half a row's height (h / 12), so this
        // lands mid-row.
        canvas.pointerReleased(w / 2, (int) (h / 2.6F) + h / 24);
        assertEquals(7, GameState.state);
    }

    @Test
    public void backButtonByTouchReturnsWhereTheInfoScreenCameFrom() {
        // Pairs of info screen and where its back button leads: Help from the main menu, High
        // Score from the in-game menu.
        int[][] screens = {{13, 3}, {27, 20}};
        for (int i = 0; i < screens.length; i++) {
            GameState.state = screens[i][0];
            // Only a release acts off play, so the press alone must leave the screen as it is.
            canvas.pointerPressed(canvas.screenWidth - 2, canvas.screenHeight - 2);
            assertEquals(screens[i][0], GameState.state);
            canvas.pointerReleased(canvas.screenWidth - 2, canvas.screenHeight - 2);
            assertEquals(screens[i][1], GameState.state);
        }
    }

    @Test
    public void inGameMenuReachesResumeOnlyWhenPausedAndATouchIsFireOnItsRow() {
        GameState.state = 20;
        canvas.paused = false;
        canvas.menuItem = 2;
        // Unpaused, up from Restart skips Resume to the last item, and down from there skips it
        // again.
        canvas.keyPressed(-1);
        assertEquals(6, canvas.menuItem);
        canvas.keyPressed(-2);
        assertEquals(2, canvas.menuItem);
        // Rows are screen height / 12 tall, their tops screen height / 8 apart.
        int x = canvas.screenWidth / 2;
        int resume = canvas.screenHeight / 8 + canvas.screenHeight / 24;
        canvas.pointerReleased(x, resume);
        assertEquals(20, GameState.state);
        // h / 2 is the fourth row, High Score.
        canvas.pointerReleased(x, canvas.screenHeight / 2 + canvas.screenHeight / 24);
        assertEquals(27, GameState.state);
        canvas.keyPressed(-7);
        // Once paused, the same release on the Resume row returns to play.
        canvas.paused = true;
        canvas.pointerReleased(x, resume);
        assertEquals(19, GameState.state);
        // Left unpaused so that later tests start from that.
        canvas.paused = false;
    }
}
