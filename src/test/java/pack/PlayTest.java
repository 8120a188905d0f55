/*
 * Exercises play through the shared emulator canvas: a level is started from its board by
 * Emulator.play, frames are stepped by hand, and keys, touches and planted opponents drive the
 * field. Each test reseeds the shared random source and turns sound on, so opponent spawns repeat
 * from run to run. An opponent is planted in pool slot 0 only, and the tests read the game's
 * pools, plane position and the canvas's counters after each frame.
 */
package pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class PlayTest {
    private PlaneGameCanvas canvas;
    private GameCore game;

    @Before
    public void seeded() throws Exception {
        canvas = Emulator.canvas();
        game = canvas.game;
        GameState.random = new Random(7);
        GameState.soundOn = true;
    }

    /**
     * Puts an opponent at x, y.
     */
    private void opponent(int x, int y) {
        game.oppOn[0] = true;
        game.oppX[0] = x;
        game.oppY[0] = y;
    }

    @Test
    public void playFromTheMainMenuReachesTheBoardAndATouchStartsAnEmptyField() {
        GameState.state = 3;
        canvas.menuItem = 1;
        canvas.keyPressed(-5);
        // Each take-off frame adds one to moveTicks, and the frame that brings it to
        // TAKEOFF_FRAMES moves to the level board.
        for (int i = 0; i < GameCore.TAKEOFF_FRAMES; i++) {
            Emulator.frame();
        }
        assertEquals(16, GameState.state);
        assertEquals(1, canvas.level);
        assertEquals(game.toScreenY(-0.7F), game.playerY);
        // Planted before play starts, to show that the first play frame clears the pools.
        opponent(10, 10);
        // Off play, a release anywhere on the level board is fire.
        canvas.pointerReleased(1, 1);
        assertEquals(19, GameState.state);
        // This first frame runs at tick 0: it clears the field, sets stage to level, and leaves
        // tick at 1.
        Emulator.frame();
        assertFalse(game.oppOn[0]);
        assertEquals(1, canvas.stage);
        assertEquals(1, canvas.tick);
    }

    @Test
    public void steeringByKeysAndTouchMovesThePlaneWithinTheScreen() {
        Emulator.play(1);
        int x = game.playerX;
        canvas.keyPressed(-3);
        Emulator.frame();
        // The plane moves one PLAYER_STEP while the key is held, and no further after the release.
        canvas.keyReleased(-3);
        Emulator.frame();
        assertEquals(x - GameCore.PLAYER_STEP, game.playerX);
        Image arrow = canvas.arrowImages[1];
        // controls() puts the right arrow's left edge at screenWidth - pause width - 4 - arrow
        // width, so adding half its width gives its centre.
        int arrowX = canvas.screenWidth - canvas.pauseButtonImage.getWidth() - 4 - arrow.getWidth() / 2;
        int arrowY = canvas.screenHeight - arrow.getHeight() / 2;
        // screenWidth drags at 4 pixels a frame are more than enough to reach the edge, where
        // playerX is clamped to screenWidth - half the plane's width.
        for (int i = 0; i < canvas.screenWidth; i++) {
            canvas.pointerDragged(arrowX, arrowY);
            Emulator.frame();
        }
        assertEquals(canvas.screenWidth - canvas.planeImages[0].getWidth() / 2, game.playerX);
        // A release in play calls keyReleased(0), which is expected to stop the plane where it is.
        canvas.pointerReleased(arrowX, arrowY);
        Emulator.frame();
        assertFalse(canvas.rightHeld);
        assertEquals(canvas.screenWidth - canvas.planeImages[0].getWidth() / 2, game.playerX);
    }

    @Test
    public void aBulletDownsAnOpponentAndACrashCostsALife() {
        Emulator.play(1);
        // 80 pixels straight above the plane: the gun fires every GUN_FRAMES ticks, and at level 1
        // each bullet closes 8 + 2 = 10 pixels a frame, so the loop ends once the opponent is
        // down.
        opponent(game.playerX, game.playerY - 80);
        for (int i = 0; i < 12 && game.oppOn[0]; i++) {
            Emulator.frame();
        }
        assertFalse(game.oppOn[0]);
        assertEquals(1, canvas.shotCount);
        assertEquals(3, canvas.lives);
        // An opponent on the plane crashes into it: it is destroyed and a life is lost, the screen
        // shakes, and no shot is counted.
        opponent(game.playerX, game.playerY);
        Emulator.frame();
        assertFalse(game.oppOn[0]);
        assertEquals(2, canvas.lives);
        assertTrue(GameCore.isShaking());
        assertEquals(1, canvas.shotCount);
    }

    @Test
    public void fireLaunchesAMissileFromStageTwoOnly() {
        Emulator.play(1);
        // At level 1, fire is expected to launch nothing and leave the missile count as it was.
        canvas.keyPressed(-5);
        Emulator.frame();
        assertFalse(game.missileOn);
        assertEquals(5, canvas.missilesLeft);
        Emulator.play(2);
        canvas.keyPressed(-5);
        Emulator.frame();
        assertTrue(game.missileOn);
        assertEquals(4, canvas.missilesLeft);
        // Ten pixels above the missile: at level 2 one frame closes 6 + 2 = 8 pixels and they
        // overlap. destroy() leaves missileOn set, so the missile flies on.
        opponent(game.missileX, game.missileY - 10);
        Emulator.frame();
        assertFalse(game.oppOn[0]);
        assertTrue(game.missileOn);
        assertEquals(1, canvas.shotCount);
    }

    @Test
    public void reachingTheTargetWinsAndNextTakesOffIntoTheNextLevel() {
        Emulator.play(2);
        // Level 2's target is 10 + 5 * (2 - 1) = 15, so the next frame wins and chooses Next.
        canvas.shotCount = 15;
        Emulator.frame();
        assertEquals(11, GameState.state);
        assertEquals(1, canvas.menuItem);
        canvas.keyPressed(-5);
        assertEquals(5, GameState.state);
        assertEquals(3, canvas.level);
        for (int i = 0; i < GameCore.TAKEOFF_FRAMES; i++) {
            Emulator.frame();
        }
        assertEquals(16, GameState.state);
    }

    @Test
    public void losingTheLastLifeFailsAndRetryReplaysTheLevel() {
        Emulator.play(3);
        // With one life left, the crash ends the level as failed, and Retry, chosen by end(),
        // restores the lives and takes off again into the same level.
        canvas.lives = 1;
        opponent(game.playerX, game.playerY);
        Emulator.frame();
        assertEquals(8, GameState.state);
        canvas.keyPressed(-5);
        assertEquals(5, GameState.state);
        assertEquals(3, canvas.level);
        assertEquals(3, canvas.lives);
    }

    @Test
    public void timeUpRetriesStraightIntoPlayOrGoesToTheMenu() {
        Emulator.play(2);
        // The frame raises tick to TIME_LIMIT and ends the level as time up.
        canvas.tick = GameCore.TIME_LIMIT - 1;
        Emulator.frame();
        assertEquals(28, GameState.state);
        // On the time-up screen, the left soft key retries straight into play at tick 0, skipping
        // the take-off and board.
        canvas.keyPressed(-6);
        assertEquals(19, GameState.state);
        assertEquals(2, canvas.level);
        assertEquals(0, canvas.tick);
        // This frame runs at tick 0 and resets the field; the next one times out again so that the
        // right soft key can go to the main menu.
        Emulator.frame();
        canvas.tick = GameCore.TIME_LIMIT - 1;
        Emulator.frame();
        canvas.keyPressed(-7);
        assertEquals(3, GameState.state);
    }

    @Test
    public void pauseKeepsTheFieldUntilResume() {
        Emulator.play(1);
        opponent(20, 20);
        // The right soft key pauses into the in-game menu with Resume chosen.
        canvas.keyPressed(-7);
        assertEquals(20, GameState.state);
        assertEquals(1, canvas.menuItem);
        // Frames in the in-game menu don't run play, so the planted opponent stays at y 20 until
        // fire resumes.
        Emulator.frame();
        canvas.keyPressed(-5);
        assertEquals(19, GameState.state);
        assertTrue(game.oppOn[0]);
        assertEquals(20, game.oppY[0]);
    }

    @Test
    public void theLeftSoftKeyAndTheSoundIconSwitchTheSound() {
        Emulator.play(1);
        canvas.keyPressed(-6);
        assertFalse(GameState.soundOn);
        // The sound icon sits at the bottom-left corner, so this release hits control 3, which is
        // the left soft key.
        canvas.pointerReleased(1, canvas.screenHeight - 1);
        assertTrue(GameState.soundOn);
    }

    @Test
    public void hidingTheGameDuringTakeOffOpensTheMainMenu() {
        // Hiding the canvas once a level has started is expected to fall back to the main menu.
        canvas.initLevel();
        Emulator.frame();
        canvas.hideNotify();
        assertEquals(3, GameState.state);
    }
}
