/*
 * Checks that saveScore keeps only a higher score, and that a second canvas built on the same
 * MIDlet reads the kept score back.
 */
package pack;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HighScoreTest {
    @Test
    public void aBetterScoreIsKeptAndReadBackAtTheNextStartAndALowerOneIsNot() throws Exception {
        PlaneGameCanvas canvas = Emulator.canvas();
        int best = canvas.highScore + 5;
        canvas.saveScore(String.valueOf(best));
        assertEquals(best, canvas.highScore);
        canvas.saveScore(String.valueOf(best - 1));
        assertEquals(best, canvas.highScore);
        // The shared state is saved and put back around building the second canvas.
        int state = GameState.state;
        assertEquals(best, new PlaneGameCanvas(Emulator.midlet).highScore);
        GameState.state = state;
    }
}
