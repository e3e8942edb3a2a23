/*
 * Wraps one spatial layer, named by a table prefix, on a JDBC connection. It reads the layer's
 * metadata from the _SDOINDEX, _sdolayer and _sdodim tables, and runs a few stored procedures
 * directly. Drawing, querying, updating and tuning are handed to four helper objects bound to the
 * same connection and table. GetInfo must run before those helpers are built, since each one
 * receives the loaded sdoInfo and schema flag; the two-argument constructor and Define keep that
 * order. The layer owns the cached geometry and GID lists, and passes the text and error windows
 * to a helper on every delegated call.
 */
package briraFen;

import java.awt.List;
import java.net.URL;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

public class sdoLayer {
   
   /**
    * Prefix of the layer's tables; the _sdolayer, _sdodim, _sdogeom and _SDOINDEX suffixes are
    * appended to it.
    */
   String SDOtablename      = null;
   /**
    * Set by GetInfo: true when the index table has an SDO_GROUPCODE column. It decides whether the
    * tile count is read and is copied into every helper.
    */
   boolean hybridSchema     = false;
   Connection SDOconn       = null;
   sdoInfo SDOinfo          = null;
   sdoDraw SDOdraw          = null;
   sdoQuery SDOquery        = null;
   sdoUpdate SDOupdate      = null;
   sdoTune SDOtune          = null;
   /**
    * List of sdoDimension entries rebuilt by GetInfo, one per row of the _sdodim table, and
    * searched by dimension number.
    */
   ObjectList SDOdimensions = null;
   /**
    * Cached geometries owned by the layer; they are pushed into sdoDraw or sdoQuery before a call
    * and, for sdoQuery, read back afterwards.
    */
   sdoGeometryList SDOdata  = null;
   sdoGIDList SDOgids       = null;   
   sdoTextArea SDOtext      = null;
   sdoErrorWindow SDOerror  = null;
   
   /**
    * Leaves the layer unbound and builds only the update helper. The draw, query and tune helpers
    * stay null, so Define must run before any method that uses them.
    */
   public sdoLayer() {
      SDOtablename = null;
      SDOconn = null;
      SDOinfo = null;
      SDOdimensions = null;
      SDOdata = null;
      SDOgids = null;
      SDOtext = null;
      SDOerror = null;
      
      hybridSchema = true;
      SDOdraw = null;
      SDOquery = null;
      SDOupdate = new sdoUpdate();
      SDOtune = null;
   }
   
   /**
    * GetInfo runs first so that every helper is created with the freshly loaded sdoInfo, schema
    * flag and, for sdoUpdate, the dimensions.
    */
   public sdoLayer(Connection conn, String tablename) {
      SDOconn = conn;
      SDOtablename = new String();
      SDOtablename = tablename;
      SDOdata = null;
      SDOgids = null;
      
      //get information about the sdolayer
      GetInfo();
            
      SDOdraw = new sdoDraw(this, conn, tablename);
      SDOdraw.setSDOinfo(SDOinfo);
      SDOdraw.setSDOschema(hybridSchema);
      SDOquery = new sdoQuery(this,conn, tablename);
      SDOquery.setSDOinfo(SDOinfo);
      SDOquery.setSDOschema(hybridSchema);
      SDOupdate = new sdoUpdate(this, conn, tablename);
      SDOupdate.setSDOinfo(SDOinfo);
      SDOupdate.setSDOschema(hybridSchema);
      SDOupdate.setSDOdim(SDOdimensions);
      SDOtune = new sdoTune(this, conn, tablename);
      SDOtune.setSDOinfo(SDOinfo);
      SDOtune.setSDOschema(hybridSchema);
   }
   

   public sdoGeometryList GetGeometry() {
      return SDOdata;
   }
   
   public void SetGeometry(sdoGeometryList data) {
      SDOdata = data;
   }
   
   public sdoGIDList GetGIDs() {
      return SDOgids;
   }
   
   public boolean isHybridSchema() {
      return hybridSchema;
   }
   
   /**
    * Drops the cached lists both here and in every helper that holds them, so no helper keeps a
    * stale reference. Null helpers are skipped, so this also works after the default constructor.
    */
   public void FreeData() {
      SDOdata = null;
      SDOgids = null;
      if(SDOdraw != null) SDOdraw.setSDOdata(null);
      if(SDOquery != null) {
         SDOquery.setSDOdata(null);
         SDOquery.setSDOgids(null);
      }
      if(SDOtune != null) {
         SDOtune.setSDOdata(null);
         SDOtune.setSDOgids(null);
      }
   }
   
   /**
    * The windows are stored here and handed to a helper at each delegated call, so a change takes
    * effect on the next call.
    */
   public void setTextArea(sdoTextArea text, sdoErrorWindow error) {
      SDOtext = text;
      SDOerror = error;
   }
   
   /**
    * Rebinds the layer to another table and rebuilds all four helpers in the same order as the
    * constructor. Create, CreateFixed and Sample call it after their update step.
    */
   public void Define(Connection conn, String atablename) {
      SDOconn = conn;
      if(SDOtablename != null) SDOtablename = null;
      SDOtablename = new String();
      SDOtablename = atablename;
      
      //get information about the sdolayer
      GetInfo();
      
      if (SDOdraw != null) SDOdraw = null;
      SDOdraw = new sdoDraw(this, conn, atablename);
      SDOdraw.setSDOinfo(SDOinfo);
      SDOdraw.setSDOschema(hybridSchema);
      if(SDOquery != null) SDOquery = null;
      SDOquery = new sdoQuery(this,conn, atablename);
      SDOquery.setSDOinfo(SDOinfo);
      SDOquery.setSDOschema(hybridSchema);
      if (SDOupdate != null) SDOupdate = null;
      SDOupdate = new sdoUpdate(this, conn, atablename);
      SDOupdate.setSDOinfo(SDOinfo);
      SDOupdate.setSDOschema(hybridSchema);
      SDOupdate.setSDOdim(SDOdimensions);
      if (SDOtune != null) SDOtune = null;
      SDOtune = new sdoTune(this, conn, atablename);
      SDOtune.setSDOinfo(SDOinfo);
      SDOtune.setSDOschema(hybridSchema);
   }
  
   /**
    * Returns false when there is no connection or table name, or on any SQL failure; the message
    * then goes to the error window if one is set.
    */
   public boolean GetInfo() {
      PreparedStatement pstmt = null;
      Statement stmt = null;
      ResultSet rset = null;
      
      //return false if no connection or tablename
      if(SDOconn == null || SDOtablename == null) {
         return false;
      }
      
      try {
         //get the schema type
         pstmt = SDOconn.prepareStatement("SELECT count(*) FROM user_tab_columns " +
         "WHERE table_name = ? " + "AND column_name = 'SDO_GROUPCODE'");
         // The dictionary holds the name in upper case, as the unquoted names below fold to it.
         // For example, roads becomes ROADS_SDOINDEX.
         pstmt.setString(1, (SDOtablename + "_SDOINDEX").toUpperCase());
         rset = pstmt.executeQuery();
         rset.next();
         
         // Any count other than 1, including 0 when the index table lacks the column, selects the
         // non-hybrid schema.
         if(rset.getInt(1) == 1) hybridSchema = true;
         else hybridSchema = false;
         rset.close();
         pstmt.close();
         
         // enquoteIdentifier with false leaves a plain name such as roads_sdolayer unquoted, so it
         // folds to upper case just like the dictionary lookup above. Any other name is
         // double-quoted.
         stmt = SDOconn.createStatement();
         
         //get the information about the coordinate system
         //and the level of the index
         rset = stmt.executeQuery("SELECT * FROM " +
         stmt.enquoteIdentifier(SDOtablename + "_sdolayer", false));
      
         // Only the first row is read. If the table has no rows, SDOinfo keeps whatever it held
         // before.
         if(rset.next()) {
            if(SDOinfo != null) SDOinfo = null;
            SDOinfo = new sdoInfo();
            // Columns are read by position: oordinates first, then level, and the tile count in
            // the third column only for the hybrid schema.
            SDOinfo.SetOordinates(rset.getInt(1));
            SDOinfo.SetLevel(rset.getInt(2));
            if(hybridSchema)
            SDOinfo.SetNumTiles(rset.getInt(3));
         }
         
         //get the information about all dimensions
         rset = stmt.executeQuery("SELECT * FROM " +
         stmt.enquoteIdentifier(SDOtablename + "_sdodim", false));
      
         // Executing a new query on the same Statement closes the previous result set under JDBC.
         // The list is then rebuilt from scratch, so repeated calls do not pile up dimensions.
         if(SDOdimensions != null) SDOdimensions = null;
         SDOdimensions = new ObjectList();
         while(rset.next()) {
            sdoDimension dimension = new sdoDimension();
            dimension.SetNumber(rset.getInt(1));
            dimension.SetLowerBound(rset.getDouble(2));
            dimension.SetUpperBound(rset.getDouble(3));
            dimension.SetTolerance(rset.getDouble(4));
            SDOdimensions.add(dimension);
         }
         //release SQL resources
         rset.close();
         stmt.close();
      }
      catch(Exception ex) {
         // The closes are guarded because the failure may occur before either statement exists.
         if (SDOerror != null)
            SDOerror.appendText(ex.getMessage() + "\n");
         
         //release SQL resources
         try {
            if (rset != null) rset.close();
            if (pstmt != null) pstmt.close();
            if (stmt != null) stmt.close();
         } catch (SQLException e) {
            if (SDOerror != null)
            SDOerror.appendText("Couldn't close SQL statement!\n");
         }
         
         return false;
      }
      
      return true;
   }
   
   /**
    * The three getters below return 0 when no metadata has been loaded yet.
    */
   public int GetOordinates() {
      if(SDOinfo == null) return 0;
      else return SDOinfo.GetOordinates();
   }
   
   public int GetLevel() {
      if(SDOinfo == null) return 0;
      else return SDOinfo.GetLevel();
   }
   
   public int GetNumTiles() {
      if(SDOinfo == null) return 0;
      else return SDOinfo.GetNumTiles();
   }
   
   /**
    * Copies every geometry that GetObject returns for the gid into one sdoGID; it yields null when
    * the query yields null.
    */
   public sdoGID GetGID(long gid) {
      sdoGID sdogid;
      sdoGeometryList objList = GetObject(gid);
      
      if(objList != null) {
         sdogid = new sdoGID();
         sdoGeometry geom= objList.First();
         while(geom!=null) {
            sdogid.Add(geom);
            geom = objList.Next();
         }
         return sdogid;
      }
      else return null;
   }
   
   //get the Extent of a layer
   public Box Extent() {
      // These defaults are used only if the call succeeds; on failure, null is returned instead.
      double xmin = 0.0;
      double ymin = 0.0;
      double xmax = 0.0;
      double ymax = 0.0;
      
      //return null if no connection or tablename
      if(SDOconn == null || SDOtablename == null) return null;
      
      CallableStatement call = null;
      try {
         //get the Extent from the database
         call = SDOconn.prepareCall(
         "{call mdsys.sdo_tune.extent_of(?,?,?,?,?)}");
         
         //set the table name
         call.setString(1, SDOtablename);
         
         //register the output parameters
         call.registerOutParameter(2, Types.DOUBLE);
         call.registerOutParameter(3, Types.DOUBLE);
         call.registerOutParameter(4, Types.DOUBLE);
         call.registerOutParameter(5, Types.DOUBLE);
         
         //execute and retrieve the result
         call.executeQuery();
         xmin = call.getDouble(2);
         xmax = call.getDouble(3);
         ymin = call.getDouble(4);
         ymax = call.getDouble(5);
         call.close();
      } catch(Exception ex) {
         // Every failure here gives null, and nothing is written to the error window.
         try { if (call != null) call.close(); } catch (SQLException e) {}
         return null;
      }
      
      // The out parameters come back as the x range, then the y range; Box takes the lower left
      // corner, then the upper right one.
      Box extent = new Box(xmin, ymin, xmax, ymax);
      return extent;
   }
   
   /**
    * Linear scan by dimension number. It gives 0.0 both when the dimension is missing and when no
    * dimensions are loaded, so a real bound of 0.0 looks the same.
    */
   public double DimensionLowerBound(int dimension) {
      if(SDOdimensions == null) return 0.0;
      
      sdoDimension dim = (sdoDimension)SDOdimensions.first();
      while(dim != null) {
         if(dim.GetNumber() == dimension) return dim.GetLowerBound();
         else dim = (sdoDimension)SDOdimensions.next();
      }
      return 0.0;
   }
   
   public double DimensionUpperBound(int dimension) {
      if(SDOdimensions == null) return 0.0;
      
      sdoDimension dim = (sdoDimension)SDOdimensions.first();
      while(dim != null) {
         if(dim.GetNumber() == dimension) return dim.GetUpperBound();
         else dim = (sdoDimension)SDOdimensions.next();
      }
      return 0.0;
   }
   
   public double DimensionTolerance(int dimension) {
      if(SDOdimensions == null) return 0.0;
      
      sdoDimension dim = (sdoDimension)SDOdimensions.first();
      while(dim != null) {
         if(dim.GetNumber() == dimension) return dim.GetTolerance();
         else dim = (sdoDimension)SDOdimensions.next();
      }
      return 0.0;
   }
   
   public String GetTableName() {
      return SDOtablename;
   }
   
   /**
    * Checks the layer through the verify_layer procedure. The index level comes from the loaded
    * metadata, or 0 when GetInfo has found no row. Only an out value of exactly 1 counts as
    * success.
    */
   public boolean VerifyLayer() {
      int verify = 0;
      
      if (SDOconn == null || SDOtablename == null) {
         return false;
      }
      CallableStatement call = null;
      try {
         call = SDOconn.prepareCall(
         "{call mdsys.verify_layer(?,?,?)}");
         
         call.registerOutParameter(3, Types.INTEGER);
         
         call.setString(1, SDOtablename);
         
         if(SDOinfo != null) call.setInt(2, SDOinfo.GetLevel());
         else call.setInt(2, 0);
         
         call.executeQuery();
         
         verify = call.getInt(3);
         call.close();
      }
      catch(Exception ex) {
         if(SDOerror != null)
            SDOerror.appendText(ex.getMessage() + "\n");
         try { if (call != null) call.close(); } catch (SQLException e) {}
         return false;
      }
      
      //success     
      if (verify == 1) return true;
      else return false;
   }
   
   /**
    * Returns the procedure's out value, or 0 when unbound or on error, so a 0 result does not by
    * itself tell these cases apart.
    */
   public int MaxCodeSize() {
      int size = 0;
      if(SDOconn==null || SDOtablename == null)
         return 0;
      
      CallableStatement call = null;
      try {
         call = SDOconn.prepareCall(
         "{call mdsys.code_size(?,?)}");
         
         call.registerOutParameter(2, Types.INTEGER);
         call.setString(1, SDOtablename);
         
         call.executeQuery();
         
         size = call.getInt(2);
         call.close();
      }
      catch(Exception ex) {
         if (SDOerror != null)
            SDOerror.appendText(ex.getMessage() + "\n");
         try { if (call != null) call.close(); } catch (SQLException e) {}
         return 0;
      }
      
      return size;
   }
   
   /**
    * Passes the element id as an int. It returns 0 when unbound or on error, as well as when the
    * procedure itself reports 0.
    */
   public int NextElementId(long element_id) {
      int id = 0;
      
      if(SDOconn==null || SDOtablename == null)
         return 0;
      
      CallableStatement call = null;
      try {
         call = SDOconn.prepareCall(
         "{call mdsys.next_element(?,?,?)}");
         
         call.registerOutParameter(3, Types.INTEGER);
         call.setString(1, SDOtablename);
         call.setInt(2, (int) element_id);
         
         call.executeQuery();
         
         id = call.getInt(3);
         call.close();
      }
      catch(Exception ex) {
         if (SDOerror != null)
            SDOerror.appendText(ex.getMessage() + "\n");
         try { if (call != null) call.close(); } catch (SQLException e) {}
         return 0;
      }
      
      return id;
   }
   
   /**
    * Runs the database verification first, then counts distinct GIDs through sdoTune, which must
    * exist, so the layer must be defined.
    */
   public boolean HasGeometry() {
      if(!VerifyLayer()) return false;
      
      if(SDOtune.NumGIDs(true) > 0)
         return true;
      else return false;
   }
   
   public boolean HasIndex() {
      if(!VerifyLayer()) return false;
      
      if(SDOtune.NumIndexedGIDs(true) > 0)
         return true;
      else return false;
   }
   
   /**
    * Pages through the distinct GIDs in ascending order. Rows with an index below minObj are
    * skipped, and rows from minObj up to but not including maxObj are added to the AWT list. For
    * example, minObj 10 and maxObj 20 adds the 11th to 20th GIDs, then stops at the 21st. The
    * result is true only when that cap was reached; a short list, a null list, an unbound layer
    * and an error all give false.
    */
   public boolean addGIDs(List list, int minObj, int maxObj) {
      Statement stmt = null;
      ResultSet rset = null;
      int count = 0;
      boolean tooMany = false;
      
      if(list == null) return false;
      if(SDOconn == null || SDOtablename == null)
         return false;
      
      try {
         stmt = SDOconn.createStatement();
         
         //SQL query to find all objects in database
         String query = "SELECT DISTINCT sdo_gid FROM ";
         query += stmt.enquoteIdentifier(SDOtablename + "_sdogeom", false);
         query += " ORDER BY sdo_gid";
         
         rset = stmt.executeQuery(query);
         while(rset.next()) {
            // count counts every row read, including skipped ones, so maxObj is an absolute
            // position and not a page size.
            if(count >= minObj) {
               if(count >= maxObj) {
                  if (SDOerror != null)
                     SDOerror.appendText("Too many GIDs. " +
                     "Only the first " + maxObj + " gids are shown " +
                     "on the list. " +
                     "Click the button for more GIDs.\n");
                  tooMany = true;
                  break;
               }
               else {
                  list.addItem(String.valueOf(rset.getLong(1)));
               }
            }
            count++;
         }
         
         //release SQL resources;
         rset.close();
         stmt.close();
      }
      catch(Exception ex) {
         if (SDOerror != null)
            SDOerror.appendText(ex.getMessage() + "\n");
         
         //release SQL resources
         try {
            if (rset != null) rset.close();
            if (stmt != null) stmt.close();
         } catch (SQLException e) {
            if (SDOerror != null)
            SDOerror.appendText("Couldn't close SQL statement!\n");
         }
         
         return false;
      }
      
      return tooMany;
   }

   /**
    * Draws only the given list; the layer's cached geometry is not passed in.
    */
   public boolean DrawGeom(sdoGeometryList obj, sdoCanvas c) {
      SDOdraw.setTextArea(SDOtext, SDOerror);
      return SDOdraw.DrawGeom(obj, c);
   }
   
   public boolean Draw(double xmin, double ymin,
   double xmax, double ymax, sdoCanvas c) {
      SDOdraw.setTextArea(SDOtext, SDOerror);
      // The cache is handed to the draw helper but not read back, unlike the query calls below.
      SDOdraw.setSDOdata(SDOdata);
      return SDOdraw.Draw(xmin, ymin, xmax, ymax, c);
   }
   
   public boolean DrawRaw(double xmin, double ymin,
   double xmax, double ymax,
   sdoCanvas c, int filterType, String relate, boolean sample,
   int ratio) {
      SDOdraw.setTextArea(SDOtext, SDOerror);
      SDOdraw.setSDOdata(SDOdata);
      return SDOdraw.DrawRaw(xmin, ymin,
      xmax, ymax, c,filterType, relate,sample,ratio);
   }
   
   public void setShowInfo(boolean value) {
      SDOquery.setShowInfo(value);
   }
   
   /**
    * The cached lists go into sdoQuery and are read back afterwards, because the query may replace
    * them. This keeps the layer the owner of the cache.
    */
   public sdoGIDList GetAllObjects() {
      SDOquery.setTextArea(SDOtext, SDOerror);
      SDOquery.setSDOdata(SDOdata);
      SDOquery.setSDOgids(SDOgids);
      
      sdoGIDList list = SDOquery.GetAllObjects();
      
      SDOdata = SDOquery.getSDOdata();
      SDOgids = SDOquery.getSDOgids();
      
      return list;
   }
   
   public sdoGeometryList GetAllObjects(boolean fetchvertices) {
      SDOquery.setTextArea(SDOtext, SDOerror);
      SDOquery.setSDOdata(SDOdata);
   
      sdoGeometryList list = SDOquery.GetAllObjects(fetchvertices);
      
      SDOdata = SDOquery.getSDOdata();
      
      return list;
   }
   
   /**
    * These query calls do not touch the layer's cached lists.
    */
   public sdoGeometryList GetObject(long gid) {
      SDOquery.setTextArea(SDOtext, SDOerror);
      return SDOquery.GetObject(gid);
   }
   
   public sdoGeometryList GetObjects(String tablename2, long gid, String relation) {
      SDOquery.setTextArea(SDOtext, SDOerror);
      return SDOquery.GetObjects(tablename2, gid, relation);
   }
   
   /**
    * Like GetAllObjects, this passes the cached geometry list in and takes back whatever the query
    * leaves there.
    */
   public sdoGeometryList GetObjects(double xmin, double ymin,
   double xmax, double ymax, int filterType, boolean fetchvertices) {
      SDOquery.setTextArea(SDOtext, SDOerror);
      SDOquery.setSDOdata(SDOdata);
      sdoGeometryList list = SDOquery.GetObjects(xmin,ymin,xmax,ymax, filterType, fetchvertices);
      SDOdata = SDOquery.getSDOdata();
      return list;
   }
   
   public sdoGeometryList GetObjects(WPointList poly, int filterType, boolean fetchvertices) {
      SDOquery.setTextArea(SDOtext, SDOerror);
      return SDOquery.GetObjects(poly, filterType, fetchvertices);
   }
   
   public sdoGeometryList GetObjects(WPoint point, double dist) {
      SDOquery.setTextArea(SDOtext, SDOerror);
      return SDOquery.GetObjects(point, dist);
   }
   
   public BoxList GetTiles(double xmin, double ymin,
   double xmax, double ymax, String tiletype) {
      SDOquery.setTextArea(SDOtext, SDOerror);
      return SDOquery.GetTiles(xmin,ymin,xmax,ymax,tiletype);
   }
   
   public BoxList GetTiles(long gid, String tiletype) {
      SDOquery.setTextArea(SDOtext, SDOerror);
      return SDOquery.GetTiles(gid, tiletype);
   }
   
   public String GetRelation(long gid1, long gid2) {
      SDOquery.setTextArea(SDOtext, SDOerror);
      return SDOquery.GetRelation(gid1,gid2);
   }
   
   public String Interact(long gid1, long gid2) {
      SDOquery.setTextArea(SDOtext, SDOerror);
      return SDOquery.Interact(gid1, gid2);
   }
   
   public String Interact(long gid1, String relation, long gid2) {
      SDOquery.setTextArea(SDOtext, SDOerror);
      return SDOquery.Interact(gid1, relation, gid2);
   }
   
   public String Interact(long gid, WPointList poly, short geomType) {
      SDOquery.setTextArea(SDOtext, SDOerror);
      return SDOquery.Interact(gid, poly, geomType);
   }
   
   /**
    * The update helper exists even after the default constructor, but it is bound to a table only
    * once the layer has been defined.
    */
   public boolean PopulateIndex(String user, int level, int numtiles, boolean singleTransaction, long transactionSize) {
      SDOupdate.setTextArea(SDOtext, SDOerror);
      return SDOupdate.PopulateIndex(user, level, numtiles, singleTransaction, transactionSize);
   }
   
   public boolean PopulateIndexFixed(String user, int level, boolean singleTransaction, long transactionSize) {
      SDOupdate.setTextArea(SDOtext, SDOerror);
      return SDOupdate.PopulateIndexFixed(user, level, singleTransaction, transactionSize);
   }
   
   /**
    * setParent gives the update helper this layer again, since a helper made by the default
    * constructor has no parent.
    */
   public boolean Remove(Connection conn) {
      SDOupdate.setTextArea(SDOtext, SDOerror);
      SDOupdate.setParent(this);
      return SDOupdate.Remove(conn);
   }
   

   /**
    * Define runs whatever the update step returns, so the layer is rebound to newTable even after
    * a failed sample.
    */
   public boolean Sample(Connection conn, String sourceTable, String newTable, int ratio) {
      boolean success;
      
      SDOupdate.setTextArea(SDOtext, SDOerror);
      SDOupdate.setParent(this);
      success =  SDOupdate.Sample(conn, sourceTable, newTable, ratio);
      
      Define(conn, newTable);
      
      return success;
   }
   
   /**
    * After creating the tables, the layer rebinds to the new name, and GetInfo reloads its
    * metadata from them.
    */
   public boolean Create(Connection conn, String tablename, int oordinates, int level, int tiles,
   double xmin, double xmax, double xtol, double ymin, double ymax, double ytol) {
      boolean success;
      
      SDOupdate.setTextArea(SDOtext, SDOerror);
      SDOupdate.setParent(this);
      success =  SDOupdate.Create(conn, tablename, oordinates, level, tiles,
      xmin, xmax, xtol, ymin, ymax, ytol);
      
      Define(conn, tablename);
      
      return success;
   }
   
   public boolean CreateFixed(Connection conn, String tablename, int oordinates, int level,
   double xmin, double xmax, double xtol, double ymin, double ymax, double ytol) {
      boolean success;
      
      SDOupdate.setTextArea(SDOtext, SDOerror);
      SDOupdate.setParent(this);
      success = SDOupdate.CreateFixed(conn, tablename, oordinates, level,
      xmin, xmax, xtol, ymin, ymax, ytol);
      
      Define(conn,tablename);
      
      return success;
   }
   
   public boolean Insert(sdoGeometry obj, int level) {
      SDOupdate.setTextArea(SDOtext, SDOerror);
      return SDOupdate.Insert(obj, level);
   }
   
   public boolean ImportAscii(URL inURL) {
      SDOupdate.setTextArea(SDOtext, SDOerror);
      return SDOupdate.ImportAscii(inURL);
   }
   
   /**
    * The tune calls below assume a defined layer, since SDOtune is null until then.
    */
   public int LevelEstimate(int maxtiles, String extent) {
      SDOtune.setTextArea(SDOtext, SDOerror);
      return SDOtune.LevelEstimate(maxtiles, extent);
   }
   
   public double [] GetHistogram(String histogram_type, double max, int intervals) {
      SDOtune.setTextArea(SDOtext, SDOerror);
      return SDOtune.GetHistogram(histogram_type, max, intervals);
   }
   
   public long [] MixInfo() {
      SDOtune.setTextArea(SDOtext, SDOerror);
      return SDOtune.MixInfo();
   }
   
   public long NumGIDs(boolean distinct) {
      SDOtune.setTextArea(SDOtext, SDOerror);
      return SDOtune.NumGIDs(distinct);
   }
   
   public long NumIndexedGIDs(boolean distinct) {
      SDOtune.setTextArea(SDOtext, SDOerror);
      return SDOtune.NumIndexedGIDs(distinct);
   }
   
   public long NumTiles(String column, boolean distinct) {
      SDOtune.setTextArea(SDOtext, SDOerror);
      return SDOtune.NumTiles(column, distinct);
   }
   
   public long SelectedGIDs(String layer2, long gid2, String searchmask, int type) {
      SDOtune.setTextArea(SDOtext, SDOerror);
      return SDOtune.SelectedGIDs(layer2, gid2, searchmask, type);
   }
}
