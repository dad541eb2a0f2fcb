/*
 * Draws a fixed vector picture onto an Android Canvas, laid out inside a rectangle the caller
 * gives, and also provides a helper that fits one rectangle into another. drawViewfinder first
 * computes a set of layout boxes as fractions of the target. It then builds closed paths inside
 * those boxes and fills or strokes them with one shared Paint, in a fixed back-to-front order.
 * Every RectF, Path, Paint and dash holder it uses is a static field of PreviewPaints, reset or
 * re-set on each call instead of being created per call. Caller flags choose which shapes appear
 * and which colors the frame and the filled blocks take. resizingBehaviorApply does not touch the
 * shared objects, and the drawing method does not call it.
 */
package com.fenvilix.healthchecker.ui.views;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.Stack;

import jaltaria.dashpath.DashPathEffectCache;

/**
 * Has only static members, so there is no instance state and everything is reached through the
 * class name.
 */
public class InhancePreview {

    //region PreviewPaints
    public static class PreviewPaints {
        //region Public static variables
        public static Paint paint = new Paint();
        /**
         * Layout boxes that drawViewfinder recomputes from the target on every call. topLeftBox
         * and midRightBox are the roots that several later boxes are measured from, so those two
         * must be set first.
         */
        public static RectF topLeftBox = new RectF();
        public static RectF midRightBox = new RectF();
        public static RectF innerBox = new RectF();
        public static RectF lowerRightBox = new RectF();
        public static RectF middleBox = new RectF();
        public static RectF sideBox = new RectF();
        public static RectF frameBox = new RectF();
        public static RectF frameTopBox = new RectF();
        /**
         * Closed rectangle around frameTopBox, stroked with the dashed effect from dashEffectA.
         */
        public static Path framePath = new Path();
        /**
         * Supplies the path effect for the frame stroke. It is the only dash holder whose phase
         * comes from the caller.
         */
        public static DashPathEffectCache dashEffectA = new DashPathEffectCache();
        public static RectF lowerBox = new RectF();
        /**
         * Outline of the lower block, rebuilt after a reset on every call and filled, never
         * stroked.
         */
        public static Path lowerPath = new Path();
        public static RectF cornerBox = new RectF();
        /**
         * Outline of the corner block, rebuilt on every call and filled in the same color as the
         * lower block.
         */
        public static Path cornerPath = new Path();
        public static RectF bandBox = new RectF();
        /**
         * Arrow outline built from sideBox fractions, rebuilt only when showPreviewBox is true.
         */
        public static Path arrowPath = new Path();
        /**
         * Supplies the dash for the arrow outline, always requested with the fixed arguments 147,
         * 147 and 6142.
         */
        public static DashPathEffectCache dashEffectB = new DashPathEffectCache();
        public static RectF slotBox = new RectF();
        /**
         * Hook outline built from lowerRightBox fractions plus two points taken from the target
         * itself.
         */
        public static Path hookPath = new Path();
        public static RectF tailBox = new RectF();
        /**
         * Bracket outline built from innerBox fractions, rebuilt only when showViewfinder is true.
         */
        public static Path bracketPath = new Path();
        public static RectF hatchBox = new RectF();
        /**
         * Chevron outline built from middleBox and midRightBox fractions.
         */
        public static Path chevronPath = new Path();
        /**
         * Supplies the dash for the chevron outline with the same fixed arguments as dashEffectB,
         * but through its own holder.
         */
        public static DashPathEffectCache dashEffectC = new DashPathEffectCache();
        //endregion

        public static Paint getPaint() {
            // Each getter returns the static instance itself, so a change a caller makes is seen
            // by the next drawViewfinder call, and each draw overwrites what a caller stored.
            return paint;
        }

        public static RectF getTopLeftBox() {
            return topLeftBox;
        }

        public static DashPathEffectCache getDashEffectA() {
            return dashEffectA;
        }

        public static RectF getLowerBox() {
            return lowerBox;
        }

        public static Path getLowerPath() {
            return lowerPath;
        }

        public static RectF getCornerBox() {
            return cornerBox;
        }

        public static Path getCornerPath() {
            return cornerPath;
        }

        public static RectF getBandBox() {
            return bandBox;
        }

        public static Path getArrowPath() {
            return arrowPath;
        }

        public static DashPathEffectCache getDashEffectB() {
            return dashEffectB;
        }

        public static RectF getSlotBox() {
            return slotBox;
        }

        public static Path getHookPath() {
            return hookPath;
        }

        public static RectF getMidRightBox() {
            return midRightBox;
        }

        public static RectF getTailBox() {
            return tailBox;
        }

        public static Path getBracketPath() {
            return bracketPath;
        }

        public static RectF getHatchBox() {
            return hatchBox;
        }

        public static Path getChevronPath() {
            return chevronPath;
        }

        public static DashPathEffectCache getDashEffectC() {
            return dashEffectC;
        }

        public static RectF getInnerBox() {
            return innerBox;
        }

        public static RectF getLowerRightBox() {
            return lowerRightBox;
        }

        public static RectF getMiddleBox() {
            return middleBox;
        }

        public static RectF getSideBox() {
            return sideBox;
        }

        public static RectF getFrameBox() {
            return frameBox;
        }

        public static RectF getFrameTopBox() {
            return frameTopBox;
        }

        public static Path getFramePath() {
            return framePath;
        }
    }
    //endregion

    //region ResizingBehaviorApply

    // behavior                Resizing behavior to apply
    // rect                    The rect that is resized
    // target                  Target rect
    // result                  Receives the resized rect
    public enum ResizingBehavior {
        AspectFit, //The content is proportionally resized to fit into the target rectangle.
        AspectFill, //The content is proportionally resized to completely fill the target rectangle.
        Stretch, //The content is stretched to match the entire target rectangle.
        Center, //The content is centered in the target rectangle, but it is NOT resized.
    }
    /**
     * Writes into result the rectangle that rect would occupy inside target. A null target or one
     * equal to rect leaves result as a copy of rect, and Stretch copies target. The other
     * behaviors choose a scale from the width and height ratios and center the scaled size on
     * target's center. Only result is modified.
     */
    public static void resizingBehaviorApply(final ResizingBehavior behavior, final RectF rect, final RectF target, final RectF result) {
        // rect.equals runs first, and RectF.equals(null) returns false, so a null target still
        // reaches the second test and result becomes rect. A null rect throws NullPointerException
        // at this call.
        if (rect.equals(target) || (target == null) ) {
            result.set(rect);
        } else {

            // Stretch ignores the aspect ratio, so result is simply target. A null behavior fails
            // this test and then throws NullPointerException at the switch.
            if (behavior == ResizingBehavior.Stretch) {
                result.set(target);
            } else {

                float scale;
                float width, height;

                // Absolute values keep the ratios positive even when either rect is inverted, with
                // right less than left. A zero width or height gives an infinite ratio, or NaN
                // when the matching target side is also zero, because float division does not
                // throw.
                float sx = Math.abs(target.width() / rect.width());
                float sy = Math.abs(target.height() / rect.height());

                switch (behavior) {
                    case AspectFit:
                        // Example: rect 100x50 and target (0,0,200,200) give sx = 2 and sy = 4.
                        // AspectFit takes 2, giving 200x100, and the final set yields
                        // (0,50,200,150), so the whole content fits with empty bands above and
                        // below.
                        scale = Math.min(sx, sy);
                        width = Math.abs(rect.width() * scale);
                        height = Math.abs(rect.height() * scale);
                        break;

                    case AspectFill:
                        // With the same numbers AspectFill takes 4, giving 400x200 and result
                        // (-100,0,300,200). Target is fully covered and the content runs past it
                        // on the left and right.
                        scale = Math.max(sx, sy);
                        width = Math.abs(rect.width() * scale);
                        height = Math.abs(rect.height() * scale);
                        break;

                    case Center:
                        // Center keeps rect's size: 100x50 centered on (100,100) gives
                        // (50,75,150,125).
                        scale = 1.0f;
                        width = Math.abs(rect.width() * scale);
                        height = Math.abs(rect.height() * scale);
                        break;

                    default:
                        // Stretch returns earlier and the other three constants have cases, so no
                        // constant reaches this branch. It would collapse result to target's
                        // center point.
                        scale = 0.0f;
                        width = 0f;
                        height = 0f;
                        break;
                }

                // Centers the computed size on target's center, so result lies outside target
                // wherever the scaled size exceeds it and inside it otherwise.
                result.set(target.centerX() - width / 2,
                        target.centerY() - height / 2,
                        target.centerX() + width / 2,
                        target.centerY() + height / 2);
            }
        }
    }
    //endregion

    //region Drawing Methods
    //// InhancePreview Drawing
    public static void drawViewfinder(Canvas canvas, RectF target, int borderColor, int foregroundColor, int primaryColor, int secondaryColor, float borderThickness
            , boolean showBorder, float dashPhase, boolean showPreviewBox, boolean showViewfinder, float viewfinderScale, float viewfinderY, float viewfinderX)
    {

        // Draws in this order: the dashed frame outline, the filled lower block and the filled
        // corner block; then, when showPreviewBox is true, the arrow and the hook; then, when
        // showViewfinder is true, the bracket and the chevron. Later shapes paint over earlier
        // ones where they overlap. All geometry comes from target, so a different target moves and
        // rescales every shape.
        Stack<Matrix> matrixStack = new Stack<>();
        matrixStack.push(new Matrix());

        ////// Top Left Box Drawing
        Paint paint = PreviewPaints.getPaint();

        // Opaque black, used to fill the lower and corner blocks when showBorder is false.
        int borderColorLockRef = Color.argb(255, 0, 0, 0);

        viewfinderX += 356f;
        viewfinderY += 465f;

        // Only the dashed frame outline uses this color. The arrow, hook, bracket and chevron
        // outlines use borderColor whatever showBorder is.
        int viewfinderFrameColorRef = showBorder ? borderColor : foregroundColor;

        // showBorder switches the lower and corner fills between primaryColor and black. It hides
        // no shape.
        final int focusColorRef = showBorder ? primaryColor : borderColorLockRef;

        /// view finder frame
        RectF topLeftBox = PreviewPaints.getTopLeftBox();
        // Each edge has the form floor(size*k + c) + d, which puts it at a fixed fraction of
        // target, cut to a whole unit, plus a constant offset. Example with target (0,0,1000,500):
        // left = floor(1.9+0.16)+0.34 = 2.34, top = floor(0.73-0.16)+0.66 = 0.66, right =
        // floor(236.21+0.5) = 236 and bottom = floor(500.5) = 500.
        topLeftBox.set(target.left + (float) Math.floor(target.width() * 0.0019f + 0.16f) + 0.34f,
                target.top + (float) Math.floor(target.height() * 0.00146f - 0.16f) + 0.66f,
                target.left + (float) Math.floor(target.width() * 0.23621f + 0.5f),
                target.top + (float) Math.floor(target.height() + 0.5f));

        /// center viewfinder stuff
        RectF midRightBox = PreviewPaints.getMidRightBox();
        // With the same target, left = floor(748.17-0.45)+0.95 = 747.95 and right =
        // floor(993.45+0.13)+0.37 = 993.37, so this box is about 245.42 wide. frameTopBox,
        // lowerBox, middleBox and the chevron ends are all measured from it.
        midRightBox.set(target.left + (float) Math.floor(target.width() * 0.74817f - 0.45f) + 0.95f,
                target.top + (float) Math.floor(target.height() * 0.00304f + 0.05f) + 0.45f,
                target.left + (float) Math.floor(target.width() * 0.99345f + 0.13f) + 0.37f,
                target.top + (float) Math.floor(target.height() * 0.99488f + 0.32f) + 0.18f);

        /// inner viewfinderstuff
        RectF innerBox = PreviewPaints.getInnerBox();
        // Measured from topLeftBox rather than target, so it must come after topLeftBox is set. It
        // bounds the bracket shape.
        innerBox.set(topLeftBox.left + (float) Math.floor(topLeftBox.width() * 0.36012f - 0.16f) + 0.66f,
                topLeftBox.top + (float) Math.floor(topLeftBox.height() * 0.44673f + 0.31f) + 0.19f,
                topLeftBox.left + (float) Math.floor(topLeftBox.width() * 0.89771f - 0.21f) + 0.71f,
                topLeftBox.top + (float) Math.floor(topLeftBox.height() * 0.56915f + 0.31f) + 0.19f);

        /// right brackets
        RectF lowerRightBox = PreviewPaints.getLowerRightBox();
        // Bounds the hook shape and is measured directly from target.
        lowerRightBox.set(target.left + (float) Math.floor(target.width() * 0.54652f + 0.11f) + 0.39f,
                target.top + (float) Math.floor(target.height() * 0.43607f - 0.32f) + 0.82f,
                target.left + (float) Math.floor(target.width() * 0.68762f + 0.35f) + 0.15f,
                target.top + (float) Math.floor(target.height() * 0.54303f + 0.07f) + 0.43f);

        /// middle part
        RectF middleBox = PreviewPaints.getMiddleBox();
        // Measured from midRightBox. Most of the chevron's points are fractions of this box.
        middleBox.set(midRightBox.left + (float) Math.floor(midRightBox.width() * 0.08885f +  0.09f) + 0.41f,
                midRightBox.top + (float) Math.floor(midRightBox.height() * 0.44443f + 0.31f) + 0.19f,
                midRightBox.left + (float) Math.floor(midRightBox.width() * 0.64157f + 0.24f) + 0.26f,
                midRightBox.top + (float) Math.floor(midRightBox.height() * 0.54272f + 0.46f) + 0.04f);

        /// side part
        RectF sideBox = PreviewPaints.getSideBox();
        // Bounds the arrow shape. With the example target it runs horizontally from 296.57 to
        // 439.21, so it is 142.64 wide.
        sideBox.set(target.left + (float) Math.floor(target.width() * 0.29642f - 0.07f) + 0.57f,
                target.top + (float) Math.floor(target.height() * 0.44538f + 0.11f) + 0.39f,
                target.left + (float) Math.floor(target.width() * 0.43878f + 0.29f) + 0.21f,
                target.top + (float) Math.floor(target.height() * 0.5471f + 0.45f) + 0.05f);

        /// frame part
        RectF frameBox = PreviewPaints.getFrameBox();
        frameBox.set(-524.29f, -10.73f, -398.12f, 911.97f);

        canvas.save();
        canvas.translate(target.left + target.width() * 0.74156f, target.top + target.height() * 0.11526f);
        canvas.restore();

        if (showViewfinder) {
            canvas.save();
            canvas.translate(viewfinderX, viewfinderY);
            matrixStack.peek().postTranslate(viewfinderX, viewfinderY);
            canvas.scale(viewfinderScale, viewfinderScale);
            matrixStack.peek().postScale(viewfinderScale, viewfinderScale);

            canvas.restore();
        }

        /// frame top part
        RectF frameTopBox = PreviewPaints.getFrameTopBox();
        // The negative factor puts the left edge to the left of midRightBox, and floor of a
        // negative number rounds further down. Example: width 245.42 gives
        // floor(-503.14+0.02)+0.48 = -503.52, so left = 747.95-503.52 = 244.43, and right = 747.95
        // + floor(6.15+0.16)+0.34 = 754.29. Top and bottom are small insets from midRightBox, so
        // the frame nearly shares its height.
        frameTopBox.set(midRightBox.left + (float) Math.floor(midRightBox.width() * -2.05012f + 0.02f) + 0.48f,
                midRightBox.top + 3.55f,
                midRightBox.left + (float) Math.floor(midRightBox.width() * 0.02504f + 0.16f) + 0.34f,
                midRightBox.bottom - 0.18f);

        Path framePath = PreviewPaints.getFramePath();
        // Reset clears the outline from the previous call. Without it, each draw would add another
        // rectangle to the same path.
        framePath.reset();
        framePath.moveTo(frameTopBox.left, frameTopBox.top);
        framePath.lineTo(frameTopBox.right, frameTopBox.top);
        framePath.lineTo(frameTopBox.right, frameTopBox.bottom);
        framePath.lineTo(frameTopBox.left, frameTopBox.bottom);
        framePath.close();

        // The one shared Paint keeps whatever the previous step or call left on it, so every shape
        // begins with reset and then sets only what it needs.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // borderThickness is applied only here. Every later stroke follows a reset and so uses the
        // Paint's default stroke width.
        paint.setStrokeWidth(borderThickness);
        paint.setStrokeMiter(10);
        // dashPhase is the only caller value that reaches a path effect. The arguments 39 and 26
        // are fixed.
        paint.setPathEffect(PreviewPaints.getDashEffectA().obtainDashPathEffect(39, 26, dashPhase));

        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(viewfinderFrameColorRef);
        canvas.drawPath(framePath, paint);
        canvas.restore();


        //// lower Drawing
        RectF lowerBox = PreviewPaints.getLowerBox();
        // With midRightBox from 747.95 to 993.37, the left offset is floor(14.22+0.45)+0.05 =
        // 14.05 and the right offset is floor(251.98+0.45)+0.05 = 252.05. The block therefore ends
        // at 1000, past midRightBox's right edge.
        lowerBox.set(midRightBox.left + (float) Math.floor(midRightBox.width() * 0.05794f +  0.45f) + 0.05f,
                midRightBox.top + (float) Math.floor(midRightBox.height() * 0.00177f + 0.5f),
                midRightBox.left + (float) Math.floor(midRightBox.width() * 1.02672f + 0.45f) + 0.05f,
                midRightBox.top + (float) Math.floor(midRightBox.height() * 1.00516f - 0.05f) + 0.55f);


        Path lowerPath = PreviewPaints.getLowerPath();
        lowerPath.reset();
        lowerPath.moveTo(lowerBox.left, lowerBox.top);
        lowerPath.lineTo(lowerBox.right, lowerBox.top);
        lowerPath.lineTo(lowerBox.right, lowerBox.bottom);
        lowerPath.lineTo(lowerBox.left, lowerBox.bottom);
        lowerPath.close();

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // Filled with no outline. It is drawn after the frame, so it covers the frame wherever the
        // two overlap.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(focusColorRef);
        canvas.drawPath(lowerPath, paint);


        //// corner Drawing
        RectF cornerBox = PreviewPaints.getCornerBox();
        // Spans topLeftBox with small margins. With topLeftBox from 2.34 to 236 (width 233.66),
        // the left offset is floor(-1.90-0.16)+0.66 = -2.34, landing on target.left, and the right
        // offset is floor(235.07-0.16)+0.66 = 234.66, landing at 237.
        cornerBox.set(topLeftBox.left + (float) Math.floor(topLeftBox.width() * -0.00811f - 0.16f) + 0.66f,
                topLeftBox.top + (float) Math.floor(topLeftBox.height() * 0.00321f - 0.14f) + 0.64f,
                topLeftBox.left + (float) Math.floor(topLeftBox.width() * 1.00604f - 0.16f) + 0.66f,
                topLeftBox.top + (float) Math.floor(topLeftBox.height() * 1.00000f + 0.16f) + 0.34f);


        Path cornerPath = PreviewPaints.getCornerPath();
        cornerPath.reset();
        cornerPath.moveTo(cornerBox.left, cornerBox.top);
        cornerPath.lineTo(cornerBox.right, cornerBox.top);
        cornerPath.lineTo(cornerBox.right, cornerBox.bottom);
        cornerPath.lineTo(cornerBox.left, cornerBox.bottom);
        cornerPath.close();

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(focusColorRef);
        // Together with the lower block, this is one of the two fills whose color depends on
        // showBorder.
        canvas.drawPath(cornerPath, paint);


        // showPreviewBox gates both the arrow and the hook, through two separate if blocks with
        // the same test.
        if (showPreviewBox) {
            //// Band Drawing
            RectF bandBox = PreviewPaints.getBandBox();
            bandBox.set(sideBox.left + 3.9f, sideBox.top + 10.74f, sideBox.left + 94.71f, sideBox.top + 107.69f);


            Path arrowPath = PreviewPaints.getArrowPath();
            arrowPath.reset();
            // Every point is sideBox.left + sideBox.width()*fx and sideBox.top +
            // sideBox.height()*fy, so the arrow scales with sideBox. Example: with sideBox left
            // 296.57 and width 142.64, the start point's x is 296.57 + 142.64*0.9211, about
            // 427.96.
            arrowPath.moveTo(sideBox.left + sideBox.width() * 0.9211f, sideBox.top + sideBox.height() * 0.42884f);
            arrowPath.cubicTo(sideBox.left + sideBox.width() * 0.90781f, sideBox.top + sideBox.height() * 0.41539f, sideBox.left + sideBox.width() * 0.89055f, sideBox.top + sideBox.height() * 0.40867f, sideBox.left + sideBox.width() * 0.8693f, sideBox.top + sideBox.height() * 0.40867f);
            // Straight runs join rounded cubic corners. The fractions above and below fy 0.512
            // nearly mirror each other, for example 0.40867 against 0.61527.
            arrowPath.lineTo(sideBox.left + sideBox.width() * 0.43778f, sideBox.top + sideBox.height() * 0.40867f);
            arrowPath.lineTo(sideBox.left + sideBox.width() * 0.61737f, sideBox.top + sideBox.height() * 0.25103f);
            arrowPath.cubicTo(sideBox.left + sideBox.width() * 0.6329f, sideBox.top + sideBox.height() * 0.23741f, sideBox.left + sideBox.width() * 0.64067f, sideBox.top + sideBox.height() * 0.22108f, sideBox.left + sideBox.width() * 0.64067f, sideBox.top + sideBox.height() * 0.20207f);
            arrowPath.cubicTo(sideBox.left + sideBox.width() * 0.64067f, sideBox.top + sideBox.height() * 0.18307f, sideBox.left + sideBox.width() * 0.63291f, sideBox.top + sideBox.height() * 0.16674f, sideBox.left + sideBox.width() * 0.61737f, sideBox.top + sideBox.height() * 0.15311f);
            arrowPath.lineTo(sideBox.left + sideBox.width() * 0.5714f, sideBox.top + sideBox.height() * 0.1133f);
            arrowPath.cubicTo(sideBox.left + sideBox.width() * 0.55588f, sideBox.top + sideBox.height() * 0.09968f, sideBox.left + sideBox.width() * 0.53749f, sideBox.top + sideBox.height() * 0.09286f, sideBox.left + sideBox.width() * 0.51624f, sideBox.top + sideBox.height() * 0.09286f);
            arrowPath.cubicTo(sideBox.left + sideBox.width() * 0.49458f, sideBox.top + sideBox.height() * 0.09286f, sideBox.left + sideBox.width() * 0.47598f, sideBox.top + sideBox.height() * 0.09967f, sideBox.left + sideBox.width() * 0.46046f, sideBox.top + sideBox.height() * 0.1133f);
            arrowPath.lineTo(sideBox.left + sideBox.width() * 0.06141f, sideBox.top + sideBox.height() * 0.46301f);
            arrowPath.cubicTo(sideBox.left + sideBox.width() * 0.04629f, sideBox.top + sideBox.height() * 0.477f, sideBox.left + sideBox.width() * 0.03873f, sideBox.top + sideBox.height() * 0.49332f, sideBox.left + sideBox.width() * 0.03873f, sideBox.top + sideBox.height() * 0.51197f);
            arrowPath.cubicTo(sideBox.left + sideBox.width() * 0.03873f, sideBox.top + sideBox.height() * 0.53098f, sideBox.left + sideBox.width() * 0.04629f, sideBox.top + sideBox.height() * 0.54712f, sideBox.left + sideBox.width() * 0.06141f, sideBox.top + sideBox.height() * 0.56039f);
            arrowPath.lineTo(sideBox.left + sideBox.width() * 0.46046f, sideBox.top + sideBox.height() * 0.91117f);
            arrowPath.cubicTo(sideBox.left + sideBox.width() * 0.4764f, sideBox.top + sideBox.height() * 0.92445f, sideBox.left + sideBox.width() * 0.49499f, sideBox.top + sideBox.height() * 0.93109f, sideBox.left + sideBox.width() * 0.51624f, sideBox.top + sideBox.height() * 0.93109f);
            arrowPath.cubicTo(sideBox.left + sideBox.width() * 0.53789f, sideBox.top + sideBox.height() * 0.93109f, sideBox.left + sideBox.width() * 0.55628f, sideBox.top + sideBox.height() * 0.92445f, sideBox.left + sideBox.width() * 0.5714f, sideBox.top + sideBox.height() * 0.91117f);
            arrowPath.lineTo(sideBox.left + sideBox.width() * 0.61737f, sideBox.top + sideBox.height() * 0.87029f);
            arrowPath.cubicTo(sideBox.left + sideBox.width() * 0.6329f, sideBox.top + sideBox.height() * 0.85738f, sideBox.left + sideBox.width() * 0.64067f, sideBox.top + sideBox.height() * 0.84124f, sideBox.left + sideBox.width() * 0.64067f, sideBox.top + sideBox.height() * 0.82187f);
            arrowPath.cubicTo(sideBox.left + sideBox.width() * 0.64067f, sideBox.top + sideBox.height() * 0.8025f, sideBox.left + sideBox.width() * 0.63291f, sideBox.top + sideBox.height() * 0.78635f, sideBox.left + sideBox.width() * 0.61737f, sideBox.top + sideBox.height() * 0.77344f);
            arrowPath.lineTo(sideBox.left + sideBox.width() * 0.43778f, sideBox.top + sideBox.height() * 0.61527f);
            arrowPath.lineTo(sideBox.left + sideBox.width() * 0.8693f, sideBox.top + sideBox.height() * 0.61527f);
            arrowPath.cubicTo(sideBox.left + sideBox.width() * 0.89055f, sideBox.top + sideBox.height() * 0.61527f, sideBox.left + sideBox.width() * 0.90781f, sideBox.top + sideBox.height() * 0.60855f, sideBox.left + sideBox.width() * 0.9211f, sideBox.top + sideBox.height() * 0.5951f);
            arrowPath.cubicTo(sideBox.left + sideBox.width() * 0.93438f, sideBox.top + sideBox.height() * 0.58164f, sideBox.left + sideBox.width() * 0.94101f, sideBox.top + sideBox.height() * 0.56542f, sideBox.left + sideBox.width() * 0.94101f, sideBox.top + sideBox.height() * 0.54641f);
            arrowPath.lineTo(sideBox.left + sideBox.width() * 0.94101f, sideBox.top + sideBox.height() * 0.47754f);
            arrowPath.cubicTo(sideBox.left + sideBox.width() * 0.94102f, sideBox.top + sideBox.height() * 0.45853f, sideBox.left + sideBox.width() * 0.93438f, sideBox.top + sideBox.height() * 0.4423f, sideBox.left + sideBox.width() * 0.9211f, sideBox.top + sideBox.height() * 0.42884f);
            // The final cubic already ends at the start point, so close only seals the contour and
            // the fill and stroke see one closed shape.
            arrowPath.close();

            // The fill comes first and the stroke of the same path second, so the outline stays
            // above the fill's edge.
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(secondaryColor);
            canvas.drawPath(arrowPath, paint);

            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            // Unlike the frame's dash, this one uses fixed arguments, so its pattern does not
            // follow dashPhase.
            paint.setPathEffect(PreviewPaints.getDashEffectB().obtainDashPathEffect(147, 147, 6142));

            canvas.save();
            paint.setStyle(Paint.Style.STROKE);
            // borderColor is used here whatever showBorder is.
            paint.setColor(borderColor);
            canvas.drawPath(arrowPath, paint);
            canvas.restore();
        }

        if (showPreviewBox) {
            //// Slot Drawing
            RectF slotBox = PreviewPaints.getSlotBox();
            slotBox.set(lowerRightBox.left + 8.02f, lowerRightBox.top + 17.76f, lowerRightBox.left + 99.05f, lowerRightBox.top + 122.15f);


            Path hookPath = PreviewPaints.getHookPath();
            hookPath.reset();
            // Points are fractions of lowerRightBox, so the hook moves and scales with that box.
            hookPath.moveTo(lowerRightBox.left + lowerRightBox.width() * 0.96994f, lowerRightBox.top + lowerRightBox.height() * 0.52565f);
            hookPath.lineTo(lowerRightBox.left + lowerRightBox.width() * 0.56644f, lowerRightBox.top + lowerRightBox.height() * 0.16694f);
            hookPath.cubicTo(lowerRightBox.left + lowerRightBox.width() * 0.55075f, lowerRightBox.top + lowerRightBox.height() * 0.15298f, lowerRightBox.left + lowerRightBox.width() * 0.53194f, lowerRightBox.top + lowerRightBox.height() * 0.14600f, lowerRightBox.left + lowerRightBox.width() * 0.51004f, lowerRightBox.top + lowerRightBox.height() * 0.14600f);
            hookPath.cubicTo(lowerRightBox.left + lowerRightBox.width() * 0.48855f, lowerRightBox.top + lowerRightBox.height() * 0.14600f, lowerRightBox.left + lowerRightBox.width() * 0.46995f, lowerRightBox.top + lowerRightBox.height() * 0.15298f, lowerRightBox.left + lowerRightBox.width() * 0.45425f, lowerRightBox.top + lowerRightBox.height() * 0.16694f);
            hookPath.lineTo(lowerRightBox.left + lowerRightBox.width() * 0.40777f, lowerRightBox.top + lowerRightBox.height() * 0.20826f);
            hookPath.cubicTo(lowerRightBox.left + lowerRightBox.width() * 0.39207f, lowerRightBox.top + lowerRightBox.height() * 0.22149f, lowerRightBox.left + lowerRightBox.width() * 0.38422f, lowerRightBox.top + lowerRightBox.height() * 0.23802f, lowerRightBox.left + lowerRightBox.width() * 0.38422f, lowerRightBox.top + lowerRightBox.height() * 0.25786f);
            hookPath.cubicTo(lowerRightBox.left + lowerRightBox.width() * 0.38422f, lowerRightBox.top + lowerRightBox.height() * 0.27769f, lowerRightBox.left + lowerRightBox.width() * 0.39207f, lowerRightBox.top + lowerRightBox.height() * 0.29422f, lowerRightBox.left + lowerRightBox.width() * 0.40777f, lowerRightBox.top + lowerRightBox.height() * 0.30745f);
            hookPath.lineTo(lowerRightBox.left + lowerRightBox.width() * 0.58938f, lowerRightBox.top + lowerRightBox.height() * 0.46945f);
            hookPath.lineTo(lowerRightBox.left + lowerRightBox.width() * 0.15302f, lowerRightBox.top + lowerRightBox.height() * 0.46945f);
            hookPath.cubicTo(lowerRightBox.left + lowerRightBox.width() * 0.13154f, lowerRightBox.top + lowerRightBox.height() * 0.46945f, lowerRightBox.left + lowerRightBox.width() * 0.11408f, lowerRightBox.top + lowerRightBox.height() * 0.47633f, lowerRightBox.left + lowerRightBox.width() * 0.10065f, lowerRightBox.top + lowerRightBox.height() * 0.49011f);
            hookPath.cubicTo(lowerRightBox.left + lowerRightBox.width() * 0.08722f, lowerRightBox.top + lowerRightBox.height() * 0.50388f, lowerRightBox.left + lowerRightBox.width() * 0.08041f, lowerRightBox.top + lowerRightBox.height() * 0.52051f, lowerRightBox.left + lowerRightBox.width() * 0.08041f, lowerRightBox.top + lowerRightBox.height() * 0.53997f);
            hookPath.lineTo(lowerRightBox.left + lowerRightBox.width() * 0.08041f, lowerRightBox.top + lowerRightBox.height() * 0.61050f);
            hookPath.cubicTo(lowerRightBox.left + lowerRightBox.width() * 0.08041f, lowerRightBox.top + lowerRightBox.height() * 0.62997f, lowerRightBox.left + lowerRightBox.width() * 0.08722f, lowerRightBox.top + lowerRightBox.height() * 0.64659f, lowerRightBox.left + lowerRightBox.width() * 0.10065f, lowerRightBox.top + lowerRightBox.height() * 0.66037f);
            hookPath.cubicTo(lowerRightBox.left + lowerRightBox.width() * 0.11408f, lowerRightBox.top + lowerRightBox.height() * 0.67414f, lowerRightBox.left + lowerRightBox.width() * 0.13154f, lowerRightBox.top + lowerRightBox.height() * 0.68103f, lowerRightBox.left + lowerRightBox.width() * 0.15302f, lowerRightBox.top + lowerRightBox.height() * 0.68103f);
            hookPath.lineTo(lowerRightBox.left + lowerRightBox.width() * 0.58937f, lowerRightBox.top + lowerRightBox.height() * 0.68103f);
            hookPath.lineTo(lowerRightBox.left + lowerRightBox.width() * 0.40776f, lowerRightBox.top + lowerRightBox.height() * 0.84248f);
            hookPath.cubicTo(lowerRightBox.left + lowerRightBox.width() * 0.39206f, lowerRightBox.top + lowerRightBox.height() * 0.85642f, lowerRightBox.left + lowerRightBox.width() * 0.38421f, lowerRightBox.top + lowerRightBox.height() * 0.87314f, lowerRightBox.left + lowerRightBox.width() * 0.38421f, lowerRightBox.top + lowerRightBox.height() * 0.89261f);
            hookPath.cubicTo(lowerRightBox.left + lowerRightBox.width() * 0.38421f, lowerRightBox.top + lowerRightBox.height() * 0.91208f, lowerRightBox.left + lowerRightBox.width() * 0.39206f, lowerRightBox.top + lowerRightBox.height() * 0.92880f, lowerRightBox.left + lowerRightBox.width() * 0.40776f, lowerRightBox.top + lowerRightBox.height() * 0.94275f);
            hookPath.lineTo(lowerRightBox.left + lowerRightBox.width() * 0.45425f, lowerRightBox.top + lowerRightBox.height() * 0.98408f);
            // These two curves take control and end points from target instead of lowerRightBox.
            // Changing the lowerRightBox formula moves the rest of the hook but not these points.
            hookPath.cubicTo(lowerRightBox.left + lowerRightBox.width() * 0.47037f, lowerRightBox.top + lowerRightBox.height() * 0.99767f, target.left + target.width() * 0.61551f, target.top + target.height() * 0.54351f, target.left + target.width() * 0.61848f, target.top + target.height() * 0.54351f);
            hookPath.cubicTo(target.left + target.width() * 0.62152f, target.top + target.height() * 0.54351f, lowerRightBox.left + lowerRightBox.width() * 0.55033f, lowerRightBox.top + lowerRightBox.height() * 0.99767f, lowerRightBox.left + lowerRightBox.width() * 0.56643f, lowerRightBox.top + lowerRightBox.height() * 0.98408f);
            hookPath.lineTo(lowerRightBox.left + lowerRightBox.width() * 0.96994f, lowerRightBox.top + lowerRightBox.height() * 0.62537f);
            hookPath.cubicTo(lowerRightBox.left + lowerRightBox.width() * 0.98523f, lowerRightBox.top + lowerRightBox.height() * 0.61178f, lowerRightBox.left + lowerRightBox.width() * 0.99288f, lowerRightBox.top + lowerRightBox.height() * 0.59508f, lowerRightBox.left + lowerRightBox.width() * 0.99288f, lowerRightBox.top + lowerRightBox.height() * 0.57523f);
            hookPath.cubicTo(lowerRightBox.left + lowerRightBox.width() * 0.99288f, lowerRightBox.top + lowerRightBox.height() * 0.55503f, lowerRightBox.left + lowerRightBox.width() * 0.98523f, lowerRightBox.top + lowerRightBox.height() * 0.53850f, lowerRightBox.left + lowerRightBox.width() * 0.96994f, lowerRightBox.top + lowerRightBox.height() * 0.52565f);
            hookPath.close();

            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(secondaryColor);
            canvas.drawPath(hookPath, paint);

            // No path effect is set after this reset, so the hook outline is solid, unlike the
            // arrow and chevron outlines.
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);

            canvas.save();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(borderColor);
            canvas.drawPath(hookPath, paint);
            canvas.restore();
        }

        // showViewfinder gates the bracket and the chevron. The frame, lower block and corner
        // block are drawn whatever its value.
        if (showViewfinder) {
            //// Bracket Drawing
            RectF tailBox = PreviewPaints.getTailBox();
            tailBox.set(innerBox.left + 1.83f, innerBox.top + 9.12f, innerBox.left + 88.16f, innerBox.top + 110.08f);

            Path bracketPath = PreviewPaints.getBracketPath();
            bracketPath.reset();
            // Points are fractions of innerBox, which is itself measured from topLeftBox, so the
            // bracket follows both boxes.
            bracketPath.moveTo(innerBox.left + innerBox.width() * 0.97635f, innerBox.top + innerBox.height() * 0.38683f);
            bracketPath.lineTo(innerBox.left + innerBox.width() * 0.54275f, innerBox.top + innerBox.height() * 0.08332f);
            bracketPath.cubicTo(innerBox.left + innerBox.width() * 0.52588f, innerBox.top + innerBox.height() * 0.07151f, innerBox.left + innerBox.width() * 0.50567f, innerBox.top + innerBox.height() * 0.06561f, innerBox.left + innerBox.width() * 0.48214f, innerBox.top + innerBox.height() * 0.06561f);
            bracketPath.cubicTo(innerBox.left + innerBox.width() * 0.45904f, innerBox.top + innerBox.height() * 0.06561f, innerBox.left + innerBox.width() * 0.43906f, innerBox.top + innerBox.height() * 0.07151f, innerBox.left + innerBox.width() * 0.42219f, innerBox.top + innerBox.height() * 0.08332f);
            bracketPath.lineTo(innerBox.left + innerBox.width() * 0.37224f, innerBox.top + innerBox.height() * 0.11829f);
            bracketPath.cubicTo(innerBox.left + innerBox.width() * 0.35536f, innerBox.top + innerBox.height() * 0.12948f, innerBox.left + innerBox.width() * 0.34693f, innerBox.top + innerBox.height() * 0.14346f, innerBox.left + innerBox.width() * 0.34693f, innerBox.top + innerBox.height() * 0.16025f);
            bracketPath.cubicTo(innerBox.left + innerBox.width() * 0.34693f, innerBox.top + innerBox.height() * 0.17703f, innerBox.left + innerBox.width() * 0.35536f, innerBox.top + innerBox.height() * 0.19102f, innerBox.left + innerBox.width() * 0.37224f, innerBox.top + innerBox.height() * 0.20221f);
            bracketPath.lineTo(innerBox.left + innerBox.width() * 0.56739f, innerBox.top + innerBox.height() * 0.33927f);
            bracketPath.lineTo(innerBox.left + innerBox.width() * 0.09848f, innerBox.top + innerBox.height() * 0.33927f);
            bracketPath.cubicTo(innerBox.left + innerBox.width() * 0.07540f, innerBox.top + innerBox.height() * 0.33927f, innerBox.left + innerBox.width() * 0.05663f, innerBox.top + innerBox.height() * 0.34510f, innerBox.left + innerBox.width() * 0.04220f, innerBox.top + innerBox.height() * 0.35676f);
            bracketPath.cubicTo(innerBox.left + innerBox.width() * 0.02778f, innerBox.top + innerBox.height() * 0.36841f, innerBox.left + innerBox.width() * 0.02056f, innerBox.top + innerBox.height() * 0.38248f, innerBox.left + innerBox.width() * 0.02056f, innerBox.top + innerBox.height() * 0.39895f);
            bracketPath.lineTo(innerBox.left + innerBox.width() * 0.02056f, innerBox.top + innerBox.height() * 0.45862f);
            bracketPath.cubicTo(innerBox.left + innerBox.width() * 0.02056f, innerBox.top + innerBox.height() * 0.47510f, innerBox.left + innerBox.width() * 0.02778f, innerBox.top + innerBox.height() * 0.48916f, innerBox.left + innerBox.width() * 0.04220f, innerBox.top + innerBox.height() * 0.50081f);
            bracketPath.cubicTo(innerBox.left + innerBox.width() * 0.05663f, innerBox.top + innerBox.height() * 0.51247f, innerBox.left + innerBox.width() * 0.07540f, innerBox.top + innerBox.height() * 0.51830f, innerBox.left + innerBox.width() * 0.09848f, innerBox.top + innerBox.height() * 0.51830f);
            bracketPath.lineTo(innerBox.left + innerBox.width() * 0.56739f, innerBox.top + innerBox.height() * 0.51830f);
            bracketPath.lineTo(innerBox.left + innerBox.width() * 0.37223f, innerBox.top + innerBox.height() * 0.65490f);
            bracketPath.cubicTo(innerBox.left + innerBox.width() * 0.35535f, innerBox.top + innerBox.height() * 0.66670f, innerBox.left + innerBox.width() * 0.34692f, innerBox.top + innerBox.height() * 0.68085f, innerBox.left + innerBox.width() * 0.34692f, innerBox.top + innerBox.height() * 0.69732f);
            bracketPath.cubicTo(innerBox.left + innerBox.width() * 0.34692f, innerBox.top + innerBox.height() * 0.71380f, innerBox.left + innerBox.width() * 0.35535f, innerBox.top + innerBox.height() * 0.72794f, innerBox.left + innerBox.width() * 0.37223f, innerBox.top + innerBox.height() * 0.73975f);
            bracketPath.lineTo(innerBox.left + innerBox.width() * 0.42218f, innerBox.top + innerBox.height() * 0.77471f);
            bracketPath.cubicTo(innerBox.left + innerBox.width() * 0.43950f, innerBox.top + innerBox.height() * 0.78621f, innerBox.left + innerBox.width() * 0.45948f, innerBox.top + innerBox.height() * 0.79196f, innerBox.left + innerBox.width() * 0.48213f, innerBox.top + innerBox.height() * 0.79196f);
            bracketPath.cubicTo(innerBox.left + innerBox.width() * 0.50522f, innerBox.top + innerBox.height() * 0.79196f, innerBox.left + innerBox.width() * 0.52543f, innerBox.top + innerBox.height() * 0.78621f, innerBox.left + innerBox.width() * 0.54274f, innerBox.top + innerBox.height() * 0.77471f);
            bracketPath.lineTo(innerBox.left + innerBox.width() * 0.97634f, innerBox.top + innerBox.height() * 0.47121f);
            bracketPath.cubicTo(innerBox.left + innerBox.width() * 0.99277f, innerBox.top + innerBox.height() * 0.45971f, innerBox.left + innerBox.width() * 0.98977f, innerBox.top + innerBox.height() * 0.44557f, innerBox.left + innerBox.width() * 0.98977f, innerBox.top + innerBox.height() * 0.42878f);
            bracketPath.cubicTo(innerBox.left + innerBox.width() * 0.98977f, innerBox.top + innerBox.height() * 0.41169f, innerBox.left + innerBox.width() * 0.99277f, innerBox.top + innerBox.height() * 0.39770f, innerBox.left + innerBox.width() * 0.97635f, innerBox.top + innerBox.height() * 0.38683f);
            bracketPath.close();

            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(secondaryColor);
            canvas.drawPath(bracketPath, paint);

            paint.reset();
            // Solid outline, since no path effect is set after the reset.
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);

            canvas.save();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(borderColor);
            canvas.drawPath(bracketPath, paint);
            canvas.restore();
        }

        if (showViewfinder) {
            //// Chevron Drawing
            RectF hatchBox = PreviewPaints.getHatchBox();
            hatchBox.set(middleBox.left + 5.29f, middleBox.top + 10.12f, middleBox.left + 101.45f, middleBox.top + 110.69f);


            Path chevronPath = PreviewPaints.getChevronPath();
            chevronPath.reset();
            // The start point, the end and the small right cap use midRightBox fractions, while
            // the body uses middleBox. Changing either box's formula moves these joins relative to
            // each other.
            chevronPath.moveTo(midRightBox.left + midRightBox.width() * 0.66166f, midRightBox.top + midRightBox.height() * 0.48914f);
            chevronPath.cubicTo(midRightBox.left + midRightBox.width() * 0.65351f, midRightBox.top + midRightBox.height() * 0.48771f, middleBox.left + middleBox.width() * 1.00448f, middleBox.top + middleBox.height() * 0.43315f, middleBox.left + middleBox.width() * 0.98080f, middleBox.top + middleBox.height() * 0.43315f);
            chevronPath.lineTo(middleBox.left + middleBox.width() * 0.49992f, middleBox.top + middleBox.height() * 0.43315f);
            chevronPath.lineTo(middleBox.left + middleBox.width() * 0.70006f, middleBox.top + middleBox.height() * 0.26251f);
            chevronPath.cubicTo(middleBox.left + middleBox.width() * 0.71737f, middleBox.top + middleBox.height() * 0.24776f, middleBox.left + middleBox.width() * 0.72602f, middleBox.top + middleBox.height() * 0.23009f, middleBox.left + middleBox.width() * 0.72602f, middleBox.top + middleBox.height() * 0.20951f);
            chevronPath.cubicTo(middleBox.left + middleBox.width() * 0.72602f, middleBox.top + middleBox.height() * 0.18894f, middleBox.left + middleBox.width() * 0.71738f, middleBox.top + middleBox.height() * 0.17127f, middleBox.left + middleBox.width() * 0.70006f, middleBox.top + middleBox.height() * 0.15651f);
            chevronPath.lineTo(middleBox.left + middleBox.width() * 0.64883f, middleBox.top + middleBox.height() * 0.11342f);
            chevronPath.cubicTo(middleBox.left + middleBox.width() * 0.63154f, middleBox.top + middleBox.height() * 0.09867f, middleBox.left + middleBox.width() * 0.61104f, middleBox.top + middleBox.height() * 0.09129f, middleBox.left + middleBox.width() * 0.58736f, middleBox.top + middleBox.height() * 0.09129f);
            chevronPath.cubicTo(middleBox.left + middleBox.width() * 0.56322f, middleBox.top + middleBox.height() * 0.09129f, middleBox.left + middleBox.width() * 0.54250f, middleBox.top + middleBox.height() * 0.09866f, middleBox.left + middleBox.width() * 0.52520f, middleBox.top + middleBox.height() * 0.11342f);
            chevronPath.lineTo(middleBox.left + middleBox.width() * 0.08051f, middleBox.top + middleBox.height() * 0.49198f);
            chevronPath.cubicTo(middleBox.left + middleBox.width() * 0.06366f, middleBox.top + middleBox.height() * 0.50712f, middleBox.left + middleBox.width() * 0.05523f, middleBox.top + middleBox.height() * 0.52479f, middleBox.left + middleBox.width() * 0.05523f, middleBox.top + middleBox.height() * 0.54498f);
            chevronPath.cubicTo(middleBox.left + middleBox.width() * 0.05523f, middleBox.top + middleBox.height() * 0.56556f, middleBox.left + middleBox.width() * 0.06366f, middleBox.top + middleBox.height() * 0.58303f, middleBox.left + middleBox.width() * 0.08051f, middleBox.top + middleBox.height() * 0.59739f);
            chevronPath.lineTo(middleBox.left + middleBox.width() * 0.52520f, middleBox.top + middleBox.height() * 0.97711f);
            chevronPath.cubicTo(middleBox.left + middleBox.width() * 0.54296f, middleBox.top + middleBox.height() * 0.99148f, middleBox.left + middleBox.width() * 0.56368f, middleBox.top + middleBox.height() * 0.99867f, middleBox.left + middleBox.width() * 0.58736f, middleBox.top + middleBox.height() * 0.99867f);
            chevronPath.cubicTo(middleBox.left + middleBox.width() * 0.61149f, middleBox.top + middleBox.height() * 0.99867f, middleBox.left + middleBox.width() * 0.63198f, middleBox.top + middleBox.height() * 0.99148f, middleBox.left + middleBox.width() * 0.64883f, middleBox.top + middleBox.height() * 0.97711f);
            chevronPath.lineTo(middleBox.left + middleBox.width() * 0.70006f, middleBox.top + middleBox.height() * 0.93286f);
            chevronPath.cubicTo(middleBox.left + middleBox.width() * 0.71737f, middleBox.top + middleBox.height() * 0.91888f, middleBox.left + middleBox.width() * 0.72602f, middleBox.top + middleBox.height() * 0.90141f, middleBox.left + middleBox.width() * 0.72602f, middleBox.top + middleBox.height() * 0.88045f);
            chevronPath.cubicTo(middleBox.left + middleBox.width() * 0.72602f, middleBox.top + middleBox.height() * 0.85947f, middleBox.left + middleBox.width() * 0.71738f, middleBox.top + middleBox.height() * 0.84200f, middleBox.left + middleBox.width() * 0.70006f, middleBox.top + middleBox.height() * 0.82802f);
            chevronPath.lineTo(middleBox.left + middleBox.width() * 0.49992f, middleBox.top + middleBox.height() * 0.65680f);
            chevronPath.lineTo(middleBox.left + middleBox.width() * 0.98080f, middleBox.top + middleBox.height() * 0.65680f);
            chevronPath.cubicTo(middleBox.left + middleBox.width() * 1.00448f, middleBox.top + middleBox.height() * 0.65680f, midRightBox.left + midRightBox.width() * 0.65351f, midRightBox.top + midRightBox.height() * 0.50813f, midRightBox.left + midRightBox.width() * 0.66166f, midRightBox.top + midRightBox.height() * 0.50671f);
            // This curve and the next segment form the short vertical right end at fx 0.67388,
            // between fy 0.49428 and 0.50156 of midRightBox.
            chevronPath.cubicTo(midRightBox.left + midRightBox.width() * 0.66981f, midRightBox.top + midRightBox.height() * 0.50528f, midRightBox.left + midRightBox.width() * 0.67388f, midRightBox.top + midRightBox.height() * 0.50357f, midRightBox.left + midRightBox.width() * 0.67388f, midRightBox.top + midRightBox.height() * 0.50156f);
            chevronPath.lineTo(midRightBox.left + midRightBox.width() * 0.67388f, midRightBox.top + midRightBox.height() * 0.49428f);
            chevronPath.cubicTo(midRightBox.left + midRightBox.width() * 0.67388f, midRightBox.top + midRightBox.height() * 0.49227f, midRightBox.left + midRightBox.width() * 0.66981f, midRightBox.top + midRightBox.height() * 0.49056f, midRightBox.left + midRightBox.width() * 0.66166f, midRightBox.top + midRightBox.height() * 0.48914f);
            chevronPath.close();

            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(secondaryColor);
            canvas.drawPath(chevronPath, paint);

            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            // Uses the same fixed dash arguments as the arrow, taken from the separate dashEffectC
            // holder.
            paint.setPathEffect(PreviewPaints.getDashEffectC().obtainDashPathEffect(147, 147, 6142));

            canvas.save();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(borderColor);
            // This is the last drawing step, so the chevron outline lies above every shape it
            // overlaps.
            canvas.drawPath(chevronPath, paint);
            canvas.restore();
        }
    }
    //endregion

}
