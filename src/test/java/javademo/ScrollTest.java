/*
 * Checks that one wheel notch scrolls the canvas 100 px, and scrolls sideways while Shift is held.
 * Shift key events go to the frame, wheel events go to the canvas, and the visible rectangle is
 * compared after each step.
 */
package javademo;

import static org.junit.Assert.assertEquals;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import org.junit.Test;

/**
 * Its own JVM (see pom.xml), so the Shift press comes before anything but MainFrame used
 * CustomIsKeyPressed.
 */
public class ScrollTest {
    static void wheel(MainFrame f, int rotation) throws Exception {
        // One unit-scroll notch at (400, 300) with scroll amount 3; rotation 1 scrolls right or
        // down, and -1 scrolls back.
        MainFrameTest.edt(() -> { f.networkpanel.dispatchEvent(new MouseWheelEvent(f.networkpanel, MouseEvent.MOUSE_WHEEL,
                System.currentTimeMillis(), 0, 400, 300, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, rotation)); return null; });
    }

    @Test
    public void wheel_scrolls_100_px_and_sideways_with_shift_from_the_first_turn() throws Exception {
        MainFrame f = MainFrameTest.start();
        Rectangle v = MainFrameTest.visible(f);
        MainFrameTest.key(f, KeyEvent.KEY_PRESSED, KeyEvent.VK_SHIFT);
        wheel(f, 1);
        assertEquals(new Rectangle(v.x + 100, v.y, v.width, v.height), MainFrameTest.visible(f));
        // Turning back before releasing Shift returns the view to v, so the vertical step is
        // measured from the same start.
        wheel(f, -1);
        MainFrameTest.key(f, KeyEvent.KEY_RELEASED, KeyEvent.VK_SHIFT);
        wheel(f, 1);
        assertEquals(new Rectangle(v.x, v.y + 100, v.width, v.height), MainFrameTest.visible(f));
        wheel(f, -1);
        assertEquals(v, MainFrameTest.visible(f));
    }
}
