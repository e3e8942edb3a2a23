/*
 * STAND-IN: the server's spatial routines, written for this
 * project from its callers and STANDIN.md, in the schemas mdsys, sdo_geom, sdo_window and
 * sdo_tune and unqualified. Each is an H2 Java alias. A routine with OUT
 * parameters returns one row with a column for every parameter of the call, OUT parameter N in
 * column N; while H2 prepares the call (URL jdbc:columnlist:connection) it returns the columns
 * only and changes nothing.
 */
package standin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.h2.tools.SimpleResultSet;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.IntersectionMatrix;
import org.locationtech.jts.operation.relateng.RelateNG;

public class Routines {

   /** The one-row answer of a call: its parameters in order, OUT parameters filled in. */
   static SimpleResultSet row(Connection conn, Object... values) throws SQLException {
      SimpleResultSet rs = new SimpleResultSet();
      for (int i = 1; i <= values.length; i++) rs.addColumn("P" + i, Types.VARCHAR, 255, 0);
      if (!preparing(conn)) rs.addRow(values);
      return rs;
   }

   static boolean preparing(Connection conn) throws SQLException {
      return conn.getMetaData().getURL().equals("jdbc:columnlist:connection");
   }

   /** A single number read by sql; null when there is no row or the value is NULL. */
   static Number number(Connection conn, String sql, Object... args) throws SQLException {
      try (PreparedStatement st = conn.prepareStatement(sql)) {
         for (int i = 0; i < args.length; i++) st.setObject(i + 1, args[i]);
         try (ResultSet rs = st.executeQuery()) {
            return rs.next() ? (Number) rs.getObject(1) : null;
         }
      }
   }

   /** MDSYS.VERIFY_LAYER(layer, level, OUT ok): 1 when the four tables and dimensions 1 and 2 exist. */
   public static ResultSet verifyLayer(Connection conn, String layer, Integer level, Integer ok)
         throws SQLException {
      if (preparing(conn)) return row(conn, layer, level, ok);
      int verified;
      try {
         for (String suffix : new String[] {"_SDOLAYER", "_SDOGEOM", "_SDOINDEX"})
            number(conn, "SELECT count(*) FROM " + layer + suffix);
         verified = number(conn, "SELECT count(DISTINCT sdo_dimnum) FROM " + layer
               + "_SDODIM WHERE sdo_dimnum IN (1, 2)").intValue() == 2 ? 1 : 0;
      } catch (SQLException e) {
         verified = 0;
      }
      return row(conn, layer, level, verified);
   }

   /** MDSYS.CODE_SIZE(layer, OUT size): the longest sdo_code of the index, in bytes. */
   public static ResultSet codeSize(Connection conn, String layer, Integer size) throws SQLException {
      if (preparing(conn)) return row(conn, layer, size);
      Number longest = number(conn, "SELECT max(octet_length(sdo_code)) FROM " + layer + "_SDOINDEX");
      return row(conn, layer, longest == null ? 0 : longest.intValue());
   }

   /** MDSYS.NEXT_ELEMENT(layer, id, OUT next): the smallest sdo_gid above id, 0 if none. */
   public static ResultSet nextElement(Connection conn, String layer, Long id, Long next)
         throws SQLException {
      if (preparing(conn)) return row(conn, layer, id, next);
      Number gid = number(conn, "SELECT min(sdo_gid) FROM " + layer + "_SDOGEOM WHERE sdo_gid > ?", id);
      return row(conn, layer, id, gid == null ? 0 : gid.longValue());
   }

   /** SDO_TUNE.EXTENT_OF(layer, OUT xmin, OUT xmax, OUT ymin, OUT ymax): the box of all coordinates. */
   public static ResultSet extentOf(Connection conn, String layer, Double xmin, Double xmax,
         Double ymin, Double ymax) throws SQLException {
      if (preparing(conn)) return row(conn, layer, xmin, xmax, ymin, ymax);
      double box[] = null;
      try (Statement st = conn.createStatement();
           ResultSet rs = st.executeQuery("SELECT * FROM " + layer + "_SDOGEOM")) {
         ResultSetMetaData meta = rs.getMetaData();
         while (rs.next())
            for (int i = 1; i < meta.getColumnCount(); i++) {
               if (!meta.getColumnName(i).matches("SDO_X\\d+")) continue;
               double x = rs.getDouble(i);
               if (rs.wasNull()) continue;
               double y = rs.getDouble(i + 1);
               if (rs.wasNull()) continue;
               if (box == null) box = new double[] {x, x, y, y};
               box[0] = Math.min(box[0], x); box[1] = Math.max(box[1], x);
               box[2] = Math.min(box[2], y); box[3] = Math.max(box[3], y);
            }
      }
      if (box == null) return row(conn, layer, null, null, null, null);
      return row(conn, layer, box[0], box[1], box[2], box[3]);
   }

   /** HHLENGTH(code): the level byte of a full code. */
   public static Integer hhlength(byte[] code) {
      return code == null ? null : code[code.length - 1] & 0xff;
   }

   /** HHCELLBNDRY(code, dim, lb, ub, level, 'MIN'|'MAX'): an edge of the code's cell at level. */
   public static Double hhcellbndry(byte[] code, Integer dim, Double lb, Double ub, Integer level, String edge) {
      if (code == null || level == null) return null;
      Envelope box = Tiles.box(Tiles.cell(code, level), new double[] {lb, ub, lb, ub});
      boolean max = edge.equalsIgnoreCase("MAX");
      return dim == 1 ? (max ? box.getMaxX() : box.getMinX()) : (max ? box.getMaxY() : box.getMinY());
   }

   static final String[] NAMES = {"EQUAL", "DISJOINT", "TOUCH", "INSIDE", "CONTAINS", "OVERLAP"};

   /** The first of EQUAL, DISJOINT, TOUCH, INSIDE, CONTAINS that holds between a and b, else OVERLAP. */
   static String determine(Geometry a, Geometry b) {
      IntersectionMatrix m = RelateNG.relate(a, b);
      int da = a.getDimension(), db = b.getDimension();
      if (m.isEquals(da, db)) return "EQUAL";
      if (m.isDisjoint()) return "DISJOINT";
      if (m.isTouches(da, db)) return "TOUCH";
      if (m.isWithin()) return "INSIDE";
      if (m.isContains()) return "CONTAINS";
      return "OVERLAP";
   }

   /** DETERMINE gives the relation's name; ANYINTERACT or a name gives 'TRUE' or 'FALSE'. */
   static String relation(Geometry a, String mask, Geometry b) throws SQLException {
      String name = determine(a, b);
      if (mask.equalsIgnoreCase("DETERMINE")) return name;
      if (mask.equalsIgnoreCase("ANYINTERACT")) return name.equals("DISJOINT") ? "FALSE" : "TRUE";
      if (!List.of(NAMES).contains(mask.toUpperCase())) throw new SQLException("Unknown mask " + mask);
      return name.equalsIgnoreCase(mask) ? "TRUE" : "FALSE";
   }

   /** SDO_GEOM.RELATE(layer, gid1, mask, gid2) */
   public static String relate(Connection conn, String layer, Long gid1, String mask, Long gid2) throws SQLException {
      return relate(conn, layer, gid1, mask, layer, gid2);
   }

   /** SDO_GEOM.RELATE(layer1, gid1, mask, layer2, gid2) */
   public static String relate(Connection conn, String layer1, Long gid1, String mask, String layer2, Long gid2)
         throws SQLException {
      return relation(Geometries.of(conn, layer1, gid1), mask, Geometries.of(conn, layer2, gid2));
   }

   /** SDO_GEOM.INTERACT(layer, gid1, gid2): the relation's name. */
   public static String interact(Connection conn, String layer, Long gid1, Long gid2) throws SQLException {
      return relate(conn, layer, gid1, "DETERMINE", gid2);
   }

   /** SDO_GEOM.INTERACT(layer, gid1, mask, gid2): 'TRUE' or 'FALSE'. */
   public static String interact(Connection conn, String layer, Long gid1, String mask, Long gid2) throws SQLException {
      return relate(conn, layer, gid1, mask, gid2);
   }

   /** SDO_GEOM.INTERACT(layer, gid, tolx, toly, type, n, x1, y1, ...): the relation's name with a shape. */
   public static String interact(Connection conn, String layer, Long gid, Double tolx, Double toly, Integer type,
         Integer n, Double... xy) throws SQLException {
      List<Coordinate> points = new ArrayList<>();
      for (int i = 0; i + 1 < n && i + 1 < xy.length; i += 2) points.add(new Coordinate(xy[i], xy[i + 1]));
      return determine(Geometries.of(conn, layer, gid), Geometries.shape(type, points));
   }

   /** SDO_WINDOW.CLEAN_WINDOW(name): drops the window layer MDSYS.name_*. */
   public static ResultSet cleanWindow(Connection conn, String name) throws SQLException {
      if (!preparing(conn))
         try (Statement st = conn.createStatement()) {
            for (String suffix : new String[] {"_SDOLAYER", "_SDODIM", "_SDOGEOM", "_SDOINDEX"})
               st.execute("DROP TABLE IF EXISTS MDSYS." + name + suffix);
         }
      return row(conn, name);
   }

   /** SDO_WINDOW.CREATE_WINDOW_LAYER(name, 1, xlb, xub, xtol, dimname, 2, ylb, yub, ytol, dimname) */
   public static ResultSet createWindowLayer(Connection conn, String name, Integer d1, Double xlb, Double xub,
         Double xtol, String n1, Integer d2, Double ylb, Double yub, Double ytol, String n2) throws SQLException {
      if (!preparing(conn)) createWindowLayer(conn, name, null, null, d1, xlb, xub, xtol, n1, d2, ylb, yub, ytol, n2);
      return row(conn, name, d1, xlb, xub, xtol, n1, d2, ylb, yub, ytol, n2);
   }

   /** SDO_WINDOW.CREATE_WINDOW_LAYER(name, level, numtiles, 1, xlb, xub, xtol, dimname, 2, ...) */
   public static ResultSet createWindowLayer(Connection conn, String name, Integer level, Integer numtiles,
         Integer d1, Double xlb, Double xub, Double xtol, String n1, Integer d2, Double ylb, Double yub,
         Double ytol, String n2) throws SQLException {
      if (!preparing(conn)) {
         String layer = "MDSYS." + name;
         try (Statement st = conn.createStatement()) {
            st.execute("CREATE TABLE " + layer + "_SDOLAYER (sdo_ordcnt NUMBER, sdo_level NUMBER, sdo_numtiles NUMBER)");
            st.execute("CREATE TABLE " + layer + "_SDODIM (sdo_dimnum NUMBER, sdo_lb NUMBER, sdo_ub NUMBER, "
                  + "sdo_tolerance NUMBER, sdo_dimname VARCHAR2(64))");
            st.execute("CREATE TABLE " + layer + "_SDOGEOM (sdo_gid NUMBER, sdo_eseq NUMBER, sdo_etype NUMBER, "
                  + "sdo_seq NUMBER, sdo_x1 NUMBER, sdo_y1 NUMBER, sdo_x2 NUMBER, sdo_y2 NUMBER, sdo_x3 NUMBER, "
                  + "sdo_y3 NUMBER, sdo_x4 NUMBER, sdo_y4 NUMBER, sdo_x5 NUMBER, sdo_y5 NUMBER)");
            st.execute("CREATE TABLE " + layer + "_SDOINDEX (sdo_gid NUMBER, sdo_code RAW(255), sdo_maxcode RAW(255), "
                  + "sdo_groupcode RAW(255), sdo_meta RAW(255), sdo_tile RAW(255))");
         }
         update(conn, "INSERT INTO " + layer + "_SDOLAYER VALUES (10, ?, ?)", level, numtiles);
         update(conn, "INSERT INTO " + layer + "_SDODIM VALUES (?, ?, ?, ?, ?), (?, ?, ?, ?, ?)",
               d1, xlb, xub, xtol, n1, d2, ylb, yub, ytol, n2);
      }
      return row(conn, name, level, numtiles, d1, xlb, xub, xtol, n1, d2, ylb, yub, ytol, n2);
   }

   static void update(Connection conn, String sql, Object... args) throws SQLException {
      try (PreparedStatement st = conn.prepareStatement(sql)) {
         for (int i = 0; i < args.length; i++) st.setObject(i + 1, args[i]);
         st.executeUpdate();
      }
   }

   /**
    * Stores the ring of xy as a new geometry of schema.name and tessellates it: hybrid with the
    * window layer's level and numtiles when fixed is false, else fixed at level.
    */
   static long window(Connection conn, String schema, String name, Integer etype, Integer level, boolean fixed,
         Double[] xy) throws SQLException {
      String layer = schema + "." + name;
      List<Coordinate> ring = new ArrayList<>();
      for (int i = 0; i + 1 < xy.length; i += 2) ring.add(new Coordinate(xy[i], xy[i + 1]));
      long gid = Geometries.write(conn, layer, etype, ring);
      Geometry g = Geometries.shape(etype, ring);
      double[] dims = Tiles.dims(conn, layer);
      if (fixed) {
         Tiles.insert(conn, layer, Tiles.columns(conn, layer), gid, Tiles.fixed(g, dims, level), 0);
      } else {
         Number group = number(conn, "SELECT sdo_level FROM " + layer + "_SDOLAYER");
         Number tiles = number(conn, "SELECT sdo_numtiles FROM " + layer + "_SDOLAYER");
         if (group == null || tiles == null) throw new SQLException("Window layer " + layer + " has no level and numtiles");
         Tiles.insert(conn, layer, Tiles.columns(conn, layer), gid, Tiles.hybrid(g, dims, group.intValue(), tiles.intValue()),
               group.intValue());
      }
      return gid;
   }

   /** MDSYS.BUILD_WINDOW(schema, name, etype, level, x1, y1, ..., x5, y5, OUT gid) */
   public static ResultSet buildWindow(Connection conn, String schema, String name, Integer etype, Integer level,
         Double x1, Double y1, Double x2, Double y2, Double x3, Double y3, Double x4, Double y4, Double x5,
         Double y5, Long gid) throws SQLException {
      if (!preparing(conn))
         gid = window(conn, schema, name, etype, level, false, new Double[] {x1, y1, x2, y2, x3, y3, x4, y4, x5, y5});
      return row(conn, schema, name, etype, level, x1, y1, x2, y2, x3, y3, x4, y4, x5, y5, gid);
   }

   /** MDSYS.BUILD_WINDOW_FIXED(schema, name, etype, level, x1, y1, ..., x5, y5, OUT gid) */
   public static ResultSet buildWindowFixed(Connection conn, String schema, String name, Integer etype,
         Integer level, Double x1, Double y1, Double x2, Double y2, Double x3, Double y3, Double x4, Double y4,
         Double x5, Double y5, Long gid) throws SQLException {
      if (!preparing(conn))
         gid = window(conn, schema, name, etype, level, true, new Double[] {x1, y1, x2, y2, x3, y3, x4, y4, x5, y5});
      return row(conn, schema, name, etype, level, x1, y1, x2, y2, x3, y3, x4, y4, x5, y5, gid);
   }

   static ResultSet genericWindow(Connection conn, String schema, String name, Integer etype, Integer level,
         Long gid, Double[] xy, boolean fixed) throws SQLException {
      if (!preparing(conn)) gid = window(conn, schema, name, etype, level, fixed, xy);
      Object[] values = new Object[5 + xy.length];
      System.arraycopy(new Object[] {schema, name, etype, level, gid}, 0, values, 0, 5);
      System.arraycopy(xy, 0, values, 5, xy.length);
      return row(conn, values);
   }

   /** MDSYS.BUILD_GENERICWINDOW(schema, name, etype, level, OUT gid, x1, y1, ...) */
   public static ResultSet buildGenericwindow(Connection conn, String schema, String name, Integer etype,
         Integer level, Long gid, Double... xy) throws SQLException {
      return genericWindow(conn, schema, name, etype, level, gid, xy, false);
   }

   /** MDSYS.BUILD_GENERICWINDOW_FIXED(schema, name, etype, level, OUT gid, x1, y1, ...) */
   public static ResultSet buildGenericwindowFixed(Connection conn, String schema, String name, Integer etype,
         Integer level, Long gid, Double... xy) throws SQLException {
      return genericWindow(conn, schema, name, etype, level, gid, xy, true);
   }

   /**
    * Tessellates every gid of layer_SDOGEOM into layer_SDOINDEX, fixed at level or, when level is
    * null, hybrid with layer_SDOLAYER's sdo_level and sdo_numtiles; commits every n geometries
    * when n is given.
    */
   static void index(Connection conn, String layer, Integer level, Long n) throws SQLException {
      double[] dims = Tiles.dims(conn, layer);
      int group = 0, tiles = 0;
      if (level == null) {
         group = number(conn, "SELECT sdo_level FROM " + layer + "_SDOLAYER").intValue();
         tiles = number(conn, "SELECT sdo_numtiles FROM " + layer + "_SDOLAYER").intValue();
      }
      List<String> columns = Tiles.columns(conn, layer);
      long count = 0;
      for (Map.Entry<Long, Geometry> e : Geometries.read(conn, layer, null).entrySet()) {
         Geometry g = e.getValue();
         Tiles.insert(conn, layer, columns, e.getKey(), level == null ? Tiles.hybrid(g, dims, group, tiles)
               : Tiles.fixed(g, dims, level), group);
         if (n != null && n > 0 && ++count % n == 0 && !conn.getAutoCommit()) conn.commit();
      }
   }

   /** MDSYS.POPULATE_INDEX(layer) */
   public static ResultSet populateIndex(Connection conn, String layer) throws SQLException {
      if (!preparing(conn)) index(conn, layer, null, null);
      return row(conn, layer);
   }

   /** MDSYS.UPDATE_INDEX(user, layer, n) */
   public static ResultSet updateIndex(Connection conn, String user, String layer, Long n) throws SQLException {
      if (!preparing(conn)) index(conn, layer, null, n);
      return row(conn, user, layer, n);
   }

   /** MDSYS.POPULATE_INDEX_FIXED(layer, level, a, b, c) */
   public static ResultSet populateIndexFixed(Connection conn, String layer, Integer level, Integer a, Integer b,
         Integer c) throws SQLException {
      if (!preparing(conn)) index(conn, layer, level, null);
      return row(conn, layer, level, a, b, c);
   }

   /** MDSYS.UPDATE_INDEX_FIXED(user, layer, level, a, b, c, n) */
   public static ResultSet updateIndexFixed(Connection conn, String user, String layer, Integer level, Integer a,
         Integer b, Integer c, Long n) throws SQLException {
      if (!preparing(conn)) index(conn, layer, level, n);
      return row(conn, user, layer, level, a, b, c, n);
   }

   /**
    * MDSYS.LEVEL_OF_ESTIMATE(layer, maxtiles, mode, OUT level): the largest level, up to the
    * finest whose cells are at least the tolerance wide, whose tile count stays <= maxtiles.
    */
   public static ResultSet levelOfEstimate(Connection conn, String layer, Integer maxtiles, String mode,
         Integer level) throws SQLException {
      if (preparing(conn)) return row(conn, layer, maxtiles, mode, level);
      double[] dims = Tiles.dims(conn, layer);
      double tolx = number(conn, "SELECT sdo_tolerance FROM " + layer + "_SDODIM WHERE sdo_dimnum = 1").doubleValue();
      double toly = number(conn, "SELECT sdo_tolerance FROM " + layer + "_SDODIM WHERE sdo_dimnum = 2").doubleValue();
      List<Envelope> boxes = new ArrayList<>();
      for (Geometry g : Geometries.read(conn, layer, null).values()) boxes.add(g.getEnvelopeInternal());
      if (mode.equalsIgnoreCase("LAYER_EXTENT") || mode.equalsIgnoreCase("AVG_GID_EXTENT")) {
         Envelope one = new Envelope();
         double w = 0, h = 0;
         for (Envelope e : boxes) {
            one.expandToInclude(e);
            w += e.getWidth();
            h += e.getHeight();
         }
         if (mode.equalsIgnoreCase("AVG_GID_EXTENT") && !boxes.isEmpty())
            one = new Envelope(0, w / boxes.size(), 0, h / boxes.size());
         boxes = List.of(one);
      } else if (!mode.equalsIgnoreCase("ALL_GID_EXTENT")) {
         throw new SQLException("Unknown extent mode " + mode);
      }
      int best = 1;
      for (int l = 1; l <= 32; l++) {
         double cw = (dims[1] - dims[0]) / Math.pow(2, l), ch = (dims[3] - dims[2]) / Math.pow(2, l);
         if (cw < tolx || ch < toly) break;
         double count = 0;
         for (Envelope e : boxes) count += (Math.floor(e.getWidth() / cw) + 1) * (Math.floor(e.getHeight() / ch) + 1);
         if (count > maxtiles) break;
         best = l;
      }
      return row(conn, layer, maxtiles, mode, best);
   }
}
