/*
 * Two callbacks an implementer receives when keyboard visibility changes.
 */
package keyboard;

public interface KeyboardObserverInterface {
    public void keyboardShowing();
    public void keyboardNotShowing();
}
