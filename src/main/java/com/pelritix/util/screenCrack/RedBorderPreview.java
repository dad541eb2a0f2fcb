/*
 * Draws a framing overlay onto an Android Canvas, placing every shape by fractions of the caller's
 * targetFrame: a stroked rectangle, a filled panel at each side, and up to four closed arrow
 * outlines, each filled and then stroked. drawViewfinder derives several layout boxes from
 * targetFrame, builds each shape into a Path held in CacheForViewfinder, and draws it with one
 * shared Paint that is reset before every use. Shapes are drawn in a fixed order, so later ones
 * cover earlier ones where they overlap. resizingBehaviorApply separately fits one rectangle into
 * another by a ResizingBehavior rule; drawViewfinder does not call it.
 */
package com.pelritix.util.screenCrack;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.Stack;

/**
 * Holds only static members; both methods take all their input as arguments and write only into
 * the canvas, the result rectangle or the shared CacheForViewfinder objects.
 */
public class RedBorderPreview {

    /**
     * Rule read by resizingBehaviorApply: AspectFit and AspectFill scale by the smaller or larger
     * of the width and height ratios, Stretch copies the target, and Center keeps the original
     * size; all but Stretch center the result in the target.
     */
    public enum ResizingBehavior {
        AspectFit, 
        AspectFill, 
        Stretch, 
        Center;

        ResizingBehavior() {
        }
    }

    /**
     * Static scratch objects that drawViewfinder overwrites on every call rather than allocating
     * new ones. Because every call shares them, two drawViewfinder calls must not run at the same
     * time, and anyone reading these fields sees only the geometry of the most recent call.
     */
    public static class CacheForViewfinder {
        /**
         * Single Paint used for every shape; drawViewfinder resets it before each shape, so no
         * style, color, width or path effect carries from one shape to the next.
         */
        public static Paint paint = new Paint();
        public static RectF leftOpaqueFrame = new RectF();
        public static RectF rightOpaqueFrame = new RectF();
        public static RectF leftArrowMoveIn = new RectF();
        public static RectF rightArrowMoveOut = new RectF();
        public static RectF rightArrowMoveIn = new RectF();
        public static RectF leftArrowMoveOut = new RectF();
        public static RectF opaqueLayers = new RectF();
        public static RectF rectangleRect = new RectF();
        public static Path rectanglePath = new Path();
        /**
         * Supplies the rectangle's path effect from the fixed values 39 and 26 plus the caller's
         * dashPercentage; it is a separate instance from the two arrow ones below.
         */
        public static PaintCodeDashPathEffect rectanglePathDashEffect = new PaintCodeDashPathEffect();
        public static RectF opaqueRightRect = new RectF();
        public static Path opaqueRightPath = new Path();
        public static RectF opaqueLeftRect = new RectF();
        public static Path opaqueLeftPath = new Path();
        public static RectF bezierRect = new RectF();
        public static Path bezierPath = new Path();
        /**
         * Path effect source for the left inner arrow's outline; it and bezier6PathDashEffect are
         * called with the same fixed arguments, so those outlines do not follow dashPercentage.
         */
        public static PaintCodeDashPathEffect bezierPathDashEffect = new PaintCodeDashPathEffect();
        public static RectF bezier2Rect = new RectF();
        public static Path bezier2Path = new Path();
        public static RectF bezier5Rect = new RectF();
        public static Path bezier5Path = new Path();
        public static RectF bezier6Rect = new RectF();
        public static Path bezier6Path = new Path();
        public static PaintCodeDashPathEffect bezier6PathDashEffect = new PaintCodeDashPathEffect();

        /**
         * Private, so the holder is never instantiated and its fields are reached statically.
         */
        private CacheForViewfinder() {
        }
    }

    /**
     * Draws the whole overlay for one frame into canvas; each save it makes is matched by a
     * restore, so the canvas state is the same afterward. targetFrame sets all positions and
     * sizes, lineWidth sets the stroke width of the rectangle only, animatedStatus chooses the
     * rectangle's stroke color and both panels' fill color, and innerArrowIsHidden and
     * outerArrowIsHidden each draw their pair of arrows when true. The arrows always use
     * frameLayerColor for fill and rectangleColor for outline, whatever animatedStatus is.
     */
    public static void drawViewfinder(Canvas canvas, RectF targetFrame, int rectangleColor, int rectangleDeActiveColor, int opaqueLayerColor, int frameLayerColor, float lineWidth, boolean animatedStatus, float dashPercentage, boolean innerArrowIsHidden, boolean outerArrowIsHidden, float arrowsScale, float cropTopGuide, float cropLeftGuide) {
        Stack<Matrix> matrixCache = new Stack<>();
        matrixCache.push(new Matrix());
        Paint paint = CacheForViewfinder.paint;
        // Opaque black, used for both side panels when animatedStatus is false.
        int rectangleOpaqueColor = Color.argb(255, 0, 0, 0);
        float bezier3Left = cropLeftGuide + 356.0f;
        float bezier3Top = cropTopGuide + 465.0f;
        int rectanfleActiveColor;
        int rectangleFinalOpaqueColor;
        int leftOpaqueColor;
        RectF leftOpaqueFrame = CacheForViewfinder.leftOpaqueFrame;
        // Left panel frame. Each edge is an offset from targetFrame snapped with floor and then
        // shifted by a fixed fraction; in every floored edge in this method the constant inside
        // floor and the one added after it sum to 0.5. For a targetFrame of (0, 0, 1000, 800):
        // left = floor(1.9 + 0.16) + 0.34 = 2.34, top = floor(1.168 - 0.16) + 0.66 = 1.66, right =
        // floor(236.21 + 0.5) = 236, bottom = floor(800.5) = 800.
        leftOpaqueFrame.set(targetFrame.left + ((float) Math.floor(((targetFrame.width() * 0.0019f) + 0.16f))) + 0.34f, targetFrame.top + ((float) Math.floor(((targetFrame.height() * 0.00146f) - 0.16f))) + 0.66f, targetFrame.left + ((float) Math.floor(((targetFrame.width() * 0.23621f) + 0.5f))), targetFrame.top + ((float) Math.floor((targetFrame.height() + 0.5f))));
        RectF rightOpaqueFrame = CacheForViewfinder.rightOpaqueFrame;
        // Right panel frame, built the same way from targetFrame. With the 1000 by 800 frame: left
        // = floor(748.17 - 0.45) + 0.95 = 747.95, top = floor(2.432 + 0.05) + 0.45 = 2.45, right =
        // floor(993.45 + 0.13) + 0.37 = 993.37, bottom = floor(795.904 + 0.32) + 0.18 = 796.18.
        // rectangleRect, opaqueRightRect, rightArrowMoveIn and part of the right outer arrow are
        // placed from this box, so it must be set before them.
        rightOpaqueFrame.set(targetFrame.left + ((float) Math.floor(((targetFrame.width() * 0.74817f) - 0.45f))) + 0.95f, targetFrame.top + ((float) Math.floor(((targetFrame.height() * 0.00304f) + 0.05f))) + 0.45f, targetFrame.left + ((float) Math.floor(((targetFrame.width() * 0.99345f) + 0.13f))) + 0.37f, targetFrame.top + ((float) Math.floor(((targetFrame.height() * 0.99488f) + 0.32f))) + 0.18f);
        RectF leftArrowMoveIn = CacheForViewfinder.leftArrowMoveIn;
        // Box for the left outer arrow, measured inside leftOpaqueFrame rather than targetFrame,
        // so it follows that panel. From the example left frame (2.34, 1.66, 236, 800), of width
        // 233.66 and height 798.34, it comes to (86, 357.85, 212.05, 455.85).
        leftArrowMoveIn.set(leftOpaqueFrame.left + ((float) Math.floor(((leftOpaqueFrame.width() * 0.36012f) - 0.16f))) + 0.66f, leftOpaqueFrame.top + ((float) Math.floor(((leftOpaqueFrame.height() * 0.44673f) + 0.31f))) + 0.19f, leftOpaqueFrame.left + ((float) Math.floor(((leftOpaqueFrame.width() * 0.89771f) - 0.21f))) + 0.71f, leftOpaqueFrame.top + ((float) Math.floor(((leftOpaqueFrame.height() * 0.56915f) + 0.31f))) + 0.19f);
        RectF rightArrowMoveOut = CacheForViewfinder.rightArrowMoveOut;
        // Box for the right inner arrow, measured from targetFrame directly; with the 1000 by 800
        // frame it is (546.39, 348.82, 687.15, 434.43).
        rightArrowMoveOut.set(targetFrame.left + ((float) Math.floor(((targetFrame.width() * 0.54652f) + 0.11f))) + 0.39f, targetFrame.top + ((float) Math.floor(((targetFrame.height() * 0.43607f) - 0.32f))) + 0.82f, targetFrame.left + ((float) Math.floor(((targetFrame.width() * 0.68762f) + 0.35f))) + 0.15f, targetFrame.top + ((float) Math.floor(((targetFrame.height() * 0.54303f) + 0.07f))) + 0.43f);
        RectF rightArrowMoveIn = CacheForViewfinder.rightArrowMoveIn;
        // Box for the right outer arrow, measured inside rightOpaqueFrame. From the example right
        // frame (747.95, 2.45, 993.37, 796.18) its left edge is 747.95 + floor(21.806 + 0.09) +
        // 0.41 = 769.36 and its right edge 747.95 + floor(157.454 + 0.24) + 0.26 = 905.21.
        rightArrowMoveIn.set(rightOpaqueFrame.left + ((float) Math.floor(((rightOpaqueFrame.width() * 0.08885f) + 0.09f))) + 0.41f, rightOpaqueFrame.top + ((float) Math.floor(((rightOpaqueFrame.height() * 0.44443f) + 0.31f))) + 0.19f, rightOpaqueFrame.left + ((float) Math.floor(((rightOpaqueFrame.width() * 0.64157f) + 0.24f))) + 0.26f, rightOpaqueFrame.top + ((float) Math.floor(((rightOpaqueFrame.height() * 0.54272f) + 0.46f))) + 0.04f);
        RectF leftArrowMoveOut = CacheForViewfinder.leftArrowMoveOut;
        // Box for the left inner arrow, measured from targetFrame directly; with the 1000 by 800
        // frame it is (296.57, 356.39, 439.21, 438.05).
        leftArrowMoveOut.set(targetFrame.left + ((float) Math.floor(((targetFrame.width() * 0.29642f) - 0.07f))) + 0.57f, targetFrame.top + ((float) Math.floor(((targetFrame.height() * 0.44538f) + 0.11f))) + 0.39f, targetFrame.left + ((float) Math.floor(((targetFrame.width() * 0.43878f) + 0.29f))) + 0.21f, targetFrame.top + ((float) Math.floor(((targetFrame.height() * 0.5471f) + 0.45f))) + 0.05f);
        RectF opaqueLayers = CacheForViewfinder.opaqueLayers;
        opaqueLayers.set(-524.29f, -10.73f, -398.12f, 911.97f);
        // Transforms below are restored right away; nothing is drawn while they apply.
        canvas.save();
        canvas.translate(targetFrame.left + (targetFrame.width() * 0.74156f), targetFrame.top + (targetFrame.height() * 0.11526f));
        canvas.restore();
        if (outerArrowIsHidden) {
            canvas.save();
            canvas.translate(bezier3Left, bezier3Top);
            matrixCache.peek().postTranslate(bezier3Left, bezier3Top);
            canvas.scale(arrowsScale, arrowsScale);
            matrixCache.peek().postScale(arrowsScale, arrowsScale);
            canvas.restore();
        }
        RectF rectangleRect = CacheForViewfinder.rectangleRect;
        // The left edge uses a negative multiplier on rightOpaqueFrame's width, so it lies left of
        // that panel by about twice its width, and floor on a negative value rounds further left.
        // With the example right frame of width 245.42: left = 747.95 + floor(-503.1405 + 0.02) +
        // 0.48 = 747.95 - 504 + 0.48 = 244.43; top = 2.45 + 3.55 = 6; right = 747.95 + floor(6.145
        // + 0.16) + 0.34 = 754.29; bottom = 796.18 - 0.18 = 796.
        rectangleRect.set(rightOpaqueFrame.left + ((float) Math.floor(((rightOpaqueFrame.width() * -2.05012f) + 0.02f))) + 0.48f, rightOpaqueFrame.top + 3.55f, rightOpaqueFrame.left + ((float) Math.floor(((rightOpaqueFrame.width() * 0.02504f) + 0.16f))) + 0.34f, rightOpaqueFrame.bottom - 0.18f);
        Path rectanglePath = CacheForViewfinder.rectanglePath;
        // The cached Path still holds the previous call's outline, so it is cleared before the
        // four corners are added; without reset each call would append another rectangle to it.
        rectanglePath.reset();
        rectanglePath.moveTo(rectangleRect.left, rectangleRect.top);
        rectanglePath.lineTo(rectangleRect.right, rectangleRect.top);
        rectanglePath.lineTo(rectangleRect.right, rectangleRect.bottom);
        rectanglePath.lineTo(rectangleRect.left, rectangleRect.bottom);
        rectanglePath.close();
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // lineWidth is applied here only; every later reset returns the width to Paint's default
        // of 0, which Android draws as a one-pixel hairline, so the arrow outlines do not follow
        // lineWidth.
        paint.setStrokeWidth(lineWidth);
        paint.setStrokeMiter(10.0f);
        // dashPercentage reaches the drawing only through this path effect, together with the
        // fixed 39 and 26.
        paint.setPathEffect(CacheForViewfinder.rectanglePathDashEffect.get(39.0f, 26.0f, dashPercentage));
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        // The same flag drives the two panel fills below, so the stroke color and both fill colors
        // switch together.
        if (animatedStatus) {
            rectanfleActiveColor = rectangleColor;
        } else {
            rectanfleActiveColor = rectangleDeActiveColor;
        }
        paint.setColor(rectanfleActiveColor);
        // The rectangle is drawn before the panels and arrows, so any of them that overlap it
        // paint over its outline.
        canvas.drawPath(rectanglePath, paint);
        canvas.restore();
        RectF opaqueRightRect = CacheForViewfinder.opaqueRightRect;
        // Right panel fill, from rightOpaqueFrame with multipliers at or just above 1 at the far
        // edges. With the example frame: left = 747.95 + floor(14.22 + 0.45) + 0.05 = 762, top =
        // 2.45 + floor(1.405 + 0.5) = 3.45, right = 747.95 + floor(251.98 + 0.45) + 0.05 = 1000,
        // bottom = 2.45 + floor(797.83 - 0.05) + 0.55 = 800, so in that case it ends exactly at
        // targetFrame's right and bottom edges.
        opaqueRightRect.set(rightOpaqueFrame.left + ((float) Math.floor(((rightOpaqueFrame.width() * 0.05794f) + 0.45f))) + 0.05f, rightOpaqueFrame.top + ((float) Math.floor(((rightOpaqueFrame.height() * 0.00177f) + 0.5f))), rightOpaqueFrame.left + ((float) Math.floor(((rightOpaqueFrame.width() * 1.02672f) + 0.45f))) + 0.05f, rightOpaqueFrame.top + ((float) Math.floor(((rightOpaqueFrame.height() * 1.00516f) - 0.05f))) + 0.55f);
        Path opaqueRightPath = CacheForViewfinder.opaqueRightPath;
        opaqueRightPath.reset();
        opaqueRightPath.moveTo(opaqueRightRect.left, opaqueRightRect.top);
        opaqueRightPath.lineTo(opaqueRightRect.right, opaqueRightRect.top);
        opaqueRightPath.lineTo(opaqueRightRect.right, opaqueRightRect.bottom);
        opaqueRightPath.lineTo(opaqueRightRect.left, opaqueRightRect.bottom);
        opaqueRightPath.close();
        // Reset drops the rectangle's stroke style, width and path effect; otherwise this fill
        // would carry them.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        // Active panels use the caller's opaqueLayerColor; inactive ones use the opaque black
        // defined above, whatever opaqueLayerColor holds.
        if (animatedStatus) {
            rectangleFinalOpaqueColor = opaqueLayerColor;
        } else {
            rectangleFinalOpaqueColor = rectangleOpaqueColor;
        }
        paint.setColor(rectangleFinalOpaqueColor);
        canvas.drawPath(opaqueRightPath, paint);
        RectF opaqueLeftRect = CacheForViewfinder.opaqueLeftRect;
        // Left panel fill, from leftOpaqueFrame. With the example left frame (2.34, 1.66, 236,
        // 800): left = 2.34 + floor(-1.895 - 0.16) + 0.66 = 0, top = 1.66 + floor(2.563 - 0.14) +
        // 0.64 = 4.3, right = 2.34 + floor(235.07 - 0.16) + 0.66 = 237, bottom = 1.66 +
        // floor(798.5) + 0.34 = 800, so in that case it starts at targetFrame's left edge.
        opaqueLeftRect.set(leftOpaqueFrame.left + ((float) Math.floor(((leftOpaqueFrame.width() * -0.00811f) - 0.16f))) + 0.66f, leftOpaqueFrame.top + ((float) Math.floor(((leftOpaqueFrame.height() * 0.00321f) - 0.14f))) + 0.64f, leftOpaqueFrame.left + ((float) Math.floor(((leftOpaqueFrame.width() * 1.00604f) - 0.16f))) + 0.66f, leftOpaqueFrame.top + ((float) Math.floor(((leftOpaqueFrame.height() * 1.0f) + 0.16f))) + 0.34f);
        Path opaqueLeftPath = CacheForViewfinder.opaqueLeftPath;
        opaqueLeftPath.reset();
        opaqueLeftPath.moveTo(opaqueLeftRect.left, opaqueLeftRect.top);
        opaqueLeftPath.lineTo(opaqueLeftRect.right, opaqueLeftRect.top);
        opaqueLeftPath.lineTo(opaqueLeftRect.right, opaqueLeftRect.bottom);
        opaqueLeftPath.lineTo(opaqueLeftRect.left, opaqueLeftRect.bottom);
        opaqueLeftPath.close();
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        if (animatedStatus) {
            leftOpaqueColor = opaqueLayerColor;
        } else {
            leftOpaqueColor = rectangleOpaqueColor;
        }
        paint.setColor(leftOpaqueColor);
        canvas.drawPath(opaqueLeftPath, paint);
        // The left inner arrow is drawn only when innerArrowIsHidden is true; the right inner
        // arrow in the next block uses the same test.
        if (innerArrowIsHidden) {
            RectF bezierRect = CacheForViewfinder.bezierRect;
            float left = leftArrowMoveOut.left;
            float top = leftArrowMoveOut.top;
            bezierRect.set(3.9f + left, 10.74f + top, left + 94.71f, top + 107.69f);
            Path bezierPath = CacheForViewfinder.bezierPath;
            bezierPath.reset();
            // Every vertex and control point is leftArrowMoveOut's left and top plus a fraction of
            // its width and height, so the outline stretches with that box. The path starts and
            // ends at (0.9211, 0.42884) of the box; with the example box (296.57, 356.39, 439.21,
            // 438.05) that start is about (427.96, 391.41), and close joins the last curve back to
            // it.
            bezierPath.moveTo(leftArrowMoveOut.left + (leftArrowMoveOut.width() * 0.9211f), leftArrowMoveOut.top + (leftArrowMoveOut.height() * 0.42884f));
            bezierPath.cubicTo(leftArrowMoveOut.left + (leftArrowMoveOut.width() * 0.90781f), leftArrowMoveOut.top + (leftArrowMoveOut.height() * 0.41539f), leftArrowMoveOut.left + (leftArrowMoveOut.width() * 0.89055f), leftArrowMoveOut.top + (leftArrowMoveOut.height() * 0.40867f), leftArrowMoveOut.left + (leftArrowMoveOut.width() * 0.8693f), leftArrowMoveOut.top + (leftArrowMoveOut.height() * 0.40867f));
            bezierPath.lineTo(leftArrowMoveOut.left + (leftArrowMoveOut.width() * 0.43778f), leftArrowMoveOut.top + (leftArrowMoveOut.height() * 0.40867f));
            bezierPath.lineTo(leftArrowMoveOut.left + (leftArrowMoveOut.width() * 0.61737f), leftArrowMoveOut.top + (leftArrowMoveOut.height() * 0.25103f));
            bezierPath.cubicTo(leftArrowMoveOut.left + (leftArrowMoveOut.width() * 0.6329f), leftArrowMoveOut.top + (leftArrowMoveOut.height() * 0.23741f), leftArrowMoveOut.left + (leftArrowMoveOut.width() * 0.64067f), leftArrowMoveOut.top + (leftArrowMoveOut.height() * 0.22108f), leftArrowMoveOut.left + (leftArrowMoveOut.width() * 0.64067f), leftArrowMoveOut.top + (leftArrowMoveOut.height() * 0.20207f));
            bezierPath.cubicTo(leftArrowMoveOut.left + (leftArrowMoveOut.width() * 0.64067f), leftArrowMoveOut.top + (leftArrowMoveOut.height() * 0.18307f), leftArrowMoveOut.left + (leftArrowMoveOut.width() * 0.63291f), leftArrowMoveOut.top + (leftArrowMoveOut.height() * 0.16674f), leftArrowMoveOut.left + (leftArrowMoveOut.width() * 0.61737f), leftArrowMoveOut.top + (leftArrowMoveOut.height() * 0.15311f));
            bezierPath.lineTo(leftArrowMoveOut.left + (leftArrowMoveOut.width() * 0.5714f), leftArrowMoveOut.top + (leftArrowMoveOut.height() * 0.1133f));
            bezierPath.cubicTo(leftArrowMoveOut.left + (leftArrowMoveOut.width() * 0.55588f), leftArrowMoveOut.top + (leftArrowMoveOut.height() * 0.09968f), leftArrowMoveOut.left + (leftArrowMoveOut.width() * 0.53749f), leftArrowMoveOut.top + (leftArrowMoveOut.height() * 0.09286f), leftArrowMoveOut.left + (leftArrowMoveOut.width() * 0.51624f), leftArrowMoveOut.top + (leftArrowMoveOut.height() * 0.09286f));
            bezierPath.cubicTo(leftArrowMoveOut.left + (leftArrowMoveOut.width() * 0.49458f), leftArrowMoveOut.top + (leftArrowMoveOut.height() * 0.09286f), leftArrowMoveOut.left + (leftArrowMoveOut.width() * 0.47598f), leftArrowMoveOut.top + (leftArrowMoveOut.height() * 0.09967f), leftArrowMoveOut.left + (leftArrowMoveOut.width() * 0.46046f), leftArrowMoveOut.top + (leftArrowMoveOut.height() * 0.1133f));
            // This segment runs out to the shape's leftmost part near x = 0.039 of the box at
            // about mid-height, while the straight runs at heights 0.40867 and 0.61527 between x =
            // 0.43778 and 0.8693 form a band; the outline therefore points toward the box's left
            // side.
            bezierPath.lineTo(leftArrowMoveOut.left + (leftArrowMoveOut.width() * 0.06141f), leftArrowMoveOut.top + (leftArrowMoveOut.height() * 0.46301f));
            bezierPath.cubicTo(leftArrowMoveOut.left + (leftArrowMoveOut.width() * 0.04629f), leftArrowMoveOut.top + (leftArrowMoveOut.height() * 0.477f), leftArrowMoveOut.left + (leftArrowMoveOut.width() * 0.03873f), leftArrowMoveOut.top + (leftArrowMoveOut.height() * 0.49332f), leftArrowMoveOut.left + (leftArrowMoveOut.width() * 0.03873f), leftArrowMoveOut.top + (leftArrowMoveOut.height() * 0.51197f));
            bezierPath.cubicTo(leftArrowMoveOut.left + (leftArrowMoveOut.width() * 0.03873f), leftArrowMoveOut.top + (leftArrowMoveOut.height() * 0.53098f), leftArrowMoveOut.left + (leftArrowMoveOut.width() * 0.04629f), leftArrowMoveOut.top + (leftArrowMoveOut.height() * 0.54712f), leftArrowMoveOut.left + (leftArrowMoveOut.width() * 0.06141f), leftArrowMoveOut.top + (leftArrowMoveOut.height() * 0.56039f));
            bezierPath.lineTo(leftArrowMoveOut.left + (leftArrowMoveOut.width() * 0.46046f), leftArrowMoveOut.top + (leftArrowMoveOut.height() * 0.91117f));
            bezierPath.cubicTo(leftArrowMoveOut.left + (leftArrowMoveOut.width() * 0.4764f), leftArrowMoveOut.top + (leftArrowMoveOut.height() * 0.92445f), leftArrowMoveOut.left + (leftArrowMoveOut.width() * 0.49499f), leftArrowMoveOut.top + (leftArrowMoveOut.height() * 0.93109f), leftArrowMoveOut.left + (leftArrowMoveOut.width() * 0.51624f), leftArrowMoveOut.top + (leftArrowMoveOut.height() * 0.93109f));
            bezierPath.cubicTo(leftArrowMoveOut.left + (leftArrowMoveOut.width() * 0.53789f), leftArrowMoveOut.top + (leftArrowMoveOut.height() * 0.93109f), leftArrowMoveOut.left + (leftArrowMoveOut.width() * 0.55628f), leftArrowMoveOut.top + (leftArrowMoveOut.height() * 0.92445f), leftArrowMoveOut.left + (leftArrowMoveOut.width() * 0.5714f), leftArrowMoveOut.top + (leftArrowMoveOut.height() * 0.91117f));
            bezierPath.lineTo(leftArrowMoveOut.left + (leftArrowMoveOut.width() * 0.61737f), leftArrowMoveOut.top + (leftArrowMoveOut.height() * 0.87029f));
            bezierPath.cubicTo(leftArrowMoveOut.left + (leftArrowMoveOut.width() * 0.6329f), leftArrowMoveOut.top + (leftArrowMoveOut.height() * 0.85738f), leftArrowMoveOut.left + (leftArrowMoveOut.width() * 0.64067f), leftArrowMoveOut.top + (leftArrowMoveOut.height() * 0.84124f), leftArrowMoveOut.left + (leftArrowMoveOut.width() * 0.64067f), leftArrowMoveOut.top + (leftArrowMoveOut.height() * 0.82187f));
            bezierPath.cubicTo(leftArrowMoveOut.left + (leftArrowMoveOut.width() * 0.64067f), leftArrowMoveOut.top + (leftArrowMoveOut.height() * 0.8025f), leftArrowMoveOut.left + (leftArrowMoveOut.width() * 0.63291f), leftArrowMoveOut.top + (leftArrowMoveOut.height() * 0.78635f), leftArrowMoveOut.left + (leftArrowMoveOut.width() * 0.61737f), leftArrowMoveOut.top + (leftArrowMoveOut.height() * 0.77344f));
            bezierPath.lineTo(leftArrowMoveOut.left + (leftArrowMoveOut.width() * 0.43778f), leftArrowMoveOut.top + (leftArrowMoveOut.height() * 0.61527f));
            bezierPath.lineTo(leftArrowMoveOut.left + (leftArrowMoveOut.width() * 0.8693f), leftArrowMoveOut.top + (leftArrowMoveOut.height() * 0.61527f));
            bezierPath.cubicTo(leftArrowMoveOut.left + (leftArrowMoveOut.width() * 0.89055f), leftArrowMoveOut.top + (leftArrowMoveOut.height() * 0.61527f), leftArrowMoveOut.left + (leftArrowMoveOut.width() * 0.90781f), leftArrowMoveOut.top + (leftArrowMoveOut.height() * 0.60855f), leftArrowMoveOut.left + (leftArrowMoveOut.width() * 0.9211f), leftArrowMoveOut.top + (leftArrowMoveOut.height() * 0.5951f));
            bezierPath.cubicTo(leftArrowMoveOut.left + (leftArrowMoveOut.width() * 0.93438f), leftArrowMoveOut.top + (leftArrowMoveOut.height() * 0.58164f), leftArrowMoveOut.left + (leftArrowMoveOut.width() * 0.94101f), leftArrowMoveOut.top + (leftArrowMoveOut.height() * 0.56542f), leftArrowMoveOut.left + (leftArrowMoveOut.width() * 0.94101f), leftArrowMoveOut.top + (leftArrowMoveOut.height() * 0.54641f));
            bezierPath.lineTo(leftArrowMoveOut.left + (leftArrowMoveOut.width() * 0.94101f), leftArrowMoveOut.top + (leftArrowMoveOut.height() * 0.47754f));
            bezierPath.cubicTo(leftArrowMoveOut.left + (leftArrowMoveOut.width() * 0.94102f), leftArrowMoveOut.top + (leftArrowMoveOut.height() * 0.45853f), leftArrowMoveOut.left + (leftArrowMoveOut.width() * 0.93438f), leftArrowMoveOut.top + (leftArrowMoveOut.height() * 0.4423f), leftArrowMoveOut.left + (leftArrowMoveOut.width() * 0.9211f), leftArrowMoveOut.top + (leftArrowMoveOut.height() * 0.42884f));
            bezierPath.close();
            // The arrow is painted twice with the same path: first filled with frameLayerColor,
            // then, after another reset, outlined with rectangleColor, so the outline sits on top
            // of the fill.
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(frameLayerColor);
            canvas.drawPath(bezierPath, paint);
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            // This outline's path effect uses fixed arguments from its own cached instance and
            // ignores dashPercentage; the stroke width is back at the hairline default.
            paint.setPathEffect(CacheForViewfinder.bezierPathDashEffect.get(147.0f, 147.0f, 6142.0f));
            canvas.save();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(rectangleColor);
            canvas.drawPath(bezierPath, paint);
            canvas.restore();
        }
        // Right inner arrow, gated by the same flag as the left one.
        if (innerArrowIsHidden) {
            RectF bezier2Rect = CacheForViewfinder.bezier2Rect;
            float left = rightArrowMoveOut.left;
            float top = rightArrowMoveOut.top;
            bezier2Rect.set(8.02f + left, 17.76f + top, left + 99.05f, top + 122.15f);
            Path bezier2Path = CacheForViewfinder.bezier2Path;
            bezier2Path.reset();
            // Built the same way inside rightArrowMoveOut but mirrored: its rightmost part reaches
            // about x = 0.993 of the box near height 0.575, with a band from x = 0.08041 to
            // 0.58938 between heights 0.46945 and 0.68103, so this outline points toward the box's
            // right side.
            bezier2Path.moveTo(rightArrowMoveOut.left + (rightArrowMoveOut.width() * 0.96994f), rightArrowMoveOut.top + (rightArrowMoveOut.height() * 0.52565f));
            bezier2Path.lineTo(rightArrowMoveOut.left + (rightArrowMoveOut.width() * 0.56644f), rightArrowMoveOut.top + (rightArrowMoveOut.height() * 0.16694f));
            bezier2Path.cubicTo(rightArrowMoveOut.left + (rightArrowMoveOut.width() * 0.55075f), rightArrowMoveOut.top + (rightArrowMoveOut.height() * 0.15298f), rightArrowMoveOut.left + (rightArrowMoveOut.width() * 0.53194f), rightArrowMoveOut.top + (rightArrowMoveOut.height() * 0.146f), rightArrowMoveOut.left + (rightArrowMoveOut.width() * 0.51004f), rightArrowMoveOut.top + (rightArrowMoveOut.height() * 0.146f));
            bezier2Path.cubicTo(rightArrowMoveOut.left + (rightArrowMoveOut.width() * 0.48855f), rightArrowMoveOut.top + (rightArrowMoveOut.height() * 0.146f), rightArrowMoveOut.left + (rightArrowMoveOut.width() * 0.46995f), rightArrowMoveOut.top + (rightArrowMoveOut.height() * 0.15298f), rightArrowMoveOut.left + (rightArrowMoveOut.width() * 0.45425f), rightArrowMoveOut.top + (rightArrowMoveOut.height() * 0.16694f));
            bezier2Path.lineTo(rightArrowMoveOut.left + (rightArrowMoveOut.width() * 0.40777f), rightArrowMoveOut.top + (rightArrowMoveOut.height() * 0.20826f));
            bezier2Path.cubicTo(rightArrowMoveOut.left + (rightArrowMoveOut.width() * 0.39207f), rightArrowMoveOut.top + (rightArrowMoveOut.height() * 0.22149f), rightArrowMoveOut.left + (rightArrowMoveOut.width() * 0.38422f), rightArrowMoveOut.top + (rightArrowMoveOut.height() * 0.23802f), rightArrowMoveOut.left + (rightArrowMoveOut.width() * 0.38422f), rightArrowMoveOut.top + (rightArrowMoveOut.height() * 0.25786f));
            bezier2Path.cubicTo(rightArrowMoveOut.left + (rightArrowMoveOut.width() * 0.38422f), rightArrowMoveOut.top + (rightArrowMoveOut.height() * 0.27769f), rightArrowMoveOut.left + (rightArrowMoveOut.width() * 0.39207f), rightArrowMoveOut.top + (rightArrowMoveOut.height() * 0.29422f), rightArrowMoveOut.left + (rightArrowMoveOut.width() * 0.40777f), rightArrowMoveOut.top + (rightArrowMoveOut.height() * 0.30745f));
            bezier2Path.lineTo(rightArrowMoveOut.left + (rightArrowMoveOut.width() * 0.58938f), rightArrowMoveOut.top + (rightArrowMoveOut.height() * 0.46945f));
            bezier2Path.lineTo(rightArrowMoveOut.left + (rightArrowMoveOut.width() * 0.15302f), rightArrowMoveOut.top + (rightArrowMoveOut.height() * 0.46945f));
            bezier2Path.cubicTo(rightArrowMoveOut.left + (rightArrowMoveOut.width() * 0.13154f), rightArrowMoveOut.top + (rightArrowMoveOut.height() * 0.46945f), rightArrowMoveOut.left + (rightArrowMoveOut.width() * 0.11408f), rightArrowMoveOut.top + (rightArrowMoveOut.height() * 0.47633f), rightArrowMoveOut.left + (rightArrowMoveOut.width() * 0.10065f), rightArrowMoveOut.top + (rightArrowMoveOut.height() * 0.49011f));
            bezier2Path.cubicTo(rightArrowMoveOut.left + (rightArrowMoveOut.width() * 0.08722f), rightArrowMoveOut.top + (rightArrowMoveOut.height() * 0.50388f), rightArrowMoveOut.left + (rightArrowMoveOut.width() * 0.08041f), rightArrowMoveOut.top + (rightArrowMoveOut.height() * 0.52051f), rightArrowMoveOut.left + (rightArrowMoveOut.width() * 0.08041f), rightArrowMoveOut.top + (rightArrowMoveOut.height() * 0.53997f));
            bezier2Path.lineTo(rightArrowMoveOut.left + (rightArrowMoveOut.width() * 0.08041f), rightArrowMoveOut.top + (rightArrowMoveOut.height() * 0.6105f));
            bezier2Path.cubicTo(rightArrowMoveOut.left + (rightArrowMoveOut.width() * 0.08041f), rightArrowMoveOut.top + (rightArrowMoveOut.height() * 0.62997f), rightArrowMoveOut.left + (rightArrowMoveOut.width() * 0.08722f), rightArrowMoveOut.top + (rightArrowMoveOut.height() * 0.64659f), rightArrowMoveOut.left + (rightArrowMoveOut.width() * 0.10065f), rightArrowMoveOut.top + (rightArrowMoveOut.height() * 0.66037f));
            bezier2Path.cubicTo(rightArrowMoveOut.left + (rightArrowMoveOut.width() * 0.11408f), rightArrowMoveOut.top + (rightArrowMoveOut.height() * 0.67414f), rightArrowMoveOut.left + (rightArrowMoveOut.width() * 0.13154f), rightArrowMoveOut.top + (rightArrowMoveOut.height() * 0.68103f), rightArrowMoveOut.left + (rightArrowMoveOut.width() * 0.15302f), rightArrowMoveOut.top + (rightArrowMoveOut.height() * 0.68103f));
            bezier2Path.lineTo(rightArrowMoveOut.left + (rightArrowMoveOut.width() * 0.58937f), rightArrowMoveOut.top + (rightArrowMoveOut.height() * 0.68103f));
            bezier2Path.lineTo(rightArrowMoveOut.left + (rightArrowMoveOut.width() * 0.40776f), rightArrowMoveOut.top + (rightArrowMoveOut.height() * 0.84248f));
            bezier2Path.cubicTo(rightArrowMoveOut.left + (rightArrowMoveOut.width() * 0.39206f), rightArrowMoveOut.top + (rightArrowMoveOut.height() * 0.85642f), rightArrowMoveOut.left + (rightArrowMoveOut.width() * 0.38421f), rightArrowMoveOut.top + (rightArrowMoveOut.height() * 0.87314f), rightArrowMoveOut.left + (rightArrowMoveOut.width() * 0.38421f), rightArrowMoveOut.top + (rightArrowMoveOut.height() * 0.89261f));
            bezier2Path.cubicTo(rightArrowMoveOut.left + (rightArrowMoveOut.width() * 0.38421f), rightArrowMoveOut.top + (rightArrowMoveOut.height() * 0.91208f), rightArrowMoveOut.left + (rightArrowMoveOut.width() * 0.39206f), rightArrowMoveOut.top + (rightArrowMoveOut.height() * 0.9288f), rightArrowMoveOut.left + (rightArrowMoveOut.width() * 0.40776f), rightArrowMoveOut.top + (rightArrowMoveOut.height() * 0.94275f));
            bezier2Path.lineTo(rightArrowMoveOut.left + (rightArrowMoveOut.width() * 0.45425f), rightArrowMoveOut.top + (rightArrowMoveOut.height() * 0.98408f));
            // These two curves take their middle points from targetFrame instead of
            // rightArrowMoveOut, so they skip the box's floor snapping: with the 1000 by 800 frame
            // the joining point is (618.48, 434.81), while the box's bottom edge is 434.43.
            bezier2Path.cubicTo(rightArrowMoveOut.left + (rightArrowMoveOut.width() * 0.47037f), rightArrowMoveOut.top + (rightArrowMoveOut.height() * 0.99767f), targetFrame.left + (targetFrame.width() * 0.61551f), targetFrame.top + (targetFrame.height() * 0.54351f), targetFrame.left + (targetFrame.width() * 0.61848f), targetFrame.top + (targetFrame.height() * 0.54351f));
            bezier2Path.cubicTo(targetFrame.left + (targetFrame.width() * 0.62152f), targetFrame.top + (targetFrame.height() * 0.54351f), rightArrowMoveOut.left + (rightArrowMoveOut.width() * 0.55033f), rightArrowMoveOut.top + (rightArrowMoveOut.height() * 0.99767f), rightArrowMoveOut.left + (rightArrowMoveOut.width() * 0.56643f), rightArrowMoveOut.top + (rightArrowMoveOut.height() * 0.98408f));
            bezier2Path.lineTo(rightArrowMoveOut.left + (rightArrowMoveOut.width() * 0.96994f), rightArrowMoveOut.top + (rightArrowMoveOut.height() * 0.62537f));
            bezier2Path.cubicTo(rightArrowMoveOut.left + (rightArrowMoveOut.width() * 0.98523f), rightArrowMoveOut.top + (rightArrowMoveOut.height() * 0.61178f), rightArrowMoveOut.left + (rightArrowMoveOut.width() * 0.99288f), rightArrowMoveOut.top + (rightArrowMoveOut.height() * 0.59508f), rightArrowMoveOut.left + (rightArrowMoveOut.width() * 0.99288f), rightArrowMoveOut.top + (rightArrowMoveOut.height() * 0.57523f));
            bezier2Path.cubicTo(rightArrowMoveOut.left + (rightArrowMoveOut.width() * 0.99288f), rightArrowMoveOut.top + (rightArrowMoveOut.height() * 0.55503f), rightArrowMoveOut.left + (rightArrowMoveOut.width() * 0.98523f), rightArrowMoveOut.top + (rightArrowMoveOut.height() * 0.5385f), rightArrowMoveOut.left + (rightArrowMoveOut.width() * 0.96994f), rightArrowMoveOut.top + (rightArrowMoveOut.height() * 0.52565f));
            bezier2Path.close();
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(frameLayerColor);
            canvas.drawPath(bezier2Path, paint);
            // Unlike the left inner arrow, this outline is stroked with no path effect, because
            // reset cleared it and none is set afterward.
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            canvas.save();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(rectangleColor);
            canvas.drawPath(bezier2Path, paint);
            canvas.restore();
        }
        // Left outer arrow, drawn only when outerArrowIsHidden is true; the right outer arrow in
        // the last block uses the same flag.
        if (outerArrowIsHidden) {
            RectF bezier5Rect = CacheForViewfinder.bezier5Rect;
            float left = leftArrowMoveIn.left;
            float top = leftArrowMoveIn.top;
            bezier5Rect.set(1.83f + left, 9.12f + top, left + 88.16f, top + 110.08f);
            Path bezier5Path = CacheForViewfinder.bezier5Path;
            bezier5Path.reset();
            // Placed by fractions of leftArrowMoveIn: its rightmost part is near x = 0.99 at
            // height 0.43, with a band from x = 0.02056 to 0.56739 between heights 0.33927 and
            // 0.5183, so this outline points toward the box's right side, the opposite way from
            // the left inner arrow. With the example box (86, 357.85, 212.05, 455.85) the start
            // point is about (209.07, 395.76).
            bezier5Path.moveTo(leftArrowMoveIn.left + (leftArrowMoveIn.width() * 0.97635f), leftArrowMoveIn.top + (leftArrowMoveIn.height() * 0.38683f));
            bezier5Path.lineTo(leftArrowMoveIn.left + (leftArrowMoveIn.width() * 0.54275f), leftArrowMoveIn.top + (leftArrowMoveIn.height() * 0.08332f));
            bezier5Path.cubicTo(leftArrowMoveIn.left + (leftArrowMoveIn.width() * 0.52588f), leftArrowMoveIn.top + (leftArrowMoveIn.height() * 0.07151f), leftArrowMoveIn.left + (leftArrowMoveIn.width() * 0.50567f), leftArrowMoveIn.top + (leftArrowMoveIn.height() * 0.06561f), leftArrowMoveIn.left + (leftArrowMoveIn.width() * 0.48214f), leftArrowMoveIn.top + (leftArrowMoveIn.height() * 0.06561f));
            bezier5Path.cubicTo(leftArrowMoveIn.left + (leftArrowMoveIn.width() * 0.45904f), leftArrowMoveIn.top + (leftArrowMoveIn.height() * 0.06561f), leftArrowMoveIn.left + (leftArrowMoveIn.width() * 0.43906f), leftArrowMoveIn.top + (leftArrowMoveIn.height() * 0.07151f), leftArrowMoveIn.left + (leftArrowMoveIn.width() * 0.42219f), leftArrowMoveIn.top + (leftArrowMoveIn.height() * 0.08332f));
            bezier5Path.lineTo(leftArrowMoveIn.left + (leftArrowMoveIn.width() * 0.37224f), leftArrowMoveIn.top + (leftArrowMoveIn.height() * 0.11829f));
            bezier5Path.cubicTo(leftArrowMoveIn.left + (leftArrowMoveIn.width() * 0.35536f), leftArrowMoveIn.top + (leftArrowMoveIn.height() * 0.12948f), leftArrowMoveIn.left + (leftArrowMoveIn.width() * 0.34693f), leftArrowMoveIn.top + (leftArrowMoveIn.height() * 0.14346f), leftArrowMoveIn.left + (leftArrowMoveIn.width() * 0.34693f), leftArrowMoveIn.top + (leftArrowMoveIn.height() * 0.16025f));
            bezier5Path.cubicTo(leftArrowMoveIn.left + (leftArrowMoveIn.width() * 0.34693f), leftArrowMoveIn.top + (leftArrowMoveIn.height() * 0.17703f), leftArrowMoveIn.left + (leftArrowMoveIn.width() * 0.35536f), leftArrowMoveIn.top + (leftArrowMoveIn.height() * 0.19102f), leftArrowMoveIn.left + (leftArrowMoveIn.width() * 0.37224f), leftArrowMoveIn.top + (leftArrowMoveIn.height() * 0.20221f));
            bezier5Path.lineTo(leftArrowMoveIn.left + (leftArrowMoveIn.width() * 0.56739f), leftArrowMoveIn.top + (leftArrowMoveIn.height() * 0.33927f));
            bezier5Path.lineTo(leftArrowMoveIn.left + (leftArrowMoveIn.width() * 0.09848f), leftArrowMoveIn.top + (leftArrowMoveIn.height() * 0.33927f));
            bezier5Path.cubicTo(leftArrowMoveIn.left + (leftArrowMoveIn.width() * 0.0754f), leftArrowMoveIn.top + (leftArrowMoveIn.height() * 0.33927f), leftArrowMoveIn.left + (leftArrowMoveIn.width() * 0.05663f), leftArrowMoveIn.top + (leftArrowMoveIn.height() * 0.3451f), leftArrowMoveIn.left + (leftArrowMoveIn.width() * 0.0422f), leftArrowMoveIn.top + (leftArrowMoveIn.height() * 0.35676f));
            bezier5Path.cubicTo(leftArrowMoveIn.left + (leftArrowMoveIn.width() * 0.02778f), leftArrowMoveIn.top + (leftArrowMoveIn.height() * 0.36841f), leftArrowMoveIn.left + (leftArrowMoveIn.width() * 0.02056f), leftArrowMoveIn.top + (leftArrowMoveIn.height() * 0.38248f), leftArrowMoveIn.left + (leftArrowMoveIn.width() * 0.02056f), leftArrowMoveIn.top + (leftArrowMoveIn.height() * 0.39895f));
            bezier5Path.lineTo(leftArrowMoveIn.left + (leftArrowMoveIn.width() * 0.02056f), leftArrowMoveIn.top + (leftArrowMoveIn.height() * 0.45862f));
            bezier5Path.cubicTo(leftArrowMoveIn.left + (leftArrowMoveIn.width() * 0.02056f), leftArrowMoveIn.top + (leftArrowMoveIn.height() * 0.4751f), leftArrowMoveIn.left + (leftArrowMoveIn.width() * 0.02778f), leftArrowMoveIn.top + (leftArrowMoveIn.height() * 0.48916f), leftArrowMoveIn.left + (leftArrowMoveIn.width() * 0.0422f), leftArrowMoveIn.top + (leftArrowMoveIn.height() * 0.50081f));
            bezier5Path.cubicTo(leftArrowMoveIn.left + (leftArrowMoveIn.width() * 0.05663f), leftArrowMoveIn.top + (leftArrowMoveIn.height() * 0.51247f), leftArrowMoveIn.left + (leftArrowMoveIn.width() * 0.0754f), leftArrowMoveIn.top + (leftArrowMoveIn.height() * 0.5183f), leftArrowMoveIn.left + (leftArrowMoveIn.width() * 0.09848f), leftArrowMoveIn.top + (leftArrowMoveIn.height() * 0.5183f));
            bezier5Path.lineTo(leftArrowMoveIn.left + (leftArrowMoveIn.width() * 0.56739f), leftArrowMoveIn.top + (leftArrowMoveIn.height() * 0.5183f));
            bezier5Path.lineTo(leftArrowMoveIn.left + (leftArrowMoveIn.width() * 0.37223f), leftArrowMoveIn.top + (leftArrowMoveIn.height() * 0.6549f));
            bezier5Path.cubicTo(leftArrowMoveIn.left + (leftArrowMoveIn.width() * 0.35535f), leftArrowMoveIn.top + (leftArrowMoveIn.height() * 0.6667f), leftArrowMoveIn.left + (leftArrowMoveIn.width() * 0.34692f), leftArrowMoveIn.top + (leftArrowMoveIn.height() * 0.68085f), leftArrowMoveIn.left + (leftArrowMoveIn.width() * 0.34692f), leftArrowMoveIn.top + (leftArrowMoveIn.height() * 0.69732f));
            bezier5Path.cubicTo(leftArrowMoveIn.left + (leftArrowMoveIn.width() * 0.34692f), leftArrowMoveIn.top + (leftArrowMoveIn.height() * 0.7138f), leftArrowMoveIn.left + (leftArrowMoveIn.width() * 0.35535f), leftArrowMoveIn.top + (leftArrowMoveIn.height() * 0.72794f), leftArrowMoveIn.left + (leftArrowMoveIn.width() * 0.37223f), leftArrowMoveIn.top + (leftArrowMoveIn.height() * 0.73975f));
            bezier5Path.lineTo(leftArrowMoveIn.left + (leftArrowMoveIn.width() * 0.42218f), leftArrowMoveIn.top + (leftArrowMoveIn.height() * 0.77471f));
            bezier5Path.cubicTo(leftArrowMoveIn.left + (leftArrowMoveIn.width() * 0.4395f), leftArrowMoveIn.top + (leftArrowMoveIn.height() * 0.78621f), leftArrowMoveIn.left + (leftArrowMoveIn.width() * 0.45948f), leftArrowMoveIn.top + (leftArrowMoveIn.height() * 0.79196f), leftArrowMoveIn.left + (leftArrowMoveIn.width() * 0.48213f), leftArrowMoveIn.top + (leftArrowMoveIn.height() * 0.79196f));
            bezier5Path.cubicTo(leftArrowMoveIn.left + (leftArrowMoveIn.width() * 0.50522f), leftArrowMoveIn.top + (leftArrowMoveIn.height() * 0.79196f), leftArrowMoveIn.left + (leftArrowMoveIn.width() * 0.52543f), leftArrowMoveIn.top + (leftArrowMoveIn.height() * 0.78621f), leftArrowMoveIn.left + (leftArrowMoveIn.width() * 0.54274f), leftArrowMoveIn.top + (leftArrowMoveIn.height() * 0.77471f));
            bezier5Path.lineTo(leftArrowMoveIn.left + (leftArrowMoveIn.width() * 0.97634f), leftArrowMoveIn.top + (leftArrowMoveIn.height() * 0.47121f));
            bezier5Path.cubicTo(leftArrowMoveIn.left + (leftArrowMoveIn.width() * 0.99277f), leftArrowMoveIn.top + (leftArrowMoveIn.height() * 0.45971f), leftArrowMoveIn.left + (leftArrowMoveIn.width() * 0.98977f), leftArrowMoveIn.top + (leftArrowMoveIn.height() * 0.44557f), leftArrowMoveIn.left + (leftArrowMoveIn.width() * 0.98977f), leftArrowMoveIn.top + (leftArrowMoveIn.height() * 0.42878f));
            bezier5Path.cubicTo(leftArrowMoveIn.left + (leftArrowMoveIn.width() * 0.98977f), leftArrowMoveIn.top + (leftArrowMoveIn.height() * 0.41169f), leftArrowMoveIn.left + (leftArrowMoveIn.width() * 0.99277f), leftArrowMoveIn.top + (leftArrowMoveIn.height() * 0.3977f), leftArrowMoveIn.left + (leftArrowMoveIn.width() * 0.97635f), leftArrowMoveIn.top + (leftArrowMoveIn.height() * 0.38683f));
            bezier5Path.close();
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(frameLayerColor);
            canvas.drawPath(bezier5Path, paint);
            // Outline after the fill, again without a path effect and at the hairline default
            // width.
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            canvas.save();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(rectangleColor);
            canvas.drawPath(bezier5Path, paint);
            canvas.restore();
        }
        // Right outer arrow, gated by outerArrowIsHidden like the left outer one.
        if (outerArrowIsHidden) {
            RectF bezier6Rect = CacheForViewfinder.bezier6Rect;
            float left = rightArrowMoveIn.left;
            float top = rightArrowMoveIn.top;
            bezier6Rect.set(5.29f + left, 10.12f + top, left + 101.45f, top + 110.69f);
            Path bezier6Path = CacheForViewfinder.bezier6Path;
            bezier6Path.reset();
            // The start point and the closing segments use rightOpaqueFrame fractions, while the
            // rest use rightArrowMoveIn; with the example frames the start is at x = 747.95 +
            // 245.42 × 0.66166 ≈ 910.34, just right of the box's right edge at 905.21. The tip,
            // near x = 0.055 of rightArrowMoveIn at height 0.545, makes this outline point toward
            // the box's left side.
            bezier6Path.moveTo(rightOpaqueFrame.left + (rightOpaqueFrame.width() * 0.66166f), rightOpaqueFrame.top + (rightOpaqueFrame.height() * 0.48914f));
            bezier6Path.cubicTo(rightOpaqueFrame.left + (rightOpaqueFrame.width() * 0.65351f), rightOpaqueFrame.top + (rightOpaqueFrame.height() * 0.48771f), rightArrowMoveIn.left + (rightArrowMoveIn.width() * 1.00448f), rightArrowMoveIn.top + (rightArrowMoveIn.height() * 0.43315f), rightArrowMoveIn.left + (rightArrowMoveIn.width() * 0.9808f), rightArrowMoveIn.top + (rightArrowMoveIn.height() * 0.43315f));
            bezier6Path.lineTo(rightArrowMoveIn.left + (rightArrowMoveIn.width() * 0.49992f), rightArrowMoveIn.top + (rightArrowMoveIn.height() * 0.43315f));
            bezier6Path.lineTo(rightArrowMoveIn.left + (rightArrowMoveIn.width() * 0.70006f), rightArrowMoveIn.top + (rightArrowMoveIn.height() * 0.26251f));
            bezier6Path.cubicTo(rightArrowMoveIn.left + (rightArrowMoveIn.width() * 0.71737f), rightArrowMoveIn.top + (rightArrowMoveIn.height() * 0.24776f), rightArrowMoveIn.left + (rightArrowMoveIn.width() * 0.72602f), rightArrowMoveIn.top + (rightArrowMoveIn.height() * 0.23009f), rightArrowMoveIn.left + (rightArrowMoveIn.width() * 0.72602f), rightArrowMoveIn.top + (rightArrowMoveIn.height() * 0.20951f));
            bezier6Path.cubicTo(rightArrowMoveIn.left + (rightArrowMoveIn.width() * 0.72602f), rightArrowMoveIn.top + (rightArrowMoveIn.height() * 0.18894f), rightArrowMoveIn.left + (rightArrowMoveIn.width() * 0.71738f), rightArrowMoveIn.top + (rightArrowMoveIn.height() * 0.17127f), rightArrowMoveIn.left + (rightArrowMoveIn.width() * 0.70006f), rightArrowMoveIn.top + (rightArrowMoveIn.height() * 0.15651f));
            bezier6Path.lineTo(rightArrowMoveIn.left + (rightArrowMoveIn.width() * 0.64883f), rightArrowMoveIn.top + (rightArrowMoveIn.height() * 0.11342f));
            bezier6Path.cubicTo(rightArrowMoveIn.left + (rightArrowMoveIn.width() * 0.63154f), rightArrowMoveIn.top + (rightArrowMoveIn.height() * 0.09867f), rightArrowMoveIn.left + (rightArrowMoveIn.width() * 0.61104f), rightArrowMoveIn.top + (rightArrowMoveIn.height() * 0.09129f), rightArrowMoveIn.left + (rightArrowMoveIn.width() * 0.58736f), rightArrowMoveIn.top + (rightArrowMoveIn.height() * 0.09129f));
            bezier6Path.cubicTo(rightArrowMoveIn.left + (rightArrowMoveIn.width() * 0.56322f), rightArrowMoveIn.top + (rightArrowMoveIn.height() * 0.09129f), rightArrowMoveIn.left + (rightArrowMoveIn.width() * 0.5425f), rightArrowMoveIn.top + (rightArrowMoveIn.height() * 0.09866f), rightArrowMoveIn.left + (rightArrowMoveIn.width() * 0.5252f), rightArrowMoveIn.top + (rightArrowMoveIn.height() * 0.11342f));
            bezier6Path.lineTo(rightArrowMoveIn.left + (rightArrowMoveIn.width() * 0.08051f), rightArrowMoveIn.top + (rightArrowMoveIn.height() * 0.49198f));
            bezier6Path.cubicTo(rightArrowMoveIn.left + (rightArrowMoveIn.width() * 0.06366f), rightArrowMoveIn.top + (rightArrowMoveIn.height() * 0.50712f), rightArrowMoveIn.left + (rightArrowMoveIn.width() * 0.05523f), rightArrowMoveIn.top + (rightArrowMoveIn.height() * 0.52479f), rightArrowMoveIn.left + (rightArrowMoveIn.width() * 0.05523f), rightArrowMoveIn.top + (rightArrowMoveIn.height() * 0.54498f));
            bezier6Path.cubicTo(rightArrowMoveIn.left + (rightArrowMoveIn.width() * 0.05523f), rightArrowMoveIn.top + (rightArrowMoveIn.height() * 0.56556f), rightArrowMoveIn.left + (rightArrowMoveIn.width() * 0.06366f), rightArrowMoveIn.top + (rightArrowMoveIn.height() * 0.58303f), rightArrowMoveIn.left + (rightArrowMoveIn.width() * 0.08051f), rightArrowMoveIn.top + (rightArrowMoveIn.height() * 0.59739f));
            bezier6Path.lineTo(rightArrowMoveIn.left + (rightArrowMoveIn.width() * 0.5252f), rightArrowMoveIn.top + (rightArrowMoveIn.height() * 0.97711f));
            bezier6Path.cubicTo(rightArrowMoveIn.left + (rightArrowMoveIn.width() * 0.54296f), rightArrowMoveIn.top + (rightArrowMoveIn.height() * 0.99148f), rightArrowMoveIn.left + (rightArrowMoveIn.width() * 0.56368f), rightArrowMoveIn.top + (rightArrowMoveIn.height() * 0.99867f), rightArrowMoveIn.left + (rightArrowMoveIn.width() * 0.58736f), rightArrowMoveIn.top + (rightArrowMoveIn.height() * 0.99867f));
            bezier6Path.cubicTo(rightArrowMoveIn.left + (rightArrowMoveIn.width() * 0.61149f), rightArrowMoveIn.top + (rightArrowMoveIn.height() * 0.99867f), rightArrowMoveIn.left + (rightArrowMoveIn.width() * 0.63198f), rightArrowMoveIn.top + (rightArrowMoveIn.height() * 0.99148f), rightArrowMoveIn.left + (rightArrowMoveIn.width() * 0.64883f), rightArrowMoveIn.top + (rightArrowMoveIn.height() * 0.97711f));
            bezier6Path.lineTo(rightArrowMoveIn.left + (rightArrowMoveIn.width() * 0.70006f), rightArrowMoveIn.top + (rightArrowMoveIn.height() * 0.93286f));
            bezier6Path.cubicTo(rightArrowMoveIn.left + (rightArrowMoveIn.width() * 0.71737f), rightArrowMoveIn.top + (rightArrowMoveIn.height() * 0.91888f), rightArrowMoveIn.left + (rightArrowMoveIn.width() * 0.72602f), rightArrowMoveIn.top + (rightArrowMoveIn.height() * 0.90141f), rightArrowMoveIn.left + (rightArrowMoveIn.width() * 0.72602f), rightArrowMoveIn.top + (rightArrowMoveIn.height() * 0.88045f));
            bezier6Path.cubicTo(rightArrowMoveIn.left + (rightArrowMoveIn.width() * 0.72602f), rightArrowMoveIn.top + (rightArrowMoveIn.height() * 0.85947f), rightArrowMoveIn.left + (rightArrowMoveIn.width() * 0.71738f), rightArrowMoveIn.top + (rightArrowMoveIn.height() * 0.842f), rightArrowMoveIn.left + (rightArrowMoveIn.width() * 0.70006f), rightArrowMoveIn.top + (rightArrowMoveIn.height() * 0.82802f));
            bezier6Path.lineTo(rightArrowMoveIn.left + (rightArrowMoveIn.width() * 0.49992f), rightArrowMoveIn.top + (rightArrowMoveIn.height() * 0.6568f));
            bezier6Path.lineTo(rightArrowMoveIn.left + (rightArrowMoveIn.width() * 0.9808f), rightArrowMoveIn.top + (rightArrowMoveIn.height() * 0.6568f));
            bezier6Path.cubicTo(rightArrowMoveIn.left + (rightArrowMoveIn.width() * 1.00448f), rightArrowMoveIn.top + (rightArrowMoveIn.height() * 0.6568f), rightOpaqueFrame.left + (rightOpaqueFrame.width() * 0.65351f), rightOpaqueFrame.top + (rightOpaqueFrame.height() * 0.50813f), rightOpaqueFrame.left + (rightOpaqueFrame.width() * 0.66166f), rightOpaqueFrame.top + (rightOpaqueFrame.height() * 0.50671f));
            bezier6Path.cubicTo(rightOpaqueFrame.left + (rightOpaqueFrame.width() * 0.66981f), rightOpaqueFrame.top + (rightOpaqueFrame.height() * 0.50528f), rightOpaqueFrame.left + (rightOpaqueFrame.width() * 0.67388f), rightOpaqueFrame.top + (rightOpaqueFrame.height() * 0.50357f), rightOpaqueFrame.left + (rightOpaqueFrame.width() * 0.67388f), rightOpaqueFrame.top + (rightOpaqueFrame.height() * 0.50156f));
            bezier6Path.lineTo(rightOpaqueFrame.left + (rightOpaqueFrame.width() * 0.67388f), rightOpaqueFrame.top + (rightOpaqueFrame.height() * 0.49428f));
            bezier6Path.cubicTo(rightOpaqueFrame.left + (rightOpaqueFrame.width() * 0.67388f), rightOpaqueFrame.top + (rightOpaqueFrame.height() * 0.49227f), rightOpaqueFrame.left + (rightOpaqueFrame.width() * 0.66981f), rightOpaqueFrame.top + (rightOpaqueFrame.height() * 0.49056f), rightOpaqueFrame.left + (rightOpaqueFrame.width() * 0.66166f), rightOpaqueFrame.top + (rightOpaqueFrame.height() * 0.48914f));
            bezier6Path.close();
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(frameLayerColor);
            canvas.drawPath(bezier6Path, paint);
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            // Like the left inner arrow, this outline uses a path effect with fixed arguments from
            // its own cached instance.
            paint.setPathEffect(CacheForViewfinder.bezier6PathDashEffect.get(147.0f, 147.0f, 6142.0f));
            canvas.save();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(rectangleColor);
            canvas.drawPath(bezier6Path, paint);
            canvas.restore();
        }
    }

    /**
     * Writes into result where rect lands when fitted into target by behavior, keeping rect's
     * aspect ratio except under Stretch; outside the first branch only rect's width and height
     * matter, not its position. For a 100 by 50 rect and target (0, 0, 300, 300) the width ratio
     * is 3 and the height ratio 6: AspectFit uses 3 and gives (0, 75, 300, 225), AspectFill uses 6
     * and gives (-150, 0, 450, 300), Center uses 1 and gives (100, 125, 200, 175), and Stretch
     * gives the target itself.
     */
    public static void resizingBehaviorApply(ResizingBehavior behavior, RectF rect, RectF target, RectF result) {
        // When target equals rect, result gets rect's edges unchanged; the null test runs only
        // after rect.equals has already been given that null target.
        if (rect.equals(target) || target == null) {
            result.set(rect);
        } else if (behavior == ResizingBehavior.Stretch) {
            result.set(target);
        } else {
            // Ratios of target size to rect size; abs keeps them positive for inverted rectangles
            // whose width or height is negative. A rect of zero width or height makes this
            // division yield infinity or NaN in float arithmetic, and that flows into result for
            // every behavior but Center.
            float widthRatio = Math.abs(target.width() / rect.width());
            float heightRatio = Math.abs(target.height() / rect.height());
            float ratio = 0.0f;
            // Stretch is handled above, so each remaining constant sets ratio; a null behavior
            // that gets past the first test reaches this switch and throws NullPointerException,
            // since the earlier == comparison cannot catch it.
            switch (behavior) {
                case AspectFit:
                    ratio = Math.min(widthRatio, heightRatio);
                    break;
                case AspectFill:
                    ratio = Math.max(widthRatio, heightRatio);
                    break;
                case Center:
                    ratio = 1.0f;
                    break;
            }
            // abs again makes the size positive, so result has left no greater than right and top
            // no greater than bottom even when rect is inverted, unless a ratio is NaN.
            float scaledWidth = Math.abs(rect.width() * ratio);
            float scaledHeight = Math.abs(rect.height() * ratio);
            // The scaled size is centered on target's center; with target (0, 0, 300, 300) and a
            // 300 by 150 size this gives left 150 - 150 = 0, top 150 - 75 = 75, right 300 and
            // bottom 225.
            result.set(target.centerX() - (scaledWidth / 2.0f), target.centerY() - (scaledHeight / 2.0f), target.centerX() + (scaledWidth / 2.0f), target.centerY() + (scaledHeight / 2.0f));
        }
    }
}
