/*
 * Draws map geometry on an AWT canvas and lets the user pick zoom and query areas with the mouse.
 * setTransf fixes a mapping between world coordinates and pixels, either stretched per axis or at
 * one uniform scale, and world2device and device2world apply it for every drawing routine and for
 * the picked areas. handleEvent runs the rubber-band interaction chosen by operation, drawing
 * outlines in XOR mode, then updateArea converts the finished shape to world coordinates for the
 * query and zoom accessors. Drawing routines write to the off-screen image once clearScreen or
 * showLogo has created it, and to the screen otherwise; while a logo image is set, the canvas
 * shows it instead and only reacts to hovering and clicking over it.
 */
package briraFen;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.io.IOException;
import java.io.InputStream;
import java.io.StreamTokenizer;
import java.net.URL;
import java.util.Vector;

//
// Definition of class sdoCanvas
//

public class sdoCanvas        // Canvas class - the area where we draw the maps
        extends Canvas
{

    // shared global variables
    double SPfatx;                  // viewport fat x
    double SPfaty;                  // viewport fat y
    double SPx1,SPx2;               // original viewport world coordinates
    double SPy1,SPy2;
    double SPzx1,SPzx2;             // zoom area world coordinates
    double SPzy1,SPzy2;
    double SPqx1,SPqx2;             // query area world coordinates
    double SPqy1,SPqy2;
    double SPqx,SPqy,SPqr;          // circle query
    short Szoomvis;                 // is zoom box visible
    short Squeryvis;                // is query area visible
    Image Soffscreen;               // off screen draw pix map
    Graphics Soffg;                 // off screen graphics
    sdoTextArea Stext;              // message text area
    sdoErrorWindow Serror;
    Image Slogo;                    // oracle logo
    Image Slogo_gray;               // oracle logo grayed out
    int   logo_x = 230;             // logo placement
    int   logo_y = 210;
    int   logo_width, logo_height;
    boolean light_up;               // pointer over the logo
    URL Smap;                       // the url of the file with the basemap
    short Sfirst;                   // to put or not the base map
    double Sheight;                 // canvas height
    WPointList Spoints;             // point list for query polygons
    int Sratio;
    /**
     * Selected mouse operation: 0 none, 1 zoom box, 2 query rectangle, 3 query polygon, 4 query
     * circle; handleEvent sets it back to 0 once a shape is finished.
     */
    int SPoperation;
    /**
     * When true, finishing a shape also forwards the mouse-up to the parent component.
     */
    boolean doItNow;
    /**
     * Device points of the current rubber band: SPp1 is the anchor or last polygon vertex, SPp2
     * the current pointer position.
     */
    Point SPp1,SPp2;                // for draw the rectangles
    /**
     * Besides the polygon's first vertex, used to test closing, it marks that a press started a
     * box or circle, so a mouse-up with no prior press leaves the area unchanged.
     */
    Point Spp1;                     // only for polylines
    /**
     * Device-space vertices of the polygon being drawn; a new Vector is created each time a
     * polygon starts.
     */
    Vector SPv;
    /**
     * SPdrag: for box and circle, whether an XOR outline is on screen to erase; for polygon,
     * whether a polygon is in progress. SPmove: whether a rubber-band segment from the last vertex
     * is on screen.
     */
    boolean SPdrag,SPmove;
    /**
     * Uniform-scale transform: gxd and gyd are pixels per world unit, gxw and gyw their inverses,
     * oxw and oyw the world origin and oxd and oyd pixel offsets, which setTransf sets to 0.
     */
    double gxd,gyd,gxw,gyw;         // aspect ratio
    double oxd,oyd,oxw,oyw;
    /**
     * Chooses which set of transform fields world2device and device2world use.
     */
    boolean Saspect;
    Component Sparent;              // mainWindow


    //
    // sdoCanvas constructor
    //

    public sdoCanvas()
    {
        SPfatx    = 0.0;
        SPfaty    = 0.0;
        SPx1      = 0.0;
        SPx2      = 0.0;
        SPy1      = 0.0;
        SPy2      = 0.0;
        SPqx1     = 0.0;
        SPqx2     = 0.0;
        SPqy1     = 0.0;
        SPqy2     = 0.0;
        SPzx1     = 0.0;
        SPzx2     = 0.0;
        SPzy1     = 0.0;
        SPzy2     = 0.0;
        SPdrag    = false;
        SPoperation = 0;
        Soffscreen  = null;
        Soffg       = null;
        Slogo       = null;
        Smap        = null;  
        Sfirst      = 1;
        Squeryvis   = 0;
        Szoomvis    = 0;
        Saspect     = false;
        Sheight     = 0.0;
        // Created once and reused: updateArea clears and refills this list, and GenericPolygon
        // hands out this same object.
        Spoints     = new WPointList();
        Sratio      = 0;
        Sparent     = null;
        SPv         = null;
        Spp1        = null;
    }


    //
    // set text areas
    //

    public void setTextArea(sdoTextArea t, sdoErrorWindow e)
    {
        Stext  = t;
        Serror = e;
    }


    //
    // set parent frame
    //

    public void setParent(Component c)
    {
        Sparent = c;
    }


    //
    // set the logo 
    //

    public void setLogo(Image l, Image lg)    // l not null
    {
        Slogo       = l;
        Slogo_gray  = lg;
        light_up    = false;
        // A null buffer makes the next paint call showLogo to build a logo-sized one.
        Soffscreen = null;
        setCursor( new Cursor(Cursor.DEFAULT_CURSOR) );
    }


    //
    // set the base map
    //

    private void setMap(URL s)
    {
        Smap = s;
    }


    //
    // return the generic polygon
    //

    public WPointList GenericPolygon()
    {
        // Returns the live list, so a later polygon or circle query overwrites what the caller
        // holds.
        return Spoints;
    }


    //
    // set transformation - expect upper left as 0,0 and lower 
    // right as size().width,size().height
    //

    public void setTransf(double x1, double y1, double x2, double y2, boolean aspect)
    {
        // size() gives the current pixel extent, so call this after layout; x2 must differ from x1
        // and y2 from y1.
        double width  = size().width;
        double height = size().height;

        if(!aspect)
        {
            // Each axis gets its own scale, e.g. 400 pixels over x 0..100 gives 4 pixels per unit,
            // so shapes stretch when the two scales differ.
            SPfatx = width  / (x2-x1);
            SPfaty = height / (y2-y1);
            SPx1   = x1;
            SPx2   = x2;
            SPy1   = y1;
            SPy2   = y2;
        }
        else    // aspect ratio
        {
            oxd = 0.0;
            oyd = 0.0;
            oxw = x1;
            oyw = y1;
            gxd = width/(x2-x1);
            gyd = height/(y2-y1);
            // Keeping the smaller scale makes the whole requested window fit, e.g. 400x300 pixels
            // over x 0..100, y 0..50 gives 4 and 6, so both become 4.
            gxd = gxd < gyd ? gxd : gyd;
            gyd = gxd;

            gxw = 1.0/gxd;
            gyw = 1.0/gyd;

            SPx1 = x1;
            SPy1 = y1;
            // The far edges are recomputed from the pixel size: with the numbers above SPx2 = 100
            // and SPy2 = 0 + 0.25*300 = 75, so the extra room goes to the top of the view.
            SPx2 = SPx1+gxw*width;
            SPy2 = SPy1+gyw*height;
        }

        Saspect = aspect;
        // Sheight is needed to flip y in the uniform-scale transform.
        Sheight = height;
    }


    //
    // transform from world to device
    //

    public Point world2device(WPoint p)
    {
        int     dx,dy;

        if(!Saspect)
        {
            // Pixel y grows downward, so y is measured down from the top edge SPy2; with SPfatx 4
            // and SPx1 0, world x 25 lands at pixel 100, and the cast truncates toward zero.
            dx = (int)((p.GetX()-SPx1)*SPfatx);
            dy = (int)((SPy2-p.GetY())*SPfaty);
        }
        else
        {
            double h = Sheight;
            // World y1 maps to the bottom row h, e.g. h 300, scale 4, y 10 gives 300 - 40 = 260.
            dx = (int)((p.GetX()-oxw)*gxd+oxd);
            dy = (int)(h-(p.GetY()-oyw)*gyd+oyd);
        }

        return new Point(dx,dy);
    }


    //
    // transform from device to world
    //

    public WPoint device2world(Point p)
    {
        double  wx,wy; 

        if(!Saspect)
        {
            // Inverse of world2device: pixel x 100 with scale 4 and SPx1 0 gives 25.
            wx = p.x/SPfatx+SPx1;
            wy = SPy2-p.y/SPfaty;
        }
        else
        {
            double h = Sheight;
            // Pixel row h maps back to y1, matching world2device.
            wx = (p.x-oxd)*gxw+oxw;
            wy = (h-p.y+oyd)*gyw+oyw;
        }

        return new WPoint(wx,wy);        
    }


    //
    // return width and height of world view 
    //

    public double Width()
    {
        // In uniform-scale mode this reflects the widened extent from setTransf, not the requested
        // one.
        return SPx2-SPx1;
    }

    public double Height()
    {
        return SPy2-SPy1;
    }


    private void drawLineXOR(int x1, int y1, int x2, int y2)
    {
        Graphics gg;

        gg = getGraphics();
        // XOR mode: drawing the same shape twice restores the pixels, which is how every
        // rubber-band outline here is erased.
        gg.setXORMode(Color.yellow);
        gg.drawLine(x1,y1,x2,y2);
        gg.setPaintMode();
        gg.dispose();
    }


    private void drawRingXOR(int xc, int yc, int radius)
    {
        Graphics gg;

        gg = getGraphics();
        gg.setXORMode(Color.yellow);
        gg.drawOval(xc-radius,yc-radius,2*radius,2*radius);
        gg.setPaintMode();
        gg.dispose();
    }


    private void drawCircleXOR()
    {
        Graphics gg;
        double   d;

        gg = getGraphics();
        gg.setXORMode(Color.yellow);

        // Radius is the pixel distance from the centre SPp1 to the pointer SPp2, e.g. (0,0) to
        // (3,4) gives 5.
        d = Math.sqrt((SPp1.x-SPp2.x)*(SPp1.x-SPp2.x)+(SPp1.y-SPp2.y)*(SPp1.y-SPp2.y));
        drawRingXOR(SPp1.x,SPp1.y,(int)Math.round(d));

        gg.setPaintMode(); 
        gg.dispose();
    }


    private void drawBoxXOR()
    {
        Graphics gg;
        int      x,y,w,h;

        gg = getGraphics();
        gg.setXORMode(Color.yellow);

        // Orders the two corners so a drag in any direction gives a non-negative width and height.
        x = (SPp1.x<SPp2.x)?SPp1.x:SPp2.x;
        y = (SPp1.y<SPp2.y)?SPp1.y:SPp2.y;
        w = ((SPp1.x<SPp2.x)?SPp2.x:SPp1.x)-x;
        h = ((SPp1.y<SPp2.y)?SPp2.y:SPp1.y)-y;
       
        gg.drawRect(x,y,w,h);
        gg.setPaintMode();
        gg.dispose();
    }


    private void drawPolyXOR()
    {
        Graphics gg;
        Point    p0,p1;

        gg = getGraphics();
        gg.setXORMode(Color.yellow);

        // Connects consecutive vertices only; the closing edge exists because handleEvent appends
        // the first vertex again when the polygon closes.
        for(int i=0; i<(SPv.size()-1 ); i++)
        {
            p0 = (Point)SPv.elementAt(i);
            p1 = (Point)SPv.elementAt(i+1);
            gg.drawLine(p0.x,p0.y,p1.x,p1.y);
        }

        gg.setPaintMode();
        gg.dispose();
    }


    private void updateArea()
    {
        WPoint e,f;

        // Converts the finished device shape to world coordinates for the current operation and
        // records which outline is visible; other operation values change nothing.
        switch(SPoperation)
        {
            case 1:    // zoom
                e = device2world(SPp1);
                f = device2world(SPp2);
                // Min/max ordering makes SPzx1, SPzy1 the lower-left corner for any drag
                // direction; since y is flipped, the higher pixel gives the larger world y.
                SPzx1 = (e.GetX()<f.GetX())?e.GetX():f.GetX();
                SPzx2 = (e.GetX()<f.GetX())?f.GetX():e.GetX();
                SPzy1 = (e.GetY()<f.GetY())?e.GetY():f.GetY();
                SPzy2 = (e.GetY()<f.GetY())?f.GetY():e.GetY();
                Szoomvis=1;        
                break;

            case 2:    // query rectangle
                e = device2world(SPp1);
                f = device2world(SPp2);
                SPqx1 = (e.GetX()<f.GetX())?e.GetX():f.GetX();
                SPqx2 = (e.GetX()<f.GetX())?f.GetX():e.GetX();
                SPqy1 = (e.GetY()<f.GetY())?e.GetY():f.GetY();
                SPqy2 = (e.GetY()<f.GetY())?f.GetY():e.GetY();
                Squeryvis=1;
                break;

            case 3:    // query polygon
                WPoint z;
                // Refills the shared list with the polygon's vertices, including the repeated
                // first vertex that closes it.
                Spoints.Clear();
                for(int i=0; i<SPv.size(); i++)
                {
                    z = device2world((Point)SPv.elementAt(i));
                    Spoints.Add(z);
                }
                Squeryvis=2;
                break;

            case 4:    // query circle
                // The circle becomes 100 vertices at 3.6-degree steps plus a copy of the first, a
                // closed ring of 101 points.
                int ns=100;
                double x,y;
                e = device2world(SPp1);
                f = device2world(SPp2);

                SPqx = e.GetX();
                SPqy = e.GetY();
                // The radius is in world units, so it matches the on-screen circle only when both
                // axes share one scale.
                SPqr = Math.sqrt((SPqx-f.GetX())*(SPqx-f.GetX())+(SPqy-f.GetY())*(SPqy-f.GetY()));
                Spoints.Clear();
                double x0=0.0,y0=0.0;
                for(int i=0; i<ns; i++)
                {
                    x = SPqx+SPqr*Math.cos(2.0*Math.PI*i/ns);
                    y = SPqy+SPqr*Math.sin(2.0*Math.PI*i/ns);
                    if(i==0) { x0=x; y0=y; }
                    Spoints.Add(new WPoint(x,y));
                }
                Spoints.Add(new WPoint(x0,y0));
                Squeryvis=3;
                break;        
        }
    }


    private void eraseContour()
    {
        // Redrawing the visible outline in XOR removes it; the flags are then cleared so paint
        // does not draw it again.
        if(Szoomvis==1 || Squeryvis==1) drawBoxXOR();
        if(Squeryvis==2) drawPolyXOR();
        if(Squeryvis==3) drawCircleXOR();

        Szoomvis  =0;
        Squeryvis =0;
    }


    //
    // perform the operation
    //

    public void operation(int operator, boolean now)
    {
        // Only sets the mode; handleEvent collects the shape. Polygon mode resets SPdrag so the
        // next press starts a new polygon.
        SPoperation = operator;
        doItNow     = now;

        if(operator != 0) 
            setCursor( new Cursor(Cursor.CROSSHAIR_CURSOR) );
        if(operator == 3) SPdrag = false; 
    }


    //
    // handle mouse events
    //

    public boolean handleEvent(Event e)
    {
        int distsquare;

        // Shape picking runs only while no logo is set.
        if(e.target instanceof sdoCanvas && Slogo==null)        // canvas, no logo
        {
            // With no operation selected, presses go to the parent.
            if(SPoperation==0 && e.id==Event.MOUSE_DOWN) 
            {
                if(Sparent != null) Sparent.mouseDown(e,e.x,e.y);
                return true;
            }

            if(SPoperation==1 || SPoperation==2)
            {
                if(e.id==Event.MOUSE_DOWN)         // mouse down
                {
                    // A new press removes any outline from a previous operation before taking the
                    // anchor.
                    eraseContour();
                    SPp1   = new Point(e.x, e.y);
                    SPdrag = false;
                    Spp1   = SPp1;
                    return true;

                }
                else if(e.id==Event.MOUSE_DRAG)         // mouse drag
                { 
                    // Erases the previous box, if one was drawn, before drawing the box at the new
                    // pointer position.
                    if(SPdrag) drawBoxXOR();
                    SPdrag = true;
                    SPp2   = new Point(e.x, e.y); 
                    drawBoxXOR();
                    return true;
                }
                else if(e.id==Event.MOUSE_UP)
                {
                    // The area is updated only when a press started this drag; either way the
                    // operation ends after one shape.
                    if(Spp1!=null)
                    {
                        SPdrag = false; 
                        SPp2   = new Point(e.x, e.y);
                        updateArea();
                        SPoperation = 0;
                        setCursor( new Cursor(Cursor.DEFAULT_CURSOR) );
                        Spp1=null;
                    }
                    if(doItNow) Sparent.mouseUp(e,e.x,e.y);
                    return true;
                }
            }
            else if(SPoperation==3)
            {
                if(e.id==Event.MOUSE_DOWN)
                {
                    eraseContour();
                    // The first press starts a new vertex list, marks the start with a small ring
                    // and enters polygon-building state.
                    if(!SPdrag)
                    {
                        SPv  = new Vector();
                        Spp1 = new Point(e.x,e.y);
                        drawRingXOR(Spp1.x,Spp1.y,3);
                        SPdrag = true;
                    }
                    // Closing test: once more than two vertices exist, a press within squared
                    // distance 8, under about 3 pixels, of the first vertex finishes the polygon.
                    distsquare =(e.x-Spp1.x)*(e.x-Spp1.x)+(e.y-Spp1.y)*(e.y-Spp1.y);
                    if( SPv.size()>2 && distsquare<8 )
                    {
                        // Removes the rubber-band segment, appends a copy of the first vertex,
                        // draws the closing edge and erases the start ring before converting to
                        // world coordinates.
                        drawLineXOR(SPp1.x,SPp1.y,SPp2.x,SPp2.y);
                        SPv.addElement( new Point(Spp1.x,Spp1.y) );
                        drawLineXOR(SPp1.x,SPp1.y,Spp1.x,Spp1.y);
                        drawRingXOR(Spp1.x,Spp1.y,3);
                        updateArea();
                        SPoperation=0;
                        setCursor( new Cursor(Cursor.DEFAULT_CURSOR) );
                        Spp1 = null;
                        if(doItNow) Sparent.mouseUp(e,e.x,e.y);
                    }
                    else
                    {
                        // Otherwise the press becomes the next vertex and the rubber band restarts
                        // from it.
                        SPp1 = new Point(e.x, e.y);
                        SPmove = false;
                        SPv.addElement(SPp1);
                    }                    
                    return true;
                }
                else if(e.id==Event.MOUSE_DRAG || e.id==Event.MOUSE_MOVE)
                {
                    if(SPdrag)
                    {
                        // The segment follows the pointer on both move and drag, so vertices are
                        // placed by clicking.
                        if(SPmove) drawLineXOR(SPp1.x,SPp1.y,SPp2.x,SPp2.y);
                        SPmove = true;
                        SPp2   = new Point(e.x, e.y);
                        drawLineXOR(SPp1.x,SPp1.y,SPp2.x,SPp2.y);
                    }
                    return true;
                }
            }
            else if(SPoperation==4)
            {
                if(e.id==Event.MOUSE_DOWN)         // mouse down
                {
                    eraseContour();
                    SPp1   = new Point(e.x, e.y);
                    SPdrag = false; 
                    Spp1   = SPp1;
                    return true;
                }
                else if(e.id==Event.MOUSE_DRAG)         // mouse drag
                {
                    // Same erase-then-draw pattern as the box, with the circle centred on the
                    // press.
                    if(SPdrag) drawCircleXOR();
                    SPdrag = true;   
                    SPp2   = new Point(e.x, e.y);
                    drawCircleXOR();
                    return true;
                }
                else if(e.id==Event.MOUSE_UP)
                {
                    if(Spp1!=null)
                    {
                        SPdrag = false; 
                        SPp2   = new Point(e.x, e.y);
                        updateArea();
                        SPoperation = 0;
                        setCursor( new Cursor(Cursor.DEFAULT_CURSOR) );
                        Spp1 = null;
                    }
                    if(doItNow) Sparent.mouseUp(e,e.x,e.y);
                    return true;
                }
            }
        }
        else if(e.target instanceof sdoCanvas && Soffscreen!=null) // canvas on top of logo
        {
           // While the logo shows, the buffer holds one copy of it; hovering inside its bounds
           // swaps in the coloured image and a hand cursor.
           if(e.id==Event.MOUSE_MOVE)
           {
              // Bounds use the placement logo_x, logo_y and the size measured in showLogo.
              if(logo_x<e.x && e.x<logo_x+logo_width 
                 && logo_y<e.y && e.y<logo_y+logo_height)
              {
                light_up = true;
                setCursor( new Cursor(Cursor.HAND_CURSOR) );
                Soffg.drawImage(Slogo,0,0,this);
              }
              else
              {
                light_up = false;
                setCursor( new Cursor(Cursor.DEFAULT_CURSOR) );
                Soffg.drawImage(Slogo_gray,0,0,this);
              }
              // update draws the buffer at the logo position without clearing the canvas.
              Graphics gg = getGraphics();
              update(gg);
              gg.dispose();
           }
           else if(e.id==Event.MOUSE_DOWN)
           {
              // A click reaches the parent only while the pointer is over the logo.
              if(Sparent != null && light_up) 
                      Sparent.mouseDown(e,e.x,e.y);
           }
        }

        // Every event is reported as handled.
        return true;
    }


    //
    // clean the viewport
    //

    public void clearScreen()
    {
        // A new white buffer with a black border replaces the old one and is copied to the screen;
        // Soffg then receives all drawing. createImage needs the canvas to be displayable.
        if(Soffscreen != null) Soffscreen=null;

        Dimension d = size();
        Soffscreen  = createImage(d.width, d.height);
        Graphics g = Soffscreen.getGraphics();
        setBackground(Color.white);
        g.setColor(Color.white);
        g.fillRect  (0, 0, d.width-1, d.height-1);
        g.setColor(Color.black);
        g.drawRect  (0, 0, d.width-1, d.height-1);

        getGraphics().drawImage(Soffscreen,0,0,null);
        Soffg = g;
    }


    //
    // displays the logo
    //

    private void showLogo()
    {
        // The buffer is built once per logo, since setLogo clears it; the loop spins until the
        // image reports positive dimensions.
        if(Soffscreen == null)
        {
            do
            {
                logo_width  = Slogo.getWidth(this);
                logo_height = Slogo.getHeight(this);
            } while(logo_width <= 0 || logo_height <= 0);

            // The buffer is logo-sized; handleEvent paints the grey or coloured logo into it and
            // update draws it at logo_x, logo_y.
            Soffscreen = createImage (logo_width,logo_height);
            Graphics g = Soffscreen.getGraphics();
            setBackground(Color.white);
            Soffg = g;

            getGraphics().drawImage(Slogo_gray,logo_x,logo_y,this);
        }                 
    }


    //
    // standard paint method - it will paint the Canvas using the
    // logo image if it is not equal to null.
    //

    public void paint(Graphics g)
    {
        if(Slogo==null)
        {
            if(Soffscreen!=null)
                g.drawImage(Soffscreen,0,0,null);    
        }
        else
        {
            // showLogo draws only while it builds the buffer, so an exposed logo is drawn here.
            showLogo();
            g.drawImage(light_up ? Slogo : Slogo_gray,logo_x,logo_y,this);
        }

        // Outlines are drawn again in XOR over the freshly painted image, so a visible selection
        // survives repaints.
        if(Szoomvis==1 || Squeryvis==1) drawBoxXOR();
        if(Squeryvis==2) drawPolyXOR();
        if(Squeryvis==3) drawCircleXOR();
    }


    //
    // redraw the logo from the off screen image
    //

    public void update(Graphics g)
    {
        // Skips the background clear of the default update, drawing the buffer straight over the
        // logo; without a logo the default runs.
        if(Slogo != null)
        {
            if(Soffscreen != null)
                g.drawImage(Soffscreen,logo_x,logo_y,null);
        }
        else super.update(g);
    }


    //
    // return the image
    //

    public Image getPixMap()
    {
            // Returns the live buffer, null before clearScreen or showLogo has run.
            return Soffscreen;               
    }


    //
    // set the image
    //

    public void setPixMap(Image image)
    {
        // Only copies the image to the screen; the off-screen buffer is unchanged, so the next
        // paint shows the buffer again.
        Graphics g = getGraphics();
        if(image!=null) g.drawImage(image,0,0,null);
    }


    //
    // Access routines for query area
    //

    public double queryLowerLeftX()
    {
        // Set by a query rectangle; lower-left is the minimum corner in world coordinates.
        return SPqx1;
    }

    public double queryLowerLeftY()
    {
        return SPqy1;
    }

    public double queryUpperRightX()
    {
        return SPqx2;
    }

    public double queryUpperRightY()
    {
        return SPqy2;
    }

    /**
     * Centre and radius are set by a circle query, in world units.
     */
    public double queryCircleX()
    {
        return SPqx;
    }

    public double queryCircleY()
    {
        return SPqy;
    }

    public double queryCircleR()
    {
        return SPqr;
    }


    //
    // Access routine for query visibility
    //

    public short queryIsVisible()
    {
        // 0 none, 1 rectangle, 2 polygon, 3 circle.
        return Squeryvis;
    }

    /**
     * Setting it without the matching outline on screen makes the next XOR draw that outline
     * instead of erasing it.
     */
    public void queryIsVisible(short s)
    {
        Squeryvis=s;
    }


    //
    // Access routines for zoom area
    //

    public double zoomLowerLeftX()
    {
        // Set by a zoom box; lower-left is the minimum corner in world coordinates.
        return SPzx1;
    }

    public double zoomLowerLeftY()
    {
        return SPzy1;
    }

    public double zoomUpperRightX()
    {
        return SPzx2;
    }

    public double zoomUpperRightY()
    {
        return SPzy2;
    }


    //
    // Access routine for zoom visibility
    //

    public short zoomIsVisible()
    {
        return Szoomvis;
    }

    /**
     * The same XOR pairing holds as for queryIsVisible.
     */
    public void zoomIsVisible(short s)
    {
        Szoomvis=s;
    }


    //
    // draw contour represented by a given polygon
    //

    public void drawPolygon(sdoPolygon r)
    {
        int x1,y1,x2,y2;
        WPoint pw;
        Point pd;
        Graphics g;
        boolean flag;

        // Fewer than two vertices draws nothing.
        if(r.Size()<2) return;

        // Draws into the buffer when one exists, otherwise to the screen, in the graphics' current
        // colour, e.g. one set by setPolylineColor.
        if (Soffscreen != null) g = Soffg;
        else g = getGraphics();

        pd     = world2device(r.First());
        x1 = pd.x;
        y1 = pd.y;
        // Walks vertices until Next returns null; segments that collapse to one pixel are skipped.
        for(pw=r.Next(),flag=(pw==null)?false:true; flag; pw=r.Next(),flag=(pw==null)?false:true)
        {
            pd = world2device(pw);
            x2=pd.x;  
            y2=pd.y;
            if(!(x1==x2 && y1==y2)) g.drawLine(x1,y1,x2,y2);
            x1=x2;
            y1=y2;
        }
    }


    //
    // fill contour represented by a given polygon
    //

    public void fillPolygon(sdoPolygon r)
    {
        WPoint pw;
        Point pd,pt;
        Graphics g;
        boolean flag;
        Color c;
        Polygon poly;

        if(r.Size()<2)  return;

        if (Soffscreen != null) g = Soffg;
        else g = getGraphics();

        poly  = new Polygon();
        pt    = null;
        // Builds an AWT Polygon of device points, then fills it in the current colour.
        for(pw=r.First(),flag=(pw==null)?false:true; flag; pw=r.Next(),flag=(pw==null)?false:true)
        {
            pd = world2device(pw);
            if(pt==null || pt!=pd) poly.addPoint(pd.x,pd.y);
            pt = pd;
        }
        g.fillPolygon(poly);

        // The outline is black, or gray when the fill colour is black, and the original colour is
        // restored afterwards.
        c=g.getColor();
        if(c != Color.black) g.setColor(Color.black);
        else g.setColor(Color.gray);
        g.drawPolygon(poly);
        g.setColor(c);

        pt = null;
    }


    //
    // draw a line to draw function
    //

    public void drawLine(sdoLine l)
    {
        int x1,y1,x2,y2;
        WPoint pw;
        Point p;
        Graphics g;
        boolean flag;

        // Same traversal as drawPolygon, but segments of zero length are still drawn.
        if(l.Size()<2) return;

        if (Soffscreen != null) g = Soffg;
        else g = getGraphics();

        p      = world2device(l.First());
        x1 = p.x;
        y1 = p.y; 
        for(pw=l.Next(),flag=(pw==null)?false:true; flag; pw=l.Next(),flag=(pw==null)?false:true)
        {
            p = world2device(pw);
            x2=p.x;
            y2=p.y;
            g.drawLine(x1,y1,x2,y2);
            x1 = x2;
            y1 = y2;
        }
    }


    //
    // draw a point list
    //

    public void drawLine(WPointList l)
    {
        int x1,y1,x2,y2;
        WPoint pw;
        Point p;
        Graphics g;
        boolean flag;

        // Overload for a plain point list, traversed the same way.
        if(l.Size()<2) return;

        if (Soffscreen != null) g = Soffg;
        else g = getGraphics();

        p  = world2device(l.First());
        x1 = p.x;
        y1 = p.y; 
        for(pw=l.Next(),flag=(pw==null)?false:true; flag; pw=l.Next(),flag=(pw==null)?false:true)
        {
            p = world2device(pw);
            x2=p.x;                      y2=p.y;
            g.drawLine(x1,y1,x2,y2);
            x1 = x2;
            y1 = y2;
        }
    }


    //
    // method to support labeling
    //

    public void drawText(String s, WPoint p, Font f)
    {
        Graphics g;

        // Any null argument skips drawing; the baseline starts at p's device point and the font
        // stays set afterwards.
        if(s==null || p == null || f == null) return;

        if (Soffscreen != null) g = Soffg;
        else g = getGraphics();

        g.setFont(f);
        Point pp = world2device(p);
        g.drawString(s, pp.x, pp.y);
    }


    //
    // draw rectangle
    //

    public void drawRectangle(Box b)
    {
        Graphics g;
        WPoint   p=new WPoint();
        Point    a,c,d,e;
        int      ax,ay,cx,cy,dx,dy,ex,ey;

        if (Soffscreen != null) g = Soffg;
        else g = getGraphics();

        // One WPoint is reused: each corner is converted before the next Define overwrites it, and
        // edges go lower-left, upper-left, upper-right, lower-right and back.
        p.Define(b.LowerLeftX(),b.LowerLeftY());
        a=world2device(p); ax=a.x; ay=a.y;
        p.Define(b.LowerLeftX(),b.UpperRightY());
        c = world2device(p); cx=c.x; cy=c.y;
        p.Define(b.UpperRightX(),b.UpperRightY());
        d=world2device(p); dx=d.x; dy=d.y;
        p.Define(b.UpperRightX(),b.LowerLeftY());
        e=world2device(p); ex=e.x; ey=e.y;

        g.drawLine(ax,ay,cx,cy); g.drawLine(cx,cy,dx,dy);
        g.drawLine(dx,dy,ex,ey); g.drawLine(ex,ey,ax,ay);
    }


    //
    // draw a point
    //

    public void drawPoint(WPoint p)
    {
        // A point is a circle of radius 3 pixels centred on its device position.
        int d = 3;
        Graphics g;
        Point a;

        if (Soffscreen != null) g = Soffg;
        else g = getGraphics();

        a = world2device(p);
        g.drawOval(a.x-d,a.y-d,2*d,2*d);
    }


    //
    // fill a point
    //

    public void fillPoint(WPoint p)
    {
        // Filled version of drawPoint, same size.
        int d = 3;
        Graphics g;
        Point a;

        if (Soffscreen != null) g = Soffg;
        else g = getGraphics();

        a = world2device(p); 
        g.fillOval(a.x-d,a.y-d,2*d,2*d);
    }


    //
    // set the polyline drawing color
    //

    public void setPolylineColor(Color c)
    {
        // With a buffer the colour sticks for all later drawing there; otherwise it goes on a
        // fresh screen graphics that later calls do not reuse.
        Graphics g;
        if (Soffscreen != null) g = Soffg;
        else g = getGraphics();
        g.setColor(c);
    }


    //
    // draw the base map
    //

    private boolean drawbasemap()
    {
       sdoPolygon r=new sdoPolygon();
       Graphics g;
       InputStream t=null;
       double x0=0.0,y0=0.0;
       int n=1;
       int i=0;
    
       // Without a map URL nothing is read and false is returned.
       if(Smap==null) return false;
       g=getGraphics();
                        
       try
       {
          // Numbers from the stream accumulate vertices and any word ends the current polygon.
          t = Smap.openStream();
          StreamTokenizer st = new StreamTokenizer(t);
          int lineno = 0;
          double x1,y1,x2,y2; 
          while((i=st.nextToken()) != StreamTokenizer.TT_EOF)
          {
             switch(i)
             {
                // n tracks pairing, 1 awaiting y and 0 awaiting x; a vertex is added only once its
                // x arrives.
                case StreamTokenizer.TT_NUMBER:
                // Numbers come in pairs, each read as y first, then x.
                if(n==1) { y0=st.nval; n=0; }
                else { x0=st.nval; n=1; r.AddPoint(x0,y0); }
                break;
                
                case StreamTokenizer.TT_WORD:    // a word ends the current polygon
                lineno++;
                // The polygon's bounding box is tested against the view SPx1..SPx2, SPy1..SPy2
                // through corner-inside and spanning cases; only a match draws it.
                x1 = r.LowerLeftX();   
                x2 = r.UpperRightX();
                y1 = r.LowerLeftY();   
                y2 = r.UpperRightY(); 

                if((x1>=SPx1 && x1<=SPx2 && y1>=SPy1 && y1<=SPy2) ||
                   (x2>=SPx1 && x2<=SPx2 && y1>=SPy1 && y1<=SPy2) ||
                   (x1>=SPx1 && x1<=SPx2 && y2>=SPy1 && y2<=SPy2) ||
                   (x2>=SPx1 && x2<=SPx2 && y2>=SPy1 && y2<=SPy2) ||
                   (x1>=SPx1 && x1<=SPx2 && y1<=SPy1 && y2>=SPy2) ||
                   (x2>=SPx1 && x2<=SPx2 && y1<=SPy1 && y2>=SPy2) ||
                   (x1<=SPx1 && x2>=SPx2 && y1<=SPy1 && y1<=SPy2) ||
                   (x1<=SPx1 && x2>=SPx2 && y2<=SPy1 && y2<=SPy2))
                   drawPolygon(r);

                // The list is emptied for the next polygon whether or not it was drawn.
                r.Clear();
                // Every 100th polygon the buffer is copied to the screen to show progress;
                // Soffscreen must exist here.
                if(lineno%100==0) g.drawImage(Soffscreen,0,0,null);
                break;

             }  
          }
       }catch(IOException e) 
       {  
          // A read failure is reported to the error window, if one is set, and returns false.
          if(Serror!=null) Serror.appendText("It was not possible to open Input File: "+e.getMessage()+"\n"); 
          return false; 
       }
       
       try 
       { 
          // A failure when closing also returns false.
          t.close(); 
       }
       catch(IOException e) 
       {
          if(Serror!=null) Serror.appendText(e.getMessage()+"\n");
          return false; 
       } 
       return true;
    }
    
}    

/* end of file sdoCanvas.java */
