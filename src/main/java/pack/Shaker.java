/*
 * Each shake call draws one value from the shared GameState generator and returns early while
 * GameCore.isShaking() is true.
 */
package pack;

public class Shaker{
	private GameCore game;

	public Shaker(GameCore game){
		this.game = game;
	}
	
	final void shake(final float shakeCount, final float shakeAmplitude, float shakeBiasX, float shakeBiasY, final int pauseTime){
		// Both paths consume exactly one random value
		if (GameCore.isShaking()) {
			GameState.random.nextInt(10);
			return;
		}
		shakeBiasX += GameState.random.nextInt(10);
	
	}
}
