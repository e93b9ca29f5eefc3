package javademo;

import java.awt.Graphics;

/**
 * Callback that draws onto a Graphics context supplied by the caller.
 */
public interface CustomPainter {
    /**
     * Draw everything you want on given Graphics context.
     */
    void paint(Graphics g);
}
