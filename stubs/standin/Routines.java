/*
 * STAND-IN: the server's spatial routines in the schemas mdsys and sdo_tune, written for this
 * project from its callers and STANDIN.md. Each is an H2 Java alias. A routine with OUT
 * parameters returns one row with a column for every parameter of the call, OUT parameter N in
 * column N; while H2 prepares the call (URL jdbc:columnlist:connection) it returns the columns
 * only and changes nothing.
 */
package standin;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import org.h2.tools.SimpleResultSet;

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
      try (java.sql.PreparedStatement st = conn.prepareStatement(sql)) {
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
}
