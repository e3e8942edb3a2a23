/*
 * Drives the Visualizer through its database work the way a user does: each test makes layers and
 * tables with StandIn's layer and sql helpers, opens a connected window, works its menus, dialogs
 * and buttons on the AWT event thread, then checks the window's fields, its layer list, pixels of
 * the drawn map or the sdoLayer behind a list row. Layers are made before connected() is called,
 * so they are already in the database when the window lists them. The app field holds the current
 * test's window, and closeApp disposes it with every dialog it may have opened, so no window
 * outlives its test.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Point;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import briraFen.WPoint;
import briraFen.sdoGeometry;
import briraFen.sdoGeometryList;
import briraFen.sdoLayer;
import briraFen.sdoLine;
import briraFen.sdoPolygon;

/**
 * Connecting, layers, drawing, GID lists, attribute tables, histograms, loading and layer checks
 * against the stand-in server.
 */
class DatabaseJobsTest extends StandIn {

   /**
    * The window under test; it stays null when a test never opens one, which closeApp checks
    * before disposing anything.
    */
   Visualizer app;

   /**
    * Disposes the connect, layer, GID, analysis and colour dialogs and the attribute table with
    * the window; close skips null entries, so dialogs a test never opened need no care.
    */
   @AfterEach
   void closeApp() throws Exception {
      if (app != null) close(app, app.cdlg, app.ldlg, app.gdlg, app.adlg, app.vdlg, app.rtable);
   }

   @Test
   void connectListsTheLayersWithAllFourTables() throws Exception {
      layer("CONN_FULL", 8);
      // CONN_PART gets the SDOLAYER, SDODIM and SDOGEOM tables but no SDOINDEX table, which
      // layer() gives CONN_FULL, so only CONN_FULL may appear in the list.
      sql("CREATE TABLE CONN_PART_SDOLAYER (sdo_ordcnt NUMBER, sdo_level NUMBER)",
          "CREATE TABLE CONN_PART_SDODIM (sdo_dimnum NUMBER, sdo_lb NUMBER, sdo_ub NUMBER, sdo_tolerance NUMBER)",
          "CREATE TABLE CONN_PART_SDOGEOM (sdo_gid NUMBER, sdo_eseq NUMBER, sdo_etype NUMBER, sdo_seq NUMBER)");
      app = connected();
      assertTrue(indexOf(app, "CONN_FULL") >= 0);
      assertEquals(-1, indexOf(app, "CONN_PART"));
      // After connecting, the first item of menu 1 is enabled and File's first item, the one
      // connect() uses to open the connect dialog, is disabled.
      assertTrue(app.getMenuBar().getMenu(1).getItem(0).isEnabled());
      assertFalse(app.getMenuBar().getMenu(0).getItem(0).isEnabled());
      assertTrue(app.button_draw.isEnabled());
   }

   @Test
   void aWrongPasswordIsReportedAndTheDialogStaysOpen() throws Exception {
      // on() builds the window on the event thread and hands it back; it is not connected, so
      // connect() opens the dialog itself.
      app = on(() -> new Visualizer());
      connect(app, "scott", "wrong");
      // await polls up to 200 times at 50 ms, about ten seconds, for the message to reach the
      // error window's text.
      await(() -> errors(app).contains("Connection is inactive."));
      // A failed login leaves conn null and the connect dialog still showing, so the user can try
      // again.
      assertNull(app.conn);
      assertTrue(app.cdlg.isShowing());
   }

   @Test
   void disconnectAndExit() throws Exception {
      app = connected();
      // File item 1 disconnects: conn is cleared, the layer list emptied, Connect enabled again
      // and Draw disabled.
      menu(app, 0, 1);
      assertNull(app.conn);
      assertEquals(0, app.layers.countItems());
      assertTrue(app.getMenuBar().getMenu(0).getItem(0).isEnabled());
      assertFalse(app.button_draw.isEnabled());
      // File item 3 exits, after which the window is no longer displayable.
      menu(app, 0, 3);
      assertFalse(app.isDisplayable());
   }

   /**
    * Sets every field of the layer dialog: 4 ordinates, level 3, 16 tiles, x over 0..100 and y
    * over -50..50, each with tolerance 0.5. Callers run it on the event thread through run.
    */
   void fillLayerDialog(layerDialog dlg, String name, String schema) {
      dlg.LAYER_EDIT.setText(name);
      dlg.SCHEMA_EDIT.setText(schema);
      dlg.NOORD_EDIT.setText("4");
      dlg.LEVEL_EDIT.setText("3");
      dlg.TILES_EDIT.setText("16");
      dlg.XMIN_EDIT.setText("0");
      dlg.XMAX_EDIT.setText("100");
      dlg.XTOL_EDIT.setText("0.5");
      dlg.YMIN_EDIT.setText("-50");
      dlg.YMAX_EDIT.setText("50");
      dlg.YTOL_EDIT.setText("0.5");
   }

   @Test
   void layerDialogCreatesRemovesAndSamples() throws Exception {
      app = connected();
      // Menu 1 item 0 opens the layer dialog, kept in app.ldlg.
      menu(app, 1, 0);
      layerDialog dlg = shown(() -> app.ldlg);
      // The name is typed in lower case; the lookup below uses MADE_HYBRID, so the layer is
      // expected to be listed in upper case.
      run(() -> fillLayerDialog(dlg, "made_hybrid", "Hybrid"));
      press(dlg.IDOK);
      run(() -> fillLayerDialog(dlg, "MADE_FIXED", "Fixed"));
      press(dlg.IDOK);
      // A layer's position in the list is also its index in the workspace.
      sdoLayer hybrid = app.sdowkspace.GetItem(indexOf(app, "MADE_HYBRID"));
      sdoLayer fixed = app.sdowkspace.GetItem(indexOf(app, "MADE_FIXED"));
      assertTrue(hybrid.isHybridSchema());
      assertEquals(16, hybrid.GetNumTiles());
      assertFalse(fixed.isHybridSchema());
      // Dimension 2 is y, whose lower bound was typed as -50.
      assertEquals(-50.0, fixed.DimensionLowerBound(2));
      assertTrue(hybrid.VerifyLayer() && fixed.VerifyLayer());

      // Sample at ratio 1 copies every geometry into MADE_HYBRID_SR1
      sdoPolygon square = new sdoPolygon();
      square.SetId(7);
      // GID 7 has three distinct vertices, closed by repeating (1,1).
      square.AddPoint(1, 1); square.AddPoint(1, 2); square.AddPoint(2, 2); square.AddPoint(1, 1);
      assertTrue(hybrid.Insert(square, 1));
      // Sets the list row and the dialog's curindex together without posting a list event.
      run(() -> { dlg.LAYER_LIST.select(indexOf(app, "MADE_HYBRID")); dlg.curindex = indexOf(app, "MADE_HYBRID"); });
      run(() -> dlg.RATIO_EDIT.setText("1"));
      press(dlg.IDSAMPLE);
      // Ratio 1 keeps every GID, so the sample layer holds exactly the one geometry inserted
      // above.
      assertEquals(1, app.sdowkspace.GetItem(indexOf(app, "MADE_HYBRID_SR1")).NumGIDs(true));

      // Remove asks first: Cancel keeps the layer, Confirm drops it
      int fixedIndex = indexOf(app, "MADE_FIXED");
      // pick posts LIST_SELECT as a click does, and the dialog retitles itself after the picked
      // layer.
      run(() -> pick(dlg.LAYER_LIST, fixedIndex));
      assertEquals("MADE_FIXED Layer Parameters", dlg.getTitle());
      press(dlg.IDREMOVE);
      // Remove opens a confirmation window held in app.wdlg, which goes back to null once it
      // closes.
      shown(() -> app.wdlg);
      press(app.wdlg.IDCANCEL);
      await(() -> app.wdlg == null);
      assertEquals(fixedIndex, indexOf(app, "MADE_FIXED"));
      // Cancelling leaves the layer in place and the layer dialog enabled again.
      assertTrue(dlg.isEnabled());
      press(dlg.IDREMOVE);
      shown(() -> app.wdlg);
      press(app.wdlg.IDOK);
      // Confirming takes the layer out of the list; VerifyLayer on the old object then returns
      // false.
      await(() -> indexOf(app, "MADE_FIXED") == -1);
      assertFalse(fixed.VerifyLayer());
      // With the removed row gone, the title follows whatever row the list now shows first.
      assertEquals(dlg.LAYER_LIST.getItem(0) + " Layer Parameters", dlg.getTitle());   // the row now shown
   }

   @Test
   void drawShowsTheSelectedLayerInItsColour() throws Exception {
      layer("DRAWN", 8);
      app = connected();
      select(app, "DRAWN");
      // Draw to Extent is on after connecting: the view is the layer's extent (1,1)-(60,60)
      press(app.button_draw);
      // The extent runs from (1,1), the line's first point, to (60,60), the square's far corner.
      assertEquals(1.0, app.ZBxmin);
      assertEquals(60.0, app.ZBymax);
      Color colour = app.color[indexOf(app, "DRAWN")];
      // (50,55) lies on the square's left edge; (30,10) is on none of the three geometries.
      assertTrue(drawnAt(app, 50, 55, colour));
      assertFalse(drawnAt(app, 30, 10, colour));
      assertTrue(app.button_zin.isEnabled());
      // Off, the view is the dimension bounds
      run(() -> ((java.awt.CheckboxMenuItem) app.getMenuBar().getMenu(4).getItem(0)).setState(false));
      press(app.button_draw);
      assertEquals(0.0, app.ZBxmin);
      assertEquals(100.0, app.ZBymax);
      assertTrue(drawnAt(app, 50, 55, colour));

      // Option > Layer Colors...: the chosen colour is used by the next draw
      menu(app, 4, 7);
      visualDialog vdlg = shown(() -> app.vdlg);
      run(() -> {
         pick(vdlg.IDC_LIST1, indexOf(app, "DRAWN"));
         vdlg.PT_COMBO.select("magenta");
         // Choosing in the combo is done by posting its ACTION_EVENT by hand, as a user's choice
         // would.
         vdlg.handleEvent(new java.awt.Event(vdlg.PT_COMBO, java.awt.Event.ACTION_EVENT, "magenta"));
      });
      // Cancel only closes the dialog; the magenta chosen before still applies to the next draw.
      press(vdlg.IDCANCEL);
      press(app.button_draw);
      assertTrue(drawnAt(app, 50, 55, Color.magenta));
   }

   @Test
   void previewSamplesALayerOfManyGidsAndTheGidListPagesThem() throws Exception {
      layer("MANY", 8);
      // Adds GIDs 4 to 12003, one point each, with x = n mod 100 and y = n / 130 in whole numbers,
      // so y runs 0..92; with the three from layer() the layer holds 12003 GIDs.
      sql("INSERT INTO MANY_SDOGEOM (sdo_gid, sdo_eseq, sdo_etype, sdo_seq, sdo_x1, sdo_y1) "
          + "SELECT x + 3, 0, 1, 0, mod(x, 100), x / 130 FROM system_range(1, 12000)");
      app = connected();
      select(app, "MANY");
      press(app.button_draw);
      // A layer this large is drawn from a sample, reported in the message window.
      assertTrue(app.text.getText().contains("Sampling at ratio 2"));

      // Query > GID...: 5000 GIDs, then More GIDs, then Show GID
      press(app.button_gid);
      gidDialog g = shown(() -> app.gdlg);
      // The GID list fills a first page of 5000 GIDs, starting at GID 1.
      assertEquals(5000, g.GID_LIST.countItems());
      assertEquals("1", g.GID_LIST.getItem(0));
      assertTrue(g.IDMORE.isEnabled());
      press(g.IDMORE);
      // More GIDs adds the remaining 7003 and, with none left, disables itself.
      assertEquals(12003, g.GID_LIST.countItems());
      assertFalse(g.IDMORE.isEnabled());
      run(() -> g.INPUT_EDIT.setText("3"));
      press(g.IDOK);
      // Show GID draws GID 3, the square, in the colour nine places after the layer's own,
      // wrapping at NumPolyColors.
      assertTrue(drawnAt(app, 50, 55, app.color[(indexOf(app, "MANY") + 9) % Visualizer.NumPolyColors]));
   }

   @Test
   void attributeTableRowsAreSelectedByAClickOnTheMap() throws Exception {
      layer("PARCELS", 8);
      // A second sdoLayer on the same tables adds point GID 4 at (80,80).
      sdoLayer extra = new sdoLayer(jdbc(), "PARCELS");
      briraFen.sdoPoint far = new briraFen.sdoPoint();
      far.SetId(4);
      far.Define(80, 80);
      assertTrue(extra.Insert(far, 1));
      // GID 1 has two owner rows, Ada and Dee, and GIDs 3 and 4 one each; the dictionary row ties
      // layer PARCELS to PARCEL_OWNERS through column GID.
      sql("CREATE TABLE PARCEL_OWNERS (gid NUMBER, owner VARCHAR2(20))",
          "INSERT INTO PARCEL_OWNERS VALUES (1, 'Ada'), (3, 'Bob'), (4, 'Cy'), (1, 'Dee')",
          "INSERT INTO MDSYS.SDOSUITE$DICTIONARY VALUES ('PARCELS', 'PARCEL_OWNERS', 'GID')");
      app = connected();
      select(app, "PARCELS");
      press(app.button_draw);
      // Menu 2 item 4, enabled once a layer is drawn, opens the attribute table kept in
      // app.rtable.
      assertTrue(app.getMenuBar().getMenu(2).getItem(4).isEnabled());
      menu(app, 2, 4);
      assertNotNull(app.rtable);
      assertEquals(4, app.rtable.rowList.countItems());
      // The header joins the column names with " | " as Table.join does; the names come back in
      // upper case.
      assertEquals("GID | OWNER", ((java.awt.Label) app.rtable.getComponent(0)).getText());
      Point p = app.sdocanvas.world2device(new WPoint(10, 20));
      // A click one pixel right of point GID 1 selects rows 0 and 3, both keyed 1.
      run(() -> app.mouseDown(null, p.x + 1, p.y));
      assertArrayEquals(new int[] {0, 3}, app.rtable.rowList.getSelectedIndexes());
      Point q = app.sdocanvas.world2device(new WPoint(80, 80));
      // A click on GID 4 selects row 2 alone: RelationTable starts in replace mode, so
      // Table.select first clears rows 0 and 3.
      run(() -> app.mouseDown(null, q.x, q.y - 1));
      assertArrayEquals(new int[] {2}, app.rtable.rowList.getSelectedIndexes());

      // a bigger polygon of the same GID listed after the smallest one around a point leaves no pick
      briraFen.sdoGID nested = new briraFen.sdoGID();
      // d = 4 gives the inner ring [46,54]², added first; d = 8 gives [42,58]² after it.
      for (int d : new int[] {4, 8}) {
         sdoPolygon ring = new sdoPolygon();
         ring.SetId(5);
         ring.AddPoint(50 - d, 50 - d); ring.AddPoint(50 - d, 50 + d); ring.AddPoint(50 + d, 50 + d);
         ring.AddPoint(50 + d, 50 - d); ring.AddPoint(50 - d, 50 - d);
         assertTrue(nested.Add(ring));
      }
      assertNull(nested.FindPolygon(new WPoint(50, 50)));
   }

   @Test
   void showErrorsOpensTheErrorWindow() throws Exception {
      app = connected();
      // The error window is hidden first, so only the menu item can make it show again.
      run(() -> app.error.hide());
      menu(app, 4, 8);
      assertTrue(app.error.isShowing());
   }

   @Test
   void histogramReportsAreaCountAndBins() throws Exception {
      layer("HISTO", 8);
      app = connected();
      // Menu 5 item 0 opens the analysis dialog.
      menu(app, 5, 0);
      analysisDialog a = shown(() -> app.adlg);
      run(() -> {
         pick(a.LAYER_LIST, indexOf(app, "HISTO"));
      });
      // 59 × 59 = 3481.
      assertEquals("3481.0", a.AREA_EDIT.getText());   // extent (1,1)-(60,60)
      assertEquals("3", a.GID_EDIT.getText());
      sdoLayer histo = app.sdowkspace.GetItem(indexOf(app, "HISTO"));
      // MBR areas 0, 1131 and 100 in bins of 200
      assertArrayEquals(new double[] {2, 0, 0, 0, 0, 1, 0}, histo.GetHistogram("#GIDs vs MBR_area", 1200, 6));
      // vertices 1, 4 and 5 in bins of 2
      assertArrayEquals(new double[] {1, 0, 2, 0}, histo.GetHistogram("#GIDs vs #Vertices", 6, 3));
      assertArrayEquals(new long[] {3, 1, 1, 1, 0}, java.util.Arrays.copyOf(histo.MixInfo(), 5));
      // The vertices histogram is run from the dialog with maximum 10 in 5 intervals; success is
      // judged by the error window staying empty.
      run(() -> { a.G_CHOICE.select("#GIDs vs #Vertices"); a.MAX_EDIT.setText("10"); a.INT_EDIT.setText("5"); });
      press(a.IDOK);
      assertEquals("", errors(app));
   }

   @Test
   void insertAndImportStoreGeometriesThatReadBack(@TempDir File tmp) throws Exception {
      sdoLayer layer = layer("LOADED", 8);
      // a line of 4 points in rows of 2 pairs: 3 rows, each continuation repeating a point
      sdoGeometryList line = layer.GetObject(2);
      assertEquals(1, line.Size());
      sdoLine read = (sdoLine) line.First();
      assertEquals(4, read.Size());
      assertEquals(30.0, read.GetItem(3).GetX());
      // Items are counted from 0, so index 3 is (30,40), the last point, and index 4 is past the
      // end.
      assertNull(read.GetItem(4));
      read.AddPoint(31, 41);   // after a read past the end the cursor is still in the list
      assertEquals(41.0, read.GetItem(4).GetY());
      // The square reads back with Size 5, the number of points it was stored with, the repeated
      // (50,50) included.
      assertEquals(3, ((sdoPolygon) layer.GetObject(3).First()).Size() - 2);

      File ascii = new File(tmp, "shapes.txt");
      // Three records, each closed by "end": the first reads back as a point with x 4, the second
      // as a line and the third, closing on (0,0), as a polygon.
      Files.writeString(ascii.toPath(), "5 4 end\n1 1 2 2 3 1 end\n0 0 0 10 10 10 0 0 end\n");
      sdoLayer imported = layer("IMPORTED", 8);
      try (Connection c = jdbc()) {
         // Emptying the geometry table leaves the imported records as the only GIDs, so the count
         // below is exactly 3.
         c.createStatement().execute("DELETE FROM IMPORTED_SDOGEOM");
      }
      assertTrue(imported.ImportAscii(ascii.toURI().toURL()));
      sdoGeometry point = imported.GetObject(1).First();
      assertEquals(1, point.GetType());
      assertEquals(4.0, ((briraFen.sdoPoint) point).GetX());
      assertEquals(2, imported.GetObject(2).First().GetType());
      assertEquals(3, imported.GetObject(3).First().GetType());
      assertEquals(3, imported.NumGIDs(true));
   }

   @Test
   void layerChecks() throws Exception {
      sdoLayer checked = layer("CHECKED", 8);
      assertTrue(checked.VerifyLayer());
      assertTrue(checked.HasGeometry());
      // The index table made with the layer has no rows yet.
      assertFalse(checked.HasIndex());
      assertEquals(0, checked.MaxCodeSize());
      assertEquals(2, checked.NextElementId(1));
      assertEquals(0, checked.NextElementId(3));
      // Codes of one and two bytes make 2 the largest code size.
      sql("INSERT INTO CHECKED_SDOINDEX (sdo_gid, sdo_code) VALUES (1, X'40'), (2, X'4080')");
      assertTrue(checked.HasIndex());
      assertEquals(2, checked.MaxCodeSize());
      assertFalse(new sdoLayer(jdbc(), "NO_SUCH").VerifyLayer());
      // The lower-case name still finds CHECKED, made with 8 tiles and so hybrid.
      assertTrue(new sdoLayer(jdbc(), "checked").isHybridSchema());
   }
}
