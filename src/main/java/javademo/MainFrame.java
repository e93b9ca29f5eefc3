/*
 * Shows a window whose scroll pane holds a very large panel, with 1089 icons laid out in square
 * rings that the user can pick, drag and scroll with the mouse. The icons live in three shared
 * collections: a map by index, a front-to-back z-order list and a selection list. Every handler
 * walks them while holding mutex. A left press picks the frontmost icon under a small hit square,
 * brings it to the front and records its grip offset; a drag moves the selected icons, snapped to
 * a 10-pixel grid; a release pushes the selection back inside the panel. Painting walks the
 * z-order list from back to front and skips icons outside the visible area.
 */
package javademo;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

public class MainFrame extends javax.swing.JFrame implements MouseMotionListener, MouseListener, MouseWheelListener, KeyListener {

    /**
     * Scrolls a fixed 100 pixels per wheel event, however far the wheel turned: vertically
     * normally, or horizontally while CustomIsKeyPressed reports Shift held. A rotation of zero or
     * less moves up or left, so a zero reading still scrolls.
     */
    @Override
    public void mouseWheelMoved(MouseWheelEvent evt) {
        Rectangle visible = networkpanel.getVisibleRect();
        double d = evt.getPreciseWheelRotation();

        if (!CustomIsKeyPressed.isKeyPressed(KeyEvent.VK_SHIFT)) {
            if (d <= 0) {
                visible.y -= 100;
            } else {
                visible.y += 100;
            }
        } else {
            if (d <= 0) {
                visible.x -= 100;
            } else {
                visible.x += 100;
            }
        }

        networkpanel.scrollRectToVisible(visible);
    }

    /**
     * Moves each selected icon so that the grip point recorded at press time stays under the
     * cursor, then snaps it down to a multiple of 10. Example: cursor x 137 with grip offset 12
     * gives 125, and 125 / 10 * 10 gives 120. Integer division truncates toward zero, so -7
     * becomes 0, not -10.
     */
    @Override
    public void mouseDragged(MouseEvent evt) {
        boolean needs_repaint = false;

        if (SwingUtilities.isLeftMouseButton(evt)) {
            Iterator i;
            synchronized (this.mutex) {

                if (!icons_selected.isEmpty()) {
                    i = icons_selected.iterator();
                    while (i.hasNext()) {
                        CustomIcon ri = ((CustomIcon) i.next());
                        // Only icons whose SELECTED bit is set are moved. Other entries left in
                        // icons_selected stay put.
                        if (ri.icon_state_test(CustomIcon.SELECTED)) {
                            Point new_loc = new Point((int) (evt.getX() - ri.icon_offset.getX()), (int) (evt.getY() - ri.icon_offset.getY()));
                            new_loc.x = (new_loc.x / 10) * 10;
                            new_loc.y = (new_loc.y / 10) * 10;
                            ri.icon_set_location(new_loc);
                            needs_repaint = true;
                        }
                    }
                }
            }
        }

        // Repaints only when at least one icon was moved, so drags over nothing cost no paint.
        if (needs_repaint) {
            networkpanel.repaint();
        }
    }

    @Override
    public void mouseMoved(MouseEvent e) {

    }

    @Override
    public void mousePressed(MouseEvent evt) {
        // Focus goes to the panel so its key listener receives key events.
        networkpanel.requestFocus();

        if (SwingUtilities.isLeftMouseButton(evt)) {
            Iterator i;
            CustomIcon ri = radio_get_clicked(evt.getPoint());

            // Each press starts a new selection: every icon gets the icon_state(SELECTED, 0L) call
            // and the list is emptied. A click on empty space therefore leaves nothing selected.
            _radio_unselect_all();
            icons_selected.clear();

            Point mp = evt.getPoint();

            if (ri != null) {
                synchronized (this.mutex) {
                    // The grip offset is the cursor minus the icon's top-left corner; mouseDragged
                    // subtracts it again so the icon does not jump to the cursor.
                    ri.icon_offset.setLocation(mp.getX() - ri.icon_get_x(), mp.getY() - ri.icon_get_y());
                    // Index 0 is the front: radio_get_clicked scans from 0, and network_paint
                    // draws down to 0 last.
                    this._radio_set_zorder(ri, 0);

                    if (ri.icon_state_test(CustomIcon.SELECTED)) {
                        ri.icon_state(CustomIcon.SELECTED, 0L);
                    } else {
                        ri.icon_state(0L, CustomIcon.SELECTED);
                    }

                    // The list follows the bit: the icon is added only if the test reports
                    // SELECTED set after the toggle, and removed otherwise.
                    if (ri.icon_state_test(CustomIcon.SELECTED)) {
                        if (!icons_selected.contains(ri)) {
                            icons_selected.add(ri);
                        }
                    } else {
                        icons_selected.remove(ri);
                    }
                }
            }

            // Refreshes the grip offset of each selected icon from the same press point, so a
            // group would move together. After the clear above, the list holds at most the clicked
            // icon.
            synchronized (this.mutex) {
                if (icons_selected.size() > 0) {
                    i = icons_selected.iterator();

                    while (i.hasNext()) {
                        CustomIcon tri = ((CustomIcon) i.next());
                        tri.icon_offset.setLocation(evt.getX() - tri.icon_get_x(), evt.getY() - tri.icon_get_y());
                    }
                }
            }
        }

        // Repaints on every press of any button, so selection changes show at once.
        networkpanel.repaint();
    }

    @Override
    public void mouseClicked(MouseEvent e) {

    }

    @Override
    public void mouseReleased(MouseEvent evt) {
        // The selection is corrected as one block while mutex is held, so a paint never sees it
        // half shifted.
        synchronized (this.mutex) {
            this._networkpanel_boundary(this.icons_selected);
        }

        networkpanel.repaint();
    }

    @Override
    public void mouseEntered(MouseEvent e) {

    }

    @Override
    public void mouseExited(MouseEvent e) {

    }

    @Override
    public void keyTyped(KeyEvent e) {

    }

    @Override
    public void keyPressed(KeyEvent e) {

    }

    @Override
    public void keyReleased(KeyEvent e) {

    }

    /**
     * Side in pixels of the hit square centred on the cursor. An icon counts as hit if its bounds
     * meet this 12x12 square, which makes small icons easier to grab.
     */
    private int peerlink_hit_size = 12;

    /**
     * Guards icons, icons_zorder and icons_selected. The synchronized wrappers only make single
     * calls atomic, so each loop here holds mutex for the whole walk.
     */
    public final Object mutex = new Object();
    private final Point2D move_start = new Point2D.Double();
    private boolean first_render = true;
    private boolean render_everything = false;
    private boolean move_viewarea = false;

    /**
     * Keyed 0 to 1088 in creation order.
     */
    public final Map<Long, CustomIcon> icons = Collections.synchronizedMap(new LinkedHashMap<>());
    /**
     * Front-to-back order with index 0 frontmost. The constructor inserts each new icon at 0, so
     * the last one created starts on top.
     */
    public final List<CustomIcon> icons_zorder = Collections.synchronizedList(new LinkedList<>());
    /**
     * Icons picked by the last press; mouseDragged moves only those whose SELECTED bit is set.
     */
    public final List<CustomIcon> icons_selected = Collections.synchronizedList(new LinkedList<>());

    private void network_paint(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        Rectangle visible = networkpanel.getVisibleRect();

        // With render_everything false, drawing is clipped to the viewport's visible rectangle and
        // icons outside it are skipped. This keeps painting the 1089-icon panel cheap.
        if (!render_everything) {
            g2d.clip(visible);
        }

        synchronized (this.mutex) {

            // Walks from the last index down to 0 so the front icon is painted last, over the
            // others.
            for (int i = icons_zorder.size() - 1; i >= 0; i--) {
                CustomIcon ri = icons_zorder.get(i);
                Rectangle2D rradio = ri.icon_get_bounds();

                if (render_everything || rradio.intersects(visible)) {
                    ri.icon_paint(g);
                }
            }
        }

    }

    private final CustomPainter networkpanel_painter = new CustomPainter() {
        @Override
        public void paint(Graphics g) {
            Graphics2D g2d = (Graphics2D) g;

            // RenderingHints(null) starts empty, and setRenderingHints replaces every hint on g2d
            // with this quality-oriented set before the icons are drawn.
            RenderingHints rh = new RenderingHints(null);
            rh.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            rh.put(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
            rh.put(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
            rh.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            rh.put(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_NORMALIZE);
            rh.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            rh.put(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
            g2d.setRenderingHints(rh);

            network_paint(g);

        }
    };

    public MainFrame() {
        // Must run first: it creates networkpanel and scr_network and sets the preferred size that
        // radio_auto_place reads for the centre.
        initComponents();
        // A 100-pixel unit increment matches the step of the wheel handler.
        scr_network.getVerticalScrollBar().setUnitIncrement(100);
        scr_network.getHorizontalScrollBar().setUnitIncrement(100);
        networkpanel.addMouseMotionListener(this);
        networkpanel.addMouseListener(this);
        networkpanel.addMouseWheelListener(this);
        networkpanel.addKeyListener(this);
        // Loads CustomIsKeyPressed now, so a Shift held before the first wheel event is recorded.
        CustomIsKeyPressed.isKeyPressed(KeyEvent.VK_SHIFT);

        scr_network.enableInputMethods(false);
        ((CustomPanel) networkpanel).setPainter(networkpanel_painter, false);

        // Scrolling changes the visible rectangle used for clipping and culling, so each
        // scroll-bar change repaints.
        scr_network.getHorizontalScrollBar().addAdjustmentListener(new AdjustmentListener() {
            @Override
            public void adjustmentValueChanged(AdjustmentEvent e) {
                networkpanel.repaint();
            }
        });

        scr_network.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {
            @Override
            public void adjustmentValueChanged(AdjustmentEvent e) {
                networkpanel.repaint();
            }
        });

        // 1089 = 33 × 33: index 0 at the centre plus rings of 8, 16, …, 128 icons (1 + 8 × (1 + …
        // + 16)) fill a 33-by-33 square.
        for (int i = 0; i < 1089; i++) {
            CustomIcon ci = new CustomIcon(this);
            ci.icon_set_icon("res/images/icon_radio_small.png");
            icons.put((long) i, ci);
            icons_zorder.add(0, ci);

            radio_auto_place(ci, icons.size() - 1);
        }

        center_scroll();
    }

    /**
     * Scrolls so the visible rectangle sits in the middle of the panel. Example: panel width 32767
     * and view width 775 give x = 16383.5 − 387.5 = 15996. Before the frame is shown the visible
     * rectangle may be empty, so setVisible calls this again.
     */
    private void center_scroll() {
        Rectangle visible = networkpanel.getVisibleRect();
        Rectangle bounds = networkpanel.getBounds();

        visible.y = (int) ((bounds.getHeight() / 2) - (visible.getHeight() / 2));
        visible.x = (int) ((bounds.getWidth() / 2) - (visible.getWidth() / 2));

        networkpanel.scrollRectToVisible(visible);
    }

    /**
     * Shifts the whole collection as one block until every icon lies inside the panel, which keeps
     * the icons' relative positions. Scanning restarts after each shift, because fixing one icon
     * can push another out on the opposite side. An empty collection is left unchanged.
     */
    private void _networkpanel_boundary(Collection<CustomIcon> c) {
        Iterator<CustomIcon> i = c.iterator();
        int cnt = 0;

        int w = networkpanel.getWidth();
        int h = networkpanel.getHeight();

        boolean got_stuck = false;
        while (i.hasNext()) {
            CustomIcon ri = i.next();

            // Edges are inclusive (x + width − 1) but are compared with > w, so an edge exactly at
            // w passes.
            int x_edge = (ri.icon_get_x() + ri.icon_get_width()) - 1;
            int y_edge = (ri.icon_get_y() + ri.icon_get_height()) - 1;
            int x = ri.icon_get_x();
            int y = ri.icon_get_y();

            int x_offset = 0;
            int y_offset = 0;

            // Example: with panel width 32767, an icon at x −30 gives x_offset 30, so every icon
            // in c moves 30 right. An icon whose right edge is 32780 gives x_offset −13.
            if (x < 0 || y < 0 || x_edge > w || y_edge > h) {
                if (x < 0) {
                    x_offset = Math.abs(x);
                } else if (x_edge > w) {
                    x_offset = Math.abs(x_edge - w) * -1;
                }

                if (y < 0) {
                    y_offset = Math.abs(y);
                } else if (y_edge > h) {
                    y_offset = Math.abs(y_edge - h) * -1;
                }

                Iterator<CustomIcon> j = c.iterator();

                while (j.hasNext()) {
                    CustomIcon tri = j.next();
                    tri.icon_set_x(tri.icon_get_x() + x_offset);
                    tri.icon_set_y(tri.icon_get_y() + y_offset);
                }

                i = c.iterator();
            }

            // cnt counts icon visits across restarts. It reaches 10000 when the collection spans
            // more than the panel, so that every shift pushes another icon out.
            if (cnt == 10000) {
                got_stuck = true;
                break;
            }

            cnt++;
        }

        // Fallback: each icon is clamped on its own in a single pass with no restart, so relative
        // positions are no longer kept.
        if (got_stuck) {
            System.out.println("Fix: Got Stuck");
            i = c.iterator();
            while (i.hasNext()) {
                CustomIcon ri = i.next();

                int x_edge = (ri.icon_get_x() + ri.icon_get_width()) - 1;
                int y_edge = (ri.icon_get_y() + ri.icon_get_height()) - 1;
                int x = ri.icon_get_x();
                int y = ri.icon_get_y();

                int x_offset = 0;
                int y_offset = 0;

                if (x < 0 || y < 0 || x_edge > w || y_edge > h) {
                    if (x < 0) {
                        x_offset = Math.abs(ri.icon_get_x());
                    } else if (x_edge > w) {
                        x_offset = Math.abs(x_edge - w) * -1;
                    }

                    if (y < 0) {
                        y_offset = Math.abs(ri.icon_get_y());
                    } else if (y_edge > h) {
                        y_offset = Math.abs(y_edge - h) * -1;
                    }

                    ri.icon_set_x(ri.icon_get_x() + x_offset);
                    ri.icon_set_y(ri.icon_get_y() + y_offset);
                }
            }
        }
    }

    /**
     * Applies icon_state(SELECTED, 0L) to every icon in icons except rii, compared with equals. A
     * null rii exempts none.
     */
    private void _radio_unselect_all_except(CustomIcon rii) {
        Iterator i = icons.values().iterator();

        while (i.hasNext()) {
            CustomIcon ri = (CustomIcon) i.next();

            if (rii != null && ri.equals(rii)) {
                continue;
            }

            ri.icon_state(CustomIcon.SELECTED, 0L);
        }
    }

    private void _radio_unselect_all() {
        _radio_unselect_all_except(null);
    }

    int origin_x = 0;
    int origin_y = 0;

    // Places icons on square rings around the panel centre, ring by ring.
    public void radio_auto_place(CustomIcon rii, int radio_index) {
        int pos_x = 0;
        int pos_y = 0;

        // The first call takes the centre of the panel's preferred size (16383 for 32767) and
        // caches it. An origin_x of zero is taken as not yet set.
        if (origin_x == 0) {
            pos_x = this.networkpanel.getPreferredSize().width / 2;
            pos_y = this.networkpanel.getPreferredSize().height / 2;
            origin_x = pos_x;
            origin_y = pos_y;
        } else {
            pos_x = origin_x;
            pos_y = origin_y;
        }

        // Grid step is the icon size plus a 20-pixel gap.
        int unit_x = rii.icon_get_width() + 20;
        int unit_y = rii.icon_get_height() + 20;

        int loop = 0;
        int loop_dec = 8;
        int loop_pos = 0;
        int loop_side = 0;

        int q1 = 0;
        int q2 = 0;
        int q3 = 0;
        int q4 = 0;

        // Ring k holds 8k icons. Subtracting 8, 16, 24 … until the index is no longer positive
        // leaves loop as the ring and loop_pos as the position in it, from 0 to 8k − 1. Example: 9
        // − 8 = 1, then 1 − 16 = −15, giving loop 2 and loop_pos (16 − 15) − 1 = 0. Index 0 skips
        // the loop and stays at the centre.
        while (radio_index > 0) {
            radio_index = radio_index - loop_dec;
            loop_pos = (loop_dec + radio_index) - 1;
            loop_dec += 8;

            loop++;
        }

        // Each side spans 2k steps, and q1 to q4 are the cumulative limits of the sides. The walk
        // starts at the top-left corner and goes down the left side, right along the bottom, up
        // the right side, then left along the top. Example: ring 1, loop_pos 7 gives x = centre +
        // unit − unit × (7 − 6) = centre and y = centre − unit, the top middle.
        loop_side = loop * 2;
        q1 = loop_side;
        q2 = loop_side * 2;
        q3 = loop_side * 3;
        q4 = loop_side * 4;

        if (loop_pos <= q1) {
            pos_x -= unit_x * loop;
            pos_y -= unit_y * loop;
            pos_y += unit_y * loop_pos;
        } else if (loop_pos <= q2) {
            pos_x -= unit_x * loop;
            pos_y += unit_y * loop;
            pos_x += unit_x * (loop_pos - q1);
        } else if (loop_pos <= q3) {
            pos_x += unit_x * loop;
            pos_y += unit_y * loop;
            pos_y -= unit_y * (loop_pos - q2);
        } else if (loop_pos <= q4) {
            pos_x += unit_x * loop;
            pos_y -= unit_y * loop;
            pos_x -= unit_x * (loop_pos - q3);
        }

        pos_x = (pos_x / 10) * 10;
        pos_y = (pos_y / 10) * 10;
        rii.icon_set_x(pos_x);
        rii.icon_set_y(pos_y);
    }

    /**
     * Returns the first icon in z-order (the frontmost) whose bounds meet the hit square, or null
     * if none does.
     */
    private CustomIcon radio_get_clicked(Point p) {
        CustomIcon ret = null;

        synchronized (this.mutex) {

            for (int i = 0; i < icons_zorder.size(); i++) {
                CustomIcon ri = icons_zorder.get(i);
                double hs = this.peerlink_hit_size;
                Rectangle2D rmouse = new Rectangle2D.Double(p.x - hs / 2.0d, p.y - hs / 2.0d, hs, hs);
                Rectangle2D rradio = ri.icon_get_bounds();

                if (rradio.intersects(rmouse)) {
                    ret = ri;
                    break;
                }
            }
        }

        return ret;
    }

    /**
     * Moves rii to position index. Returns null if it is already there; otherwise returns a list
     * iterator starting at rii's old index.
     */
    public Iterator _radio_set_zorder(CustomIcon rii, int index) {
        int idx = icons_zorder.indexOf(rii);

        if (icons_zorder.get(index).equals(rii)) {
            return null;
        }

        icons_zorder.remove(rii);
        icons_zorder.add(index, rii);
        return icons_zorder.listIterator(idx);
    }

    private void initComponents() {
        scr_network = new javax.swing.JScrollPane();

        networkpanel = new CustomPanel(this);

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Java Demo");
        addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                formFocusGained(evt);
            }
        });
        addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentResized(java.awt.event.ComponentEvent evt) {
                formComponentResized(evt);
            }
        });
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });
        // Absolute layout: the scroll pane's bounds are set by hand here, and formComponentResized
        // keeps them filling the content pane.
        getContentPane().setLayout(null);

        scr_network.setBackground(java.awt.Color.white);
        scr_network.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        scr_network.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        scr_network.setDoubleBuffered(true);
        scr_network.setMaximumSize(new java.awt.Dimension(32785, 32785));

            networkpanel.setBackground(new java.awt.Color(255, 255, 255));
            // This size sets the scrollable extent and the centre used by radio_auto_place and
            // center_scroll.
            networkpanel.setPreferredSize(new java.awt.Dimension(32767, 32767));
            networkpanel.setLayout(null);
            scr_network.setViewportView(networkpanel);

            getContentPane().add(scr_network);
            scr_network.setBounds(0, 0, 791, 551);

            setBounds(0, 0, 800, 600);
          }

    private void formComponentResized(java.awt.event.ComponentEvent evt) {
        Container c = getContentPane();
        Rectangle r = scr_network.getBounds();
        // Keeps the scroll pane's origin and stretches it to the content pane, then repaints the
        // panel with the new visible area.
        scr_network.setBounds(r.x, r.y, c.getWidth(), c.getHeight());
        networkpanel.revalidate();
        networkpanel.repaint();
    }

    private void formWindowClosing(java.awt.event.WindowEvent evt) {

    }

    private void formFocusGained(java.awt.event.FocusEvent evt) {

    }

    @Override
    public void setVisible(boolean b) {
        // Re-centres after showing, once the viewport has a real size.
        super.setVisible(b);
        center_scroll();
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Uses Nimbus if it is installed; otherwise the default look and feel stays, and any
        // failure to set it is logged.
        try {
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(MainFrame.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }

        // The frame is built and shown on the event dispatch thread.
        java.awt.EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                new MainFrame().setVisible(true);
            }
        });
    }


    public javax.swing.JPanel networkpanel;
    private javax.swing.JScrollPane scr_network;
}
