/*
 * STAND-IN: the spatial database server that the program talks to cannot be had here. This
 * main class starts a small replacement: an H2 database (Oracle mode) served over TCP, holding
 * the dictionary views, the table mdsys.sdosuite$dictionary and the mdsys routines of
 * standin.Routines. Arguments: port, data folder, SID, user, password. The instance SID lives at
 * <data folder>/<SID>/mdsys and is created on first start with that user as its administrator.
 */
package standin;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.h2.tools.Server;

public class SpatialServer {

   /** name = class method, installed as CREATE ALIAS name FOR 'class.method' */
   static final String[][] ROUTINES = {
      {"MDSYS.VERIFY_LAYER", "Routines.verifyLayer"},
      {"MDSYS.CODE_SIZE", "Routines.codeSize"},
      {"MDSYS.NEXT_ELEMENT", "Routines.nextElement"},
      {"SDO_TUNE.EXTENT_OF", "Routines.extentOf"},
      {"HHLENGTH", "Routines.hhlength"},
      {"HHCELLBNDRY", "Routines.hhcellbndry"},
      {"SDO_GEOM.RELATE", "Routines.relate"},
      {"SDO_GEOM.INTERACT", "Routines.interact"},
      {"SDO_WINDOW.CLEAN_WINDOW", "Routines.cleanWindow"},
      {"SDO_WINDOW.CREATE_WINDOW_LAYER", "Routines.createWindowLayer"},
      {"MDSYS.BUILD_WINDOW", "Routines.buildWindow"},
      {"MDSYS.BUILD_WINDOW_FIXED", "Routines.buildWindowFixed"},
      {"MDSYS.BUILD_GENERICWINDOW", "Routines.buildGenericwindow"},
      {"MDSYS.BUILD_GENERICWINDOW_FIXED", "Routines.buildGenericwindowFixed"},
      {"MDSYS.POPULATE_INDEX", "Routines.populateIndex"},
      {"MDSYS.UPDATE_INDEX", "Routines.updateIndex"},
      {"MDSYS.POPULATE_INDEX_FIXED", "Routines.populateIndexFixed"},
      {"MDSYS.UPDATE_INDEX_FIXED", "Routines.updateIndexFixed"},
      {"MDSYS.LEVEL_OF_ESTIMATE", "Routines.levelOfEstimate"},
   };

   public static void main(String[] args) throws SQLException {
      if (args.length != 5) {
         System.err.println("usage: SpatialServer port folder SID user password");
         System.exit(2);
      }
      Server server = start(Integer.parseInt(args[0]), new File(args[1]), args[2], args[3], args[4]);
      System.out.println("Stand-in spatial server: instance " + args[2] + " listening on port "
            + server.getPort() + " (" + server.getURL() + ")");
   }

   /** Creates or opens the instance, installs its objects and serves it over TCP. */
   public static Server start(int port, File folder, String sid, String user, String password)
         throws SQLException {
      String url = "jdbc:h2:" + new File(folder, sid + "/mdsys").getAbsolutePath() + ";MODE=Oracle";
      try (Connection conn = DriverManager.getConnection(url, user, password);
           Statement st = conn.createStatement()) {
         for (String schema : new String[] {"MDSYS", "SDO_GEOM", "SDO_WINDOW", "SDO_TUNE"})
            st.execute("CREATE SCHEMA IF NOT EXISTS " + schema);
         String publicTables = "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES "
               + "WHERE TABLE_SCHEMA = 'PUBLIC' AND TABLE_TYPE = 'BASE TABLE'";
         st.execute("CREATE OR REPLACE VIEW PUBLIC.TAB AS SELECT TABLE_NAME TNAME FROM ("
               + publicTables + ")");
         st.execute("CREATE OR REPLACE VIEW PUBLIC.USER_TAB_COLUMNS AS SELECT TABLE_NAME, COLUMN_NAME "
               + "FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = 'PUBLIC' "
               + "AND TABLE_NAME IN (" + publicTables + ")");
         st.execute("CREATE OR REPLACE VIEW PUBLIC.USER_IND_COLUMNS AS SELECT INDEX_NAME, TABLE_NAME, "
               + "COLUMN_NAME FROM INFORMATION_SCHEMA.INDEX_COLUMNS WHERE TABLE_SCHEMA = 'PUBLIC' "
               + "AND TABLE_NAME IN (" + publicTables + ")");
         st.execute("CREATE TABLE IF NOT EXISTS MDSYS.SDOSUITE$DICTIONARY (SDO_PREFIX VARCHAR2(64), "
               + "ATTRIBUTE_TABLE VARCHAR2(64), KEY_ATTRIBUTE VARCHAR2(64))");
         for (String[] routine : ROUTINES)
            st.execute("CREATE ALIAS IF NOT EXISTS " + routine[0] + " FOR 'standin." + routine[1] + "'");
      }
      return Server.createTcpServer("-tcpPort", String.valueOf(port), "-baseDir",
            folder.getAbsolutePath()).start();
   }
}
