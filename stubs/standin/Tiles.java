/*
 * STAND-IN: the tile codes and the fixed and hybrid tessellations of the stand-in server, as
 * STANDIN.md specifies them. A cell at level L (1..32) is (i, j), 0 <= i, j < 2^L, in the layer's
 * dimension box. Its path is 8 bytes, 2 bits a level from level 1 on (the x bit, then the y bit),
 * left-aligned; its maxcode is the path with the unused bits 1; its full code is the path
 * followed by one byte holding L.
 */
package standin;

import java.nio.ByteBuffer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;

class Tiles {

   /** Cell (i, j) at level, with the level-G cell it belongs to in a hybrid index. */
   static class Tile {
      final long i, j;
      final int level;

      Tile(long i, long j, int level) {
         this.i = i;
         this.j = j;
         this.level = level;
      }

      long path() {
         long p = 0;
         for (int k = 1; k <= level; k++) {
            p |= ((i >> (level - k)) & 1) << (65 - 2 * k);
            p |= ((j >> (level - k)) & 1) << (64 - 2 * k);
         }
         return p;
      }

      Tile ancestor(int at) {
         return new Tile(i >> (level - at), j >> (level - at), at);
      }
   }

   static byte[] bytes(long path) {
      return ByteBuffer.allocate(8).putLong(path).array();
   }

   static byte[] fullCode(Tile t) {
      return ByteBuffer.allocate(9).putLong(t.path()).put((byte) t.level).array();
   }

   static long maxcode(Tile t) {
      return t.level >= 32 ? t.path() : t.path() | (-1L >>> (2 * t.level));
   }

   /** The cell of code's path at level. */
   static Tile cell(byte[] code, int level) {
      long p = ByteBuffer.wrap(code, 0, 8).getLong(), i = 0, j = 0;
      for (int k = 1; k <= level; k++) {
         i = (i << 1) | ((p >>> (65 - 2 * k)) & 1);
         j = (j << 1) | ((p >>> (64 - 2 * k)) & 1);
      }
      return new Tile(i, j, level);
   }

   /** The box of a cell in the dimension box {xlb, xub, ylb, yub}. */
   static Envelope box(Tile t, double[] dims) {
      double w = (dims[1] - dims[0]) / Math.pow(2, t.level), h = (dims[3] - dims[2]) / Math.pow(2, t.level);
      return new Envelope(dims[0] + t.i * w, dims[0] + (t.i + 1) * w, dims[2] + t.j * h, dims[2] + (t.j + 1) * h);
   }

   static boolean meets(Tile t, Geometry g, double[] dims) {
      return Geometries.FACTORY.toGeometry(box(t, dims)).intersects(g);
   }

   /** The children of the tiles one level down that the geometry intersects. */
   static List<Tile> split(List<Tile> tiles, Geometry g, double[] dims) {
      List<Tile> children = new ArrayList<>();
      for (Tile t : tiles)
         for (int c = 0; c < 4; c++) {
            Tile child = new Tile(2 * t.i + (c >> 1), 2 * t.j + (c & 1), t.level + 1);
            if (meets(child, g, dims)) children.add(child);
         }
      return children;
   }

   /** Fixed tessellation: the level-L cells the geometry intersects. */
   static List<Tile> fixed(Geometry g, double[] dims, int level) {
      List<Tile> tiles = new ArrayList<>();
      tiles.add(new Tile(0, 0, 0));
      for (int l = 0; l < level; l++) tiles = split(tiles, g, dims);
      return tiles;
   }

   /** Hybrid tessellation: level-G cells, split while every tile's split keeps count <= T. */
   static List<Tile> hybrid(Geometry g, double[] dims, int group, int numtiles) {
      List<Tile> tiles = fixed(g, dims, group);
      while (!tiles.isEmpty() && tiles.get(0).level < 32) {
         List<Tile> finer = split(tiles, g, dims);
         if (finer.size() > numtiles) break;
         tiles = finer;
      }
      return tiles;
   }

   /** X_SDODIM's dimensions 1 and 2 as {xlb, xub, ylb, yub}. */
   static double[] dims(Connection conn, String layer) throws SQLException {
      double[] dims = new double[4];
      try (PreparedStatement st = conn.prepareStatement("SELECT sdo_dimnum, sdo_lb, sdo_ub FROM "
            + layer + "_SDODIM WHERE sdo_dimnum IN (1, 2)"); ResultSet rs = st.executeQuery()) {
         while (rs.next()) {
            int d = 2 * (rs.getInt(1) - 1);
            dims[d] = rs.getDouble(2);
            dims[d + 1] = rs.getDouble(3);
         }
      }
      return dims;
   }

   /** The columns among sdo_code, sdo_maxcode, sdo_groupcode, sdo_meta and sdo_tile that layer_SDOINDEX has. */
   static List<String> columns(Connection conn, String layer) throws SQLException {
      List<String> columns = new ArrayList<>();
      try (PreparedStatement st = conn.prepareStatement("SELECT * FROM " + layer + "_SDOINDEX WHERE 1 = 0");
           ResultSet rs = st.executeQuery()) {
         ResultSetMetaData meta = rs.getMetaData();
         for (int i = 1; i <= meta.getColumnCount(); i++)
            if (meta.getColumnName(i).matches("SDO_(CODE|MAXCODE|GROUPCODE|META|TILE)")) columns.add(meta.getColumnName(i));
      }
      return columns;
   }

   /**
    * Writes the index rows of gid's tiles into layer_SDOINDEX, filling its columns (from
    * columns()); group is the hybrid group level, 0 for a fixed index.
    */
   static void insert(Connection conn, String layer, List<String> columns, long gid, List<Tile> tiles, int group)
         throws SQLException {
      StringBuilder sql = new StringBuilder("INSERT INTO " + layer + "_SDOINDEX (SDO_GID");
      for (String c : columns) sql.append(", ").append(c);
      sql.append(") VALUES (?").append(", ?".repeat(columns.size())).append(")");
      try (PreparedStatement st = conn.prepareStatement(sql.toString())) {
         for (Tile t : tiles) {
            st.setLong(1, gid);
            for (int c = 0; c < columns.size(); c++) {
               byte[] value;
               switch (columns.get(c)) {
                  case "SDO_CODE": value = bytes(t.path()); break;
                  case "SDO_MAXCODE": value = bytes(maxcode(t)); break;
                  case "SDO_GROUPCODE": value = group > 0 ? fullCode(t.ancestor(group)) : null; break;
                  case "SDO_META": value = new byte[] {(byte) t.level}; break;
                  default: value = fullCode(t);
               }
               st.setBytes(c + 2, value);
            }
            st.addBatch();
         }
         st.executeBatch();
      }
   }
}
