/*
 * STAND-IN: not the database maker's driver. A small JDBC driver written for this project's
 * stand-in spatial database server (see README and standin.SpatialServer). It accepts the
 * program's URLs jdbc:oracle:<thin|oci7|oci8>:@(description=(address=(host=H)(protocol=tcp)
 * (port=P))(connect_data=(sid=S))) and opens the stand-in instance S over H2's TCP protocol.
 */
package oracle.jdbc.driver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OracleDriver implements Driver {

   static final Pattern URL = Pattern.compile("jdbc:oracle:(thin|oci7|oci8):@.*");

   static {
      try {
         DriverManager.registerDriver(new OracleDriver());
      } catch (SQLException e) {
         throw new ExceptionInInitializerError(e);
      }
   }

   public boolean acceptsURL(String url) {
      return url != null && URL.matcher(url).matches();
   }

   /** The value of (key=value) in the connect descriptor. */
   static String part(String url, String key) throws SQLException {
      Matcher m = Pattern.compile("\\(" + key + "=([^)]*)\\)", Pattern.CASE_INSENSITIVE).matcher(url);
      if (!m.find()) throw new SQLException("Connect descriptor lacks " + key + ": " + url);
      return m.group(1).trim();
   }

   public Connection connect(String url, Properties info) throws SQLException {
      if (!acceptsURL(url)) return null;
      Properties h2 = new Properties();
      h2.setProperty("user", info.getProperty("user", ""));
      h2.setProperty("password", info.getProperty("password", ""));
      String h2url = "jdbc:h2:tcp://" + part(url, "host") + ":" + part(url, "port") + "/"
            + part(url, "sid") + "/mdsys;MODE=Oracle";
      return (Connection) wrap(new org.h2.Driver().connect(h2url, h2), Connection.class);
   }

   /**
    * Hands out target through a proxy that answers enquoteIdentifier with JDBC's default (a
    * simple identifier stays unquoted) and passes every other call on; statements made through
    * the proxy are wrapped the same way.
    */
   static Object wrap(Object target, Class<?> type) {
      InvocationHandler handler = (proxy, method, args) -> {
         if (method.getName().equals("enquoteIdentifier"))
            return InvocationHandler.invokeDefault(proxy, method, args);
         Object result;
         try {
            result = method.invoke(target, args);
         } catch (InvocationTargetException e) {
            throw e.getCause();
         }
         if (result instanceof Statement && method.getReturnType().isInterface())
            return wrap(result, method.getReturnType());
         return result;
      };
      return Proxy.newProxyInstance(OracleDriver.class.getClassLoader(), new Class<?>[] {type}, handler);
   }

   public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
      return new DriverPropertyInfo[0];
   }

   public int getMajorVersion() {
      return 1;
   }

   public int getMinorVersion() {
      return 0;
   }

   public boolean jdbcCompliant() {
      return false;
   }

   public Logger getParentLogger() throws SQLFeatureNotSupportedException {
      throw new SQLFeatureNotSupportedException();
   }
}
