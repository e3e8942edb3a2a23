package briraFen;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class sdoWorkspace{	
Connection Wconn;
ObjectList Wlayers;
String Wusername;
double [] dimLB;	 
double [] dimUB;
double [] dimTOL;
int [] dimIndex = new int[3];

    public sdoWorkspace(){
    Wconn = null;
    Wlayers = null;
    Wusername = null;
    dimLB = new double[2];
    dimUB = new double[2];
    dimTOL = new double[2];
    // All set to -1.0, so the first CreateQueryWindow call reaches the database unless every
    // argument is within 0.000001 of -1.0.
    dimLB[0]  = dimLB[1] = dimUB[0] = dimUB[1] = dimTOL[0] = dimTOL[1] = -1.0;
    }

    public sdoWorkspace(Connection C,String U){
    Wconn = C;
    if(Wusername != null)
        Wusername = null;
    // U must not be null, since new String throws NullPointerException.
    Wusername = new String(U);
    dimLB = new double[2];
    dimUB = new double[2];
    dimTOL = new double[2];
    dimLB[0]  = dimLB[1] = dimUB[0] = dimUB[1] = dimTOL[0] = dimTOL[1] = -1.0;
    }

    /**
     * Replaces connection and user only; the stored window bounds and the layer list stay as they
     * are.
     */
    public void Define(Connection C, String U){
    Wconn = C;
    if(Wusername != null)
        Wusername = null;
    Wusername = new String(U);
    }

    public String UserName(){
    return Wusername;
    }

    public Connection GetConnection(){
    return Wconn;
    }

    public boolean GetLayers() {
    // method get layer names from database 
    // and create appropriate sdoLayer objects

    Statement st  = null;
    ResultSet rs  = null;
      
    // The query keeps a name only if all four tables NAME_SDOLAYER, NAME_SDODIM, NAME_SDOGEOM and
    // NAME_SDOINDEX exist; each substr cuts its suffix length (9, 7, 8, 9), so ROADS_SDOLAYER
    // gives ROADS.
    String SQLQuery = null;
    String LayerName= null;
 
    // check if connection is open
    if(Wconn == null) return false;
    // free sdoLayer list
    if(Wlayers != null)
        Wlayers = null;
    // The old list is replaced before the query runs, so it is lost even when this method returns
    // false.
    Wlayers = new ObjectList();

    // create SQL query - it is a little (only a little) complicated, since we have to use
    // intersection method
    SQLQuery = 
    "SELECT "+
    "substr(tname, 0, length(tname) - 9) "+
    "FROM "+ 
    "tab "+
    "where "+
    "tname like '%_SDOLAYER' "+
    "INTERSECT "+
    "SELECT "+
    "substr(tname, 0, length(tname) - 7) "+
    "FROM "+
    "tab "+
    "where "+
    "tname like '%_SDODIM' "+
    "INTERSECT "+ 
    "SELECT "+
    "substr(tname, 0, length(tname) - 8) "+
    "FROM "+
    "tab "+
    "where "+
    "tname like '%_SDOGEOM' "+
    "INTERSECT "+
    "SELECT "+
    "substr(tname, 0, length(tname) - 9) "+
    "FROM "+
    "tab "+
    "WHERE "+
    "tname like '%_SDOINDEX' "
    ;
    try
    {
        // Any exception, including one from the sdoLayer constructor, returns false and leaves the
        // layers already added in the list.
        st  = Wconn.createStatement();
        rs  = st.executeQuery (SQLQuery);
        while (rs.next ())
        {
        LayerName = rs.getString (1);
        sdoLayer L  = new  sdoLayer(Wconn, LayerName);
        Wlayers.add(L);
        }
        rs.close();  
        st.close();
    }catch (Exception E)
       {

       // handle error
       try
       {
       if (rs != null)
       {
        rs.close();
       }
       if (st != null)
       {
        st.close();
       }
       }catch (SQLException Ex1)
       {
       }
       return false;
    }
    return true;
    }

    public void AddLayer(sdoLayer L){
        if(Wlayers == null)
            Wlayers = new ObjectList();
        Wlayers.add(L);
    }

    public void RemoveLayer(sdoLayer L){
        if(Wlayers != null)
            Wlayers.remove(L);
    }

    public sdoLayer First(){
        if(Wlayers == null)
            return null;
        return (sdoLayer)Wlayers.first();
    }

    public sdoLayer Next(){
        if(Wlayers == null)
            return null;
        return (sdoLayer)Wlayers.next();
    }

    public int Size(){
        if(Wlayers == null)
            return 0;
        return Wlayers.size();
    }

    public sdoLayer GetItem(int i){
        if((Wlayers == null) || (i < 0))
            return null;
        return (sdoLayer)Wlayers.getItem(i);
    }

    public  boolean CreateQueryWindow(double lbX, double lbY, double ubX, double ubY, double TolX, double TolY, boolean hybrid, int level, int numTiles){
    // method creates query window but only if window has changed (changes greater than 0.000001)

    if(Wconn == null)
        return false;

    // Counts as unchanged only when all six values are within 0.000001 of the stored ones; for
    // example lbX 10.0000005 against a stored 10.0 makes no database call and returns true.
    // The index settings count too: a window tessellated for another level or tile count gives
    // group codes that another layer's index never matches.
    if((Math.abs(dimLB[0]-lbX) <= 0.000001) && (Math.abs(dimLB[1]-lbY) <= 0.000001) && (Math.abs(dimUB[0]-ubX) <= 0.000001) && (Math.abs(dimUB[1]-ubY) <= 0.000001) && (Math.abs(dimTOL[0]-TolX) <= 0.000001) && (Math.abs(dimTOL[1]-TolY) <= 0.000001)
       && dimIndex[0] == (hybrid ? 1 : 0) && dimIndex[1] == level && dimIndex[2] == numTiles)
        return true;

    // Stored before the database calls. A failed creation resets the hybrid entry below, so a
    // later call with the same values tries again.
    dimLB[0] = lbX;
    dimLB[1] = lbY;
    dimUB[0] = ubX;
    dimUB[1] = ubY;
    dimTOL[0] = TolX;
    dimTOL[1] = TolY;
    dimIndex[0] = hybrid ? 1 : 0;
    dimIndex[1] = level;
    dimIndex[2] = numTiles;

    PreparedStatement st = null;

    // Errors from the cleanup are ignored so that window creation still runs.
    try{
        st  = Wconn.prepareCall( "{call mdsys.sdo_window.clean_window(?)}");
        st.setString (1, "SDOWJAVA");
        st.executeQuery();
        st.close();
        }catch(Exception E)
    {
        try { if (st != null) st.close(); } catch (Exception e) {}
    }

    try{
    if(hybrid){
        st  = 
        Wconn.prepareCall( 
            "{call mdsys.sdo_window.create_window_layer("+
                                                                                             "?,"+
                                                                                             "?,"+
                                                                                             "?,"+
                                                                                             "?,"+
                                                                                             "?,"+
                                                                                             "?,"+
                                                                                             "?,"+
                                                                                             "?,"+
                                                                                             "?,"+
                                                                                             "?,"+
                                                                                             "?,"+
                                                                                             "?,"+
                                                                                             "?"+
                                                                                             ")}"
                    );
    // Bound in order: window name, level, tile count, then two groups of dimension number, lower bound,
    // upper bound, tolerance and a blank string.
    st.setString(1, "SDOWJAVA");
    st.setInt(2, level);
    st.setInt(3, numTiles);
    // Dimension 1 takes the X values and dimension 2 the Y values.
    st.setInt(4, 1);

    st.setDouble(5, lbX);
    st.setDouble(6, ubX);
    st.setDouble(7, TolX);
    st.setString(8, " ");

    st.setInt(9, 2);
    st.setDouble(10, lbY);
    st.setDouble(11, ubY);
    st.setDouble(12, TolY);
    st.setString(13, " ");

    st.executeQuery();}
    else{
    st  = 
        Wconn.prepareCall( 
            "{call mdsys.sdo_window.create_window_layer("+
                                                                                             "?,"+
                                                                                             "?,"+
                                                                                             "?,"+
                                                                                             "?,"+
                                                                                             "?,"+
                                                                                             "?,"+
                                                                                             "?,"+
                                                                                             "?,"+
                                                                                             "?,"+
                                                                                             "?,"+
                                                                                             "?"+
                                                                                             ")}"
                    );

    // Same layout as the other branch without level and tile count: window name, then the X group and
    // the Y group.
    st.setString(1, "SDOWJAVA");
    st.setInt(2, 1);
    st.setDouble(3, lbX);
    st.setDouble(4, ubX);
    st.setDouble(5, TolX);
    st.setString(6, " ");

    st.setInt(7, 2);
    st.setDouble(8, lbY);
    st.setDouble(9, ubY);
    st.setDouble(10, TolY);
    st.setString(11, " ");

    st.executeQuery();}
    st.close();
	}catch(Exception E)
    {
        try { if (st != null) st.close(); } catch (Exception e) {}
        dimIndex[0] = -1;
	return false;
    }
	return true;
    }

    /**
     * Euclid's greatest common divisor; for example 12, 18 goes to 6, 12, then 0, 6 and gives 6.
     */
    public int MaxComDiv(int x, int y){
    int T;
    // to get min x to first place and max y in second place (if we need)
    if(x > y)
    {
    T = x;
    x = y;
    y = T;
    }

    // After the swap x is the smaller value; a negative x or a y below 1 gives 0, so 0, 0 returns
    // 0.
    if((x < 0) || (y < 1))
    return 0;

    if(x == 0)
    return y;

    return MaxComDiv(y % x, x);
    }

 
}
