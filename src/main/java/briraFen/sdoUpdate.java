/*
 * Creates, samples, drops, fills and re-indexes a spatial layer kept as four database tables, each
 * named by a base name plus one of the suffixes _sdolayer, _sdodim, _sdogeom and _sdoindex, all
 * through one JDBC Connection. ImportAscii tokenizes a text stream into points, lines and polygons
 * and hands each one to Insert, which splits a geometry into fixed-width coordinate rows. The two
 * populate methods then rebuild _sdoindex through stored procedures. The connection and table name
 * are shared state that Create, CreateFixed and Sample replace, so later calls act on the new
 * layer. Most failures are written to an optional error window and reported as false.
 */
package briraFen;

import java.io.IOException;
import java.io.InputStream;
import java.io.StreamTokenizer;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Callers attach the layer, info and output windows through the setters before use. PopulateIndex
 * and PopulateIndexFixed dereference SDOinfo without a null check, and a null there surfaces as an
 * exception that the method catches. SDOtext and SDOerror may stay null, because every use checks
 * them first.
 */
public class sdoUpdate
{
    /**
     * Most operations call parentLayer.VerifyLayer() before touching tables. A null parent throws
     * out of PopulateIndex, PopulateIndexFixed and ImportAscii, where that call sits outside the
     * try block. In Remove, Sample, Create and CreateFixed it is caught instead, and they return
     * false.
     */
    sdoLayer        parentLayer;
    /**
     * Base name of the layer. Every SQL statement appends a suffix such as _sdogeom to it, and the
     * populate methods upper-case it to match the names stored in user_ind_columns.
     */
    String          SDOtablename;
    boolean         hybridSchema;
    /**
     * Connection used for all SQL here. Remove, Sample, Create and CreateFixed overwrite it with
     * the connection they are given.
     */
    Connection      SDOconn;
    /**
     * Cached layer metadata. Insert sizes its rows from GetOordinates(), and the populate methods
     * keep its level (and tile count) in step with what they write to _sdolayer.
     */
    sdoInfo         SDOinfo;
    ObjectList      SDOdimensions;
    /**
     * Optional progress sink. Only the populate methods write to it, to announce which transaction
     * mode they are using.
     */
    sdoTextArea     SDOtext;
    /**
     * Optional error sink. Every catch block writes the exception message here when it is set, so
     * leaving it null silences all error output.
     */
    sdoErrorWindow  SDOerror;

    public sdoUpdate()
    {
        SDOinfo = null;
        SDOtablename = null;
        SDOconn = null;
        SDOdimensions = null;
        SDOtext = null;
        SDOerror = null;
        parentLayer = null;
        // Only this constructor sets hybridSchema to true; the three-argument constructor leaves
        // it at the Java default of false.
        hybridSchema = true;
    }

    /**
     * Binds the layer to an existing connection and table name. SDOinfo, both windows and
     * hybridSchema keep their defaults (null, null, null, false) until the setters change them.
     */
    public sdoUpdate(sdoLayer parent,Connection conn,String tname)
    {
        parentLayer = parent;
        SDOconn = conn;
        SDOtablename = new String();
        SDOtablename = tname;
        SDOdimensions = null;
    }
    
    /**
     * Either argument may be null, since each one is null-checked wherever it is used.
     */
    public void setTextArea(sdoTextArea text,sdoErrorWindow error)
    {
        SDOtext = text;
        SDOerror = error;
    }

    public void setParent(sdoLayer tparent)
    {
        parentLayer = tparent;
    }

    public void setSDOinfo(sdoInfo inf)
    {
        SDOinfo = inf;
    }
    
    public void setSDOschema(boolean flag)
    {
        hybridSchema = flag;
    }

    public void setSDOdim(ObjectList dim)
    {
        SDOdimensions = dim;
    }

    /**
     * Rebuilds the variable-tile index. It records level and numtiles in _sdolayer and SDOinfo,
     * drops every index on the geometry and index tables, and recreates the gid index on _sdogeom.
     * It then empties _sdoindex, runs a stored procedure to fill it, and indexes it on gid, code
     * and groupcode. It returns false without running any SQL when the layer does not verify, and
     * false on any exception; steps that already ran before a failure are not undone here.
     */
    public boolean PopulateIndex(String user,int level,int numtiles,boolean singleTransaction,long transactionSize)
    {
        if(!parentLayer.VerifyLayer())
        {
            return(false);
        }
        Statement stmt = null;
        ResultSet rset = null;
        PreparedStatement proc;
        try
        {
            stmt = SDOconn.createStatement();
            String q = new String("UPDATE ");
            q = q.concat(SDOtablename).concat("_sdolayer ");
            // Level and numtiles are written unquoted as numbers. The UPDATE has no WHERE clause,
            // so every row of _sdolayer receives the new values.
            q = q.concat("SET sdo_level = ").concat(String.valueOf(level));
            q = q.concat(", sdo_numtiles = ").concat(String.valueOf(numtiles));
            stmt.executeUpdate(q);
            // SDOinfo changes only after the UPDATE succeeded, so a failing UPDATE leaves the
            // cached values as they were.
            SDOinfo.SetLevel(level);
            SDOinfo.SetNumTiles(numtiles);

            // The data dictionary stores unquoted identifiers in upper case, hence toUpperCase on
            // the base name. For example, base name roads matches the table names ROADS_SDOGEOM
            // and ROADS_SDOINDEX.
            q = "SELECT index_name FROM user_ind_columns WHERE table_name = '";
            q = q.concat(SDOtablename.toUpperCase()).concat("_SDOGEOM' OR ");
            q = q.concat("table_name = '").concat(SDOtablename.toUpperCase());
            q = q.concat("_SDOINDEX'");

            rset = stmt.executeQuery(q);
            // Each DROP runs on its own short-lived statement. Executing anything on stmt would
            // close rset, which the loop is still reading, so stmt cannot be reused inside the
            // loop.
            Statement xstmt = null;
            while(rset.next())
            {
                String IndexName = rset.getString(1);
                q = "DROP INDEX ".concat(IndexName);
                xstmt = SDOconn.createStatement();
                xstmt.executeUpdate(q);
                xstmt.close();
            }
            // The loop removed every index on _sdogeom, so the gid index is rebuilt here, before
            // the procedure runs.
            q = "CREATE INDEX ".concat(SDOtablename).concat("_gid ON ");
            q = q.concat(SDOtablename).concat("_sdogeom(sdo_gid)");
            stmt.executeUpdate(q);
         
            // _sdoindex is emptied so the procedure refills it from scratch rather than adding to
            // old rows.
            q = "TRUNCATE TABLE ".concat(SDOtablename).concat("_sdoindex");
            stmt.executeUpdate(q);
            
            // singleTransaction chooses populate_index(table) for a single pass. Otherwise the
            // code calls update_index(user, table, transactionSize), and the message shows
            // transactionSize as the number of geometries per commit.
            if(singleTransaction)
            {
                if(SDOtext != null)
                {
                    SDOtext.appendText("in a single transaction ... ");
                }
                proc = SDOconn.prepareCall("{call mdsys.populate_index(?)}");
                proc.setString(1,SDOtablename);
            }
            else
            {
                if(SDOtext != null)
                {
                    SDOtext.appendText("in multiple transactions (commit every "+transactionSize+" geometries) ... ");
                }
                proc = SDOconn.prepareCall("{call mdsys.update_index(?,?,?)}");
                proc.setString(1,user);
                proc.setString(2,SDOtablename);
                proc.setLong(3,transactionSize);
            }
            proc.executeQuery();
            proc.close();

            // The indexes on _sdoindex are created only after the procedure has filled the table.
            // Their names come from the base name, for example roads_i_gid, roads_i_code and
            // roads_i_groupcode.
            q = "CREATE INDEX ".concat(SDOtablename).concat("_i_gid ON ");
            q = q.concat(SDOtablename).concat("_sdoindex(sdo_gid)");
            stmt.executeUpdate(q);

            q = "CREATE INDEX ".concat(SDOtablename).concat("_i_code ON ");
            q = q.concat(SDOtablename).concat("_sdoindex(sdo_code)");
            stmt.executeUpdate(q);

            q = "CREATE INDEX ".concat(SDOtablename).concat("_i_groupcode ON ");
            q = q.concat(SDOtablename).concat("_sdoindex(sdo_groupcode)");
            stmt.executeUpdate(q);

            rset.close();
            stmt.close();
        }
        catch(Exception except)
        {
            // Every failure gets the same hint about a missing SDO_TILE column, printed after the
            // real message, whichever step actually raised the exception.
            if(SDOerror != null)
            {
                SDOerror.appendText(except.getMessage()+"\n");
                SDOerror.appendText("\nYour index table "+SDOtablename+"_SDOINDEX may not have the column SDO_TILE\n");
                SDOerror.appendText("which is required by this application.  You may create the column by doing the following in SQLPLUS\n");
                SDOerror.appendText("ALTER TABLE "+SDOtablename+"_SDOINDEX ADD SDO_TILE RAW(255) ;\n");
                SDOerror.appendText("Then attempt to re-index again using this application");
            }
            // Cleanup closes are wrapped in their own try, so a failing close is reported
            // separately and the method still returns false.
            try
            {
                if(rset != null)
                {
                    rset.close();
                }
                if(stmt != null)
                {
                    stmt.close();
                }
            }
            catch(SQLException sqle)
            {
                if(SDOerror != null)
                {
                    SDOerror.appendText("Couldn't close SQL statement!\n");
                }
            }
            return(false);
        }
        return(true);
    }

    /**
     * Fixed-tile counterpart of PopulateIndex. It stores only the level, with no tile count, in
     * _sdolayer and SDOinfo, then calls the *_fixed procedures. Afterwards it indexes _sdoindex on
     * gid and code only. A level below 1 returns false before any SQL runs.
     */
    public boolean PopulateIndexFixed(String user,int level,boolean singleTransaction,long transactionSize)
    {
        if(!parentLayer.VerifyLayer())
        {
            return(false);
        }
        if(level < 1)
        {
            return(false);
        }
        Statement stmt = null;
        ResultSet rset = null;
        PreparedStatement proc;
        try
        {
            stmt = SDOconn.createStatement();
            String q = new String("UPDATE ");
            q = q.concat(SDOtablename).concat("_sdolayer ");
            q = q.concat("SET sdo_level = ").concat(String.valueOf(level));
            stmt.executeUpdate(q);
            SDOinfo.SetLevel(level);

            // Same index sweep as PopulateIndex: every index on both tables is dropped, and only
            // the gid index on _sdogeom is recreated before the refill.
            q = "SELECT index_name FROM user_ind_columns WHERE table_name = '";
            q = q.concat(SDOtablename.toUpperCase()).concat("_SDOGEOM' OR ");
            q = q.concat("table_name = '").concat(SDOtablename.toUpperCase());
            q = q.concat("_SDOINDEX'");

            rset = stmt.executeQuery(q);
            Statement xstmt = null;
            while(rset.next())
            {
                String IndexName = rset.getString(1);
                q = "DROP INDEX ".concat(IndexName);
                xstmt = SDOconn.createStatement();
                xstmt.executeUpdate(q);
                xstmt.close();
            }
            q = "CREATE INDEX ".concat(SDOtablename).concat("_gid ON ");
            q = q.concat(SDOtablename).concat("_sdogeom(sdo_gid)");
            stmt.executeUpdate(q);
            
            q = "TRUNCATE TABLE ".concat(SDOtablename).concat("_sdoindex");
            stmt.executeUpdate(q);
            
            if(singleTransaction)
            {
                if(SDOtext != null)
                {
                    SDOtext.appendText("in a single transaction ... ");
                }
                // The level is the second argument, and the three constants after it are passed
                // unchanged. The batched variant shifts the same values one position right, behind
                // the user name, and adds transactionSize last.
                proc = SDOconn.prepareCall("{call mdsys.populate_index_fixed(?,?,?,?,?)}");
                proc.setString(1,SDOtablename);
                proc.setInt(2,level);
                proc.setInt(3,0);
                proc.setInt(4,1);
                proc.setInt(5,0);
            }
            else
            {
                if(SDOtext != null)
                {
                    SDOtext.appendText("in multiple transactions (commit every "+transactionSize+" geometries) ... ");
                }
                proc = SDOconn.prepareCall("{call mdsys.update_index_fixed(?,?,?,?,?,?,?)}");
                proc.setString(1,user);
                proc.setString(2,SDOtablename);
                proc.setInt(3,level);
                proc.setInt(4,0);
                proc.setInt(5,1);
                proc.setInt(6,0);
                proc.setLong(7,transactionSize);
            }
            proc.executeQuery();
            proc.close();

            // There is no groupcode index here, because the _sdoindex table that CreateFixed
            // builds has no sdo_groupcode column.
            q = "CREATE INDEX ".concat(SDOtablename).concat("_i_gid ON ");
            q = q.concat(SDOtablename).concat("_sdoindex(sdo_gid)");
            stmt.executeUpdate(q);

            q = "CREATE INDEX ".concat(SDOtablename).concat("_i_code ON ");
            q = q.concat(SDOtablename).concat("_sdoindex(sdo_code)");
            stmt.executeUpdate(q);

            rset.close();
            stmt.close();
        }
        catch(Exception except)
        {
            if(SDOerror != null)
            {
                SDOerror.appendText(except.getMessage()+"\n");
                SDOerror.appendText("\nYour index table "+SDOtablename+"_SDOINDEX may not have the column SDO_TILE\n");
                SDOerror.appendText("which is required by this application.  You may create the column by doing the following in SQLPLUS\n");
                SDOerror.appendText("ALTER TABLE "+SDOtablename+"_SDOINDEX ADD SDO_TILE RAW(255) ;\n");
                SDOerror.appendText("Then attempt to re-index again using this application");
            }
            try
            {
                if(rset != null)
                {
                    rset.close();
                }
                if(stmt != null)
                {
                    stmt.close();
                }
            }
            catch(SQLException sqle)
            {
                if(SDOerror != null)
                {
                    SDOerror.appendText("Couldn't close SQL statement!\n");
                }
            }
            return(false);
        }
        return(true);
    }

    /**
     * Switches to newconn and, when the layer verifies, drops its four tables in the order layer,
     * geom, dim, index. A null connection returns false and keeps the old one. A layer that does
     * not verify returns true with nothing dropped. If one DROP fails, the tables before it are
     * already gone and the rest remain.
     */
    public boolean Remove(Connection newconn)
    {
        Statement stmt = null;

        if(newconn == null)
        {
            return(false);
        }
        // The connection is replaced before any SQL runs, so it stays replaced even when a later
        // step fails.
        SDOconn = newconn;
        try
        {
            stmt = SDOconn.createStatement();
            if(parentLayer.VerifyLayer())
            {
                String q = new String("DROP TABLE ");
                q = q.concat(SDOtablename).concat("_sdolayer");
                stmt.executeUpdate(q);
                q = new String("DROP TABLE ");
                q = q.concat(SDOtablename).concat("_sdogeom");
                stmt.executeUpdate(q);
                q = new String("DROP TABLE ");
                q = q.concat(SDOtablename).concat("_sdodim");
                stmt.executeUpdate(q);
                q = new String("DROP TABLE ");
                q = q.concat(SDOtablename).concat("_sdoindex");
                stmt.executeUpdate(q);
            }
            stmt.close();
        }
        catch(Exception except)
        {
            if(SDOerror != null)
            {
                SDOerror.appendText(except.getMessage()+"\n");
            }
            try
            {
                if(stmt != null)
                {
                    stmt.close();
                }
            }
            catch(SQLException sqle)
            {
                if(SDOerror != null)
                {
                    SDOerror.appendText("Couldn't close SQL statement!\n");
                }
            }
            return(false);
        }
        return(true);
    }

    /**
     * Builds layer newlayer as a copy of oldlayer. The layer and dimension tables are copied
     * whole, geometry rows are filtered by a random residue of sdo_gid when sampsize exceeds 1,
     * and the index table is created empty. A null connection or name, or a sampsize below 1,
     * returns false with no side effects. Otherwise the connection and table name switch to the
     * new layer before any SQL runs.
     */
    public boolean Sample(Connection newconn,String oldlayer,String newlayer,int sampsize)
    {
        Statement stmt = null;

        if((newconn == null) || (newlayer == null))
        {
            return(false);
        }
        if(sampsize < 1)
        {
            return(false);
        }
        SDOconn = newconn;
        SDOtablename = new String(newlayer);

        try
        {
            stmt = SDOconn.createStatement();
            if(parentLayer.VerifyLayer())
            {
                String q = new String("DROP TABLE ");
                q = q.concat(SDOtablename).concat("_sdolayer");
                stmt.executeUpdate(q);
                q = new String("DROP TABLE ");
                q = q.concat(SDOtablename).concat("_sdogeom");
                stmt.executeUpdate(q);
                q = new String("DROP TABLE ");
                q = q.concat(SDOtablename).concat("_sdodim");
                stmt.executeUpdate(q);
                q = new String("DROP TABLE ");
                q = q.concat(SDOtablename).concat("_sdoindex");
                stmt.executeUpdate(q);
            }
            // CREATE TABLE ... AS SELECT copies both the column layout and the rows. String.concat
            // throws on a null oldlayer, which ends the method with false after any drops above
            // have already run.
            String q = new String("CREATE TABLE ");
            q = q.concat(SDOtablename).concat("_sdolayer AS ");
            q = q.concat("SELECT * FROM ").concat(oldlayer).concat("_sdolayer");
            stmt.executeUpdate(q);

            q = new String("CREATE TABLE ");
            q = q.concat(SDOtablename).concat("_sdodim AS ");
            q = q.concat("SELECT * FROM ").concat(oldlayer).concat("_sdodim");
            stmt.executeUpdate(q);

            // Keeps rows whose sdo_gid mod sampsize equals a random remainder in 0..sampsize-1.
            // All rows of one geometry therefore stay together, and about one geometry in sampsize
            // survives. For example, sampsize 4 and Math.random() 0.6 give (int) 2.4 = 2, which
            // keeps gids 2, 6, 10 and so on.
            if(sampsize > 1)
            {
                q = "CREATE TABLE ".concat(SDOtablename).concat("_sdogeom AS ");
                q = q.concat("SELECT * FROM ").concat(oldlayer).concat("_sdogeom ");
                q = q.concat("WHERE mod(sdo_gid, ").concat(String.valueOf(sampsize));
                q = q.concat(") = ").concat(String.valueOf((int) (sampsize * Math.random())));
            }
            else
            {
                // A sampsize of exactly 1 copies every geometry row unfiltered.
                q = new String("CREATE TABLE ");
                q = q.concat(SDOtablename).concat("_sdogeom AS ");
                q = q.concat("SELECT * FROM ").concat(oldlayer).concat("_sdogeom");
            }
            stmt.executeUpdate(q);

            // WHERE 1 = 2 matches no row, so the new index table gets the old column layout but
            // stays empty, ready for a populate call.
            q = "CREATE TABLE ".concat(SDOtablename).concat("_sdoindex AS ");
            q = q.concat("SELECT * FROM ").concat(oldlayer).concat("_sdoindex ");
            q = q.concat("WHERE 1 = 2");
            stmt.executeUpdate(q);

            stmt.close();
        }
        catch(Exception except)
        {
            if(SDOerror != null)
            {
                SDOerror.appendText(except.getMessage()+"\n");
            }
            try
            {
                if(stmt != null)
                {
                    stmt.close();
                }
            }
            catch(SQLException sqle)
            {
                if(SDOerror != null)
                {
                    SDOerror.appendText("Couldn't close SQL statement!\n");
                }
            }
            return(false);
        }
        return(true);
    }

    /**
     * Creates a variable-tile layer from scratch, first dropping any existing tables of that name
     * when the layer verifies. ordinatecnt must be even and at least 2, level at least 1, each
     * lower bound strictly below its upper bound, and each tolerance non-negative. Any violation
     * returns false before the connection or name changes; numtiles is not checked.
     */
    public boolean Create(Connection newconn,String newlayer,int ordinatecnt,
      int level,int numtiles,double XLB,double XUB,double XTol,double YLB,
      double YUB,double YTol)
    {
        Statement stmt = null;

        if((newconn == null) || (newlayer == null))
        {
            return(false);
        }
        if((ordinatecnt < 2) || ((ordinatecnt % 2) != 0))
        {
            return(false);
        }
        if(level < 1)
        {
            return(false);
        }
        if((XLB >= XUB) || (YLB >= YUB) || (XTol < 0.0) || (YTol < 0.0))
        {
            return(false);
        }

        SDOconn = newconn;
        SDOtablename = new String(newlayer);
        try
        {
            stmt = SDOconn.createStatement();
            if(parentLayer.VerifyLayer())
            {
                String q = new String("DROP TABLE ");
                q = q.concat(SDOtablename).concat("_sdolayer");
                stmt.executeUpdate(q);
                q = new String("DROP TABLE ");
                q = q.concat(SDOtablename).concat("_sdogeom");
                stmt.executeUpdate(q);
                q = new String("DROP TABLE ");
                q = q.concat(SDOtablename).concat("_sdodim");
                stmt.executeUpdate(q);
                q = new String("DROP TABLE ");
                q = q.concat(SDOtablename).concat("_sdoindex");
                stmt.executeUpdate(q);
            }
            // _sdolayer receives one row holding the ordinate count, the level, the tile count and
            // the fixed coordinate system label CARTESIAN.
            String q = new String("CREATE TABLE ");
            q = q.concat(SDOtablename).concat("_sdolayer ");
            q = q.concat("(sdo_ordcnt NUMBER, sdo_level NUMBER, sdo_numtiles ");
            q = q.concat("NUMBER, sdo_coordsys VARCHAR2(64))");
            stmt.executeUpdate(q);
            q = new String("INSERT INTO ");
            q = q.concat(SDOtablename).concat("_sdolayer VALUES (");
            q = q.concat(String.valueOf(ordinatecnt)).concat(", ");
            q = q.concat(String.valueOf(level)).concat(", ");
            q = q.concat(String.valueOf(numtiles)).concat(", 'CARTESIAN')");
            stmt.executeUpdate(q);
            q = new String("CREATE TABLE ");
            q = q.concat(SDOtablename).concat("_sdodim ");
            q = q.concat("(sdo_dimnum NUMBER, sdo_lb NUMBER, sdo_ub NUMBER, ");
            q = q.concat("sdo_tolerance NUMBER, sdo_dimname VARCHAR2(64))");
            stmt.executeUpdate(q);

            // Each axis gets one _sdodim row, numbered 1 for X and 2 for Y. Doubles are written
            // with String.valueOf, so a large bound appears in exponent form, for example 1.0E7.
            q = new String("INSERT INTO ");
            q = q.concat(SDOtablename).concat("_sdodim VALUES (1, ");
            q = q.concat(String.valueOf(XLB)).concat(", ");
            q = q.concat(String.valueOf(XUB)).concat(", ");
            q = q.concat(String.valueOf(XTol)).concat(", 'X')");
            stmt.executeUpdate(q);

            q = new String("INSERT INTO ");
            q = q.concat(SDOtablename).concat("_sdodim VALUES (2, ");
            q = q.concat(String.valueOf(YLB)).concat(", ");
            q = q.concat(String.valueOf(YUB)).concat(", ");
            q = q.concat(String.valueOf(YTol)).concat(", 'Y')");
            stmt.executeUpdate(q);

            // Each geometry row holds ordinatecnt/2 coordinate pairs; for example, ordinatecnt 6
            // yields sdo_x1, sdo_y1 through sdo_x3, sdo_y3. Insert names columns up to
            // SDOinfo.GetOordinates()/2 pairs, so that count must not exceed the width built here.
            q = "CREATE TABLE ".concat(SDOtablename);
            q = q.concat("_sdogeom (sdo_gid NUMBER,");
            q = q.concat(" sdo_eseq NUMBER, sdo_etype NUMBER, sdo_seq NUMBER");
            for(int i = 1;i <= (ordinatecnt/2);i++)
            {
                q = q.concat(", sdo_x").concat(String.valueOf(i)).concat(" NUMBER");
                q = q.concat(", sdo_y").concat(String.valueOf(i)).concat(" NUMBER");
            }
            q = q.concat(")");
            stmt.executeUpdate(q);
            // Index table for the variable-tile scheme: gid plus RAW(32) code, maxcode, groupcode
            // and meta columns. PopulateIndex later indexes gid, code and groupcode.
            q = new String("CREATE TABLE ");
            q = q.concat(SDOtablename).concat("_sdoindex (sdo_gid NUMBER, ");
            q = q.concat("sdo_code RAW(32), sdo_maxcode RAW(32), ");
            q = q.concat("sdo_groupcode RAW(32), sdo_meta RAW(32))");
            stmt.executeUpdate(q);
            stmt.close();
        }
        catch(Exception except)
        {
            if(SDOerror != null)
            {
                SDOerror.appendText(except.getMessage()+"\n");
            }
            try
            {
                if(stmt != null)
                {
                    stmt.close();
                }
            }
            catch(SQLException sqle)
            {
                if(SDOerror != null)
                {
                    SDOerror.appendText("Couldn't close SQL statement!\n");
                }
            }
            return(false);
        }
        return(true);
    }

    /**
     * Same checks, drop step and dimension and geometry tables as Create, but for the fixed-tile
     * scheme. _sdolayer holds only the ordinate count and level, and _sdoindex has RAW(255) code
     * and maxcode columns plus the sdo_tile column that the populate methods' error hint mentions.
     */
    public boolean CreateFixed(Connection newconn,String newlayer,int ordinatecnt,
      int level,double XLB,double XUB,double XTol,double YLB,
      double YUB,double YTol)
    {
        Statement stmt = null;

        if((newconn == null) || (newlayer == null))
        {
            return(false);
        }
        if((ordinatecnt < 2) || ((ordinatecnt % 2) != 0))
        {
            return(false);
        }
        if(level < 1)
        {
            return(false);
        }
        if((XLB >= XUB) || (YLB >= YUB) || (XTol < 0.0) || (YTol < 0.0))
        {
            return(false);
        }

        SDOconn = newconn;
        SDOtablename = new String(newlayer);
        try
        {
            stmt = SDOconn.createStatement();
            if(parentLayer.VerifyLayer())
            {
                String q = new String("DROP TABLE ");
                q = q.concat(SDOtablename).concat("_sdolayer");
                stmt.executeUpdate(q);
                q = new String("DROP TABLE ");
                q = q.concat(SDOtablename).concat("_sdogeom");
                stmt.executeUpdate(q);
                q = new String("DROP TABLE ");
                q = q.concat(SDOtablename).concat("_sdodim");
                stmt.executeUpdate(q);
                q = new String("DROP TABLE ");
                q = q.concat(SDOtablename).concat("_sdoindex");
                stmt.executeUpdate(q);
            }
            String q = new String("CREATE TABLE ");
            q = q.concat(SDOtablename).concat("_sdolayer ");
            q = q.concat("(sdo_ordcnt NUMBER, sdo_level NUMBER)");
            stmt.executeUpdate(q);
            q = new String("INSERT INTO ");
            q = q.concat(SDOtablename).concat("_sdolayer VALUES (");
            q = q.concat(String.valueOf(ordinatecnt)).concat(",");
            q = q.concat(String.valueOf(level)).concat(")");
            stmt.executeUpdate(q);
            q = new String("CREATE TABLE ");
            q = q.concat(SDOtablename).concat("_sdodim ");
            q = q.concat("(sdo_dimnum NUMBER, sdo_lb NUMBER, sdo_ub NUMBER, ");
            q = q.concat("sdo_tolerance NUMBER, sdo_dimname VARCHAR2(64))");
            stmt.executeUpdate(q);

            q = new String("INSERT INTO ");
            q = q.concat(SDOtablename).concat("_sdodim VALUES (1, ");
            q = q.concat(String.valueOf(XLB)).concat(", ");
            q = q.concat(String.valueOf(XUB)).concat(", ");
            q = q.concat(String.valueOf(XTol)).concat(", 'X')");
            stmt.executeUpdate(q);

            q = new String("INSERT INTO ");
            q = q.concat(SDOtablename).concat("_sdodim VALUES (2, ");
            q = q.concat(String.valueOf(YLB)).concat(", ");
            q = q.concat(String.valueOf(YUB)).concat(", ");
            q = q.concat(String.valueOf(YTol)).concat(", 'Y')");
            stmt.executeUpdate(q);

            q = "CREATE TABLE ".concat(SDOtablename);
            q = q.concat("_sdogeom (sdo_gid NUMBER,");
            q = q.concat(" sdo_eseq NUMBER, sdo_etype NUMBER, sdo_seq NUMBER");
            for(int i = 1;i <= (ordinatecnt/2);i++)
            {
                q = q.concat(", sdo_x").concat(String.valueOf(i)).concat(" NUMBER");
                q = q.concat(", sdo_y").concat(String.valueOf(i)).concat(" NUMBER");
            }
            q = q.concat(")");
            stmt.executeUpdate(q);
            q = new String("CREATE TABLE ");
            q = q.concat(SDOtablename).concat("_sdoindex (sdo_gid NUMBER, ");
            q = q.concat("sdo_code RAW(255), sdo_maxcode RAW(255), ");
            q = q.concat("sdo_tile RAW(255))");
            stmt.executeUpdate(q);
            stmt.close();
        }
        catch(Exception except)
        {
            if(SDOerror != null)
            {
                SDOerror.appendText(except.getMessage()+"\n");
            }
            try
            {
                if(stmt != null)
                {
                    stmt.close();
                }
            }
            catch(SQLException sqle)
            {
                if(SDOerror != null)
                {
                    SDOerror.appendText("Couldn't close SQL statement!\n");
                }
            }
            return(false);
        }
        return(true);
    }

    /**
     * Writes one geometry into _sdogeom, keyed by its id and sequence. Type 1 is a point in a
     * single row, while types 2 and 3 (line and polygon) are spread over rows of at most oords/2
     * points. It returns false when the connection, table name or SDOinfo is missing, when the
     * ordinate count is too small, for any other type, and on any SQL error.
     */
    public boolean Insert(sdoGeometry newgeom,int level)
    {
        sdoPoint point = null;
        sdoLine line = null;
        sdoPolygon polygon = null;
        WPoint wpoint = null;
        String q = null;
        String target = null;

        if((SDOconn == null) || (SDOtablename == null) || (SDOinfo == null))
        {
            return(false);
        }
        int oords = SDOinfo.GetOordinates();
        // A point needs one coordinate pair per row. Lines and polygons need at least two pairs,
        // because every continuation row spends one pair repeating the previous point.
        if((oords < 2) || ((newgeom.GetType() > 1) && (oords < 4)))
        {
            return(false);
        }

        Statement stmt = null;

        try
        {
            stmt = SDOconn.createStatement();

            switch(newgeom.GetType())
            {
               // A point row has sdo_seq 0 and fills only sdo_x1 and sdo_y1; any other coordinate
               // columns are left NULL.
               case 1:
               {
                  point = (sdoPoint) newgeom;
                  double px = point.GetX();
                  double py = point.GetY();
                  q = "INSERT INTO ".concat(SDOtablename);
                  q = q.concat("_sdogeom(sdo_gid, ");
                  q = q.concat("sdo_eseq, sdo_etype, sdo_seq, sdo_x1, sdo_y1) VALUES (");
                  q = q.concat(String.valueOf(newgeom.GetId())).concat(",");
                  q = q.concat(String.valueOf(newgeom.GetSequence())).concat(",");
                  q = q.concat(String.valueOf(newgeom.GetType())).concat(",0,").concat(String.valueOf(px));
                  q = q.concat(",").concat(String.valueOf(py)).concat(")");
                  stmt.executeUpdate(q);
                  stmt.close();
               }
               break;
               case 2:
               case 3:
               {
                  int nops;

                  // The same loop serves both lines and polygons. Only one of line and polygon is
                  // set, so every later First or Next call picks its source by type again.
                  if(newgeom.GetType() == 2)
                  {
                     line = (sdoLine) newgeom;
                     nops = line.Size();
                  }
                  else
                  {
                     polygon = (sdoPolygon) newgeom;
                     nops = polygon.Size();
                  }

                  String header = "INSERT INTO ".concat(SDOtablename);
                  header = header.concat("_sdogeom (sdo_gid,sdo_eseq,sdo_etype,sdo_seq");
                  String values = new String("VALUES (".concat(String.valueOf(newgeom.GetId())));
                  values = values.concat(",").concat(String.valueOf(newgeom.GetSequence()));
                  values = values.concat(",").concat(String.valueOf(newgeom.GetType()));
                  values = values.concat(",");

                  double cx = 0.0;
                  double cy = 0.0;
                  // cseq numbers this geometry's rows from 0 and is written to sdo_seq. curcnt
                  // counts the pairs already placed in the row being built. cx and cy remember the
                  // last point written so that a new row can start with it.
                  int cseq = 0;
                  int curcnt = 0;

                  int pcnt = 0;
                  // maxcnt is the number of coordinate pairs one row holds; for example, oords 4
                  // gives 2 pairs per row.
                  int maxcnt = (oords/2);

                  // each row holds up to maxcnt points; a continuation row
                  // repeats the last point of the previous row first
                  while(pcnt != nops)
                  {
                     if(pcnt == 0)
                     {
                        if(newgeom.GetType() == 2)
                        {
                           wpoint = line.First();
                        }
                        else
                        {
                           wpoint = polygon.First();
                        }
                     }
                     else
                     {
                        if(newgeom.GetType() == 2)
                        {
                           wpoint = line.Next();
                        }
                        else
                        {
                           wpoint = polygon.Next();
                        }
                     }
                     pcnt++;

                     if(curcnt == 0)
                     {
                        // Opening a row resets q to the column header and target to the values
                        // prefix followed by this row's sdo_seq.
                        q = header;
                        target = values.concat(String.valueOf(cseq));
                     }

                     // Trace with maxcnt 2 and line A, B, C: row 0 gets A and B and is sent once
                     // curcnt reaches 2. C then opens row 1, this block copies B into
                     // sdo_x1/sdo_y1, C lands in sdo_x2/sdo_y2, and row 1 is sent as well, leaving
                     // nothing for the tail insert.
                     if((cseq > 0) && (curcnt == 0))
                     {
                        q = q.concat(",sdo_x"+(curcnt+1));
                        q = q.concat(",sdo_y"+(curcnt+1));
                        target = target.concat(",").concat(String.valueOf(cx));
                        target = target.concat(",").concat(String.valueOf(cy));
                        curcnt++;
                     }
                     curcnt++;

                     cx = wpoint.GetX();
                     cy = wpoint.GetY();
                     q = q.concat(",sdo_x"+curcnt);
                     q = q.concat(",sdo_y"+curcnt);
                     target = target.concat(",").concat(String.valueOf(cx));
                     target = target.concat(",").concat(String.valueOf(cy));

                     // A full row is executed immediately. cseq then advances and curcnt resets,
                     // so the next point opens a new row.
                     if(curcnt == maxcnt)
                     {
                        q = new String(q.concat(") "));
                        q = q.concat(target).concat(")");
                        stmt.executeUpdate(q);
                        cseq++;
                        curcnt = 0;
                     }
                  }
                  // Sends the last, partly filled row; its unused coordinate columns stay NULL.
                  if(curcnt > 0)
                  {
                     q = q.concat(") ").concat(target).concat(")");
                     stmt.executeUpdate(q);
                  }
                  stmt.close();
               }
               break;
               // Any type other than 1, 2 or 3 writes nothing and returns false.
               default:
                   stmt.close();
                   return(false);
            }
        }
        catch(Exception except)
        {
            if(SDOerror != null)
            {
                SDOerror.appendText(except.getMessage()+"\n");
            }
            try
            {
                if(stmt != null)
                {
                    stmt.close();
                }
            }
            catch(SQLException sqle)
            {
                if(SDOerror != null)
                {
                    SDOerror.appendText("Couldn't close SQL statement!\n");
                }
            }
            return(false);
        }
        return(true);
    }

    /**
     * Reads geometries from the text at url. Numbers pair up into coordinates, and any word token
     * closes the geometry collected so far, which is then inserted under the next id. Returns
     * false for a null url, a layer that does not verify, a read error or the first failed Insert,
     * and stops at that point; rows written earlier stay in the table.
     */
    public boolean ImportAscii(URL url)
    {
        InputStream is = null;
        long id = 0;
        sdoPoint point = new sdoPoint();
        sdoLine line = new sdoLine();
        sdoPolygon polygon = new sdoPolygon();
        WPoint wpoint;
        double cx = 0.0;
        double cy = 0.0;
        // sx and sy hold the most recently read point, which is the last point of the geometry in
        // progress, for the closed-ring test below.
        double sx = 0.0;
        double sy = 0.0;
        boolean readY = true;

        if((url == null) || (!parentLayer.VerifyLayer()))
        {
            return(false);
        }
        try
        {
            is = url.openStream();
            // With default syntax, StreamTokenizer returns numbers as TT_NUMBER with the value in
            // nval and runs of letters as TT_WORD. A slash starts a comment to end of line, and
            // other punctuation comes back as a single character that falls into the default
            // branch.
            StreamTokenizer st = new StreamTokenizer(is);
            int tok;

            // The loop ends at end of input. Points collected after the last word are never
            // inserted, because only a word triggers an insert, so every geometry, the last
            // included, must be followed by a word.
            while((tok = st.nextToken()) != StreamTokenizer.TT_EOF)
            {
                switch (tok)
                {
                   case StreamTokenizer.TT_NUMBER:
                       // each point is read as y first, then x
                       if(readY)
                       {
                           cy = st.nval;
                           readY = false;
                       }
                       else
                       {
                           cx = st.nval;
                           readY = true;
                           // polygon serves as the collection buffer for every geometry type until
                           // a word decides which type the points form.
                           polygon.AddPoint(cx,cy);
                           sx = cx;
                           sy = cy;
                       }
                    break;
                    case StreamTokenizer.TT_WORD:
                    {
                        // a word ends the current geometry
                        if(polygon.Size() <= 0)
                        {
                            break;
                        }
                        // A word with no pending points, such as the second of two consecutive
                        // words, is skipped without using an id. Otherwise id advances, so the
                        // first geometry gets id 1.
                        id++;
                        wpoint = polygon.First();
                        // A single pending point is inserted as a point geometry.
                        if(polygon.Size() == 1)
                        {
                            point.SetId(id);
                            point.Define(wpoint.GetX(),wpoint.GetY()); // only one point
                            if(!Insert(point,1))
                            {
                                is.close();
                                return(false);
                            }
                        }
                        else
                        {
                            // The first point is compared with the last one read (sx, sy). Equal
                            // coordinates mean a closed ring, so the points go in as a polygon;
                            // otherwise they are copied into line. For example, 0 0, 0 1, 1 1, 0 0
                            // closes, and dropping the final pair makes a line.
                            if((wpoint.GetX() != sx) || (wpoint.GetY() != sy))
                            {
                                // not a polygon
                                line.Clear();
                                wpoint = polygon.First();
                                while(wpoint != null)
                                {
                                    line.AddPoint(wpoint.GetX(),wpoint.GetY());
                                    wpoint = polygon.Next();
                                }
                                line.SetId(id);
                                if(!Insert(line,1))
                                {
                                    is.close();
                                    return(false);
                                }
                                line.Clear();
                            }
                            else
                            {
                                polygon.SetId(id);
                                if(!Insert(polygon,1))
                                {
                                    is.close();
                                    return(false);
                                }
                            }
                        }
                        // The buffer is cleared only after a successful insert, so the next
                        // geometry starts empty.
                        polygon.Clear();
                    }
                    break;
                    default:
                        break;
                }
            }
        }
        catch(IOException ioe)
        {
            // Only IOException is caught here. The stream is closed quietly before returning
            // false.
            if(SDOerror != null)
            {
                SDOerror.appendText(ioe.getMessage()+"\n");
            }
            try { if(is != null) is.close(); } catch(IOException e) {}
            return(false);
        }
        // The stream is also closed on the normal path, and a failing close still turns the result
        // into false.
        try
        {
            is.close();
        }
        catch(IOException ioe)
        {
            if(SDOerror != null)
            {
                SDOerror.appendText(ioe.getMessage()+"\n");
            }
            return(false);
        }
        return(true);
    }
}
