/*
 * Builds and runs the main window of a spatial-layer viewer: a frame with a menu bar, a button
 * row, a layer list, a drawing canvas and a message area, wired to a JDBC connection and an
 * sdoWorkspace of layers. Connect opens the database, loads the workspace and fills the layer
 * list, whose i-th entry is matched to the i-th workspace layer by walking First/Next in step; the
 * color array is indexed the same way. drawLayer sets the initial view box, captures a pixmap and
 * unlocks the zoom and query controls. zoomIn, zoomOut, performQuery and showTiles then work on
 * the current view held in ZBxmin..ZBymax. AWT 1.0 event callbacks (action, handleEvent,
 * mouseDown, mouseUp) route user input to these methods, and any change of layer selection locks
 * the view controls again until the next draw.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.List;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Stack;

import briraFen.Box;
import briraFen.BoxList;
import briraFen.WPoint;
import briraFen.WPointList;
import briraFen.sdoCanvas;
import briraFen.sdoErrorWindow;
import briraFen.sdoGIDList;
import briraFen.sdoGeometry;
import briraFen.sdoGeometryList;
import briraFen.sdoLayer;
import briraFen.sdoPoint;
import briraFen.sdoTextArea;
import briraFen.sdoWorkspace;

public class Visualizer extends Frame {

   /**
    * Normal and grey logo images shown on the canvas while no connection is open; they are loaded
    * only in application mode, so they stay null when running as an applet.
    */
   Image logo, logo_gray;
   Panel buttons;
   Button button_draw, button_zin, button_zout, button_box,
          button_poly, button_circ, button_gid, button_query;
   /**
    * Answer stored by setConfirmation and returned by getConfirmation; both methods touch it while
    * holding this object's monitor.
    */
   boolean confirmed = false;
   /**
    * Passed as the first stream to text.setOutputStream; prepareTextArea sets it to null.
    */
   OutputStream os1;
   /**
    * output stream to log file
    */
   OutputStream os2;
   /**
    * Stream for the error window's log, opened on errorfile by prepareTextArea in application
    * mode; it stays null if the file cannot be opened.
    */
   OutputStream os_error;

   sdoTextArea text;
   sdoErrorWindow error;
   connectDialog cdlg;
   layerDialog ldlg;
   indexDialog idlg;
   analysisDialog adlg;
   estimateDialog edlg;
   reportDialog rdlg;
   visualDialog vdlg;
   warningDialog wdlg;
   gidDialog gdlg;
   /**
    * Layer names in workspace order with multiple selection; item i stands for the i-th layer
    * reached by walking sdowkspace.First/Next.
    */
   List layers;
   /**
    * True when the frame was built for an applet: the config file, logos and log files are
    * skipped, and Exit disposes the frame instead of ending the JVM.
    */
   boolean inAnApplet;

   sdoCanvas sdocanvas;
   sdoWorkspace sdowkspace;
   /**
    * Open database connection or null; mouseDown and createAttributeTable treat null as not
    * connected.
    */
   Connection conn;

   /**
    * World coordinates of the current view, set by drawLayer, zoomIn and zoomOut. zoomIn pushes
    * them onto zoom_history before zooming, and showTiles uses them as the tile query area.
    */
   double ZBxmin, ZBxmax, ZBymin, ZBymax;
   /**
    * Index of the last selected entry in layers as seen by handleEvent, starting at -1;
    * createAttributeTable uses it to pick the layer.
    */
   int selitem = -1;
   /**
    * Attribute table window, if one is open; mouseDown selects rows in it for the geometries it
    * picks.
    */
   Table rtable;
   /**
    * Per-layer drawing colors built by UpdateLayerList, at least NumPolyColors long and cycling
    * through ten colors.
    */
   Color color[];
   /**
    * Layer whose GIDs are matched against rtable. It is set only when rtable's relation table name
    * equals the layer's table name, and it is cleared when the selection is not exactly one layer.
    */
   sdoLayer tablelayer;
   
   /**
    * Stack of Box views saved by zoomIn and popped by zoomOut; drawLayer replaces it with an empty
    * stack on each draw.
    */
   Stack zoom_history;
   /**
    * Canvas image taken at the end of drawLayer. zoomOut puts it back when the history runs empty,
    * so the full view is not drawn again.
    */
   Image pixmap;
   /**
    * Number of queries run since the last draw or zoom. It is added to the layer index so that
    * each new query on a view is drawn in another color.
    */
   int query_times;

   // Some Colors
   static final int NumPolyColors = 10;
   /**
    * Outline color for all tiles in showTiles; GroupTileColor marks the group tiles of hybrid
    * indexes.
    */
   static final Color TileColor = Color.blue;
   static final Color GroupTileColor = Color.red;
   /**
    * DialogBackground and DialogOk are used in this file for the message area and the error
    * window.
    */
   static final Color DialogBackground = new Color(250, 244, 230);
   static final Color DialogOk = new Color(160, 200, 160);
   static final Color DialogCancel = new Color(120, 160, 240);
   static final Color DialogWarning = new Color(240, 120, 120);
   static final Color DialogOption = new Color(240, 230, 120);
   static final Color PanelBackground = new Color(180, 220, 250);

   // JDBC
   static final String driver_class = "oracle.jdbc.driver.OracleDriver";
   /**
    * URL prefixes that Connect chooses from the connect mode string; the full URL is the prefix,
    * "@" and the location joined.
    */
   static final String thin_connect_string = "jdbc:oracle:thin:";
   static final String oci7_connect_string = "jdbc:oracle:oci7:";
   static final String oci8_connect_string = "jdbc:oracle:oci8:";

   /**
    * Defaults offered by the connect dialog, plus the log file names. VisualizerInit sets them; in
    * application mode Config.SDO and then system properties can override them.
    */
   String default_connect, default_host, default_port,
          default_sid, logfile, errorfile;

   static final int sample_threshold = 10000;

   /**
    * The no-argument constructor builds the frame in applet mode.
    */
   public Visualizer()
   {
      VisualizerInit(true);
   }

   public Visualizer(boolean runAsApplet)
   {
      VisualizerInit(runAsApplet);
   }

   /**
    * Builds all components with every database-dependent menu item and button disabled; among the
    * menu items only Connect, Exit and the Option checkboxes start enabled. The text area and
    * canvas are created before the layout adds them, and the logos are loaded before
    * sdocanvas.setLogo receives them.
    */
   public void VisualizerInit(boolean runAsApplet)
   {
      inAnApplet = runAsApplet;
      setTitle("Oracle Spatial Cartridge Visualizer V 1.2");

       // Applications default to the oci7 driver mode and applets to thin; Connect maps these
       // strings to the URL prefixes.
       if (!inAnApplet)
      {
         default_connect = new String("jdbc oci7");
      }
      else
      {
         default_connect = new String("jdbc thin");
      }
      default_host = new String("(host)"); 
      default_port = new String("(port)"); 
      default_sid  = new String("(sid)");
      logfile      = new String("sdojava.log");
      errorfile    = new String("errors.log");

       // read configuration of driver, host, port from file Config.SDO
       if (!inAnApplet)
       {
         // A missing or unreadable Config.SDO leaves the built-in defaults in place, because any
         // exception here is swallowed.
         try {
            // The file is read one character at a time as "key = value;" pairs; for example "port
            // = 1521;" sets default_port to "1521". Keys are matched without regard to case,
            // unknown keys are ignored, and a pair with no closing ';' is never applied.
            FileInputStream input = new FileInputStream("Config.SDO");
         
            // id selects the part being built: 0 for the key, 1 for the value.
            int id = 0;
            String par[] = new String[2]; par[0] = par[1] = "";
            int c;
         
            while ( (c = input.read()) != -1)
            {
               char ch = (char) c;
               switch(ch)
               {
                  // Ends the key. A second '=' before ';' pushes id to 2, the array access then
                  // throws, and the catch below stops reading with the earlier pairs already
                  // applied.
                  case '=':
                     par[id] = par[id].trim(); id++;
                     break;
                  case ';':
                     par[id] = par[id].trim();
                     // process parameter
                     if (par[0].equalsIgnoreCase("connect"))
                     {
                        default_connect = par[1];
                     }
                     else if (par[0].equalsIgnoreCase("host"))
                     {
                        default_host = par[1];
                     }
                     else if (par[0].equalsIgnoreCase("port"))
                     {
                        default_port = par[1];
                     }
                     else if (par[0].equalsIgnoreCase("sid"))
                     {
                        default_sid = par[1];
                     }
                     else if (par[0].equalsIgnoreCase("logfile"))
                     {
                        logfile = par[1];
                     }
                     else if (par[0].equalsIgnoreCase("errorfile"))
                     {
                        errorfile = par[1];
                     }
                     
                     // Clears both parts for the next pair.
                     id = 0; par[1] = par[0] = "";
                     break;
                  default:
                     // Only letters, digits, spaces and the listed punctuation are kept. Line
                     // breaks, tabs, quotes, commas and other characters are dropped, so a single
                     // entry may span several lines.
                     if (Character.isLetterOrDigit(ch) || ch == ' ' ||
                      ch == '.'||ch == '-' || ch == '_' || ch == '~' ||
                      ch == '!'||ch == '@' || ch == '#' || ch == '$' ||
                      ch == '%'||ch == '^' || ch == '&' || ch == '*' ||
                      ch == '(' || ch == ')' || ch == ':' || ch == '<' ||
                      ch == '>' || ch == '?' || ch == '/' || ch == '\\'||
                      ch == '|' || ch == '{' || ch == '}' || ch == '['|| ch == ']')
                        par[id] += ch;
               } // end switch
            } // end while
            input.close();
        } // end try
        catch (Exception e) {;}

      // Logos are loaded only in application mode; prepareImage starts loading them in the
      // background with this frame as the observer.
      Toolkit toolkit = getToolkit();
      logo = toolkit.getImage("oracle.gif");
      logo_gray = toolkit.getImage("oracle_g.gif");
      toolkit.prepareImage(logo, -1, -1, this);
      toolkit.prepareImage(logo_gray, -1, -1, this);
      }
      
    // Other methods enable items by menu position and item position, counting "-" separators as
    // items. Adding or reordering entries here therefore shifts every index they use; for example,
    // getMenu(4).getItem(4) is Query on MouseUp.
    MenuBar mbar = new MenuBar();
    setMenuBar(mbar);
    Menu m0 = new Menu("File");
    m0.add(new MenuItem("Connect..."));
    m0.add(new MenuItem("Disconnect"));
    m0.add(new MenuItem("-"));
    m0.add(new MenuItem("Exit"));
    m0.getItem(1).enable(false);
    mbar.add(m0);
    Menu m1 = new Menu("Edit");
    m1.add(new MenuItem("Layer..."));
    m1.add(new MenuItem("Index..."));
    mbar.add(m1);
    m1.getItem(0).enable(false);
    m1.getItem(1).enable(false);
    Menu m2 = new Menu("View");
    m2.add(new MenuItem("Draw / Reset"));
    m2.add(new MenuItem("Zoom In"));
    m2.add(new MenuItem("Zoom Out"));
    m2.add(new MenuItem("-"));
    m2.add(new MenuItem("Attribute Table..."));
    mbar.add(m2);
    m2.getItem(0).enable(false);
    m2.getItem(1).enable(false);
    m2.getItem(2).enable(false);
    m2.getItem(4).enable(false);
    Menu m3 = new Menu("Query");
    m3.add(new MenuItem("Box"));
    m3.add(new MenuItem("Polygon"));
    m3.add(new MenuItem("Circle"));
    m3.add(new MenuItem("GID..."));
    m3.add(new MenuItem("-"));
    m3.add(new MenuItem("Execute"));
    m3.add(new MenuItem("-"));
    m3.add(new MenuItem("Show Tiles"));
    mbar.add(m3);
    m3.getItem(0).enable(false);
    m3.getItem(1).enable(false);
    m3.getItem(2).enable(false);
    m3.getItem(3).enable(false);
    m3.getItem(5).enable(false);
    m3.getItem(7).enable(false);
    Menu m4 = new Menu("Option");
    m4.add(new CheckboxMenuItem("Draw to Extent"));
    m4.add(new CheckboxMenuItem("Enable Preview Mode"));
    m4.add(new MenuItem("-"));
    m4.add(new CheckboxMenuItem("Primary Filter Only"));
    m4.add(new CheckboxMenuItem("Query on MouseUp"));
    m4.add(new CheckboxMenuItem("Show Selectivity Info"));
    m4.add(new MenuItem("-"));
    m4.add(new MenuItem("Layer Colors..."));
    m4.add(new MenuItem("Show Errors..."));
    mbar.add(m4);
    m4.getItem(0).enable(true);
    m4.getItem(1).enable(true);
    m4.getItem(3).enable(true);
    m4.getItem(4).enable(true);
    m4.getItem(5).enable(true);
    m4.getItem(7).enable(false);
    m4.getItem(8).enable(false);
    Menu m5 = new Menu("Analysis");
    m5.add(new MenuItem("Histogram..."));
    m5.add(new MenuItem("Estimate Level..."));
    m5.add(new MenuItem("-"));
    m5.add(new MenuItem("Estimate Time..."));
    mbar.add(m5);
    m5.getItem(0).enable(false);
    m5.getItem(1).enable(false);
    m5.getItem(3).enable(false);
    // The buttons repeat the main View and Query menu actions; action() tells them apart by
    // comparing the Button objects.
    buttons = new Panel();
    button_draw = new Button("Draw / Reset");
    button_zin = new Button("Zoom In");
    button_zout = new Button("Zoom Out");
    button_box = new Button("Select Box");
    button_poly = new Button("Select Polygon");
    button_circ = new Button("Select Circle");
    button_gid = new Button("Select GID");
    button_query = new Button("Perform Query");
    buttons.setLayout(new FlowLayout());
    buttons.add(button_draw);
    buttons.add(button_zin);
    buttons.add(button_zout);
    buttons.add(button_box);
    buttons.add(button_poly);
    buttons.add(button_circ);
    buttons.add(button_gid);
    buttons.add(button_query);
    button_draw.enable(false);  // make them all disabled at start up
    button_zin.enable(false);
    button_zout.enable(false);
    button_box.enable(false);
    button_poly.enable(false);
    button_circ.enable(false);
    button_gid.enable(false);
    button_query.enable(false);
    buttons.resize(800, 20);
    buttons.setBackground(PanelBackground);
    text = new sdoTextArea(8, 30);
    text.setEditable(false);
    text.setBackground(DialogBackground);
    text.setForeground(Color.blue);
    sdocanvas = new sdoCanvas();
    // The canvas receives the message areas and a back reference to this frame before it is laid
    // out.
    sdocanvas.setTextArea(text, error);
    sdocanvas.setBackground(Color.white);
    sdocanvas.setParent(this);
    sdocanvas.setLogo(logo, logo_gray);
    // Zero visible rows with multiple selection allowed; UpdateLayerList fills it.
    layers = new List(0, true);
    layers.setCursor(new Cursor(Cursor.HAND_CURSOR));
    layers.setBackground(Color.white);
    layers.setForeground(Color.darkGray);
    // BorderLayout puts the buttons on top, the layer list on the right, the canvas in the centre
    // and the message area below.
    setLayout(new BorderLayout());
    add("North", buttons);
    add("East", layers);
    add("Center", sdocanvas);
    add("South", text);
   }

   /**
    * Shows the modal warning dialog and returns the answer that setConfirmation stored. While the
    * dialog is still open after show (it is answered on another thread), blocks on this object's
    * monitor until setConfirmation calls notify. An interrupt is logged to the error window and
    * counts as a refusal.
    */
   synchronized public boolean getConfirmation(String msg)
   {
      wdlg = new warningDialog(this, msg, true);
      wdlg.show();
      try {
         if (wdlg != null) wait();
      } catch (InterruptedException e) {
         error.appendText(e.getMessage() + "\n");
         return false;
      }
      return confirmed;
   }

   /**
    * Stores the answer, re-enables the layer dialog if one is open, and wakes the thread blocked
    * in getConfirmation. notify requires the monitor to be held, which synchronized provides.
    */
   synchronized public void setConfirmation(boolean confirm)
   {
      confirmed = confirm;
      if (ldlg != null) ldlg.enable(true);
      notify();
   }

   public sdoWorkspace WorkArea() {
      return sdowkspace;
   }

   public sdoCanvas Canvas() {
      return sdocanvas;
   }

   public Color[] GetColors() {
      return color;
   }

   /**
    * Returns the index of the first selected layer, or 0 when none is selected or the list is
    * empty, so a result of 0 does not by itself prove there is a selection.
    */
   public int GetFirstSelected() {
      for (int i=0; i<layers.countItems(); i++) {
         if (layers.isSelected(i)) return i;
      }
      return 0;
   }

   /**
    * Drops the attribute table and its matching layer, after which mouseDown stops picking.
    */
   public void setNullTable() {
      rtable = null;
      tablelayer = null;
   }

   /**
    * Wraps i into the first ten colors; for example, i = 13 uses color[3]. UpdateLayerList must
    * already have built color.
    */
   public void setPolylineColor(int i) {
      sdocanvas.setPolylineColor(color[i%NumPolyColors]);
   }

   /**
    * Creates the error window on the first call only. In application mode it also lets system
    * properties override the connection defaults and log names (for example, -Ddriver=oci8 gives
    * "jdbc oci8") and opens the log and error files. A file that cannot be opened leaves its
    * stream null.
    */
   private void prepareTextArea()
   {
      if (error == null)
      {
         error = new sdoErrorWindow("Error Messages", DialogBackground, DialogOk);
         if (!inAnApplet)
         {
            String tmp = System.getProperty("driver");
            
            if (tmp != null)
            {
               default_connect = new String ("jdbc " + tmp);
            }
            tmp = System.getProperty("host");
            if (tmp != null)
            {
               default_host = tmp;
            }
            tmp = System.getProperty("port");
            if (tmp != null)
            {
               default_port = tmp;
            }
            tmp = System.getProperty("sid");
            if (tmp != null)
            {
               default_sid = tmp;
            }
            tmp = System.getProperty("logfile");
            if (tmp != null)
            {
               logfile = tmp;
            }
            tmp = System.getProperty("errorfile");
            if (tmp != null)
            {
               errorfile = tmp;
            }
            System.out.println("Running as an application. Recording messages in <"
                               + logfile + "> and <" + errorfile + ">");
            os1 = null;
            // FileOutputStream replaces any existing log file of the same name.
            try{os2 = new FileOutputStream(logfile);} catch (IOException e) {os2 = null;}

            text.setOutputStream(os1, os2);
     

            try{os_error = new FileOutputStream(errorfile);} catch (IOException e) {os_error = null;}
            error.setOutputStream(os_error);
         }
      }
   }
   /**
    * Before a connection exists, any click on the frame opens the connect dialog. Once connected,
    * and with an attribute table bound to a layer, a click picks that layer's geometries near the
    * point and selects their GIDs in the table.
    */
   public boolean mouseDown(Event evt, int x, int y) {
      if (conn == null) {
         prepareTextArea();
         // A fresh dialog is built each time and preloaded with the current defaults.
         if (cdlg != null) cdlg = null;
         cdlg = new connectDialog(this, "Database Connection", true);
         cdlg.SetConnect(default_connect);
         cdlg.SetURL(default_host, default_port, default_sid);
         getToolkit().beep();
         cdlg.show();
         return true;
      }
      if (rtable == null) return true;
      if (tablelayer == null) return true;

      // Identify those points selected by the user
      Point pt = new Point(x, y);
      // Picking works in world coordinates, so the click position is converted first.
      WPoint wpt = sdocanvas.device2world(pt);
      sdoGeometryList list;
      sdoGIDList gids = tablelayer.GetAllObjects();
      if (gids == null) return true;
      // The pick tolerance is 1% of the larger of the canvas's Width() and Height(); for example,
      // 200 by 100 gives diff = 2.0.
      double precision = 0.01;
      double diffwidth = sdocanvas.Width() * precision;
      double diffheight = sdocanvas.Height() * precision;
      double diff;

      if (diffwidth > diffheight) diff = diffwidth;
      else diff = diffheight;
      if ((list = gids.FindPoints(wpt, diff)) != null) {
         // The first GID is selected with the relations mode set to true; the mode is then set to
         // false for every following GID.
         rtable.getRelations().setMode(true);
         sdoGeometry shape = list.First();
         while (shape != null) {
            rtable.select(String.valueOf(shape.GetId()));
            rtable.getRelations().setMode(false);
            // Only point geometries (type 1) get a marker; other types are selected in the table
            // without drawing anything.
            switch(shape.GetType()) {
               case 1: // point geometry
                      {
                        sdoPoint point = (sdoPoint)shape;
                        // Draw a red dot on the point
                        Graphics g = sdocanvas.getGraphics();
                        // The canvas is repainted before the marker is drawn. The 7-pixel red dot
                        // is centred on the point because fillOval starts 3 pixels left of and
                        // above the device location.
                        sdocanvas.paint(g);
                        g.setColor(Color.red);
                        Point loc = sdocanvas.world2device(point.GetPoint());
                        g.fillOval(loc.x - 3, loc.y - 3, 7, 7);
                        g.setColor(Color.black);
                        // A Graphics obtained from getGraphics belongs to no paint cycle, so it is
                        // disposed here.
                        g.dispose();
                        break;
                      }
            }
            shape = list.Next();
         }
         return true;
      }
      return true;
   }

   /**
    * Runs the pending zoom and then the pending query whenever the canvas reports a visible zoom
    * or query window; both can run on the same mouse release.
    */
   public boolean mouseUp(Event evt, int x, int y) {
      if (sdocanvas.zoomIsVisible() != 0) {
         zoomIn();
      }
      if (sdocanvas.queryIsVisible() != 0) {
         performQuery();
      }
      return super.mouseUp(evt, x, y);
   }

   // Draw the layers.
   public void drawLayer() {
      // Before drawing, check if sdowkspace exists
      if (sdowkspace == null) return;
      
      // Draws every selected layer from scratch into a view box that covers them all. The
      // workspace is walked with First/Next in step with the list indexes, so layer i and list
      // item i must stay in the same order.
      sdocanvas.clearScreen();
      sdocanvas.setPolylineColor(Color.red);
      
      // The view box is the union of the selected layers' boxes; for example, X ranges [0,10] and
      // [5,20] give Xmin 0 and Xmax 20.
      double Xmin=0.0, Xmax=0.0, Ymin=0.0, Ymax=0.0;
      boolean found = false;
      
      // Check if any layers are currently selected.
      sdoLayer alayer;
      alayer = sdowkspace.First();
      for (int i=0;i<layers.countItems();i++) {
         if (layers.isSelected(i)) {
            found = true;
            break;
         }
         alayer = sdowkspace.Next();
      }
      // Returning here leaves the canvas cleared and the view unchanged.
      if (found == false) return;  // Nothing selected, don't draw
      
      text.appendText("Drawing ... ");
      
      int count = 0;
      boolean drawToExtent = ((CheckboxMenuItem)getMenuBar().getMenu(4).getItem(0)).getState();
      
      alayer = sdowkspace.First();
      for (int i=0; i<layers.countItems(); i++) {
         if (layers.isSelected(i)) {
            // With Draw to Extent on, each layer contributes its own Extent(). A layer with no
            // extent, or any layer when the option is off, contributes its dimension bounds for
            // dimensions 1 and 2 instead, and the two kinds can mix in one union.
            Box extent = alayer.Extent();
            if (drawToExtent && extent != null) {
               // The first selected layer seeds the box; later layers can only widen it.
               if (count == 0) { 
                  Xmin = extent.LowerLeftX(); Xmax = extent.UpperRightX(); 
                  Ymin = extent.LowerLeftY(); Ymax = extent.UpperRightY();
               } else {
                  if (Xmin > extent.LowerLeftX()) Xmin = extent.LowerLeftX();
                  if (Xmax < extent.UpperRightX()) Xmax = extent.UpperRightX();
                  if (Ymin > extent.LowerLeftY()) Ymin = extent.LowerLeftY();
                  if (Ymax < extent.UpperRightY()) Ymax = extent.UpperRightY();
               }
               
            } else {
                  if (count == 0) { 
                   Xmin = alayer.DimensionLowerBound(1); Xmax = alayer.DimensionUpperBound(1);
                   Ymin = alayer.DimensionLowerBound(2); Ymax = alayer.DimensionUpperBound(2);
                } else {
                  if (Xmin > alayer.DimensionLowerBound(1)) Xmin = alayer.DimensionLowerBound(1);
                  if (Xmax < alayer.DimensionUpperBound(1)) Xmax = alayer.DimensionUpperBound(1);
                  if (Ymin > alayer.DimensionLowerBound(2)) Ymin = alayer.DimensionLowerBound(2);
                  if (Ymax < alayer.DimensionUpperBound(2)) Ymax = alayer.DimensionUpperBound(2);
               }
            }
            
            count++;
         }
         alayer = sdowkspace.Next();
      }
      
      // Flush out the user defined zoom window
      sdocanvas.zoomIsVisible((short)0);
      // Clearing the zoom and query windows stops mouseUp from acting on rectangles drawn for the
      // previous view.
      sdocanvas.queryIsVisible((short)0);
      
      // Reset each time when reselect layers to draw
      zoom_history = new Stack();
      // Each draw starts a fresh zoom history, so zoomOut cannot go back past this view, and the
      // query color rotation is reset.
      query_times = 0;
      
      if (count != 0) {
         setCursor(Frame.WAIT_CURSOR);
         // This box becomes the base view that the next zoomIn saves.
         ZBxmin = Xmin; ZBxmax = Xmax;
         ZBymin = Ymin; ZBymax = Ymax;
         
         // setTransf maps the world box onto the canvas before any layer is drawn.
         sdocanvas.setTransf(Xmin, Ymin, Xmax, Ymax, true);
         text.appendText("Area of Visualization: {" + (float)Xmin + ", " + (float)Ymin +
               "} {" + (float)Xmax + ", " + (float)Ymax + "}\n" );
         alayer = sdowkspace.First();
         for (int i=0; i<layers.countItems(); i++) {
            if (layers.isSelected(i)) {
               sdocanvas.setPolylineColor(color[i]);
               // Preview samples only layers with 10,000 or more GIDs. sampleRatio is NumGIDs/5000
               // in integer division: 12,000 gives 2 and keeps preview on, while 9,999 gives 1 and
               // turns it off.
               boolean enablePreview = ((CheckboxMenuItem)getMenuBar().getMenu(4).getItem(1)).getState();
               int sampleRatio = (int)alayer.NumGIDs(true)/5000;
               if (sampleRatio <= 1) enablePreview = false;
                  
               if (enablePreview == true) {
                  String table = alayer.GetTableName();
                  int suffix_pos;
                  // If the table name has "_SR" followed by a positive integer (for example
                  // "T_SR4", giving 4), sampleRatio is raised until
                  // sdowkspace.MaxComDiv(sampleRatio, num) is no longer above 1. A non-numeric
                  // suffix counts as 0 and changes nothing.
                  if ((suffix_pos = table.indexOf("_SR")) >= 0) {
                     String suffix = table.substring(suffix_pos+3);
                     int num;
                     try {
                        num = new Integer(suffix).intValue();
                     } catch (NumberFormatException e) {
                        num = 0;
                     }
                     if (num > 0) {
                        text.appendText("Layer " + table + " might be a " +
                          "random sample of another layer. " +
                          "Changing sample ratio ...\n");

                        // invent a different sample ratio
                        while (sdowkspace.MaxComDiv(sampleRatio, num) > 1) sampleRatio++;
                     }
                  }
               }
               // Data held from an earlier draw or zoom is freed before the raw draw over the view
               // box.
               alayer.FreeData();
               alayer.DrawRaw(Xmin, Ymin, Xmax, Ymax, sdocanvas, 1, "ANYINTERACT", enablePreview, sampleRatio);
            }
            alayer = sdowkspace.Next();
         }
         
         // Capture the image
         pixmap = sdocanvas.getPixMap();
         
         // The pixmap taken just before this is the image zoomOut restores once its history is
         // empty.
         setCursor(Frame.DEFAULT_CURSOR);
         getToolkit().beep();
         text.appendText("Done.\n");

         // Enable some functions
         MenuBar mbar = getMenuBar();
         // The zoom and query controls are enabled only after a draw with at least one selected
         // layer; handleEvent and UpdateLayerList disable them again.
         Menu m = mbar.getMenu(2);
         m.getItem(1).enable(true);
         m.getItem(2).enable(true);
         m = mbar.getMenu(3);
         m.getItem(0).enable(true);
         m.getItem(1).enable(true);
         m.getItem(2).enable(true);
         m.getItem(3).enable(true);
         m.getItem(5).enable(true);
         m.getItem(7).enable(true);
         button_zin.enable(true);
         button_zout.enable(true);
         button_box.enable(true);
         button_poly.enable(true);
         button_circ.enable(true);
         button_gid.enable(true);
         button_query.enable(true);
      }
   }

   // Zoom in with the zoom box.
   public void zoomIn() {
      // Before zoom in, check if sdowkspace exists
      if (sdowkspace == null) return;

      // Zooms to the box the user dragged on the canvas, which counts only when zoomIsVisible() is
      // 1. The current view is pushed first so that zoomOut can return to it.
      sdoLayer alayer;
      alayer = sdowkspace.First();
      double Xmin=0.0, Xmax=0.0, Ymin=0.0, Ymax=0.0;
      boolean found = false;
      
      // Check if any area to zoom in
      if (sdocanvas.zoomIsVisible() == 1) {
         // Keep the current view to history stack
         Box current = new Box(ZBxmin, ZBymin, ZBxmax, ZBymax);
         zoom_history.push(current);
         Xmin = sdocanvas.zoomLowerLeftX(); Xmax = sdocanvas.zoomUpperRightX();
         Ymin = sdocanvas.zoomLowerLeftY(); Ymax = sdocanvas.zoomUpperRightY();
         
         sdocanvas.clearScreen();
         sdocanvas.zoomIsVisible((short) 0);
         sdocanvas.queryIsVisible((short) 0);
         query_times = 0;
         
         // This pass only checks whether any layer is selected; the cursor is reset to First
         // before drawing.
         for (int i=0; i<layers.countItems(); i++) {
            if (layers.isSelected(i)) found = true;
            alayer = sdowkspace.Next();
         }
         
         if (found == false) return;
         
         setCursor(Frame.WAIT_CURSOR);
         ZBxmin = Xmin; ZBxmax = Xmax;
         ZBymin = Ymin; ZBymax = Ymax;
         
         sdocanvas.setTransf(Xmin, Ymin, Xmax, Ymax, true);
         text.appendText("Zooming to Area: {" + (float)Xmin + ", " + (float)Ymin +
               "} {" + (float)Xmax + ", " + (float)Ymax + "}\n" );
         
         alayer = sdowkspace.First();
         for (int i=0; i<layers.countItems(); i++) {
            if (layers.isSelected(i)) {
               sdocanvas.setPolylineColor(color[i]);
               // Geometry is loaded lazily. An indexed layer fetches only the objects in the zoom
               // box and keeps them with SetGeometry, so later zooms draw from memory. A layer
               // without an index is drawn raw over its full dimension bounds.
               if (alayer.GetGeometry() == null) { // layer geometry not loaded yet
                  if (alayer.HasIndex()) {  // Query for the data and draw from index
                     double lx, ux, ly, uy, dx, dy; 
                     lx = alayer.DimensionLowerBound(1); ly = alayer.DimensionLowerBound(2);
                     ux = alayer.DimensionUpperBound(1); uy = alayer.DimensionUpperBound(2);
                     dx = alayer.DimensionTolerance(1); dy = alayer.DimensionTolerance(2);
                     // CreateQueryWindow receives the layer's bounds, tolerances and index
                     // settings before GetObjects runs.
                     sdowkspace.CreateQueryWindow(lx,ly,ux,uy,dx,dy,alayer.isHybridSchema(),alayer.GetLevel(),alayer.GetNumTiles());
                     alayer.SetGeometry(alayer.GetObjects(Xmin, Ymin, Xmax, Ymax, 0, true));
                     alayer.Draw(Xmin, Ymin, Xmax, Ymax, sdocanvas);

                  } else {  // No index: draw the layer over its full dimension bounds
                     alayer.DrawRaw(alayer.DimensionLowerBound(1), alayer.DimensionLowerBound(2), alayer.DimensionUpperBound(1), alayer.DimensionUpperBound(2), sdocanvas, 1, "ANYINTERACT", false, 1);
                  }
               } else { // otherwise draw the geometry existing in the memory
                  alayer.Draw(Xmin, Ymin, Xmax, Ymax, sdocanvas);
               }
            }
            alayer = sdowkspace.Next();
         }
         setCursor(Frame.DEFAULT_CURSOR);
         getToolkit().beep();
         text.appendText("Done.\n");
      } else {
         getToolkit().beep();
         text.appendText("Select a zoom box to zoom in.\n");
      }
   }

   // "zoom out" the image from history
   public void zoomOut() {
      // Before zoom out, check if sdowkspace exists
      if (sdowkspace == null) return;

      // Returns to the view saved by the latest zoomIn. zoom_history is created by drawLayer, and
      // the Zoom Out controls are enabled only after drawLayer runs.
      sdoLayer alayer;
      alayer = sdowkspace.First();
      double Xmin=0.0, Xmax=0.0, Ymin=0.0, Ymax=0.0;
      boolean found = false;
      
      // Check if there is any zoom history
      if (!zoom_history.empty()) {
         Box his = (Box)zoom_history.pop();
         Xmin = his.LowerLeftX(); Xmax = his.UpperRightX();
         Ymin = his.LowerLeftY(); Ymax = his.UpperRightY();
         
         sdocanvas.clearScreen();
         sdocanvas.zoomIsVisible((short) 0);
         sdocanvas.queryIsVisible((short) 0);
         query_times = 0;
         
         for (int i=0; i<layers.countItems(); i++) {
            if (layers.isSelected(i)) found = true;
            alayer = sdowkspace.Next();
         }
         
         if (found == false) return;
         
         setCursor(Frame.WAIT_CURSOR);
         ZBxmin = Xmin; ZBxmax = Xmax;
         ZBymin = Ymin; ZBymax = Ymax;
               
         sdocanvas.setTransf(Xmin, Ymin, Xmax, Ymax, true);
         text.appendText("Zooming to Area: {" + (float)Xmin + ", " + (float)Ymin +
               "} {" + (float)Xmax + ", " + (float)Ymax + "}\n" );
   
         // Check if we are back at the initial view
         if (zoom_history.empty()) {
            // Free all internal allocated objects
            alayer = sdowkspace.First();
            // Back at the drawLayer view: data loaded while zooming is freed, and the saved pixmap
            // is shown instead of drawing again.
            for (int i=0; i<layers.countItems(); i++) {
               if (layers.isSelected(i)) alayer.FreeData();
               alayer = sdowkspace.Next();
            }
            
            // Display first image from history
            sdocanvas.setPixMap(pixmap);
         } else {
            // Deeper views redraw each selected layer from the geometry kept in memory.
            alayer = sdowkspace.First();
            for (int i=0; i<layers.countItems(); i++) {
               if (layers.isSelected(i)) {
                  sdocanvas.setPolylineColor(color[i]);
                  alayer.Draw(Xmin, Ymin, Xmax, Ymax, sdocanvas);
               }
               alayer = sdowkspace.Next();
            }
         }
         setCursor(Frame.DEFAULT_CURSOR);
         getToolkit().beep();
         text.appendText("Done.\n");
      } else {
         getToolkit().beep();
         text.appendText("Cannot zoom out further! Select a zoom box to zoom in.\n");
      }
   }

   /**
    * Queries each selected layer with the window drawn on the canvas. queryIsVisible() returns 1
    * for a box and 2 for a polygon, any other non-zero value is handled as a circle, and 0 means
    * no window. Filter type 1 is used when Primary Filter Only is checked, and 2 otherwise.
    */
   public void performQuery() {
      sdoLayer alayer;

      double qX1=0.0, qX2=0.0, qY1=0.0, qY2=0.0;
      boolean found = false;
      sdoGeometryList list;
      int filterType = 1;

      // check various options
      boolean primary = ((CheckboxMenuItem)getMenuBar().getMenu(4).getItem(3)).getState();
      boolean showInfo = ((CheckboxMenuItem)getMenuBar().getMenu(4).getItem(5)).getState();
      if (primary) filterType = 1;
      else filterType = 2;

      // Check if any layers are selected
      alayer = sdowkspace.First();
      // This pass only sets found, stopping at the first selected layer.
      for (int i=0; i<layers.countItems(); i++) {
         if (layers.isSelected(i)) {
            found = true;
            break;
         }
         alayer = sdowkspace.Next();
      }

      // Check if any query window to perform query
      short queryWindowCreated = sdocanvas.queryIsVisible();
      // The generic polygon is read for every shape; polygon and circle queries both pass it to
      // GetObjects.
      WPointList g = sdocanvas.GenericPolygon();
      
      if (queryWindowCreated != 0) {
         // The count rises before the layer check, so even a run that finds no selected layer
         // shifts later colors.
         query_times++;

         if (queryWindowCreated == 1) {
            qX1 = sdocanvas.queryLowerLeftX(); qX2 = sdocanvas.queryUpperRightX();
            qY1 = sdocanvas.queryLowerLeftY(); qY2 = sdocanvas.queryUpperRightY();
         }

         if (found == false) return;

         setCursor(Frame.WAIT_CURSOR);

         if (queryWindowCreated == 1)
            text.appendText("Query Box: {" + (float)qX1 + ", " + (float)qY1 +
                  "} {" + (float)qX2 + ", " + (float)qY2 + "}\n" );
         else if (queryWindowCreated == 2) {
            // At most four leading points are printed, with a dot for each further one, and then
            // the last entry of g. For example, Size() 7 gives 6 vertices: points 0 to 3, two
            // dots, then point 6.
            int numVertices = g.Size() - 1 ;
            text.appendText("Query Polygon of " + numVertices + " vertices:");
            WPoint p;
            for (int j=0; j < numVertices; j++) {
               if (j < 4) {
                  p = g.GetItem(j);
                  text.appendText(" {"+(float)p.GetX() + ", "+(float)p.GetY() + "}");
               }
               else
                  text.appendText(" .");
            }
            p = g.GetItem(numVertices);
            text.appendText(" {"+(float)p.GetX() + ", "+(float)p.GetY() + "}\n");
         } else {
	         text.appendText("Query Circle: {" + (float) sdocanvas.queryCircleX() +
                         ", " + (float) sdocanvas.queryCircleY() +
                         "} Radius: " + (float) sdocanvas.queryCircleR() + "\n");
         }
         // Each selected layer whose list entry is compared equal to its table name gets its own
         // query window, and its results are reported in the message area.
         alayer = sdowkspace.First();
         for (int i=0; i<layers.countItems(); i++) {
            if (layers.isSelected(i) && layers.getItem(i) == alayer.GetTableName()) {
               // set whether to show selectivity information
               alayer.setShowInfo(showInfo);
               // create a query window explicitly
               double lx, ux, ly, uy, dx, dy;
               lx = alayer.DimensionLowerBound(1); ly = alayer.DimensionLowerBound(2);
               ux = alayer.DimensionUpperBound(1); uy = alayer.DimensionUpperBound(2);
               dx = alayer.DimensionTolerance(1); dy = alayer.DimensionTolerance(2);
               // Pass whether the index is hybrid, its level and number of tiles
               sdowkspace.CreateQueryWindow(lx,ly,ux,uy,dx,dy,alayer.isHybridSchema(),alayer.GetLevel(),alayer.GetNumTiles());
               if (queryWindowCreated == 1)
                  list = alayer.GetObjects(qX1, qY1, qX2, qY2, filterType, true);
               else
                  list = alayer.GetObjects(g, filterType, true);
               // get all features in the specified geometry
               if (list == null || list.Size()==0)  {
                  text.appendText("\nNo geometries returned from "
                             + alayer.GetTableName() + "\n");
               } else {
                  // Colors rotate with query_times; for example, layer 0 uses color[1] on the
                  // first query of a view and color[2] on the second.
                  sdocanvas.setPolylineColor(color[(i+query_times)%NumPolyColors]);
                  // draw the text and highlighted geometry values
                  alayer.DrawGeom(list, sdocanvas);
                  text.appendText("The first a few selected GIDs in layer "
                             + alayer.GetTableName() + ": ");
                  // Prints at most the first ten GIDs, separated by commas.
                  sdoGeometry sobj = list.First();
                  for (int j=0; j<10; j++) {
                     if (sobj != null) {
                        if (j == 0) text.appendText(String.valueOf(sobj.GetId()));
                        else text.appendText(", " + sobj.GetId());
                     }
                     sobj = list.Next();
                  }
                  text.appendText("\n");
               }
            }
            alayer = sdowkspace.Next();
         }
         setCursor(Frame.DEFAULT_CURSOR);
         getToolkit().beep();
         text.appendText("Query done.\n");
      } else {
         getToolkit().beep();
         text.appendText("Select a query area first.\n");
      }
   }

   // Show tiles of the selected layer within the view window.
   public void showTiles() {
      // Before drawing, check if sdowkspace exists
      if (sdowkspace == null) return;
      
      // Retrieve the tiles and display them in the visualization window
      sdoLayer alayer;
      // For each selected layer, outlines the index tiles that GetTiles returns for the current
      // view box ZBxmin..ZBymax. All tiles are drawn in TileColor, and hybrid indexes also get
      // their group tiles in GroupTileColor. A null tile list prints the steps for adding the tile
      // column and re-indexing.
      BoxList tileList;
      Box box;
      
      alayer = sdowkspace.First();
      text.appendText("Drawing tiles ... ");
      setCursor(Frame.WAIT_CURSOR);
      for (int i=0; i<layers.countItems(); i++) {
         if (layers.isSelected(i)) {
            // Create query window for ALL tiles within the VIEW area
            
            double lx, ux, ly, uy, dx, dy;
            lx = alayer.DimensionLowerBound(1); ly = alayer.DimensionLowerBound(2);
            ux = alayer.DimensionUpperBound(1); uy = alayer.DimensionUpperBound(2);
            dx = alayer.DimensionTolerance(1); dy = alayer.DimensionTolerance(2);
            // Pass whether the index is hybrid, its level and number of tiles
            sdowkspace.CreateQueryWindow(lx,ly,ux,uy,dx,dy,alayer.isHybridSchema(),alayer.GetLevel(),alayer.GetNumTiles());
            tileList = alayer.GetTiles(ZBxmin, ZBymin, ZBxmax, ZBymax, "All");  
            if (tileList != null) {
               sdocanvas.setPolylineColor(TileColor);
               for (box=tileList.First();box!=null;box=tileList.Next())
                  sdocanvas.drawRectangle(box);
               // Red is restored as the default polyline color after each tile pass.
               sdocanvas.setPolylineColor(Color.red);
            } else {
               text.appendText("** The layer " + alayer.GetTableName() + 
               		" is either not indexed or doesn't have the SDO_TILE column\n");
               text.appendText("** You may add the SDO_TILE column by entering the following using SQLPLUS\n");
               text.appendText("** ALTER TABLE " + alayer.GetTableName() + "_SDOINDEX ADD SDO_TILE RAW(255) ;\n");
               text.appendText("** You may then re-index the layer using this application which will populate the SDO_TILE column\n");
            }
             
            // Check if the index is hybrid
            if (alayer.isHybridSchema()) {
               tileList = alayer.GetTiles(ZBxmin, ZBymin, ZBxmax, ZBymax, "Group");  
               if (tileList != null) {
                  sdocanvas.setPolylineColor(GroupTileColor);
                  for (box=tileList.First();box!=null;box=tileList.Next())
                     sdocanvas.drawRectangle(box);
                  sdocanvas.setPolylineColor(Color.red);
               } else {
                  text.appendText("** The layer " + alayer.GetTableName() + 
               		" is either not indexed or doesn't have the SDO_TILE column\n");
                  text.appendText("** You may add the SDO_TILE column by entering the following using SQLPLUS\n");
                  text.appendText("** ALTER TABLE " + alayer.GetTableName() + "_SDOINDEX ADD SDO_TILE RAW(255) ;\n");
                  text.appendText("** You may then re-index the layer using this application which will populate the SDO_TILE column\n");
               }
            }
         }
         alayer = sdowkspace.Next();
      }
      setCursor(Frame.DEFAULT_CURSOR);
      sdocanvas.repaint();
      getToolkit().beep();
      text.appendText("Done.\n");
   }

   /**
    * Each of these setters only clears one dialog reference.
    */
   public void setNullConnectDialog() {
      cdlg = null;
   }

   public void setNullAnalysisDialog() {
      adlg = null;
   }

   public void setNullEstimateDialog() {
      edlg = null;
   }
   
   public void setNullReportDialog() {
      rdlg = null;
   }
   
   public void setNullLayerDialog() {
      ldlg = null;
   }
   
   public void setNullIndexDialog() {
      idlg = null;
   }
   
   public void setNullVisualDialog() {
      vdlg = null;
   }
   
   public void setNullWarningDialog() {
      wdlg = null;
   }
   
   public void setNullGIDDialog() {
      gdlg = null;
   }
   
   public boolean isLayerSelected(int i) {
      return layers.isSelected(i);
   }

   /**
    * Handles window close and changes of layer selection; every other event goes to the Frame
    * default.
    */
   public boolean handleEvent(Event evt)
   {
      // Closing the window disposes the attribute table and closes the message areas. An
      // application then ends the JVM, while an applet frame is only disposed.
      if (evt.id == Event.WINDOW_DESTROY)
      {
         if (rtable != null)
         {
            rtable.dispose();
            rtable = null;
         }

         if (text  != null) text.close();
         if (error != null) error.close();
         if (inAnApplet) dispose();
         else System.exit(0);
      }

      if (evt.id == Event.LIST_SELECT || evt.id == Event.LIST_DESELECT) {
         if (layers.countItems() > 0) {
            short count = 0;
            // Each unselected layer frees its data, and selitem ends as the highest selected
            // index.
            for (int i = 0; i < layers.countItems(); i++) {
               if (layers.isSelected(i)) {
                  selitem = i;
                  count++;
               }
               else {
                  sdowkspace.GetItem(i).FreeData();
               }
            }

            MenuItem m2 = getMenuBar().getMenu(2).getItem(4);

            // The attribute table item is enabled only when exactly one layer is selected. An open
            // table stays bound to that layer only if its relation table name equals the layer's
            // table name.
            if (count == 1) {
               if (rtable != null)  {
                  RelationTable t = rtable.getRelations();
                  sdoLayer l = sdowkspace.GetItem(selitem);
                  if (t.getTableName().equals(l.GetTableName()))
                     tablelayer = l;
                  else
                     tablelayer = null;
               }
               m2.enable(true);
            }
            else {
               tablelayer = null;
               m2.enable(false);
            }

            MenuBar mbar = getMenuBar();
            // Any selection change locks zoom and query until drawLayer runs again, because the
            // drawn view no longer matches the selection.
            Menu m = mbar.getMenu(2);
            m.getItem(1).enable(false);
            m.getItem(2).enable(false);
            m = mbar.getMenu(3);
            m.getItem(0).enable(false);
            m.getItem(1).enable(false);
            m.getItem(2).enable(false);
            m.getItem(3).enable(false);
            m.getItem(5).enable(false);
            m.getItem(7).enable(false);
            button_zin.enable(false);
            button_zout.enable(false);
            button_box.enable(false);
            button_poly.enable(false);
            button_circ.enable(false);
            button_gid.enable(false);
            button_query.enable(false);

            return true;
         }
         else return true;
      }

      return super.handleEvent(evt);
   }

   /**
    * Dispatches menu items by label and buttons by object. Zoom In only arms the canvas with
    * operation 1, and the zoom itself happens in mouseUp once the box is drawn. Box, Polygon and
    * Circle arm operations 2, 3 and 4 with the Query on MouseUp state, while Execute and Perform
    * Query call performQuery at once.
    */
   public boolean action(Event evt, Object whatAction)
   {
      // for those menu events
      if (evt.target instanceof MenuItem)
      {

         MenuItem item = (MenuItem)evt.target; // target menu item
         if (whatAction == "Connect...")
         {
            prepareTextArea();
            if (cdlg != null) cdlg = null;
            cdlg = new connectDialog(this, "Database Connection", true);
            // use default connect string
            cdlg.SetConnect(default_connect);
            cdlg.SetURL(default_host, default_port, default_sid);
            getToolkit().beep();
            cdlg.show();
            return true;
         }

         if (whatAction == "Disconnect")
         {
            Disconnect();
            return true;
         }

         if (whatAction == "Exit")
         {
            if (text != null) text.close();
            if (error != null) error.close();

            if (inAnApplet) dispose();
            else System.exit(0);

            return true;
         }

         if (whatAction == "Layer...")
         {
            // Each dialog is rebuilt every time it opens and receives the message areas before
            // show.
            if (ldlg != null) ldlg = null;
            ldlg = new layerDialog(this, "Spatial Layers", true);
            ldlg.setTextArea(text, error);
            ldlg.show();
            return true;
         }

         if (whatAction == "Index...")
         {
            if (idlg != null) idlg = null;
            idlg = new indexDialog(this, "Spatial Index", true);
            idlg.setTextArea(text, error);
            idlg.show();
            return true;
         }

         if (whatAction == "Draw / Reset")
         {
            drawLayer();
            return true;
         }

         if (whatAction == "Zoom In")
         {
            // operation(1, true) arms zoom-box drawing; the zoom itself runs from mouseUp.
            sdocanvas.operation(1, true);
            return true;
         }

         if (whatAction == "Zoom Out")
         {
            zoomOut();
            return true;
         }

         if (whatAction == "Attribute Table...")
         {
            createAttributeTable();
            return true;
         }

         if (whatAction == "Box")
         {
            // get the EventReaction state
            boolean reactOnMouseUp =
               ((CheckboxMenuItem) getMenuBar().getMenu(4).getItem(4)).getState();
            // Item 4 of the Option menu is Query on MouseUp; its state is passed along with
            // operation 2 for a box query.
            sdocanvas.operation(2, reactOnMouseUp);
            return true;
         }

         if (whatAction == "Polygon")
         {
            boolean reactOnMouseUp =
               ((CheckboxMenuItem) getMenuBar().getMenu(4).getItem(4)).getState();
            sdocanvas.operation(3, reactOnMouseUp);
            return true;
         }

         if (whatAction == "Circle")
         {
            boolean reactOnMouseUp =
               ((CheckboxMenuItem) getMenuBar().getMenu(4).getItem(4)).getState();
            sdocanvas.operation(4, reactOnMouseUp);
            return true;
         }

         if (whatAction == "GID...")
         {
            if (gdlg != null) gdlg = null;
            gdlg = new gidDialog(this, "GID List", true);
            gdlg.setTextArea(text, error);
            gdlg.show();
            return true;
         }

         if (whatAction == "Execute")
         {
            performQuery();
            return true;
         }
         
         if (whatAction == "Show Tiles")
         {
            showTiles();
            return true;
         }
         
         if (whatAction == "Layer Colors...")
         {
            if (vdlg != null) vdlg = null;
            vdlg = new visualDialog(this, "Layer Color", true);
            vdlg.setTextArea(text, error);
            vdlg.show();
            return true;
         }
         
         if (whatAction == "Show Errors...")
         {
            // The error window exists only after prepareTextArea has run; until then this item
            // does nothing.
            if (error != null) {error.show(); error.toFront();}
            return true;
         }
         
         if (whatAction == "Histogram...")
         {
            if (adlg != null) adlg = null;
            adlg = new analysisDialog(this, "Layer Analysis", true);
            adlg.setTextArea(text, error);
            adlg.show();
            return true;
         }

         if (whatAction == "Estimate Level...")
         {
            if (edlg != null) edlg = null;
            edlg = new estimateDialog(this, "Indexing Level Estimate", true);
            edlg.setTextArea(text, error);
            edlg.show();
            return true;
         }

         if (whatAction == "Estimate Time...")
         {
            if (rdlg != null) rdlg = null;
            rdlg = new reportDialog(this, "Indexing Time/Size Estimate", true);
            rdlg.setTextArea(text, error);
            rdlg.show();
            return true;
         }
      }
      if (evt.target instanceof Button)
      {
         if (evt.target == button_draw)
         {
            drawLayer();
            return true;
         }

         if (evt.target == button_zin)
         {
            sdocanvas.operation(1, true);
            return true;
         }

         if (evt.target == button_zout)
         {
            zoomOut();
            return true;
         }

         if (evt.target == button_box)
         {
            boolean reactOnMouseUp =
               ((CheckboxMenuItem) getMenuBar().getMenu(4).getItem(4)).getState();
            sdocanvas.operation(2, reactOnMouseUp);
            return true;
         }

         if (evt.target == button_poly)
         {
            boolean reactOnMouseUp =
               ((CheckboxMenuItem) getMenuBar().getMenu(4).getItem(4)).getState();
            sdocanvas.operation(3, reactOnMouseUp);
            return true;
         }

         if (evt.target == button_circ)
         {
            boolean reactOnMouseUp =
               ((CheckboxMenuItem) getMenuBar().getMenu(4).getItem(4)).getState();
            sdocanvas.operation(4, reactOnMouseUp);
            return true;
         }

         if (evt.target == button_gid)
         {
            if (gdlg != null) gdlg = null;
            gdlg = new gidDialog(this, "GID List", true);
            gdlg.setTextArea(text, error);
            gdlg.show();
            return true;
         }

         if (evt.target == button_query)
         {
            performQuery();
            return true;
         }
      }

      // Any other action is also reported as handled.
      return true;
   }

   // main program that runs as an application
   public static void main(String[] args)
   {
      // Width and height default to 800 by 720, and the first two arguments replace them. A
      // non-numeric argument resets both to the defaults; for example, "1024 abc" gives 800 by
      // 720.
      int w = 800;
      int h = 720;
      // Built in application mode, so Config.SDO, the logos and the log files are used.
      Visualizer mainApp = new Visualizer(false);
     
      mainApp.setTitle("SDO Java Visualizer/Analyzer");
      if (args.length >= 2)
      {
         try {
            w = new Integer(args[0]).intValue();
            h = new Integer(args[1]).intValue();
         } catch (NumberFormatException e) {
            w = 800; h = 720;
         }
      }

      mainApp.resize(w, h);
      mainApp.show();
   }

   /**
    * Opens the connection and loads the workspace. Any mode other than "jdbc oci7" or "jdbc oci8"
    * uses the thin prefix. A NumRows value from 1 to 999 becomes the row prefetch; anything else
    * uses 64, so 0 and 1000 both give "64".
    */
   public boolean Connect(String mode, String user, String password,
                          String location, int NumRows)
   {
      String prefix = null;
      if (mode == "jdbc oci7")
      {
         prefix = oci7_connect_string;
      }
      else if (mode == "jdbc oci8")
      {
         prefix = oci8_connect_string;
      }
      else
      {
         prefix = thin_connect_string;
      }
      
      String users_NumRows = null;
      
      if ((NumRows > 0) && (NumRows < 1000))
         users_NumRows = String.valueOf(NumRows);
      else
         users_NumRows = "64";

      // An already open connection is kept, and the call reports success without reconnecting.
      if (conn != null) {
         getToolkit().beep();
         text.appendText("Close current connection first.\n");
         return true;
      }
      try {
         text.setText("");
         text.appendText("Loading JDBC driver " + driver_class + "\n");
         // Loading the driver class registers it with DriverManager.
         Class.forName(driver_class);
                 
         Properties connectProperties = new Properties();
         connectProperties.put("user", user);
         connectProperties.put("password", password);
         connectProperties.put("defaultRowPrefetch", users_NumRows);
         text.appendText("Connecting to database ... ");
                 
         conn = DriverManager.getConnection(prefix+"@"+location, connectProperties);
         text.appendText("Connected. (Number of rows to prefetch = "+ users_NumRows +")\n");
         // Every layer receives the message areas before the list is rebuilt, so later layer calls
         // can report into them.
         sdowkspace = new sdoWorkspace(conn, user);
         sdowkspace.GetLayers();
         sdoLayer alayer;
         alayer = sdowkspace.First();
         while (alayer != null) {
            alayer.setTextArea(text, error);
            alayer = sdowkspace.Next();
         }
         UpdateLayerList();
         // Removing the logo switches the canvas from the start screen to map drawing.
         sdocanvas.setLogo(null, null);
         sdocanvas.repaint();
         
         MenuBar mbar = getMenuBar();
         Menu m = mbar.getMenu(0);
         m.getItem(0).enable(false);
         m.getItem(1).enable(true);
         m = mbar.getMenu(1);
         m.getItem(0).enable(true);
         m.getItem(1).enable(true);
         m = mbar.getMenu(2);
         m.getItem(0).enable(true);

         // The Option checkboxes are reset on every connect: Draw to Extent, preview and Primary
         // Filter Only on; Query on MouseUp and selectivity info off.
         m = mbar.getMenu(4);
         ((CheckboxMenuItem)m.getItem(0)).setState(true);
         ((CheckboxMenuItem)m.getItem(1)).setState(true);
         ((CheckboxMenuItem)m.getItem(3)).setState(true); // Primary filter only
         ((CheckboxMenuItem)m.getItem(4)).setState(false);
         ((CheckboxMenuItem)m.getItem(5)).setState(false);
         m.getItem(7).enable(true);
         m.getItem(8).enable(true);

         m = mbar.getMenu(5);
         m.getItem(0).enable(true);
         m.getItem(1).enable(true);
         m.getItem(3).enable(true);
         // Only Draw is enabled at this point; zoom and query wait for drawLayer.
         button_draw.enable(true);
      }
      catch (Exception e)
      {
         getToolkit().beep();
         error.appendText(e.getMessage() + "\nConnection is inactive.\n");
         // A connection opened before the failure is closed, so that Connect can be tried again.
         try { if (conn != null) conn.close(); } catch (Exception c) {}
         conn = null;
         return false;
      }

      // cdlg is dereferenced here, so a successful Connect expects the connect dialog to still be
      // referenced by cdlg.
      cdlg.dispose();
      cdlg = null;
      return true;
   }


   /**
    * Returns to the start-up state by resetting the connection, workspace, layer list, canvas
    * windows, attribute table, and every connection-bound control except Show Errors. If
    * conn.close() throws, nothing after it runs, conn stays set and false is returned.
    */
   public boolean Disconnect()
   {
      if (conn == null) return true;
      try {
         text.setText("");
         text.appendText("Closing current connection ... ");
         conn.close();
         conn = null;
         sdowkspace = null;
         layers.clear();
         sdocanvas.clearScreen();
         sdocanvas.zoomIsVisible((short)0);
         sdocanvas.queryIsVisible((short)0);
         sdocanvas.setLogo(logo, logo_gray);
         // The logo is restored and painted immediately rather than on a later repaint.
         sdocanvas.paint(sdocanvas.getGraphics());
         tablelayer = null;

         if (rtable != null)  {
            rtable.dispose();
            rtable = null;
         }
         text.appendText("Connection closed.\n");

         MenuBar mbar = getMenuBar();
         Menu m = mbar.getMenu(0);
         m.getItem(0).enable(true);
         m.getItem(1).enable(false);
         m = mbar.getMenu(1);
         m.getItem(0).enable(false);
         m.getItem(1).enable(false);
         m = mbar.getMenu(2);
         m.getItem(0).enable(false);
         m.getItem(1).enable(false);
         m.getItem(2).enable(false);
         m.getItem(4).enable(false);
         m = mbar.getMenu(3);
         m.getItem(0).enable(false);
         m.getItem(1).enable(false);
         m.getItem(2).enable(false);
         m.getItem(3).enable(false);
         m.getItem(5).enable(false);
         m.getItem(7).enable(false);
         m = mbar.getMenu(4);
         m.getItem(7).enable(false);
         m = mbar.getMenu(5);
         m.getItem(0).enable(false);
         m.getItem(1).enable(false);
         m.getItem(3).enable(false);
         button_draw.enable(false);
         button_zin.enable(false);
         button_zout.enable(false);
         button_box.enable(false);
         button_poly.enable(false);
         button_circ.enable(false);
         button_gid.enable(false);
         button_query.enable(false);
         return true;
      }
      catch (Exception e)
      {
         getToolkit().beep();
         error.appendText(e.getMessage() + "\n");
      }
      return false;
   }

   /**
    * Rebuilds the list from the workspace in First/Next order, with one color per entry and at
    * least NumPolyColors colors in all. Three layers still get 10 colors, while 13 layers get 13,
    * with color[12] green as the cycle repeats. An empty workspace leaves color null.
    */
   public void UpdateLayerList() {
      if (sdowkspace == null || layers == null) return;
      layers.clear();
      color = null;
      if (sdowkspace.Size() < 1) return;
      sdoLayer alayer = sdowkspace.First();
      while(alayer != null) {
         layers.addItem(alayer.GetTableName());
         alayer = sdowkspace.Next();
      }
      int num = Math.max(sdowkspace.Size(), NumPolyColors);
      color = new Color[num];
      for (int i=0; i<num; i++) {
         switch(i%NumPolyColors) {
            case 0: color[i] = Color.black; break;
            case 1: color[i] = Color.red; break;
            case 2: color[i] = Color.green; break;
            case 3: color[i] = Color.blue; break;
            case 4: color[i] = Color.yellow; break;
            case 5: color[i] = Color.magenta; break;
            case 6: color[i] = Color.cyan; break;
            case 7: color[i] = Color.pink; break;
            case 8: color[i] = Color.gray; break;
            case 9: color[i] = Color.orange; break;
         }
      }
      // New list entries make the drawn view stale, so zoom and query are locked again.
      MenuBar mbar = getMenuBar();
      Menu m = mbar.getMenu(2);
      m.getItem(1).enable(false);
      m.getItem(2).enable(false);
      m = mbar.getMenu(3);
      m.getItem(0).enable(false);
      m.getItem(1).enable(false);
      m.getItem(2).enable(false);
      m.getItem(3).enable(false);
      m.getItem(5).enable(false);
      m.getItem(7).enable(false);
   }

   /**
    * Opens the attribute window for layer selitem. The dictionary row for the upper-case table
    * name supplies the relation table name in column 2 and the key attribute name in column 3.
    * Returns true when the table opens or when no row exists (a message is printed), and false
    * when the read fails or an exception occurs.
    */
   public boolean createAttributeTable()
   {
      PreparedStatement stmt = null;
      ResultSet rset = null;
      if (conn == null) return false;
      // Any open table is closed first, so at most one attribute window exists at a time.
      if (rtable != null)  {
         rtable.dispose();
         rtable = null;
      }

      // Look up the attribute table registered for the selected layer
      sdoLayer alayer = sdowkspace.GetItem(selitem);
      String sqlcmd = "select * from mdsys.sdosuite$dictionary where sdo_prefix = ?";
      tablelayer = null;

      try {
         stmt = conn.prepareStatement(sqlcmd);
         stmt.setString(1, alayer.GetTableName().toUpperCase());
         rset = stmt.executeQuery();
         if (rset.next()) {

            RelationTable tab = new RelationTable();
            tab.setTableName(alayer.GetTableName());
            if (tab.readTable(conn, rset.getString(2)))
            {
               tab.setMode(true);
               rtable = new Table(500, 200, tab, this);
               rtable.show();
               tab.setKey(tab.attributeIndex(rset.getString(3)));
               // tablelayer is bound only after the table read succeeds, which enables picking in
               // mouseDown.
               tablelayer = alayer;
            }
            else {rset.close(); stmt.close(); return false;}
         }
         else
            text.appendText("Attribute table for " +
                            alayer.GetTableName() + " doesn't exist.\n");

         rset.close();
         stmt.close();
      }
      catch (Exception e)
      {
         getToolkit().beep();
         if (error != null) {
            error.appendText(e.getMessage() +
                             "\n");
         }
         // Both handles are closed on failure too; a failure while closing is reported, and false
         // is still returned.
         try {
            if (rset != null) rset.close();
            if (stmt != null) stmt.close();
         } catch (SQLException se1) {
            if (error != null)
               error.appendText("Couldn't close SQL statement!\n");
         }
         return false;
      }
      return true;
   }
}
