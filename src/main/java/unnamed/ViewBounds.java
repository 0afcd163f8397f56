/*
 * Holds two bounds plus a width and a height as plain int fields, each exposed by a getter. The
 * fields are public and stay 0 until assigned.
 */
package unnamed;

public class ViewBounds  extends RangeBase {

    public int upperBound;
    public int lowerBound;
    public int width;
    public int height;
    public int getUpperBound(){
        return this.upperBound;
    }
    public int getLowerBound(){
        return this.lowerBound;
    }
    public int getWidth(){
        return this.width;
    }
    public int getHeight(){
        return this.height;
    }
}
