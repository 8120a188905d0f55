/*
 * Static fields shared across the game: a state number, a sound flag and one random generator.
 */
package pack;

import java.util.Random;

public final class GameState {
	public static int state = 0;
	public static boolean soundOn = true;
	public static Random random = new Random();
}
