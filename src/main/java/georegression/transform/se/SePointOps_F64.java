package georegression.transform.se;

import georegression.geometry.GeometryMath_F64;
import georegression.struct.GeoTuple2D_F64;
import georegression.struct.point.Point2D_F64;
import georegression.struct.point.Point3D_F64;
import georegression.struct.point.Vector3D_F64;
import georegression.struct.se.Se2_F64;
import georegression.struct.se.Se3_F64;

import java.util.Iterator;
import java.util.List;

import org.ejml.data.DenseMatrix64F;

/**
 * Static helpers that apply SE(2) and SE(3) rigid-body transforms to points. Methods taking a
 * result allocate a new point when it is null and always return the point written.
 */
public class SePointOps_F64 {
  /**
   * Applies the SE(2) transform to the point and saves the results.
   *
   * @param transform SE(2) transform
   * @param pt (Input) point being transformed
   * @param result Where the point is stored.  Modified.
   */
  public static Point2D_F64 transform(Se2_F64 transform , Point2D_F64 pt , Point2D_F64 result ) {
    if( result == null ) {
      result = new Point2D_F64();
    }

    double cos = transform.getCosineYaw();
    double sin = transform.getSineYaw();

    // Inputs are copied first so pt and result may be the same object. Otherwise writing result.x
    // would change the x used for result.y. Example: yaw 90 degrees (cos 0, sin 1), translation
    // (1,2), point (3,4) gives x = 1 - 4 = -3 and y = 2 + 3 = 5.
    double inX = pt.x;
    double inY = pt.y;

    result.x = transform.getX() + cos * inX - sin*inY;
    result.y = transform.getY() + sin * inX + cos*inY;

    return result;
  }

  /**
   * Applies the SE(2) transform to the point and saves the results.
   *
   * @param transform SE(2) transform
   * @param x The point's x-coordinate being transformed
   * @param y The point's y-coordinate being transformed
   * @param result Where the point is stored.  Modified.
   */
  public static Point2D_F64 transform( Se2_F64 transform , double x ,double y, Point2D_F64 result ) {
    if( result == null ) {
      result = new Point2D_F64();
    }

    double cos = transform.getCosineYaw();
    double sin = transform.getSineYaw();
    // Same rotate-then-translate formula as the point overload.
    result.x = transform.getX() + cos * x - sin*y;
    result.y = transform.getY() + sin * x + cos*y;

    return result;
  }

  /**
   * Applies the inverse SE(2) transform to the point and saves the results.
   *
   * @param transform SE(2) transform
   * @param pt (Input) point which is in the same frame as transform being set to.
   * @param result Where the transforms results are stored.  Modified.
   */
  public static Point2D_F64 transformReverse(Se2_F64 transform , Point2D_F64 pt , Point2D_F64 result ) {

    if( result == null ) {
      result = new Point2D_F64();
    }

    double cos = transform.getCosineYaw();
    double sin = transform.getSineYaw();

    // The inverse removes the translation, then rotates by -yaw. Both deltas are read before
    // result is written, so aliasing pt and result is fine. Example: (-3,5) with the transform
    // above gives dx = -4, dy = 3, which maps back to (3,4).
    double dx = pt.x - transform.getX();
    double dy = pt.y - transform.getY();

    result.x = dx*cos + dy * sin;
    result.y = -dx*sin + dy * cos;

    return result;
  }

  /**
   * Applies the SE(2) transform to each point in the list of points.
   *
   * @param transform SE(2) transform
   * @param pts list of points being transformed.  Modified.
   */
  public static void transform(Se2_F64 transform , Point2D_F64[] pts , int N ) {

    // Transform values are read once outside the loop. Only the first N entries are changed, in
    // place, so N must not exceed pts.length.
    double x = transform.getX();
    double y = transform.getY();
    double cos = transform.getCosineYaw();
    double sin = transform.getSineYaw();

    for( int i = 0; i < N; i++ ) {
      GeoTuple2D_F64 p = pts[i];
      // p.x is overwritten before p.y is computed, so both inputs are copied first.
      double inX = p.x;
      double inY = p.y;
      p.x = x + cos * inX - sin*inY;
      p.y = y + sin * inX + cos*inY;
    }
  }

  /**
   * Applies the SE(2) transform to each point in the list of points.
   *
   * @param transform SE(2) transform
   * @param pts list of points being transformed.  Modified.
   */
  public static void transform(Se2_F64 transform , List<Point2D_F64> pts ) {

    double x = transform.getX();
    double y = transform.getY();
    double cos = transform.getCosineYaw();
    double sin = transform.getSineYaw();

    // Every element is changed in place.
    for (Point2D_F64 pt : pts) {
      GeoTuple2D_F64 p = pt;
      double inX = p.x;
      double inY = p.y;
      p.x = x + cos * inX - sin * inY;
      p.y = y + sin * inX + cos * inY;
    }
  }

  /**
   * Applies the SE (3) transform to the point and saves the results.
   *
   * @param transform SE(3) transform
   * @param pts list of (input) point being transformedF.  Modified
   */
  public static void transform(Se3_F64 transform , Point3D_F64 pts[] ,
                               int startIndex , int length ) {

    // Touches pts[startIndex] through pts[startIndex + length - 1]. That range must lie inside the
    // array.
    for( int i = 0; i < length; i++ ) {
      Point3D_F64 p = pts[startIndex + i];
      // Each point is both input and output.
      transform(transform,p,p);
    }
  }

  /**
   * Applies the SE (3) transform to each point in the list.
   *
   * @param transform SE(3) transform
   * @param pts (inut) point being transformedF.  Modified
   */
  public static void transform(Se3_F64 transform, List<Point3D_F64> pts ) {

    for (Point3D_F64 p : pts) {
      transform(transform, p, p);
    }
  }

  /**
   * Applies the SE (3) transform to the point and saves the results.
   *
   * @param transform SE(3) transform
   * @param pt (Input) point being transformed
   * @param result  Where the transformed point is stored.  Modified
   */
  public static Point3D_F64 transform(Se3_F64 transform , Point3D_F64 pt , Point3D_F64 result ) {
    if( result == null ) {
      result = new Point3D_F64();
    }

    DenseMatrix64F R = transform.getR();
    Vector3D_F64 T = transform.getT();

    // Rotation comes before translation: result = R*pt + T.
    GeometryMath_F64.mult(R,pt,result);
    GeometryMath_F64.add(result,T,result);

    return result;
  }

  /**
   * Applies the inverse SE (3) transform to the point and saves the results.
   *
   * @param transform SE(3) transform
   * @param pt (Input) point in world coordinates
   * @param result Where the transformed point is stored.  Modified
   */
  public static Point3D_F64 transformReverse(Se3_F64 transform , Point3D_F64 pt , Point3D_F64 result ) {
    if( result == null ) {
      result = new Point3D_F64();
    }

    DenseMatrix64F R = transform.getR();
    Vector3D_F64 T = transform.getT();

    // This inverts R*p + T as R^T*(p - T), which relies on R being a rotation so its transpose is
    // its inverse.
    GeometryMath_F64.sub(pt,T,result);
    GeometryMath_F64.multTran(R,result,result);

    return result;
  }
}
