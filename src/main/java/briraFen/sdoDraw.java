/*
 * Draws the geometries of one spatial layer onto an sdoCanvas, either from a geometry list already
 * on the client or by querying the layer's _sdogeom table. Draw and DrawRaw follow the same path.
 * They test the window against the layer extent and use SDOdata if it is set. Otherwise they check
 * the table name and pick a query: a plain scan when the window covers the whole layer, or a call
 * to mdsys.build_window that builds a window in mdsys.SDOWJAVA, joined through the _sdoindex
 * tables. They then stream the rows and draw them. The setters must run before drawing, and the
 * timing fields are shared by both methods.
 */
package briraFen;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Date;

public class sdoDraw {
   // This class is responsible for drawing the actual geometries stored in the Oracle database.
   
   sdoLayer parentLayer;            // Parent layer
   String SDOtablename;                                 // Name of the table
   /**
    * True selects build_window and the range-overlap index join, false selects build_window_fixed
    * with exact sdo_code equality and SDOinfo's level.
    */
   boolean hybridSchema;
   Connection SDOconn;                                  // Connection to the database
   sdoInfo SDOinfo;                                 // Index metadata
   /**
    * When non-null, Draw and DrawRaw draw from this list and never touch the database.
    */
   sdoGeometryList SDOdata;                   // List used when geometries are downloaded to the client
   sdoTextArea SDOtext;                            // Text window reference
   sdoErrorWindow SDOerror;                               // Error window reference
   
   // From now on there are all kinds of temporary variables used in the methods of the class.
   Date before, after;                                  // Used to measure timings
   /**
    * Seconds, computed as a millisecond difference divided by 1000.0; for example, 1500 ms gives
    * 1.5.
    */
   double elapsed;
   
   /**
    * Sets hybridSchema to true; everything else stays null until the setters are called.
    */
   public sdoDraw() {
      parentLayer = null;
      SDOtablename = null;
      SDOconn = null;
      SDOinfo = null;
      SDOdata = null;
      SDOtext = null;
      SDOerror = null;
      hybridSchema = true;
   }
   
   /**
    * Unlike the no-argument constructor, this leaves hybridSchema at Java's default of false until
    * setSDOschema is called, and leaves the text and error windows null, so all messages are
    * skipped until setTextArea runs.
    */
   public sdoDraw (sdoLayer layer, Connection c, String s) {
      parentLayer = layer;
      SDOconn = c;
      SDOtablename = new String();
      SDOtablename = s;
      SDOdata = null;
   }

   // Accepts unquoted (optionally schema-qualified) Oracle identifiers only
   private static boolean isTableName(String name) {
      if (name == null || name.length() == 0) return false;
      for (int i = 0; i < name.length(); i++) {
         char c = name.charAt(i);
         // Character.isLetterOrDigit also accepts non-ASCII letters and digits, so the check is
         // wider than plain A-Z and 0-9.
         if (!Character.isLetterOrDigit(c) && c != '_' && c != '$' && c != '#' && c != '.')
            return false;
      }
      return true;
   }

   public void setTextArea (sdoTextArea t, sdoErrorWindow e) {
      SDOtext = t;
      SDOerror = e;
   }
   
   /**
    * Must be set before drawing with hybridSchema false, because its level is passed as parameter
    * 4 of build_window_fixed.
    */
   public void setSDOinfo (sdoInfo x) {
      SDOinfo = x;
   }

   public void setSDOschema (boolean x) {
      hybridSchema = x;
   }

   public void setSDOdata (sdoGeometryList x) { 
      SDOdata = x;
   }
   
   /**
    * Draws every item of geom with no window test, dispatching on GetType: 1 point, 2 line, 3
    * polygon, with other types skipped. It returns false, drawing nothing, when the connection,
    * table name or list is null, even though no query is made here.
    */
   public boolean DrawGeom(sdoGeometryList geom, sdoCanvas can) {
      int i = 0;
      
      if (SDOconn != null && SDOtablename != null && geom != null) {
         for (sdoGeometry item = geom.First(); item != null; item = geom.Next()) {
            switch (item.GetType()) {
            case 1:
               can.drawPoint(((sdoPoint)(item)).GetPoint());
               break;
            case 2:
               can.drawLine((sdoLine)item);
               break;
            case 3:
               can.drawPolygon((sdoPolygon)item);
               break;
            }
            // The post-increment tests the old value, so the canvas repaints after items 1, 51,
            // 101 and so on, giving progressive feedback on long lists.
            if (i++%50 == 0) can.paint(can.getGraphics());
         }
         
         can.paint(can.getGraphics());
         return true;
      } else
         return false;
   }
   
   /**
    * Draws the part of the layer inside the window left..right, bottom..top. Rows sharing sdo_gid
    * and sdo_eseq are assembled into one element before it is drawn. It returns true on success or
    * when there is nothing to draw, and false on missing setup, a bad name, an unknown element
    * type or any SQL error.
    */
   public boolean Draw(double left, double bottom, double right, double top, sdoCanvas can) {
      sdoPoint pt = new sdoPoint();              // Temporary point
      sdoLine ln = new sdoLine();                // Temporary line
      sdoPolygon pg = new sdoPolygon();          // Temporary polygon
      
      Statement st = null;                      // SQL command
      ResultSet rs = null;                      // SQL resultset
      String select_query = null;               // Actual query
      
      boolean fullExtent = false;
      
      if (SDOtext != null) SDOtext.appendText("Drawing layer "+SDOtablename+" ... ");
      
      if (SDOconn != null && SDOtablename != null) {

         Box bExtent = new Box(left, bottom, right, top);
         Box aExtent = parentLayer.Extent();

         // Without a layer extent the window tests below cannot be made, so drawing fails.
         if (aExtent == null) return false;

         // A window that misses the layer has nothing to show, which counts as success.
         if (!bExtent.Intersects(aExtent)) {
            rs = null;
            st = null;
            return true;
         }

         if (SDOdata != null) {
            long counter = 0;
            
            // Points must lie inside the window, while lines and polygons only need their bounding
            // box to meet it, so shapes near the edge are drawn whole.
            for (sdoGeometry item = SDOdata.First(); item != null; item = SDOdata.Next()) {
               switch (item.GetType()) {
               case 1:
                  if (bExtent.Contains(((sdoPoint)item).GetPoint())) {
                     can.drawPoint(((sdoPoint)item).GetPoint());
                     counter++;
                  }
                  break;
               case 2:
                  if (bExtent.Intersects(((sdoLine)item).BoundingBox())) {
                     can.drawLine((sdoLine)item);
                     counter++;
                  }
                  break;
               case 3:
                  if (bExtent.Intersects(((sdoPolygon)item).BoundingBox())) {
                     can.drawPolygon((sdoPolygon)item);
                     counter++;
                  }
                  break;
               }
               // The counter only advances on drawn items, so this repaint also fires for each
               // skipped item while the counter sits at 0 or a multiple of 50.
               if (counter%50 == 0) can.paint(can.getGraphics());
            }
            can.paint(can.getGraphics());
            return true;
         }
         
         // The check comes after the SDOdata branch, so client-side data draws even with a table
         // name that would be rejected here.
         if (!isTableName(SDOtablename)) {
            if (SDOerror != null) SDOerror.appendText("Invalid table name: "+SDOtablename+"\n");
            return false;
         }
         
         // Check if the query window contains entire dataset (faster)
         if (bExtent.Contains(aExtent)) {
            // ORDER BY sdo_gid, sdo_eseq keeps all rows of one element together, which the fetch
            // loop needs to detect where each element ends.
            select_query = "SELECT * FROM "+SDOtablename+"_sdogeom "+
               "ORDER BY sdo_gid, sdo_eseq";
            fullExtent = true;
         }
         
         // Null these variables
         rs = null;
         st = null;
         
         int qw = 0;        // QW index
         
         if (!fullExtent) {
            // Prepare and execute query window procedure
            try {
               if (SDOtext != null) SDOtext.appendText("Building query window ... ");
               
               before = new Date();
               
               CallableStatement bw = null;
               if (hybridSchema)
                  bw = SDOconn.prepareCall("{call mdsys.build_window(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
               else
                  bw = SDOconn.prepareCall("{call mdsys.build_window_fixed(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
               // Parameters 1 and 2 name the schema and table where the procedure stores the
               // window geometry; the queries below read it back as mdsys.SDOWJAVA.
               bw.setString(1, "mdsys");                 // Schema name
               bw.setString(2, "SDOWJAVA");              // Temporary table name           
               bw.setInt(3, 3);                          // Element type: polygon
               
               // Identify level in the index of which all index entries are in a single window
               if (hybridSchema) bw.setNull(4,Types.INTEGER);
               else bw.setInt(4, SDOinfo.GetLevel());
               
               // The five vertices trace a closed rectangle: (left,bottom), (left,top),
               // (right,top), (right,bottom), and back to (left,bottom).
               bw.setDouble(5, left);                    // Point 1 X
               bw.setDouble(6, bottom);                  // Point 1 Y
               bw.setDouble(7, left);                    // Point 2 X
               bw.setDouble(8, top);                     // Point 2 Y
               bw.setDouble(9, right);                   // Point 3 X
               bw.setDouble(10, top);                    // Point 3 Y
               bw.setDouble(11, right);                  // Point 4 X
               bw.setDouble(12, bottom);                 // Point 4 Y
               bw.setDouble(13, left);                   // Point 5 X
               bw.setDouble(14, bottom);                 // Point 5 Y
               // The out parameter returns the gid of the stored window, which the queries use to
               // pick its rows in mdsys.SDOWJAVA_sdoindex and in relate.
               bw.registerOutParameter(15, Types.INTEGER);
               
               bw.executeQuery();
               qw = bw.getInt(15);
               bw.close();
               
               after = new Date();
               elapsed = (after.getTime()-before.getTime())/1000.0;
               if (SDOtext != null) SDOtext.appendText(" "+elapsed+" sec.\n");
               
               // Prepare statement
               if (hybridSchema) { // Available only in the case of hybrid indexing scheme
                  // The primary filter keeps layer gids whose index entry shares a groupcode with
                  // a window entry, where either code falls inside the other's code..maxcode
                  // range. DISTINCT drops gids hit by several entries. sdo_geom.relate with
                  // ANYINTERACT then removes candidates that do not really touch the window, and
                  // the outer join fetches all rows of the remaining gids.
                  select_query =
                     "SELECT * FROM "+SDOtablename+"_sdogeom, "+
                     "( SELECT sdo_gid AS gid1 FROM (SELECT DISTINCT a.sdo_gid "+
                     "FROM "+SDOtablename+"_sdoindex a, "+
                     "mdsys.SDOWJAVA_sdoindex b "+
                     "WHERE b.sdo_gid = "+qw+" AND "+
                     "a.sdo_groupcode = b.sdo_groupcode AND "+
                     "(a.sdo_code BETWEEN b.sdo_code AND b.sdo_maxcode OR "+
                     "b.sdo_code BETWEEN a.sdo_code AND a.sdo_maxcode)) "+
                     "WHERE sdo_geom.relate('"+SDOtablename+"',sdo_gid,'ANYINTERACT','mdsys.SDOWJAVA',"+qw+") <> 'FALSE') "+
                     "WHERE sdo_gid = gid1";
               } else {
                  // Here the primary filter needs identical sdo_code values; otherwise the same
                  // relate and join as the hybrid query are used.
                  select_query =
                     "SELECT * FROM "+SDOtablename+"_sdogeom, "+
                     "( SELECT sdo_gid AS gid1 FROM (SELECT DISTINCT a.sdo_gid "+
                     "FROM "+SDOtablename+"_sdoindex a, "+
                     "mdsys.SDOWJAVA_sdoindex b "+
                     "WHERE b.sdo_gid = "+qw+" AND a.sdo_code = b.sdo_code) "+
                     "WHERE sdo_geom.relate('"+SDOtablename+"',sdo_gid,'ANYINTERACT','mdsys.SDOWJAVA',"+qw+") <> 'FALSE') "+
                     "WHERE sdo_gid = gid1";
               }
               
               // Add ORDER BY condition
               select_query += " ORDER BY sdo_gid, sdo_eseq";
               
            } catch (Exception e) {
               // Any failure while building the window, including a null SDOinfo in the fixed
               // scheme, ends drawing before a query is run.
               if (SDOerror != null) SDOerror.appendText(e.getMessage()+"\n");
               return false;
            }
         }
         
         try {
            // Create statement and execute query
            st = SDOconn.createStatement();

            if (SDOtext != null) SDOtext.appendText("Executing query ... ");
            before = new Date();
            rs = st.executeQuery(select_query);
            after = new Date();
            elapsed = (after.getTime()-before.getTime())/1000.0 ;
            if (SDOtext != null) SDOtext.appendText(" "+elapsed+" sec.  ");
            
            if (SDOtext != null) SDOtext.appendText("Fetching records ... ");
            // Coordinates are read as x,y pairs from column 5 up to this count; in window queries
            // the last column is gid1 from the join.
            int total = 0, columns = rs.getMetaData().getColumnCount();
            int gid = 0;
            short eseq = 0;
            short etype = 0;
            int type = 0;
            
            before = new Date();
            while (rs.next()) {
               int curGid = rs.getInt(1);
               short curEseq = rs.getShort(2);
               etype = rs.getShort(3);
               
               // A change of gid or eseq means the previous element is complete, so it is drawn
               // before the temporary shapes are reset for the new one.
               if (gid != curGid || eseq != curEseq) {
                  total++;
                  gid = curGid;
                  eseq = curEseq;
                  
                  // Draw potentialy existing geometry
                  switch (type) {
                  case 1:
                     can.drawPoint(pt.GetPoint());
                     break;
                  case 2:
                     can.drawLine(ln);
                     break;
                  case 3:
                     can.drawPolygon(pg);
                     break;
                  }
                  // Update screen if neccessary
                  if (total%50 == 0) can.paint(can.getGraphics());
                  
                  // Initialize geometry
                  switch (etype) {
                  // A point takes its coordinates from columns 5 and 6 of its first row; later
                  // rows of the same point element add nothing.
                  case 1:
                     pt.Define(rs.getDouble(5), rs.getDouble(6));
                     type = 1;
                     break;
                  case 2:
                     ln.Clear();
                     type = 2;
                     break;
                  case 3:
                     pg.Clear();
                     type = 3;
                     break;
                  // An unknown element type stops the whole draw, leaving what is already on the
                  // canvas and returning false.
                  default:
                     rs.close(); st.close();
                     return false;
                  }
               }
               
               // Add new point to the element
               if (etype == 2 || etype == 3)
                  for (int i = 5; i < columns; i += 2) {
                     double x = rs.getDouble(i);
                     if (rs.wasNull()) break;
                     double y = rs.getDouble(i+1);
                     // The first pair of a row is kept only while the element is still empty, so
                     // on later rows it is dropped as a repeat of the previous row's last vertex.
                     // For example, rows (0,0,1,1) and (1,1,2,2) give the vertices (0,0), (1,1)
                     // and (2,2).
                     if (i == 5) {
                        if (etype == 3) {
                           if (pg.Size() == 0) pg.AddPoint(x, y);
                        } else {
                           if (ln.Size() == 0) ln.AddPoint(x, y);
                        }
                     } else {
                        if (etype == 3) pg.AddPoint(x, y); else ln.AddPoint(x, y);
                     }
                  }
            }

            // Finalize last geometry
            switch (type) {
            case 1:
               can.drawPoint(pt.GetPoint());
               break;
            case 2:
               if (ln.Size() > 0) can.drawLine(ln);
               break;
            case 3:
               if (pg.Size() > 0) can.drawPolygon(pg);
               break;
            }
            
            after = new Date();
            elapsed = (after.getTime()-before.getTime())/1000.0;
            if (SDOtext != null) {
               SDOtext.appendText(" "+elapsed+" sec.\n");
            }
            
            can.paint(can.getGraphics());
            
            rs.close();
            rs = null;
            st.close();
            st = null;

            return true;
            
         } catch (Exception e) {
            if (SDOerror != null) SDOerror.appendText(e.getMessage()+"\n");
            try {
               if (rs != null) rs.close();
               rs = null;
               if (st != null) st.close();
               st = null;
            } catch (SQLException se) {
               if (SDOerror != null) SDOerror.appendText("Couldn't close SQL statement!\n");
            }
            return false;
         }
      } else return false;
   }

   /**
    * Lighter variant that treats every row as its own geometry and draws polygons as outlines.
    * filterType 1 uses only the index filter. Otherwise relate is applied with the mask in
    * relate, or ANYINTERACT when it is null. With sample, only gids with one random remainder
    * modulo ratio are kept.
    */
   public boolean DrawRaw(
      double left, double bottom, double right, double top, 
      sdoCanvas can,
      int filterType, String relate, boolean sample, int ratio
   ) {
      // Only a point and a line are needed, because polygons read from the database are drawn
      // through the line.
      sdoPoint pt = new sdoPoint();               // Temporary point
      sdoLine ln = new sdoLine();                 // Temporary line
      
      Statement st = null;                      // SQL command
      ResultSet rs = null;                      // SQL resultset
      String select_query = null;               // Actual query
      
      boolean fullExtent = false;
      
      if (SDOconn != null && SDOtablename != null) {
         Box bExtent = new Box(left, bottom, right, top);
         Box aExtent = parentLayer.Extent();
         
         if (aExtent == null) return false;
         
         if (!bExtent.Intersects(aExtent)) {
            rs = null;
            st = null;
            return true;
         }
         
         if (SDOtext != null) 
            if (sample) {
               SDOtext.appendText("Sampling at ratio "+ratio+" ... ");
            } else SDOtext.appendText("Showing all geometries ... ");
         
         // The client-side list is drawn just as in Draw, with polygons filled through
         // drawPolygon; the outline treatment applies only to rows read from the database.
         if (SDOdata != null) {
            long counter = 0;
            
            for (sdoGeometry item = SDOdata.First(); item != null; item = SDOdata.Next()) {
               switch (item.GetType()) {
               case 1:
                  if (bExtent.Contains(((sdoPoint)item).GetPoint())) {
                     can.drawPoint(((sdoPoint)item).GetPoint());
                     counter++;
                  }
                  break;
               case 2:
                  if (bExtent.Intersects(((sdoLine)item).BoundingBox())) {
                     can.drawLine((sdoLine)item);
                     counter++;
                  }
                  break;
               case 3:
                  sdoPolygon pol = (sdoPolygon)item;
                  if (bExtent.Intersects(pol.BoundingBox())) {
                     can.drawPolygon(pol);
                     counter++;
                  }
                  break;
               }
               if (counter%50 == 0) can.paint(can.getGraphics());
            }
            can.paint(can.getGraphics());
            return true;
         }
         
         // Validated here because the name is spliced into every query below.
         if (!isTableName(SDOtablename)) {
            if (SDOerror != null) SDOerror.appendText("Invalid table name: "+SDOtablename+"\n");
            return false;
         }
         
         // From now on there are two major cases:
         // 1. Entire extent should be shown (fast query)
         // 2. Only the part within window (slow query)
         
         // Column concatenation
         String cols = 
            "sdo_etype";
         // Builds the select list from the layer's ordinate count, using integer division, before
         // the table name. For example, 6 ordinates give "sdo_etype, sdo_x1, sdo_y1, sdo_x2,
         // sdo_y2, sdo_x3, sdo_y3 FROM ", and 7 would give the same three pairs.
         for (int i = 1; i <= parentLayer.GetOordinates()/2; i++) {
            cols += ", sdo_x"+i+", sdo_y"+i;
         }
         // The string ends in " FROM " so each query only has to append the table name.
         cols += " FROM ";
         
         // Check if the query window contains entire dataset (faster)
         if (bExtent.Contains(aExtent)) {
            // The remainder is (int)(ratio*Math.random()), in the range 0..ratio-1, and is chosen
            // afresh on each call. For example, with ratio 4 and a random value of 0.6 the
            // remainder is 2, keeping gids 2, 6, 10 and so on.
            select_query = "SELECT "+cols+SDOtablename+"_sdogeom";
            if (sample) select_query       // Sample only returned geometries
               += " WHERE mod(sdo_gid, "+ratio+") = "+(int)(ratio*Math.random());
            
            fullExtent = true;
         }
         
         // Null these variables
         rs = null;
         st = null;
         
         // Build query window
         int qw = 0;        // QW index
         
         if (!fullExtent) {
            // Prepare and execute query window procedure
            try {
               if (SDOtext != null) SDOtext.appendText("Building query window ... ");
               
               before = new Date();
               
               CallableStatement bw = null;
               if (hybridSchema)
                  bw = SDOconn.prepareCall("{call mdsys.build_window(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
               else
                  bw = SDOconn.prepareCall("{call mdsys.build_window_fixed(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
               bw.setString(1, "mdsys");                 // Schema name
               bw.setString(2, "SDOWJAVA");              // Temporary table name           
               // The window is built exactly as in Draw, with the same closed five-vertex
               // rectangle.
               bw.setInt(3, 3);                          // Element type: polygon
               
               // Identify level in the index of which all index entries are in a single window
               if (hybridSchema) bw.setNull(4, Types.INTEGER);
               else bw.setInt(4, SDOinfo.GetLevel());
               
               bw.setDouble(5, left);                    // Point 1 X
               bw.setDouble(6, bottom);                  // Point 1 Y
               bw.setDouble(7, left);                    // Point 2 X
               bw.setDouble(8, top);                     // Point 2 Y
               bw.setDouble(9, right);                   // Point 3 X
               bw.setDouble(10, top);                    // Point 3 Y
               bw.setDouble(11, right);                  // Point 4 X
               bw.setDouble(12, bottom);                 // Point 4 Y
               bw.setDouble(13, left);                   // Point 5 X
               bw.setDouble(14, bottom);                 // Point 5 Y
               bw.registerOutParameter(15, Types.INTEGER);  // Returning QW number
               
               bw.executeQuery();
               qw = bw.getInt(15);
               bw.close();
               
               after = new Date();
               elapsed = (after.getTime()-before.getTime())/1000.0;
               if (SDOtext != null) SDOtext.appendText(" "+elapsed+" sec.\n");
               
               // Prepare SQL statement
               if (filterType == 1) { // Index filter only
                  // This mode keeps every gid whose index cells meet the window, with no
                  // relate step. Geometries near but outside the window can therefore be drawn.
                  if (hybridSchema)
                     select_query = "SELECT "+cols+SDOtablename+"_sdogeom, "+
                        "(SELECT DISTINCT a.sdo_gid AS gid1 "+
                        "FROM "+SDOtablename+"_sdoindex a, "+
                        "mdsys.SDOWJAVA_sdoindex b "+
                        "WHERE b.sdo_gid = "+qw+" AND "+
                        "a.sdo_groupcode = b.sdo_groupcode AND "+
                        "(a.sdo_code BETWEEN b.sdo_code AND b.sdo_maxcode OR "+
                        "b.sdo_code BETWEEN a.sdo_code AND a.sdo_maxcode)) "+
                        "WHERE sdo_gid = gid1";
                  else
                     select_query = "SELECT "+cols+SDOtablename+"_sdogeom, "+
                        "(SELECT DISTINCT a.sdo_gid gid1 "+
                        "FROM "+SDOtablename+"_sdoindex a, "+
                        "mdsys.SDOWJAVA_sdoindex b "+
                        "WHERE b.sdo_gid = "+qw+" AND "+
                        "a.sdo_code = b.sdo_code) "+
                        "WHERE sdo_gid = gid1";
               } else
                  if (relate == null) {
                     // Without a mask this repeats Draw's index filter plus the ANYINTERACT
                     // relate, but it selects only the etype and coordinate columns.
                     if (hybridSchema) 
                        select_query =  "SELECT "+cols+SDOtablename+"_sdogeom, "+
                           "( SELECT sdo_gid AS gid1 "+
                           "FROM (SELECT DISTINCT a.sdo_gid "+
                           "FROM "+SDOtablename+"_sdoindex a, "+
                           "mdsys.SDOWJAVA_sdoindex b "+
                           "WHERE b.sdo_gid = "+qw+" AND "+
                           "a.sdo_groupcode = b.sdo_groupcode AND "+
                           "(a.sdo_code BETWEEN b.sdo_code AND b.sdo_maxcode OR "+
                           "b.sdo_code BETWEEN a.sdo_code AND a.sdo_maxcode)) "+
                           "WHERE sdo_geom.relate('"+SDOtablename+"',sdo_gid,'ANYINTERACT','mdsys.SDOWJAVA',"+qw+") <> 'FALSE') "+
                           "WHERE sdo_gid = gid1";
                     else
                        select_query = "SELECT "+cols+SDOtablename+"_sdogeom, "+
                           "( SELECT sdo_gid AS gid1 "+
                           "FROM (SELECT DISTINCT a.sdo_gid "+
                           "FROM "+SDOtablename+"_sdoindex a, "+
                           "mdsys.SDOWJAVA_sdoindex b "+
                           "WHERE b.sdo_gid = "+qw+" AND "+
                           "a.sdo_code = b.sdo_code) "+
                           "WHERE sdo_geom.relate('"+SDOtablename+"',sdo_gid,'ANYINTERACT',"+
                           "'mdsys.SDOWJAVA',"+qw+") <> 'FALSE') "+
                           "WHERE sdo_gid = gid1";
                  } else
                     if (hybridSchema)
                        select_query = "SELECT "+cols+SDOtablename+"_sdogeom, "+
                           "( SELECT sdo_gid AS gid1 "+
                           "FROM (SELECT DISTINCT a.sdo_gid "+
                           "FROM "+SDOtablename+"_sdoindex a, "+
                           "mdsys.SDOWJAVA_sdoindex b "+
                           "WHERE b.sdo_gid = "+qw+" AND "+
                           "a.sdo_groupcode = b.sdo_groupcode AND "+
                           "(a.sdo_code BETWEEN b.sdo_code AND b.sdo_maxcode OR "+
                           "b.sdo_code BETWEEN a.sdo_code AND a.sdo_maxcode)) "+
                           "WHERE sdo_geom.relate('"+SDOtablename+"',sdo_gid,'"+relate.replace("'", "''")+"','mdsys.SDOWJAVA',"+qw+") != 'FALSE') "+
                           "WHERE sdo_gid = gid1";
                     else
                        select_query = "SELECT "+cols+SDOtablename+"_sdogeom, "+
                           "( SELECT sdo_gid AS gid1 "+
                           "FROM (SELECT DISTINCT a.sdo_gid "+
                           "FROM "+SDOtablename+"_sdoindex a, "+
                           "mdsys.SDOWJAVA_sdoindex b "+
                           "WHERE b.sdo_gid = "+qw+" AND "+
                           "a.sdo_code = b.sdo_code) "+
                           "WHERE sdo_geom.relate('"+SDOtablename+"',sdo_gid,'"+relate.replace("'", "''")+"','mdsys.SDOWJAVA',"+qw+") != 'FALSE') "+
                           "WHERE sdo_gid = gid1";
               
               // Every window query ends with "WHERE sdo_gid = gid1", so the sampling condition is
               // joined with AND and applies after the spatial filter.
               if (sample) select_query += // Sample only returned geometries
                  " AND mod(sdo_gid, "+ratio+") = "+(int)(ratio*Math.random());
               
            } catch (Exception e) {
               if (SDOerror != null) SDOerror.appendText(e.getMessage()+"\n");
               return false;
            }
         }
         
         try {
            // Create statement and execute query
            st = SDOconn.createStatement();

            if (SDOtext != null) SDOtext.appendText("Executing query ... ");
            before = new Date();
            rs = st.executeQuery(select_query);
            after = new Date();
            elapsed = (after.getTime()-before.getTime())/1000.0;
            if (SDOtext != null) SDOtext.appendText(" "+elapsed+" sec.  ");
            
            // Parse resulting resultset
            if (SDOtext != null) SDOtext.appendText("Fetching records ... ");
            
            int maxColumn, total = 0;
            short etype = 0;
            int type = 0;
            // Column 1 is sdo_etype and the pairs start at column 2. For example, with three pairs
            // in a full-extent query there are 7 columns, and i takes 2, 4 and 6, reading up to
            // column 7.
            maxColumn = rs.getMetaData().getColumnCount();
            // Every row starts a new shape, so the previous one is drawn first; an element spread
            // over several rows is drawn as separate pieces.
            while (rs.next()) {
               // Get coordinates
               etype = rs.getShort(1);
               total++;
               
               // Draw previous geometry
               switch (type) {
               case 1:
                  can.drawPoint(pt.GetPoint());
                  break;
               case 2:
               // Lines and polygons both go through drawLine, so a polygon ring appears as its
               // outline.
               case 3:
                  can.drawLine(ln);
                  break;
               }
               // Update screen every 50 geometries
               if (total%50 == 0) can.paint(can.getGraphics());
               
               // Prepare new geometry
               switch (etype) {
               case 1:
                  pt.Define(rs.getDouble(2), rs.getDouble(3));
                  type = 1;
                  break;
               case 2:
               // Both line and polygon rows are loaded into the same temporary line, with type set
               // to 2.
               case 3:
                  ln.Clear();
                  type = 2;
                  break;
               default:
                  rs.close(); st.close();
                  return false;
               }
               
               // Get point list (but only for lines and polygons)
               if (etype == 2 || etype == 3) {
                  for (int i = 2; i < maxColumn; i += 2) {
                     double x = rs.getDouble(i);
                     if (rs.wasNull()) break;      // Stop when null value is reached
                     double y = rs.getDouble(i+1); // Get y value for corresponding x
                     // The first pair is guarded by the size check; every later pair is appended
                     // unconditionally.
                     if (i == 2) {                 // First point doesn't have its duplicate
                        if (ln.Size() == 0) ln.AddPoint(x, y);
                     } else ln.AddPoint(x, y);     // Add coordinates to temporary line
                  }
               }
            }
            // The last row's shape is drawn here because the loop only draws a shape when the next
            // row arrives.
            switch (type) {    // Draw last geometry
            case 1:
               can.drawPoint(pt.GetPoint());
               break;
            case 2:
            case 3:
               if (ln.Size() > 0) can.drawLine(ln);
               break;
            }
            after = new Date();
            // before was last set ahead of executeQuery, so this figure covers query execution and
            // fetching together.
            elapsed = (after.getTime()-before.getTime())/1000.0;
            if(SDOtext != null) SDOtext.appendText(" "+elapsed+" sec.\n");
            
            can.paint(can.getGraphics());
            
            rs.close();
            rs = null;
            st.close();
            st = null;

            return true;
            
         } catch (Exception e) {
            if (SDOerror != null) SDOerror.appendText(e.getMessage()+"\n");
            try {
               if (rs != null) rs.close();
               rs = null;
               if (st != null) st.close();
               st = null;
            } catch (SQLException se) {
               if (SDOerror != null) SDOerror.appendText("Couldn't close SQL statement!\n");
            }
            return false;
         }
      } else return false;
   }
}
