/*
 * Opens the demo window through MainFrame.main and checks its layout, icon rings, painting,
 * selection, dragging, release clamping, z-order and key tracking by dispatching synthetic mouse
 * and key events to the canvas or frame. Swing state is mostly read and changed through edt, which
 * runs a Callable on the event thread with invokeAndWait and hands back its result. paint renders
 * the visible part of the canvas into an image, so pixels can be checked at canvas coordinates
 * written as offsets from ICON0. Most tests open their own window with start, and close disposes
 * it afterwards.
 */
package javademo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.IntBinaryOperator;

import javax.swing.JScrollPane;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import org.junit.After;
import org.junit.Test;

/**
 * Drives the window that MainFrame.main opens with real events on the event thread.
 */
public class MainFrameTest {
    /**
     * ICON0 is where icon 0 sits on both axes, and W is the canvas width and height.
     */
    static final int ICON0 = 16380, W = 32767;
    MainFrame f;

    /**
     * invokeAndWait returns only after the task has run, so t.get() never blocks. It either
     * returns the result or throws an ExecutionException wrapping whatever c threw.
     */
    static <T> T edt(Callable<T> c) throws Exception {
        FutureTask<T> t = new FutureTask<>(c);
        SwingUtilities.invokeAndWait(t);
        return t.get();
    }

    static MainFrame start() throws Exception {
        MainFrame.main(new String[0]);
        MainFrame f = edt(() -> {
            // Only a showing MainFrame is taken, so a window disposed by an earlier test in the
            // same JVM is skipped.
            for (Frame fr : Frame.getFrames())
                if (fr instanceof MainFrame && fr.isShowing()) return (MainFrame) fr;
            return null;
        });
        assertNotNull("no window opened", f);
        return f;
    }

    static void mouse(MainFrame f, int id, int x, int y) throws Exception {
        // On press and drag, button 1 is reported as held. On release the modifiers are 0, because
        // the button is already up.
        edt(() -> { f.networkpanel.dispatchEvent(new MouseEvent(f.networkpanel, id, System.currentTimeMillis(),
                id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1)); return null; });
    }

    static Rectangle visible(MainFrame f) throws Exception { return edt(() -> f.networkpanel.getVisibleRect()); }

    // Paints the visible part of the canvas as Swing does; the result reads RGB at canvas (x, y).
    static IntBinaryOperator paint(MainFrame f) throws Exception {
        return edt(() -> {
            Rectangle v = f.networkpanel.getVisibleRect();
            // The image covers only the visible rectangle. Translating by its origin and clipping
            // to it lets the panel paint in canvas coordinates, as Swing does for the scrolled
            // view.
            BufferedImage img = new BufferedImage(v.width, v.height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.translate(-v.x, -v.y);
            g.setClip(v);
            f.networkpanel.paint(g);
            g.dispose();
            // Canvas points are shifted back into image space and the alpha byte is masked off, so
            // results compare against plain RGB such as 0x0000ff. A point outside the visible
            // rectangle makes getRGB throw.
            return (x, y) -> img.getRGB(x - v.x, y - v.y) & 0xffffff;
        });
    }

    @After
    public void close() throws Exception { if (f != null) edt(() -> { f.dispose(); return null; }); }

    @Test
    public void start_opens_centred_window_with_1089_icons() throws Exception {
        f = start();
        assertEquals("Java Demo", f.getTitle());
        assertEquals(new Rectangle(0, 0, 800, 600), f.getBounds());
        assertEquals("Nimbus", UIManager.getLookAndFeel().getName());
        assertEquals(WindowConstants.EXIT_ON_CLOSE, f.getDefaultCloseOperation());
        assertTrue(f.networkpanel instanceof CustomPanel);
        assertEquals(java.awt.Color.white, f.networkpanel.getBackground());
        assertEquals(new java.awt.Dimension(W, W), f.networkpanel.getSize());
        assertEquals(1089, f.icons.size());
        // ICON0 is 16380, just left of and above the canvas centre W / 2 = 16383.5.
        assertEquals(new Point(ICON0, ICON0), f.icons.get(0L).icon_get_location());
        for (CustomIcon ci : f.icons.values()) assertTrue(ci.icon_has_icon());
        Rectangle v = visible(f);
        // Centred when shown; the scroll pane then stretches to the content pane, down and right.
        assertEquals(W / 2.0, v.getCenterX(), 25.0);
        assertEquals(W / 2.0, v.getCenterY(), 25.0);
    }

    @Test
    public void icons_are_drawn_with_borders_image_handles_and_random_texts() throws Exception {
        f = start();
        IntBinaryOperator px = paint(f);
        // Offsets below are from icon 0's top-left corner: the inner border at x + 5, the image
        // around (45, 45), and the handles at x + 11 and x + 78 on row 63.
        int x = ICON0, y = ICON0;
        assertEquals(0xffffff, px.applyAsInt(x + 45, y - 10));  // background
        assertEquals(0x0000ff, px.applyAsInt(x + 5, y + 40));   // inner border
        assertEquals(0xffffff, px.applyAsInt(x + 1, y + 40));   // no outer border unselected
        assertEquals(0xc0c0c0, px.applyAsInt(x + 45, y + 45));  // image
        assertEquals(0x000000, px.applyAsInt(x + 11, y + 63));  // left handle
        assertEquals(0x000000, px.applyAsInt(x + 78, y + 63));  // right handle
        for (int ty : new int[] {19, 107, 120}) {
            boolean ink = false;
            // The texts are random, so each text row is only checked for ink: any non-white pixel
            // in x 8 to 81, in the 7 rows above the baseline ty.
            for (int tx = 8; tx < 82; tx++) for (int d = 1; d < 8; d++) ink |= px.applyAsInt(x + tx, y + ty - d) != 0xffffff;
            assertTrue("text at " + ty, ink);
        }
        // Pressing inside icon 0 selects it, which adds the black outer border at x + 1 and leaves
        // x + 3 white.
        mouse(f, MouseEvent.MOUSE_PRESSED, x + 45, y + 65);
        px = paint(f);
        assertEquals(0x000000, px.applyAsInt(x + 1, y + 40));   // outer border when selected
        assertEquals(0xffffff, px.applyAsInt(x + 3, y + 40));   // centre border
        String all = "";
        for (CustomIcon ci : f.icons.values()) {
            // Each icon's three texts have nine characters from one class each. Collecting them
            // over all 1089 icons lets the next loop check that both ends of each range turn up.
            assertTrue(ci.mac_text.matches("[0-9]{9}") && ci.model_text.matches("[A-Z]{9}") && ci.serial_text.matches("[a-z]{9}"));
            all += ci.mac_text + ci.model_text + ci.serial_text;
        }
        for (String c : new String[] {"0", "9", "A", "Z", "a", "z"}) assertTrue(c, all.contains(c));
    }

    @Test
    public void press_selects_one_icon_and_empty_canvas_clears() throws Exception {
        f = start();
        CustomIcon icon0 = f.icons.get(0L), right = f.icons.get(6L);
        // The click square reaches 5 px outside, here past the top-left corner.
        mouse(f, MouseEvent.MOUSE_PRESSED, ICON0 - 5, ICON0 - 5);
        assertEquals(List.of(icon0), f.icons_selected);
        assertTrue(icon0.icon_state_test(CustomIcon.SELECTED));
        // The pressed icon moves to index 0 of icons_zorder, the front.
        assertSame(icon0, f.icons_zorder.get(0));
        // ICON0 + 150 lies in icon 6, which starts at ICON0 + 110. The press replaces the
        // selection rather than adding to it.
        mouse(f, MouseEvent.MOUSE_PRESSED, ICON0 + 150, ICON0 + 20);
        assertEquals(List.of(right), f.icons_selected);
        assertFalse(icon0.icon_state_test(CustomIcon.SELECTED));
        assertSame(right, f.icons_zorder.get(0));
        // 6 px left of the icon on the right is empty canvas.
        mouse(f, MouseEvent.MOUSE_PRESSED, ICON0 + 104, ICON0 + 20);
        assertTrue(f.icons_selected.isEmpty());
        for (CustomIcon ci : f.icons.values()) assertFalse(ci.icon_state_test(CustomIcon.SELECTED));
    }

    @Test
    public void drag_moves_the_grip_point_on_the_grid_and_leaves_no_trail() throws Exception {
        f = start();
        CustomIcon icon0 = f.icons.get(0L);
        // The press grips icon 0 at (45, 65) from its corner, so the drag moves the corner by the
        // same 23 and 37 px before snapping.
        mouse(f, MouseEvent.MOUSE_PRESSED, ICON0 + 45, ICON0 + 65);
        boolean dirty = edt(() -> {
            // Pending repaints are flushed first, so any dirty region seen afterwards comes from
            // the drag alone.
            RepaintManager.currentManager(f.networkpanel).paintDirtyRegions();
            f.networkpanel.dispatchEvent(new MouseEvent(f.networkpanel, MouseEvent.MOUSE_DRAGGED, 0L, InputEvent.BUTTON1_DOWN_MASK,
                    ICON0 + 45 + 23, ICON0 + 65 + 37, 0, false, MouseEvent.NOBUTTON));
            return !RepaintManager.currentManager(f.networkpanel).getDirtyRegion(f.networkpanel).isEmpty();
        });
        assertTrue("repaint asked", dirty);
        // 16403, 16417 snap down to the grid.
        assertEquals(new Point(ICON0 + 20, ICON0 + 30), icon0.icon_get_location());
        IntBinaryOperator px = paint(f);
        assertEquals(0xffffff, px.applyAsInt(ICON0 + 5, ICON0 + 40));   // old inner border gone
        assertEquals(0x0000ff, px.applyAsInt(ICON0 + 25, ICON0 + 70));  // new inner border
    }

    @Test
    public void release_pushes_an_icon_past_the_top_left_back_inside() throws Exception {
        f = start();
        CustomIcon icon0 = f.icons.get(0L);
        mouse(f, MouseEvent.MOUSE_PRESSED, ICON0 + 45, ICON0 + 65);
        // The corner is the drag point minus the grip offset: 30 - 45 = -15 and 40 - 65 = -25.
        mouse(f, MouseEvent.MOUSE_DRAGGED, 30, 40);
        // -15 and -25 snap toward zero.
        assertEquals(new Point(-10, -20), icon0.icon_get_location());
        mouse(f, MouseEvent.MOUSE_RELEASED, 30, 40);
        // Release clamps the corner into the canvas, so -10 and -20 both become 0.
        assertEquals(new Point(0, 0), icon0.icon_get_location());
    }

    @Test
    public void release_pushes_an_icon_past_the_bottom_right_back_to_the_edge() throws Exception {
        f = start();
        CustomIcon icon0 = f.icons.get(0L);
        mouse(f, MouseEvent.MOUSE_PRESSED, ICON0 + 45, ICON0 + 65);
        // With the grip at (W, W), the corner lands at W - 45 and W - 65, so the icon overhangs
        // the bottom-right edge until release.
        mouse(f, MouseEvent.MOUSE_DRAGGED, W, W);
        mouse(f, MouseEvent.MOUSE_RELEASED, W, W);
        // The last column and row end on the edge coordinate W.
        assertEquals(new Point(W - 89, W - 129), icon0.icon_get_location());
    }

    @Test
    public void release_shifts_the_whole_selection_or_clamps_each_when_stuck() throws Exception {
        f = start();
        CustomIcon a = f.icons.get(1L), b = f.icons.get(2L);
        // The selection is built directly on the event thread, without the mouse, so the release
        // alone decides the final places.
        edt(() -> {
            f.icons_selected.addAll(List.of(a, b));
            a.icon_set_location(new Point(-30, 100));
            b.icon_set_location(new Point(200, 300));
            return null;
        });
        // a is 30 px past the left edge, so both selected icons shift right by 30, keeping their
        // spacing: a goes to 0 and b from 200 to 230.
        mouse(f, MouseEvent.MOUSE_RELEASED, 0, 0);
        assertEquals(new Point(0, 100), a.icon_get_location());
        assertEquals(new Point(230, 300), b.icon_get_location());
        // Too wide to fit: the shifts swing back and forth until the fallback clamps each icon.
        edt(() -> {
            a.icon_set_location(new Point(-100, 100));
            b.icon_set_location(new Point(W, 300));
            return null;
        });
        // a is 100 px left of 0 and b starts at W, so no single shift can fit both. Each icon ends
        // up clamped on its own: a at 0 and b at W - 89.
        mouse(f, MouseEvent.MOUSE_RELEASED, 0, 0);
        assertEquals(new Point(0, 100), a.icon_get_location());
        assertEquals(new Point(W - 89, 300), b.icon_get_location());
    }

    @Test
    public void icons_fill_16_square_rings_around_the_centre() throws Exception {
        f = start();
        for (int ring = 1; ring <= 16; ring++) {
            Set<Point> cells = new HashSet<>();
            // Ring r holds indices (2r-1)^2 to (2r+1)^2 - 1, which is 8r icons. Ring 1 is 1 to 8,
            // and ring 16 ends at 33^2 - 1 = 1088, so the rings use every icon but the centre,
            // icon 0.
            for (long i = (2 * ring - 1) * (2 * ring - 1); i < (2 * ring + 1) * (2 * ring + 1); i++) {
                CustomIcon ci = f.icons.get(i);
                assertEquals(0, ci.icon_get_x() % 10);
                assertEquals(0, ci.icon_get_y() % 10);
                // Cells are 110 px wide and 150 px tall, counted from icon 0. A cell's ring is the
                // larger of its absolute column and row, and the set size proves that no two icons
                // in a ring share a cell.
                Point cell = new Point((ci.icon_get_x() - ICON0) / 110, (ci.icon_get_y() - ICON0) / 150);
                assertEquals("icon " + i, ring, Math.max(Math.abs(cell.x), Math.abs(cell.y)));
                cells.add(cell);
            }
            assertEquals(8 * ring, cells.size());
        }
    }

    @Test
    public void topmost_icon_wins_the_click_and_is_drawn_last() throws Exception {
        f = start();
        CustomIcon icon0 = f.icons.get(0L), right = f.icons.get(6L);
        // Drag icon 0 60 px right, over the left part of icon 6, its neighbour on the right.
        mouse(f, MouseEvent.MOUSE_PRESSED, ICON0 + 45, ICON0 + 65);
        mouse(f, MouseEvent.MOUSE_DRAGGED, ICON0 + 105, ICON0 + 65);
        mouse(f, MouseEvent.MOUSE_RELEASED, ICON0 + 105, ICON0 + 65);
        // Icon 0 now spans ICON0 + 60 to ICON0 + 149, and icon 6 starts at ICON0 + 110. So ICON0 +
        // 120 hits both, and the front one, icon 0, wins.
        mouse(f, MouseEvent.MOUSE_PRESSED, ICON0 + 120, ICON0 + 65);
        assertEquals(List.of(icon0), f.icons_selected);
        // ICON0 + 180 lies only in icon 6, which brings it to the front, so the same overlap point
        // then selects it.
        mouse(f, MouseEvent.MOUSE_PRESSED, ICON0 + 180, ICON0 + 65);
        mouse(f, MouseEvent.MOUSE_PRESSED, ICON0 + 120, ICON0 + 65);
        assertEquals(List.of(right), f.icons_selected);
        assertEquals(0x000000, paint(f).applyAsInt(ICON0 + 111, ICON0 + 100));  // its outer border over icon 0
        // Moving to where it already is returns null; otherwise an iterator at the old place.
        assertNull(edt(() -> f._radio_set_zorder(right, 0)));
        CustomIcon third = f.icons_zorder.get(3), second = f.icons_zorder.get(2);
        // Moving index 3 to the front shifts the former index 2 into index 3, so the iterator at
        // the old place yields second next.
        assertSame(second, edt(() -> f._radio_set_zorder(third, 0)).next());
        assertSame(third, f.icons_zorder.get(0));
    }

    @Test
    public void icon_state_clears_then_sets_and_tests_any_bit() throws Exception {
        // The icon is built without a window, so this test leaves f null.
        CustomIcon ci = new CustomIcon(null);
        // The first mask is cleared, then the second is set. Setting 3 on 0 gives 3; clearing and
        // setting 1 keeps 3; clearing 1 alone leaves 2.
        ci.icon_state(0L, 3L);
        ci.icon_state(1L, 1L);
        assertEquals(3L, ci.icon_state());
        ci.icon_state(1L, 0L);
        assertEquals(2L, ci.icon_state());
        // With state 2, the one-argument test passes when the state shares any bit with the mask,
        // so 3 matches through its bit 2.
        assertTrue(ci.icon_state_test(3L));
        assertFalse(ci.icon_state_test(CustomIcon.SELECTED));
        // The two-argument form passes with mask 6, which shares bit 2 with the state, and fails
        // with 4, which shares none.
        assertTrue(ci.icon_state_test(6L, 3L));
        assertFalse(ci.icon_state_test(4L, 3L));
    }

    @Test
    public void resize_stretches_the_scroll_pane_over_the_content_pane() throws Exception {
        f = start();
        edt(() -> { f.setSize(1000, 700); return null; });
        Container cp = f.getContentPane();
        JScrollPane sp = (JScrollPane) cp.getComponent(0);
        // The sizes settle through later layout events, so the check polls on the event thread, up
        // to 50 times at 100 ms, before asserting.
        for (int i = 0; i < 50 && !edt(() -> cp.getWidth() > 900 && sp.getSize().equals(cp.getSize())); i++) Thread.sleep(100);
        assertTrue(cp.getWidth() > 900);
        assertEquals(cp.getSize(), sp.getSize());
    }

    @Test
    public void key_state_follows_key_events_and_reaches_the_handler() throws Exception {
        f = start();
        List<String> seen = new ArrayList<>();
        // The handler receives each key event's id and code. It is reset to null at the end
        // because it is static and would keep filling this list in later tests.
        CustomIsKeyPressed.setEventHandler((id, code) -> seen.add(id + ":" + code));
        // Two presses in a row, as auto-repeat sends them.
        for (int id : new int[] {KeyEvent.KEY_PRESSED, KeyEvent.KEY_PRESSED}) key(f, id, KeyEvent.VK_A);
        assertTrue(CustomIsKeyPressed.isKeyPressed(KeyEvent.VK_A));
        // Auto-repeat lists the key once, so one release ends it.
        key(f, KeyEvent.KEY_RELEASED, KeyEvent.VK_A);
        assertFalse(CustomIsKeyPressed.isKeyPressed(KeyEvent.VK_A));
        CustomIsKeyPressed.setEventHandler(null);
        // 401 and 402 are KEY_PRESSED and KEY_RELEASED, and 65 is VK_A.
        assertEquals(List.of("401:65", "401:65", "402:65"), seen);
    }

    static void key(MainFrame f, int id, int code) throws Exception {
        // Key events go to the frame itself, not to the canvas.
        edt(() -> { f.dispatchEvent(new KeyEvent(f, id, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED)); return null; });
    }

    @Test
    public void handle_hit_test_reaches_5_px_around_each_handle() throws Exception {
        f = start();
        CustomIcon ci = f.icons.get(0L);
        // Coordinates are relative to the icon's corner. The left handle sits around x 11 on row
        // 63, so x 7 is within reach but x 5 is not, and (45, 45) on the image is no handle.
        assertTrue(ci.icon_is_handle(16, 63));
        assertTrue(ci.icon_is_handle(7, 63));
        assertTrue(ci.icon_is_handle(73, 72));
        assertFalse(ci.icon_is_handle(5, 63));
        assertFalse(ci.icon_is_handle(45, 45));
    }
}
