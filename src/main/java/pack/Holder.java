/*
 * Its constructor takes a PlaneGameCanvas and keeps nothing from it.
 */
package pack;

public final class Holder{
	public Holder(final PlaneGameCanvas canvas){
	}
}
