package javademo;

import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Tracks which key codes are held down, for polling from any thread.
 */
public class CustomIsKeyPressed {

    private static final List<Integer> keys_pressed = Collections.synchronizedList(new LinkedList<Integer>());
    public static CustomIsKeyPressedEvent ke=null;

    static {
        // Runs once when the class is first used; MainFrame uses it while it sets up its
        // listeners, so key state is recorded from the start.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(
                new KeyEventDispatcher() {
                    public boolean dispatchKeyEvent(KeyEvent e) {
                        synchronized (CustomIsKeyPressed.class) {
                            switch (e.getID()) {
                                case KeyEvent.KEY_PRESSED:
                                    // Auto-repeat sends repeated KEY_PRESSED events; the check
                                    // keeps each code listed once.
                                    if (!keys_pressed.contains(e.getKeyCode()))
                                        keys_pressed.add(e.getKeyCode());
                                    break;
                                case KeyEvent.KEY_RELEASED:
                                    if (keys_pressed.contains(e.getKeyCode()))
                                        keys_pressed.remove((Integer) e.getKeyCode());
                                    break;
                            }
                            // Called for every key event, including KEY_TYPED, while the class
                            // lock is held.
                            if(ke!=null) ke.keyPressedEvent(e.getID(), e.getKeyCode());
                            // Pass the KeyEvent to the next KeyEventDispatcher in the chain
                            return false;
                        }
                    }
                }
        );
        // A key released while another application has the focus sends no KEY_RELEASED here,
        // so held keys are forgotten when the focus leaves this application's windows.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("focusedWindow", e -> {
            synchronized (CustomIsKeyPressed.class) {
                if (e.getNewValue() == null) keys_pressed.clear();
            }
        });
    }

    public static boolean isKeyPressed(int key) {
        // Same lock as the dispatcher, so a check never sees a half-applied update.
        synchronized (CustomIsKeyPressed.class) {
            return keys_pressed.contains(key);
        }
    }

    public static void setEventHandler(CustomIsKeyPressedEvent e) { ke = e; }


}
