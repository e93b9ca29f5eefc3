package javademo;

import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * Canvas that paints its background, then hands its Graphics to a CustomPainter.
 */
public class CustomPanel extends JPanel {
    private transient MainFrame main_frame = null;
    private transient CustomPainter painter = null;

    public CustomPanel(MainFrame main_frame) {
        this.main_frame = main_frame;
    }

    /**
     * repaint_now repaints at once; otherwise the painter is first used by the next paint.
     */
    public void setPainter(CustomPainter painter, boolean repaint_now) {
        this.painter = painter;
        if (repaint_now) repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        // The background goes first, so an icon moved since the last paint leaves no trail.
        super.paintComponent(g);
        if (painter != null) painter.paint(g);
    }
}
