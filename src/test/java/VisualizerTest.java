/*
 * Tests Visualizer's two ways to start and its connect dialog's layout. The main-started test
 * checks the window size, which menu commands are enabled, logo loading and canvas repaint, then
 * reaches the connect dialog by clicking the canvas. The test using the no-argument constructor
 * checks that no logo or log file appears and that built-in defaults are used. Every test stores
 * its window in app, and close disposes it and any dialogs after each test.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.MediaTracker;
import java.awt.MenuBar;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The application and the embedded start, and a dialog laid out by DialogLayout. */
class VisualizerTest {

   /**
    * JUnit supplies a fresh temporary directory per test, so log files never carry over.
    */
   @TempDir File tmp;
   /**
    * Assigned by every test; close dereferences it, so it must not stay null.
    */
   Visualizer app;

   @AfterEach
   void close() throws Exception {
      // Waits for disposal on the event thread, so no windows linger into the next test.
      EventQueue.invokeAndWait(() -> {
         if (app.cdlg != null) app.cdlg.dispose();
         if (app.error != null) app.error.dispose();
         app.dispose();
      });
   }

   /** Clicks the canvas without a connection, as a user does, and waits for the connect dialog. */
   static void openConnectDialog(Visualizer app) throws Exception {
      // Posted without waiting, so the loop below can poll while the event thread handles the
      // click.
      EventQueue.invokeLater(() -> app.mouseDown(null, 10, 10));
      // Polls up to 100 times at 50 ms, about five seconds, until cdlg exists and shows.
      for (int i = 0; i < 100 && (app.cdlg == null || !app.cdlg.isShowing()); i++) Thread.sleep(50);
      assertTrue(app.cdlg.isShowing());
   }

   @Test
   void applicationStartOpensTheWindowWithCommandsDisabled() throws Exception {
      File log = new File(tmp, "app.log");
      // Set before main runs, so the log checked later lands in the temp directory.
      System.setProperty("logfile", log.getPath());
      System.setProperty("errorfile", new File(tmp, "app.err").getPath());
      EventQueue.invokeAndWait(() -> Visualizer.main(new String[] {"640", "480"}));
      // main returns no reference, so the showing Visualizer frame is found among all frames.
      for (Frame f : Frame.getFrames())
         if (f instanceof Visualizer && f.isShowing()) app = (Visualizer) f;
      assertEquals(640, app.getWidth());
      assertEquals(480, app.getHeight());
      MenuBar mbar = app.getMenuBar();
      assertEquals(6, mbar.getMenuCount());
      assertTrue(mbar.getMenu(0).getItem(0).isEnabled());   // Connect...
      assertFalse(mbar.getMenu(0).getItem(1).isEnabled());  // Disconnect
      assertFalse(mbar.getMenu(1).getItem(0).isEnabled());  // Layer...
      assertFalse(mbar.getMenu(2).getItem(0).isEnabled());  // Draw / Reset
      assertFalse(mbar.getMenu(5).getItem(0).isEnabled());  // Histogram...
      assertFalse(app.button_draw.isEnabled());
      // Waits up to five seconds for both logos before measuring or painting with them.
      MediaTracker tracker = new MediaTracker(app);
      tracker.addImage(app.logo, 0);
      tracker.addImage(app.logo_gray, 1);
      tracker.waitForAll(5000);
      assertTrue(app.logo.getWidth(null) > 0);
      // An off-screen copy of the paint lets one pixel be read; 0xFFFFFFFF is opaque white in
      // ARGB.
      BufferedImage exposed = new BufferedImage(640, 480, BufferedImage.TYPE_INT_ARGB);
      EventQueue.invokeAndWait(() -> {
         app.sdocanvas.paint(app.sdocanvas.getGraphics());
         app.sdocanvas.paint(exposed.getGraphics());   // uncovered again: the logo comes back
      });
      assertEquals(0xFFFFFFFF, exposed.getRGB(240, 220));
      assertSame(app.sdocanvas, app.getComponent(2));

      openConnectDialog(app);
      assertTrue(log.exists());
      assertEquals("localhost", app.cdlg.HOST_EDIT.getText());   // from Config.SDO
   }

   @Test
   void embeddedStartReadsNoConfigAndWritesNoLogs() throws Exception {
      File log = new File(tmp, "embedded.log");
      System.setProperty("logfile", log.getPath());
      EventQueue.invokeAndWait(() -> app = new Visualizer());
      assertNull(app.logo);
      assertEquals("(host)", app.default_host);
      assertEquals("jdbc thin", app.default_connect);
      openConnectDialog(app);
      assertFalse(log.exists());
      assertEquals("jdbc thin", app.cdlg.CONNECT_STR.getSelectedItem());
   }

   @Test
   void connectDialogPlacesItsFieldsApart() throws Exception {
      EventQueue.invokeAndWait(() -> {
         app = new Visualizer();
         // Built directly and validated, so its 12 components have bounds without being shown.
         connectDialog dlg = new connectDialog(app, "Database Connection", false);
         dlg.validate();
         Rectangle inside = new Rectangle(0, 0, dlg.getWidth(), dlg.getHeight());
         Component[] comps = dlg.getComponents();
         assertEquals(12, comps.length);
         for (int i = 0; i < comps.length; i++) {
            Rectangle r = comps[i].getBounds();
            assertTrue(r.width > 0 && r.height > 0);
            assertTrue(inside.contains(r), comps[i].toString());
            // Comparing only with earlier components checks each pair once.
            for (int j = 0; j < i; j++)
               assertFalse(r.intersects(comps[j].getBounds()), comps[i] + " / " + comps[j]);
         }
         assertTrue(dlg.USER_EDIT.getY() < dlg.PASSWORD_EDIT.getY());
         assertTrue(dlg.HOST_EDIT.getX() < dlg.PORT_EDIT.getX());
         dlg.dispose();
      });
   }
}
