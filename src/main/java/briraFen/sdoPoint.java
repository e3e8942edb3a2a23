/*
 * A point geometry with Gtype 1 that holds one WPoint, at the origin by default. Define moves it
 * in place, and GetPoint returns that same object.
 */
package briraFen;

public class sdoPoint extends sdoGeometry {
   
  WPoint Pcoord = null;
  
  public sdoPoint() {
    Gtype = 1;
    Pcoord = new WPoint(0.0, 0.0);
  }
  
  public sdoPoint(double x, double y) {
    Gtype = 1;
    Pcoord = new WPoint(x,y);
  }
  
  public void Define(double x, double y) {
    Pcoord.Define(x,y);
  }
  
  public double GetX() {
    return Pcoord.GetX();
  }
  
  public double GetY() {
    return Pcoord.GetY();
  }
  
  public WPoint GetPoint() {
     return Pcoord;
  }
}
