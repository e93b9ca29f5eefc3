/*
 * Draws a 90 by 130 pixel tile at a movable position: a white card inside up to three border
 * rings, an image, two small square handles and three lines of random text. All shapes and points
 * are built once from the border widths when the fields initialize, in coordinates relative to the
 * tile's own origin. icon_paint moves the Graphics origin to icon_bounds' location, then draws
 * borders and fill, image, handles and text in that order, and moves it back. A bit field of state
 * flags, changed through icon_state(unset, set), decides whether the selection rings are drawn.
 */
package javademo;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Random;

import javax.swing.ImageIcon;

public class CustomIcon {
    private transient MainFrame main_frame = null;
    /**
     * Built in the constructor and drawn, centered, by icon_paint_text.
     */
    String mac_text, model_text, serial_text;

    public CustomIcon(MainFrame main_frame){
        this.main_frame=main_frame;
        Random random = new Random();
        mac_text="";
        model_text="";
        serial_text="";
        // Each text is nine random characters; ints(origin, bound) excludes the bound, so the
        // bounds are one past '9', 'Z' and 'z' to draw 48–57, 65–90 and 97–122.
        for (int i=0; i<9; i++){ mac_text+=(char) random.ints(48, 58).findFirst().getAsInt(); }
        for (int i=0; i<9; i++){ model_text+=(char) random.ints(65, 91).findFirst().getAsInt(); }
        for (int i=0; i<9; i++){ serial_text+=(char) random.ints(97, 123).findFirst().getAsInt(); }
    }

    public MainFrame get_network_frame(){ return this.main_frame; }


    public final static long SELECTED=1<<0;
    public final static long _LAST_STATE_=1<<1;


    private long icon_state=0L;
    public static final long CLEAR_ALL_BITS=1<<0;


    public Point2D icon_offset = new Point2D.Double(0.0, 0.0);
    public Point2D icon_node = new Point2D.Double(0.0, 0.0);
    public Point2D icon_end_node = new Point2D.Double(0.0, 0.0);

    protected int icon_bdr_inner_w = 2, icon_bdr_center_w = 2, icon_bdr_outer_w = 2;
    /**
     * Distance from the tile edge to the fill area: 2+2+2 = 6.
     */
    protected int icon_inset = icon_bdr_inner_w+icon_bdr_center_w+icon_bdr_outer_w;


    /**
     * Width 6*2+78 = 90 and height 6*2+118 = 130; a later icon_set_bounds resizes this rectangle
     * but none of the shapes below.
     */
    protected Rectangle icon_bounds = new Rectangle(0, 0, icon_inset*2+78, icon_inset*2+118);
    /**
     * A stroke is centered on its path, so each ring is inset by half its width: here
     * (1,1,88,128), whose 2-pixel stroke covers pixels 0 to 90.
     */
    protected Shape icon_bdr_outer = new Rectangle2D.Double(icon_bdr_outer_w/2, icon_bdr_outer_w/2, icon_bounds.width-icon_bdr_outer_w, icon_bounds.height-icon_bdr_outer_w);
    /**
     * Sits just inside the outer ring: (3,3,84,124), stroke covering 2 to 88.
     */
    protected Shape icon_bdr_center = new Rectangle2D.Double(icon_bdr_outer_w+icon_bdr_center_w/2, icon_bdr_outer_w+icon_bdr_center_w/2, icon_bounds.width-(icon_bdr_outer_w*2+icon_bdr_center_w), icon_bounds.height-(icon_bdr_outer_w*2+icon_bdr_center_w));
    /**
     * (5,5,80,120), stroke covering 4 to 86, so the three rings touch without overlapping.
     */
    protected Shape icon_bdr_inner =new  Rectangle2D.Double(icon_bdr_outer_w + icon_bdr_center_w + icon_bdr_inner_w / 2, icon_bdr_outer_w + icon_bdr_center_w + icon_bdr_inner_w / 2
            , icon_bounds.width - ((icon_bdr_outer_w + icon_bdr_center_w) * 2 + icon_bdr_inner_w), icon_bounds.height - ((icon_bdr_outer_w + icon_bdr_center_w) * 2 + icon_bdr_inner_w));
    /**
     * (6,6,78,118), starting exactly where the inner ring's stroke ends.
     */
    protected Shape icon_fill =new  Rectangle2D.Double(icon_inset, icon_inset, icon_bounds.width - icon_inset * 2, icon_bounds.height - icon_inset * 2);
    protected transient Image icon_img_icon;
    protected Point icon_icon = new Point(icon_inset+20, icon_inset+17+8);
    protected Point icon_mac = new Point(icon_inset+11, icon_inset+13);
    protected Point icon_model = new Point(0, icon_inset+93+8);
    protected Point icon_serial = new Point(icon_inset+13, icon_inset+110+4);
    protected Point icon_root = new Point(icon_inset+35, icon_inset+32);
    protected int icon_handle_line_w = 1;
    protected int icon_handle_hit_size = 10;
    /**
     * Spans x 11 to 21 and y 58 to 68 in tile coordinates; the right handle spans x 68 to 78.
     */
    protected Shape icon_lhandle = new Rectangle2D.Double(icon_inset+5, icon_inset+52, icon_handle_hit_size, icon_handle_hit_size);
    protected Shape icon_rhandle = new Rectangle2D.Double(icon_inset+62, icon_inset+52, icon_handle_hit_size, icon_handle_hit_size);


    private void _icon_set_icon(String radio_icon) {
        // The name is a resource path looked up on the system class path.
        this.icon_img_icon=new ImageIcon(ClassLoader.getSystemResource(radio_icon)).getImage();
    }
    public void icon_set_icon(String radio_icon) { _icon_set_icon(radio_icon); }

    public boolean icon_has_icon(){
        return this.icon_img_icon!=null;
    }


    public void icon_set_bounds(int x, int y, int width, int height) {
        this.icon_bounds.setLocation(x, y);
        this.icon_bounds.setSize(width, height);
    }
    /**
     * Returns the live rectangle, so changing it moves or resizes the tile directly.
     */
    public Rectangle icon_get_bounds() { return this.icon_bounds; }


    public int icon_get_x() { return this.icon_bounds.x; }
    public int icon_get_y() { return this.icon_bounds.y; }
    public void icon_set_x(int x) { this.icon_bounds.x=x; }
    public void icon_set_y(int y) { this.icon_bounds.y=y; }
    public int icon_get_width() { return this.icon_bounds.width; }
    public int icon_get_height() { return this.icon_bounds.height; }


    public Point icon_get_location() { return icon_get_bounds().getLocation(); }
    public long icon_state_history() { return this.icon_state; }
    public void icon_state_history(long icon_state) { this.icon_state=icon_state; }
    public void icon_set_location(Point p) { icon_get_bounds().setLocation(p); }
    /**
     * Builds a hit square of icon_handle_hit_size centered on (x, y), in tile coordinates, and
     * tests overlap with either handle; for example (25,60) gives 20..30, which overlaps the left
     * handle's 11..21, but (26,60) gives 21..31, which only touches its edge and is not a hit.
     */
    public boolean icon_is_handle(double x, double y) {
        Rectangle2D lh=this.icon_lhandle.getBounds2D(), rh=this.icon_rhandle.getBounds2D(), mp=new Rectangle2D.Double(x-(this.icon_handle_hit_size/2)
                , y-(this.icon_handle_hit_size/2), this.icon_handle_hit_size, this.icon_handle_hit_size);
        return lh.intersects(mp)||rh.intersects(mp);
    }


    /**
     * Color and stroke used for the inner ring; a subclass can override them.
     */
    public Color icon_get_color() {
        return Color.blue;
    }

    public BasicStroke icon_get_stroke() {
        return new BasicStroke(this.icon_bdr_inner_w);
    }


    public boolean icon_state_test(long has_bits) { return (this.icon_state & has_bits)!=0; }
    /**
     * Tests a given state value instead of this tile's own.
     */
    public boolean icon_state_test(long rs, long has_bits) { return (rs & has_bits)!=0; }
    public long icon_state() { return this.icon_state; }


    /**
     * Clears unset_bits first, then sets set_bits, so a bit named in both ends up set; from state
     * 0b11, icon_state(0b01, 0) leaves 0b10.
     */
    public void icon_state(long unset_bits, long set_bits) { this.icon_state= set_bits|(this.icon_state&(~unset_bits)); }




    public void icon_paint(Graphics g) {
        // Every drawing step below uses tile coordinates; the closing translate restores the
        // caller's origin for whatever is painted next.
        g.translate(this.icon_get_x(), this.icon_get_y());
        icon_paint_borders_and_fill(g);
        g.drawImage(this.icon_img_icon, this.icon_icon.x, this.icon_icon.y, null);
        icon_paint_handles(g);
        icon_paint_text(g);
        g.translate(-this.icon_get_x(), -this.icon_get_y());
    }




    /**
     * With SELECTED, a black outer ring and a white center ring are drawn; the inner ring is drawn
     * white and then again in icon_get_color, so the white shows only where the stroke widths
     * differ; the fill goes last.
     */
    protected void icon_paint_borders_and_fill(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        BasicStroke bs;
        if(icon_state_test(SELECTED)) {
            bs = new BasicStroke(this.icon_bdr_outer_w);
            g2d.setStroke(bs);
            g2d.setColor(Color.black);
            g2d.draw(this.icon_bdr_outer);
            bs = new BasicStroke(this.icon_bdr_center_w);
            g2d.setStroke(bs);
            g2d.setColor(Color.white);
            g2d.draw(this.icon_bdr_center);
        }
        g2d.setStroke(new BasicStroke(this.icon_bdr_center_w));
        g2d.setColor(Color.white);
        g2d.draw(this.icon_bdr_inner);
        g2d.setStroke(icon_get_stroke());
        g2d.setColor(icon_get_color());
        g2d.draw(this.icon_bdr_inner);
        g2d.setColor(Color.white);
        g2d.fill(this.icon_fill);

    }

    protected void icon_paint_handles(Graphics g) {
        Graphics2D g2d=(Graphics2D) g;
        g2d.setColor(Color.black);
        BasicStroke bs = new BasicStroke(this.icon_handle_line_w);
        g2d.setStroke(bs);
        g2d.draw(this.icon_lhandle);
        g2d.draw(this.icon_rhandle);
    }

    protected void icon_draw_text_centered(Graphics2D g2d, String text, int y){
        Font f=g2d.getFont();
        Rectangle2D r2d=g2d.getFontMetrics(f).getStringBounds(text, g2d);
        // 45 is half the 90-pixel default width, so the string is centered horizontally in the
        // tile; y is the text baseline.
        g2d.drawString(text, (int)(45-(r2d.getWidth()/2)), y);
    }

    protected void icon_paint_text(Graphics g) {
        Graphics2D g2d=(Graphics2D) g;
        g2d.setColor(Color.black);
        icon_draw_text_centered(g2d, this.mac_text, this.icon_mac.y);
        this.icon_model.x=this.icon_inset;
        icon_draw_text_centered(g2d, this.model_text, this.icon_model.y);
        icon_draw_text_centered(g2d, this.serial_text, this.icon_serial.y);
    }



}
