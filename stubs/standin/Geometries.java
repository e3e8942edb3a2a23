/*
 * STAND-IN: reads and writes the geometries of a layer's X_SDOGEOM table for the stand-in
 * server's routines, as STANDIN.md describes them: a gid's rows by sdo_eseq then sdo_seq, x/y
 * pairs from sdo_x1/sdo_y1 on, etype 1 point, 2 line, 3 polygon ring, and a row with sdo_seq > 0
 * starting with the last point of the row before it. Geometry itself is JTS's.
 */
package standin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;

class Geometries {

   static final GeometryFactory FACTORY = new GeometryFactory();

   /** Every gid's geometry (all its elements together), or only gid's when gid is not null. */
   static Map<Long, Geometry> read(Connection conn, String layer, Long gid) throws SQLException {
      Map<Long, List<Geometry>> elements = new LinkedHashMap<>();
      String sql = "SELECT * FROM " + layer + "_SDOGEOM" + (gid == null ? "" : " WHERE sdo_gid = ?")
            + " ORDER BY sdo_gid, sdo_eseq, sdo_seq";
      try (PreparedStatement st = conn.prepareStatement(sql)) {
         if (gid != null) st.setLong(1, gid);
         try (ResultSet rs = st.executeQuery()) {
            ResultSetMetaData meta = rs.getMetaData();
            int x1 = rs.findColumn("SDO_X1");
            long curGid = 0, curEseq = 0;
            int etype = 0;
            List<Coordinate> points = null;
            while (rs.next()) {
               long g = rs.getLong("SDO_GID"), eseq = rs.getLong("SDO_ESEQ");
               boolean next = points != null && g == curGid && eseq == curEseq && rs.getLong("SDO_SEQ") > 0;
               if (!next) {
                  if (points != null) element(elements, curGid, etype, points);
                  points = new ArrayList<>();
                  curGid = g;
                  curEseq = eseq;
                  etype = rs.getInt("SDO_ETYPE");
               }
               for (int i = x1; i < meta.getColumnCount(); i += 2) {
                  double x = rs.getDouble(i);
                  if (rs.wasNull()) break;
                  double y = rs.getDouble(i + 1);
                  if (rs.wasNull()) break;
                  if (!(next && i == x1)) points.add(new Coordinate(x, y));
               }
            }
            if (points != null) element(elements, curGid, etype, points);
         }
      }
      Map<Long, Geometry> result = new LinkedHashMap<>();
      for (Map.Entry<Long, List<Geometry>> e : elements.entrySet())
         result.put(e.getKey(), FACTORY.buildGeometry(e.getValue()));
      return result;
   }

   static void element(Map<Long, List<Geometry>> elements, long gid, int etype, List<Coordinate> points) {
      elements.computeIfAbsent(gid, k -> new ArrayList<>()).add(shape(etype, points));
   }

   /** The point (etype 1, first point), line (2) or polygon (3) of points. */
   static Geometry shape(int etype, List<Coordinate> points) {
      Coordinate[] c = points.toArray(new Coordinate[0]);
      switch (etype) {
         case 1: return FACTORY.createPoint(c[0]);
         case 2: return FACTORY.createLineString(c);
         case 3: return FACTORY.createPolygon(c);
         default: throw new IllegalArgumentException("Unknown element type " + etype);
      }
   }

   /** The geometry of one gid; an error when it has none. */
   static Geometry of(Connection conn, String layer, long gid) throws SQLException {
      Geometry g = read(conn, layer, gid).get(gid);
      if (g == null) throw new SQLException("No geometry " + gid + " in " + layer);
      return g;
   }

   /**
    * Stores points as element 0 of type etype under a new gid (the largest + 1) in the rows of
    * layer_SDOGEOM, each continuation row repeating the last point of the row before; returns it.
    */
   static long write(Connection conn, String layer, int etype, List<Coordinate> points) throws SQLException {
      long gid = Routines.number(conn, "SELECT nvl(max(sdo_gid), 0) + 1 FROM " + layer + "_SDOGEOM").longValue();
      int pairs;
      try (PreparedStatement st = conn.prepareStatement("SELECT * FROM " + layer + "_SDOGEOM WHERE 1 = 0");
           ResultSet rs = st.executeQuery()) {
         pairs = (rs.getMetaData().getColumnCount() - rs.findColumn("SDO_X1") + 1) / 2;
      }
      int next = 0;
      for (int seq = 0; next < points.size(); seq++) {
         List<Coordinate> row = new ArrayList<>();
         if (seq > 0) row.add(points.get(next - 1));
         while (row.size() < pairs && next < points.size()) row.add(points.get(next++));
         StringBuilder cols = new StringBuilder("sdo_gid, sdo_eseq, sdo_etype, sdo_seq");
         StringBuilder marks = new StringBuilder("?, 0, ?, ?");
         for (int i = 1; i <= row.size(); i++) {
            cols.append(", sdo_x").append(i).append(", sdo_y").append(i);
            marks.append(", ?, ?");
         }
         try (PreparedStatement st = conn.prepareStatement("INSERT INTO " + layer + "_SDOGEOM (" + cols
               + ") VALUES (" + marks + ")")) {
            st.setLong(1, gid);
            st.setInt(2, etype);
            st.setInt(3, seq);
            for (int i = 0; i < row.size(); i++) {
               st.setDouble(4 + 2 * i, row.get(i).x);
               st.setDouble(5 + 2 * i, row.get(i).y);
            }
            st.executeUpdate();
         }
      }
      return gid;
   }
}
