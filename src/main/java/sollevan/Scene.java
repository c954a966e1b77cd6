/*
 * Contract for activities, where update returns the next requested state.
 */
package sollevan;

public interface Scene {
	public void exit();

	public void setPaused(boolean paused);

	public byte update();

}
