/**
 * Declares pause, the single call for halting an object's current activity.
 */
public interface Pausable {

	void pause();

}
