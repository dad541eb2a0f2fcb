/*
 * Mutable detection record; the constructor sizes c to two doubles and p to eight.
 */
package apriltag;

public class ApriltagDetection {
   public double[] c;
   public double[] p;
   public int hamming;
   public int id;
   public String tagFamily;

   public ApriltagDetection() {
      this.c = new double[2];
      this.p = new double[8];
   }
}
