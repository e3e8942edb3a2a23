import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.EventQueue;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.TextArea;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import briraFen.WPoint;
import briraFen.sdoLayer;
import briraFen.sdoLine;
import briraFen.sdoPoint;
import briraFen.sdoPolygon;
import standin.SpatialServer;

/**
 * Test helper: starts the stand-in server once on a free port of this machine and drives the
 * program the way a user does, through its menus, dialogs and buttons.
 */
class StandIn {

   static int port;

   static synchronized void start() throws Exception {
      if (port != 0) return;
      File folder = Files.createTempDirectory("standin").toFile();
      try (ServerSocket socket = new ServerSocket(0)) {
         port = socket.getLocalPort();
      }
      SpatialServer.start(port, folder, "ORCL", "scott", "tiger");
   }

   /** A JDBC connection through the program's driver, for making test layers. */
   static Connection jdbc() throws Exception {
      start();
      Class.forName("oracle.jdbc.driver.OracleDriver");
      Properties p = new Properties();
      p.put("user", "scott");
      p.put("password", "tiger");
      return DriverManager.getConnection("jdbc:oracle:thin:@(description=(address=(host=localhost)"
            + "(protocol=tcp)(port=" + port + "))(connect_data=(sid=ORCL)))", p);
   }

   static void sql(String... statements) throws Exception {
      try (Connection c = jdbc(); Statement st = c.createStatement()) {
         for (String s : statements) st.execute(s);
      }
   }

   /**
    * A hybrid (tiles > 0) or fixed layer on 0..100 x 0..100 made by the program's own Create, with
    * point 1 at (10,20), line 2 (1,1)-(5,5)-(9,3)-(30,40) and square polygon 3 over 50..60.
    */
   static sdoLayer layer(String name, int tiles) throws Exception {
      Connection c = jdbc();
      sdoLayer layer = new sdoLayer();
      assertTrue(tiles > 0 ? layer.Create(c, name, 4, 2, tiles, 0, 100, 0.5, 0, 100, 0.5)
                           : layer.CreateFixed(c, name, 4, 3, 0, 100, 0.5, 0, 100, 0.5));
      sdoPoint point = new sdoPoint();
      point.SetId(1);
      point.Define(10, 20);
      sdoLine line = new sdoLine();
      line.SetId(2);
      line.AddPoint(1, 1); line.AddPoint(5, 5); line.AddPoint(9, 3); line.AddPoint(30, 40);
      sdoPolygon square = new sdoPolygon();
      square.SetId(3);
      square.AddPoint(50, 50); square.AddPoint(50, 60); square.AddPoint(60, 60);
      square.AddPoint(60, 50); square.AddPoint(50, 50);
      assertTrue(layer.Insert(point, 1) && layer.Insert(line, 1) && layer.Insert(square, 1));
      return layer;
   }

   /** A layer from layer() indexed by the program's own PopulateIndex (hybrid level 2) or PopulateIndexFixed (level 3). */
   static sdoLayer indexed(String name, int tiles) throws Exception {
      sdoLayer layer = layer(name, tiles);
      assertTrue(tiles > 0 ? layer.PopulateIndex("scott", 2, tiles, true, 0) : layer.PopulateIndexFixed("scott", 3, true, 0));
      return layer;
   }

   /** Presses, drags and releases the mouse on the map from world point (x1, y1) to (x2, y2). */
   static void drag(Visualizer app, double x1, double y1, double x2, double y2) throws Exception {
      briraFen.sdoCanvas c = app.sdocanvas;
      Point p = c.world2device(new WPoint(x1, y1)), q = c.world2device(new WPoint(x2, y2));
      run(() -> {
         c.handleEvent(new Event(c, 0, Event.MOUSE_DOWN, p.x, p.y, 0, 0));
         c.handleEvent(new Event(c, 0, Event.MOUSE_DRAG, q.x, q.y, 0, 0));
         c.handleEvent(new Event(c, 0, Event.MOUSE_UP, q.x, q.y, 0, 0));
      });
   }

   static <T> T on(Callable<T> task) throws Exception {
      Object[] result = new Object[1];
      Exception[] failure = new Exception[1];
      EventQueue.invokeAndWait(() -> {
         try {
            result[0] = task.call();
         } catch (Exception e) {
            failure[0] = e;
         }
      });
      if (failure[0] != null) throw failure[0];
      @SuppressWarnings("unchecked") T t = (T) result[0];
      return t;
   }

   static void run(Runnable task) throws Exception {
      EventQueue.invokeAndWait(task);
   }

   static void await(BooleanSupplier condition) throws Exception {
      for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) Thread.sleep(50);
      assertTrue(condition.getAsBoolean());
   }

   /** Waits until the window that dialog gives is showing, and returns it. */
   static <T extends java.awt.Window> T shown(java.util.function.Supplier<T> dialog) throws Exception {
      await(() -> dialog.get() != null && dialog.get().isShowing());
      return dialog.get();
   }

   /** Picks menu m, item i of the main window. A modal dialog it opens is awaited, not joined. */
   static void menu(Visualizer app, int m, int i) throws Exception {
      MenuItem item = app.getMenuBar().getMenu(m).getItem(i);
      EventQueue.invokeLater(() -> app.action(new Event(item, Event.ACTION_EVENT, item.getLabel()),
            item.getLabel()));
      EventQueue.invokeAndWait(() -> {});
   }

   /** Presses a button: its action event goes up to the container that handles it. */
   static void press(Button button) throws Exception {
      EventQueue.invokeLater(() -> button.postEvent(new Event(button, Event.ACTION_EVENT, button.getLabel())));
      EventQueue.invokeAndWait(() -> {});
   }

   /** An embedded Visualizer connected through File > Connect... as scott/tiger. */
   static Visualizer connected() throws Exception {
      Visualizer app = on(() -> {
         Visualizer v = new Visualizer();
         v.resize(800, 720);
         v.show();
         return v;
      });
      connect(app, "scott", "tiger");
      await(() -> app.conn != null);
      return app;
   }

   static void connect(Visualizer app, String user, String password) throws Exception {
      start();
      menu(app, 0, 0);
      connectDialog dlg = shown(() -> app.cdlg);
      run(() -> {
         dlg.USER_EDIT.setText(user);
         dlg.PASSWORD_EDIT.setText(password);
         dlg.SetURL("localhost", String.valueOf(port), "ORCL");
      });
      press(dlg.IDOK);
   }

   static String errors(Visualizer app) {
      for (Component c : app.error.getComponents())
         if (c instanceof TextArea) return ((TextArea) c).getText();
      return "";
   }

   /** Whether a pixel near world point (x, y) of the drawn map has colour c. */
   static boolean drawnAt(Visualizer app, double x, double y, Color c) {
      BufferedImage img = (BufferedImage) app.sdocanvas.getPixMap();
      Point p = app.sdocanvas.world2device(new WPoint(x, y));
      for (int dx = -2; dx <= 2; dx++)
         for (int dy = -2; dy <= 2; dy++)
            if (img.getRGB(p.x + dx, p.y + dy) == c.getRGB()) return true;
      return false;
   }

   /** Picks row index of a list as a click does: selects it and posts LIST_SELECT to its window. */
   static void pick(java.awt.List list, int index) {
      list.select(index);
      list.postEvent(new Event(list, Event.LIST_SELECT, index));
   }

   /** The position of the layer named name in the main window's layer list, -1 if absent. */
   static int indexOf(Visualizer app, String name) {
      for (int i = 0; i < app.layers.countItems(); i++)
         if (app.layers.getItem(i).equals(name)) return i;
      return -1;
   }

   /** Selects the layers named names in the layer list, as clicks on them do. */
   static void select(Visualizer app, String... names) throws Exception {
      java.util.List<String> chosen = java.util.List.of(names);
      run(() -> {
         for (int i = 0; i < app.layers.countItems(); i++)
            if (chosen.contains(app.layers.getItem(i))) app.layers.select(i);
            else app.layers.deselect(i);
         app.handleEvent(new Event(app.layers, Event.LIST_SELECT, null));
      });
   }

   static void close(Visualizer app, java.awt.Window... dialogs) throws Exception {
      run(() -> {
         for (java.awt.Window d : dialogs) if (d != null) d.dispose();
         if (app.error != null) app.error.dispose();
         app.dispose();
      });
   }
}
