/*
 * Receives the id and key code of each key event CustomIsKeyPressed dispatches.
 */
package javademo;

public interface CustomIsKeyPressedEvent {
    void keyPressedEvent(int eventId, int keyCode);
}
