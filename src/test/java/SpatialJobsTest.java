/*
 * Drives indexing, zooming, queries, tile display, estimates and relations, mostly on pairs of
 * layers from StandIn.indexed: a hybrid one with 8 tiles indexed at level 2 and a fixed one
 * indexed at level 3, both holding the point, line and square that layer() inserts. Tests either
 * work the Visualizer's dialogs and map tools on the event thread and read its message text and
 * pixels, or call the sdoLayer and sdoWorkspace methods directly and compare GID lists collected
 * by gids. Level-n cells over the 0..100 space are 100 / 2ⁿ wide, which gives the cell edges the
 * assertions expect. The app field and closeApp keep each test's windows to that test.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Event;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import briraFen.Box;
import briraFen.BoxList;
import briraFen.WPoint;
import briraFen.WPointList;
import briraFen.sdoCanvas;
import briraFen.sdoGeometry;
import briraFen.sdoGeometryList;
import briraFen.sdoLayer;
import briraFen.sdoPolygon;

/**
 * Indexing, zoom, queries, tiles and estimates on hybrid and fixed layers, and relations, against
 * the stand-in's spatial routines.
 */
class SpatialJobsTest extends StandIn {

   /**
    * The window under test, or null when a test works on layers alone.
    */
   Visualizer app;

   /**
    * Disposes the index, GID, analysis, estimate and report dialogs with the window; null ones are
    * skipped.
    */
   @AfterEach
   void closeApp() throws Exception {
      if (app != null) close(app, app.idlg, app.gdlg, app.adlg, app.edlg, app.rdlg);
   }

   /**
    * Walks the list's First/Next cursor into a plain list; a null result gives an empty list, so a
    * query that returns nothing compares equal to List.of().
    */
   static List<Long> gids(sdoGeometryList list) {
      List<Long> gids = new ArrayList<>();
      if (list != null)
         for (sdoGeometry g = list.First(); g != null; g = list.Next()) gids.add(g.GetId());
      return gids;
   }

   /**
    * Edges in the order lower-left x, lower-left y, upper-right x, upper-right y, as the arrays in
    * the assertions are written.
    */
   static double[] edges(Box b) {
      return new double[] {b.LowerLeftX(), b.LowerLeftY(), b.UpperRightX(), b.UpperRightY()};
   }

   /**
    * Sets a checkbox of menu 4 directly; setState posts no event, so the window reads the new
    * state when it next acts.
    */
   void option(int item, boolean state) throws Exception {
      run(() -> ((CheckboxMenuItem) app.getMenuBar().getMenu(4).getItem(item)).setState(state));
   }

   @Test
   void indexDialogTessellatesInOneOrManyTransactions() throws Exception {
      layer("IDXH", 8);
      layer("IDXF", 0);
      app = connected();
      menu(app, 1, 1);
      indexDialog dlg = shown(() -> app.idlg);
      long[] tiles = new long[2];
      for (int multiple = 0; multiple < 2; multiple++) {
         // First pass uses one transaction, second many; both index the same layer.
         String transactions = multiple == 0 ? "Single Transaction" : "Multiple Transactions";
         run(() -> {
            pick(dlg.IDC_LIST1, indexOf(app, "IDXH"));
            dlg.TRANS_STR.select(transactions);
            // Choice.select posts no event, so the dialog's action is called by hand with the
            // chosen string.
            dlg.action(new Event(dlg.TRANS_STR, Event.ACTION_EVENT, transactions), transactions);
            dlg.LEVEL_EDIT.setText("2");
            dlg.TILES_EDIT.setText("8");
         });
         press(dlg.IDOK);
         sdoLayer layer = app.sdowkspace.GetItem(indexOf(app, "IDXH"));
         tiles[multiple] = layer.NumTiles("sdo_code", false);
         // The message ends with the number of tiles now in the index table.
         assertTrue(app.text.getText().endsWith("Indexing done. 3 GIDs tessellated with " + tiles[multiple] + " tiles.\n"));
         assertEquals(3, layer.NumIndexedGIDs(true));
      }
      // Both ways of committing make the same number of tiles.
      assertEquals(tiles[0], tiles[1]);

      run(() -> {
         pick(dlg.IDC_LIST1, indexOf(app, "IDXF"));
         dlg.LEVEL_EDIT.setText("3");
      });
      press(dlg.IDOK);
      sdoLayer fixed = app.sdowkspace.GetItem(indexOf(app, "IDXF"));
      assertTrue(app.text.getText().endsWith("Indexing done. 3 GIDs tessellated with " + fixed.NumTiles("sdo_code", false) + " tiles.\n"));
      // the point (10,20) lies in the level-3 cell [0,12.5] x [12.5,25], its index tile
      BoxList pointTiles = fixed.GetTiles(1, "All");
      assertEquals(1, pointTiles.Size());
      assertArrayEquals(new double[] {0, 12.5, 12.5, 25}, edges(pointTiles.First()));
      // a hybrid tile's group is its level-2 cell
      BoxList group = app.sdowkspace.GetItem(indexOf(app, "IDXH")).GetTiles(1, "Group");
      // Level-2 cells are 25 wide, so the point's group is [0,25]².
      assertArrayEquals(new double[] {0, 0, 25, 25}, edges(group.First()));
   }

   @Test
   void zoomInLoadsTheBoxThroughTheIndexAndZoomOutGoesBack() throws Exception {
      indexed("ZOOMH", 8);
      indexed("ZOOMF", 0);
      app = connected();
      select(app, "ZOOMH", "ZOOMF");
      // Draw to Extent off makes the view 0..100, the bounds zoom out returns to.
      option(0, false);
      press(app.button_draw);
      press(app.button_zin);
      // Dragging from (0,0) to (30,30) zooms in and pushes one entry on the history; the new right
      // edge is only near 30 because of pixel rounding.
      drag(app, 0, 0, 30, 30);
      assertEquals(1, app.zoom_history.size());
      assertTrue(app.ZBxmax > 29 && app.ZBxmax < 31);
      Color hybrid = app.color[indexOf(app, "ZOOMH")], fixed = app.color[indexOf(app, "ZOOMF")];
      // the hybrid layer is filtered by group cells only: the square shares the level-2 cell [25,50]^2
      assertEquals(List.of(1L, 2L, 3L), gids(app.sdowkspace.GetItem(indexOf(app, "ZOOMH")).GetGeometry()));
      assertEquals(List.of(1L, 2L), gids(app.sdowkspace.GetItem(indexOf(app, "ZOOMF")).GetGeometry()));
      // The line passes (9,3); either layer's colour may be on top.
      assertTrue(drawnAt(app, 9, 3, hybrid) || drawnAt(app, 9, 3, fixed));
      press(app.button_zout);
      assertTrue(app.zoom_history.empty());
      assertEquals(100.0, app.ZBxmax);
      // With the history empty, a second zoom out only reports that it cannot go further.
      press(app.button_zout);
      assertTrue(app.text.getText().endsWith("Cannot zoom out further! Select a zoom box to zoom in.\n"));
   }

   @Test
   void queriesByBoxPolygonAndCircleListTheHits() throws Exception {
      indexed("QRYH", 8);
      indexed("QRYF", 0);
      app = connected();
      select(app, "QRYH", "QRYF");
      press(app.button_draw);
      // Box, primary filter (on after connecting), then Perform Query
      press(app.button_box);
      // The box 2..14 by 14..26 holds the point (10,20) and no part of the line or square.
      drag(app, 2, 14, 14, 26);
      press(app.button_query);
      String text = app.text.getText();
      assertTrue(text.contains("selected GIDs in layer QRYH: 1"));
      assertTrue(text.contains("selected GIDs in layer QRYF: 1"));
      // Hits are redrawn in the colour one place after the layer's, wrapping at 10.
      assertTrue(drawnAt(app, 10, 20, app.color[(indexOf(app, "QRYH") + 1) % 10])
              || drawnAt(app, 10, 20, app.color[(indexOf(app, "QRYF") + 1) % 10]));

      // Polygon, exact, with Query on MouseUp and Show Selectivity Info
      option(3, false);
      option(4, true);
      option(5, true);
      run(() -> app.text.setText(""));
      press(app.button_poly);
      sdoCanvas c = app.sdocanvas;
      // Five clicks, the last repeating the first, make 4 vertices around 45..65, which holds the
      // square, GID 3.
      double[][] ring = {{45, 45}, {45, 65}, {65, 65}, {65, 45}, {45, 45}};
      for (double[] v : ring) {
         Point p = c.world2device(new WPoint(v[0], v[1]));
         run(() -> c.handleEvent(new Event(c, 0, Event.MOUSE_DOWN, p.x, p.y, 0, 0)));
      }
      text = app.text.getText();
      assertTrue(text.contains("Query Polygon of 4 vertices"));
      assertTrue(text.contains("selected GIDs in layer QRYH: 3\n"));
      assertTrue(text.contains("selected GIDs in layer QRYF: 3\n"));
      assertTrue(text.contains("Selectivity info: (Primary: "));

      // Circle around the point, at once on mouse-up
      run(() -> app.text.setText(""));
      press(app.button_circ);
      // A circle centred on (10,20) with radius 3 reaches only the point.
      drag(app, 10, 20, 13, 20);
      text = app.text.getText();
      assertTrue(text.contains("Query Circle"));
      assertTrue(text.contains("selected GIDs in layer QRYH: 1\n"));
      assertTrue(text.contains("selected GIDs in layer QRYF: 1\n"));
   }

   @Test
   void aQueryFindsWhatMeetsTheWindowAndNotWhatIsBeside() throws Exception {
      for (sdoLayer layer : new sdoLayer[] {indexed("RULEH", 8), indexed("RULEF", 0)}) {
         briraFen.sdoWorkspace ws = new briraFen.sdoWorkspace(jdbc(), "scott");
         // The query window is made over 0..100 with the layer's own hybrid flag, level and tile
         // count.
         ws.CreateQueryWindow(0, 0, 100, 100, 0.5, 0.5, layer.isHybridSchema(), layer.GetLevel(), layer.GetNumTiles());
         // the line passes beside this window, its tiles do not
         assertEquals(List.of(1L), gids(layer.GetObjects(0, 15, 15, 25, 2, true)));
         // With argument 1 the result must hold the point and not the square.
         List<Long> primary = gids(layer.GetObjects(0, 15, 15, 25, 1, true));
         assertTrue(primary.contains(1L) && !primary.contains(3L));
         // A window inside the square finds only GID 3.
         assertEquals(List.of(3L), gids(layer.GetObjects(52, 52, 58, 58, 1, true)));
         // Nothing of the three geometries lies in 70..90.
         assertEquals(List.of(), gids(layer.GetObjects(70, 70, 90, 90, 2, true)));
         // a window of coarse tiles finds the point's level-32 tiles inside their code range
         assertTrue(gids(layer.GetObjects(0, 0, 24, 24, 1, true)).contains(1L));
      }
      // a window that could not be made is made again on the next call, not taken as made
      java.sql.Connection lost = jdbc();
      briraFen.sdoWorkspace ws = new briraFen.sdoWorkspace(lost, "scott");
      lost.close();
      // Both calls fail on the closed connection; the second shows the failed first one was not
      // kept as a made window.
      assertFalse(ws.CreateQueryWindow(0, 0, 10, 10, 0.5, 0.5, false, 1, 1));
      assertFalse(ws.CreateQueryWindow(0, 0, 10, 10, 0.5, 0.5, false, 1, 1));
   }

   @Test
   void showTilesDrawsTheIndexAndGroupTilesInView() throws Exception {
      indexed("TILEH", 8);
      indexed("TILEF", 0);
      app = connected();
      select(app, "TILEH");
      option(0, false);
      press(app.button_draw);
      // Menu 3 item 7 shows the index tiles of the selected layer.
      menu(app, 3, 7);
      assertFalse(app.text.getText().contains("is either not indexed"));
      assertTrue(drawnAt(app, 25, 5, Visualizer.GroupTileColor));   // the point's group cell [0,25]^2
      assertTrue(drawnAt(app, 10, 20, Visualizer.TileColor));       // its level-32 tile

      // Query > GID...: Show Tiles of the fixed layer's square, cells [37.5,62.5]^2
      select(app, "TILEF");
      press(app.button_draw);
      press(app.button_gid);
      gidDialog g = shown(() -> app.gdlg);
      run(() -> {
         pick(g.LAYER_LIST, indexOf(app, "TILEF"));
         g.INPUT_EDIT.setText("3");
      });
      // Show Tiles for GID 3, the square over 50..60, covers level-3 cells from 37.5 to 62.5 on
      // each axis: 2 × 2 = 4 tiles.
      press(g.IDTILE);
      assertTrue(drawnAt(app, 62.5, 55, app.color[(indexOf(app, "TILEF") + 9) % 10]));
      assertEquals(4, app.sdowkspace.GetItem(indexOf(app, "TILEF")).GetTiles(3, "All").Size());
   }

   @Test
   void tileHistogramCountsTilesByLevel() throws Exception {
      sdoLayer fixed = indexed("HISTF", 0);
      app = connected();
      menu(app, 5, 0);
      analysisDialog a = shown(() -> app.adlg);
      run(() -> {
         pick(a.LAYER_LIST, indexOf(app, "HISTF"));
         a.G_CHOICE.select("#Tiles vs Tiling_level");
      });
      press(a.IDOK);
      double[] his = fixed.GetHistogram("#Tiles vs Tiling_level", 50, 50);
      // Indexed only at level 3, every tile falls in entry 3, so the entries sum to that one
      // entry.
      assertEquals(fixed.NumTiles("sdo_code", false), his[3]);
      assertEquals(his[3], java.util.Arrays.stream(his).sum());
   }

   @Test
   void estimateLevelFollowsTheTileCountOfEachExtent() throws Exception {
      sdoLayer layer = layer("ESTL", 8);
      app = connected();
      menu(app, 5, 1);
      estimateDialog e = shown(() -> app.edlg);
      String[] modes = {"LAYER_EXTENT", "ALL_GID_EXTENT", "AVG_GID_EXTENT"};
      // At 20 tiles, each extent mode gives its own level.
      String[] levels = {"2", "3", "4"};
      for (int m = 0; m < 3; m++) {
         String mode = modes[m];
         run(() -> {
            e.IDC_LIST1.select(indexOf(app, "ESTL"));
            e.EXTENT_STR.select(mode);
            e.IDC_EDIT1.setText("20");
         });
         press(e.IDOK);
         assertEquals(levels[m], e.EST_EDIT.getText(), mode);
      }
      // the extent (1,1)-(60,60) covers 25 level-3 cells and 100 level-4 cells
      assertEquals(3, layer.LevelEstimate(25, "LAYER_EXTENT"));
      // 24 is fewer than the 25 level-3 cells, so the estimate drops to level 2.
      assertEquals(2, layer.LevelEstimate(24, "LAYER_EXTENT"));
      assertEquals(1, layer.LevelEstimate(1, "LAYER_EXTENT"));
      // cells below the tolerance 0.5 are never counted: level 7 (0.78) is the finest
      assertEquals(7, layer.LevelEstimate(1000000000, "LAYER_EXTENT"));
   }

   @Test
   void estimateTimeIndexesASampleAtEachLevelAndRemovesIt() throws Exception {
      layer("TIMED", 8);
      app = connected();
      select(app, "TIMED");
      press(app.button_draw);
      press(app.button_box);
      // The box is drawn before the report, and the report prints it as its Query Box.
      drag(app, 2, 14, 14, 26);
      menu(app, 5, 3);
      reportDialog r = shown(() -> app.rdlg);
      run(() -> {
         pick(r.IDC_LIST1, indexOf(app, "TIMED"));
         r.MIN_EDIT.setText("1");
         r.MAX_EDIT.setText("3");
         r.STEP_EDIT.setText("2");
         r.TILES_EDIT.setText("8");
         r.SAMPLE_EDIT.setText("3");
      });
      // Levels 1 to 3 in steps of 2 run levels 1 and 3 only, each with 8 tiles, on a sample layer
      // removed at the end.
      press(r.IDOK);
      String text = app.text.getText();
      assertTrue(text.contains("Sampling Layer: TIMED to layer: TIMED_SR1"));
      assertTrue(text.contains("At level 1 (NumTiles = 8)"));
      assertTrue(text.contains("At level 3 (NumTiles = 8)"));
      assertFalse(text.contains("At level 2"));
      assertTrue(text.contains("3 GIDs tessellated with"));
      assertTrue(text.contains("the most popular tile size = 3"));
      assertTrue(text.contains("Query Box: {"));
      assertTrue(text.contains("Selectivity info"));
      assertTrue(text.endsWith("Removing Layer: TIMED_SR1 ... Done.\n"));
      assertFalse(indexOf(app, "TIMED_SR1") >= 0);
      assertFalse(new sdoLayer(jdbc(), "TIMED_SR1").VerifyLayer());
   }

   @Test
   void relationsBetweenGeometriesAndLayers() throws Exception {
      sdoLayer layer = indexed("REL", 8);
      indexed("RELOTHER", 8);
      // GID 4, the square 52..58, lies inside GID 3.
      sdoPolygon inner = new sdoPolygon();
      inner.SetId(4);
      inner.AddPoint(52, 52); inner.AddPoint(52, 58); inner.AddPoint(58, 58); inner.AddPoint(58, 52); inner.AddPoint(52, 52);
      assertTrue(layer.Insert(inner, 1));
      // Re-indexing at level 2 with 8 tiles after the insert covers GID 4 as well.
      assertTrue(layer.PopulateIndex("scott", 2, 8, true, 0));

      assertEquals("INSIDE", layer.GetRelation(4, 3));
      assertEquals("CONTAINS", layer.GetRelation(3, 4));
      assertEquals("EQUAL", layer.GetRelation(3, 3));
      assertEquals("DISJOINT", layer.GetRelation(2, 3));
      assertEquals("INSIDE", layer.Interact(4, 3));
      assertEquals("TRUE", layer.Interact(4, "INSIDE", 3));
      assertEquals("FALSE", layer.Interact(4, "TOUCH", 3));
      assertEquals("TRUE", layer.Interact(2, "ANYINTERACT", 2));
      // A mask the layer does not know gives null rather than TRUE or FALSE.
      assertNull(layer.Interact(4, "BESIDE", 3));

      WPointList shape = new sdoCanvas().GenericPolygon();
      shape.Add(new WPoint(10, 20));
      // One point at (10,20) equals point GID 1.
      assertEquals("EQUAL", layer.Interact(1, shape, (short) 1));
      shape.Add(new WPoint(100, 100));
      shape.Add(new WPoint(0, 100));
      // Three more points close a triangle (10,20), (100,100), (0,100) whose edge from (10,20)
      // crosses the square near y = 55.6 at x = 50, so the two overlap.
      shape.Add(new WPoint(10, 20));
      assertEquals("OVERLAP", layer.Interact(3, shape, (short) 3));

      // RELOTHER holds only GIDs 1 to 3; its square meets REL's 3 and 4, only 4 lies inside it,
      // and its point equals REL's point.
      assertEquals(List.of(3L, 4L), gids(layer.GetObjects("RELOTHER", 3, "ANYINTERACT")));
      assertEquals(List.of(4L), gids(layer.GetObjects("RELOTHER", 3, "INSIDE")));
      assertEquals(List.of(1L), gids(layer.GetObjects("RELOTHER", 1, "EQUAL")));
      assertEquals(1, layer.GetGID(4).Size());
   }
}
