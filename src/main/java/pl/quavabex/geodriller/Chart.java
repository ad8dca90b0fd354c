/*
 * Draws a drill's strata as a vertical column scaled to the view height and opens a stratum's
 * editor when it is tapped. onDraw turns each stratum's depth into pixels through a whole-number
 * unit and draws a rectangle from the previous depth to its own, tiled with its ground picture.
 * Each rectangle gets a depth label, optional mirror drill and mirror stable markers, and a dot
 * when the stratum has probes. The two mirror drawers leave their line ends in twoPointsArr so a
 * connecting line can join a pair. onDraw also fills strataIdAndRange, which onTouchEvent searches
 * to find the stratum id for a tap, so taps resolve only after a draw.
 */
package pl.quavabex.geodriller;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.view.MotionEvent;
import android.view.View;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import pl.quavabex.geodriller.models.Stratum;
import pl.quavabex.geodriller.utilities.PaintDistributor;

public class Chart extends View {

    /**
     * Pixel x range of the strata column; labels, probe dots and the mirror line ends are all
     * placed relative to these.
     */
    public static float X_START_OF_EACH_RECTANGLE = 1;
    public static float X_END_OF_EACH_RECTANGLE = 59;
    public static float WIDTH_OF_RECTANGLE_STROKE = 1;
    public static int TEXT_SIZE = 12;

    // Indexes into the 2x2 array of points
    private static int POINT_1_X1 = 0;
    /**
     * Point 1, the drill line end, is x at [0][0] and y at [0][1]; point 2, the stable line end,
     * is x at [1][0] and y at [1][1].
     */
    private static int POINT_1_X2 = 0;
    private static int POINT_1_Y1 = 0;
    private static int POINT_1_Y2 = 1;
    private static int POINT_2_X1 = 1;
    private static int POINT_2_X2 = 0;
    private static int POINT_2_Y1 = 1;
    private static int POINT_2_Y2 = 1;

    private final String MARKER = "Chart";

    /**
     * fullDepth is the last stratum's depth, and unit is whole pixels per depth unit, set on each
     * draw.
     */
    private float fullDepth = 0, unit = 0;
    private int heightOfScreen = 0;
    private float[][] twoPointsArr = new float[2][2];
    /**
     * Maps stratum id to its bottom edge in pixels, kept in drawing order for the tap search.
     */
    private LinkedHashMap<Long, Float> strataIdAndRange = new LinkedHashMap<Long, Float>();
    /**
     * When true, the mirror markers are drawn right of the depth labels and use the landscape
     * colour.
     */
    private boolean mirrorsOnRightSide = false;
    private Context context;
    private PaintDistributor paintDistributor;
    private Stratum[] arrOfStrata;


    public Chart(Context context, Stratum[] arrOfStrata) {
        super(context);
        this.context = context;
        this.arrOfStrata = arrOfStrata;
        this.fullDepth = getFullDepth(arrOfStrata);
        this.paintDistributor = new PaintDistributor(context);
    }

    public Chart(Context context, Stratum[] arrOfStrata, boolean mirrorsOnRightSide) {
        super(context);
        this.context = context;
        this.arrOfStrata = arrOfStrata;
        this.fullDepth = getFullDepth(arrOfStrata);
        this.mirrorsOnRightSide = mirrorsOnRightSide;
        this.paintDistributor = new PaintDistributor(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        heightOfScreen = this.getHeight() - 1;

        // Flooring keeps whole pixels per unit: height 400 and depth 12.5 give 32, so the column
        // ends at 400; depth 3 gives 133, so it ends at 399.
        unit = heightOfScreen / fullDepth;
        unit = (float) Math.floor(unit);

        for(int i = 0; i < arrOfStrata.length; i++){
            Stratum stratum = arrOfStrata[i];
            Bitmap picture = stratum.getGround().getPictureInBitmap();
            float from, to;

            // The first stratum starts at pixel 1 instead of at depth zero.
            if(i == 0) {
                from = 1;
                to = stratum.getDepth() * unit;
                drawStratumRectangle(canvas, from, to, picture);
            }else {
                from = arrOfStrata[i-1].getDepth() * unit;
                to = arrOfStrata[i].getDepth() * unit;
                drawStratumRectangle(canvas, from, to, picture);
            }

            drawDepthOnChart(canvas, String.valueOf(arrOfStrata[i].getDepth()), arrOfStrata[i].getDepth() * unit);

            // A value of 0 or less means there is no marker for that stratum.
            if(arrOfStrata[i].getMirror_drill() > 0){
                float y = arrOfStrata[i].getMirror_drill() * unit;
                drawMirrorDrillOnChart(canvas, String.valueOf(arrOfStrata[i].getMirror_drill()), y);
            }

            if(arrOfStrata[i].getMirror_stable() > 0) {
                float y = arrOfStrata[i].getMirror_stable() * unit;
                drawMirrorStableOnChart(canvas, String.valueOf(arrOfStrata[i].getMirror_stable()), y);
            }

            // Rebuilt on every draw; put on an existing id only replaces its bottom edge.
            strataIdAndRange.put(arrOfStrata[i].getId(), arrOfStrata[i].getDepth() * unit);

            // A drill and a stable marker may come from different strata, because the stored
            // points survive across iterations and draws until both y values are set; resetting
            // after joining them starts a new pair.
            if((twoPointsArr[0][1] > 0 && twoPointsArr[1][1] > 0)) {
                drawConnectLineBetweenMirrors(canvas);

                // Reset array's temporary collected value
                twoPointsArr = new float[2][2];
            }

            // Draw probe marker
            if(stratum.getProbes().length > 0) {
                // The dot sits halfway down the rectangle, for example from 64 to 128 gives 96.
                float yCoordinateForProbeMarker = (from + ((to - from) / 2));
                drawProbeMarker(yCoordinateForProbeMarker, canvas);
            }
        }
    }

    private void drawProbeMarker(float yCoordinate, Canvas canvas) {
        int radius = 5;
        int distanceFromBorder = 2;
        // With the defaults this is 59 - 5 - 2 = 52, so the circle ends at x 57 inside the column.
        float x = X_END_OF_EACH_RECTANGLE - radius - distanceFromBorder;

        canvas.drawCircle(x, yCoordinate, radius, paintDistributor.getPaintForProbeMarker());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The id is computed for every event, but only ACTION_DOWN over a known stratum opens the
        // editor; returning true consumes every event.
        long id = getIdFromChartTap(event.getY());

        if(event.getActionMasked() == MotionEvent.ACTION_DOWN && id > 0) {
            Intent intent = new Intent(super.getContext(), StratumController.class);
            intent.putExtra(DrillsShow.SEARCHED_RECORD_ID, id);
            intent.putExtra(StratumController.ACTIONS_ADD_OR_UPDATE, StratumController.ACTION_UPDATE);
            // Android needs this flag when startActivity is called on a context that is not an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            super.getContext().startActivity(intent);
        }

        return true;
    }

    private void drawConnectLineBetweenMirrors(Canvas canvas){
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getChartColor());
        // Joins the right end of the drill line, at its y, to the left end of the stable line, at
        // its y.
        canvas.drawLine(twoPointsArr[POINT_1_X1][POINT_1_X2], twoPointsArr[POINT_1_Y1][POINT_1_Y2],
                twoPointsArr[POINT_2_X1][POINT_2_X2], twoPointsArr[POINT_2_Y1][POINT_2_Y2], paint);
    }

    private void drawDepthOnChart(Canvas canvas, String text, float placeOnScreen) {
        // The label's baseline is the stratum's bottom edge, placed a resource-defined gap right
        // of the column.
        int distanceBetweenChartAndDigit = getResources().getInteger(R.integer.distance_between_chart_and_digit);
        Paint paint = paintDistributor.getPaintForTextOnChart();
        canvas.drawText(text, X_END_OF_EACH_RECTANGLE + distanceBetweenChartAndDigit, placeOnScreen, paint);
    }

    private void drawMirrorDrillOnChart(Canvas canvas, String text, float placeOnScreen){
        int distanceBetweenChartAndDigit = getResources().getInteger(R.integer.distance_between_chart_and_digit);
        float x1 = getX1();
        // The drill line stops two gaps short of x2, and its label hangs TEXT_SIZE below the line.
        float x2 = this.getX2() - (distanceBetweenChartAndDigit * 2);
        Paint paint = paintDistributor.getPaintForTextOnChart();
        paint.setColor(getChartColor());

        canvas.drawText(text, distanceBetweenChartAndDigit + x1, TEXT_SIZE + placeOnScreen, paint);
        canvas.drawLine(x1, placeOnScreen, x2, placeOnScreen, paint);

        drawTriangleOnChart(canvas, TEXT_SIZE + x1, placeOnScreen, false);

        // Save to match them with mirror stable
        twoPointsArr[POINT_1_X1][POINT_1_X2] = x2;
        twoPointsArr[POINT_1_Y1][POINT_1_Y2] = placeOnScreen;
    }

    private void drawMirrorStableOnChart(Canvas canvas, String text, float placeOnScreen){
        int distanceBetweenChartAndDigit = getResources().getInteger(R.integer.distance_between_chart_and_digit);
        // The stable line starts two gaps right of x1, the mirror of the drill line's shortened
        // end.
        float x1 = this.getX1() + (distanceBetweenChartAndDigit * 2);
        float x2 = this.getX2();
        Paint paint = paintDistributor.getPaintForTextOnChart();
        paint.setColor(getChartColor());

        float x_triangle = x2 - TEXT_SIZE - (distanceBetweenChartAndDigit * 3);
        float y_triangle = placeOnScreen;
        // The label sits TEXT_SIZE - TEXT_SIZE/3 = 8 px left of the triangle tip and one text
        // height below the line.
        float x_text = x_triangle - (TEXT_SIZE - ((float)TEXT_SIZE / 3));
        float y_text = placeOnScreen + TEXT_SIZE;

        canvas.drawText(text, x_text, y_text, paint);
        canvas.drawLine(x1, placeOnScreen, x2, placeOnScreen, paint);

        drawTriangleOnChart(canvas, x_triangle, y_triangle, true);

        // Save to match them with mirror drill
        twoPointsArr[POINT_2_X1][POINT_2_X2] = x1;
        twoPointsArr[POINT_2_Y1][POINT_2_Y2] = placeOnScreen;
    }

    private void drawStratumRectangle(Canvas canvas, float from, float to, Bitmap picture){
        Path path = new Path();
        path.addRect(X_START_OF_EACH_RECTANGLE, from, X_END_OF_EACH_RECTANGLE, to, Path.Direction.CW);
        Paint background = paintDistributor.getPaintForChartBorder();
        canvas.drawPath(path, background);
        this.putProperNumberOfImages(canvas, from, to, picture);
    }

    /**
     * The tip is at the given point and the base spans 7 px either side, 10 px higher, so the
     * triangle points down onto the line; fill picks a solid or an outlined shape.
     */
    private void drawTriangleOnChart(Canvas canvas, float xLowerCorner, float yLowerCorner, boolean fill){
        int xReallocation = 7;
        int yReallocation = 10;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getChartColor());
        paint.setStrokeWidth(WIDTH_OF_RECTANGLE_STROKE);

        if(fill)
            paint.setStyle(Paint.Style.FILL);
        else
            paint.setStyle(Paint.Style.STROKE);

        Path path = new Path();
        path.moveTo(xLowerCorner, yLowerCorner);
        path.lineTo(xLowerCorner - xReallocation, yLowerCorner - yReallocation);
        path.lineTo(xReallocation + xLowerCorner, yLowerCorner - yReallocation);
        path.lineTo(xLowerCorner, yLowerCorner);
        path.close();
        canvas.drawPath(path, paint);
    }

    private int getChartColor(){
        return this.mirrorsOnRightSide ?
                getResources().getColor(R.color.mirrors_on_chart_on_landscape_view) :
                getResources().getColor(R.color.mirrors_on_chart);
    }

    /**
     * Returns the first stratum, in drawing order, whose bottom edge is below y. With bottoms 100
     * and 250, y 120 gives the second id, and y 300 also gives the second id because the loop ends
     * on the last entry. An empty map gives 0.
     */
    private long getIdFromChartTap(float y){
        long id = 0;
        Set<Map.Entry<Long, Float>> set = strataIdAndRange.entrySet();
        Iterator<Map.Entry<Long, Float>> it = set.iterator();

        while (it.hasNext()) {
            Map.Entry<Long, Float> entry = it.next();
            id = entry.getKey();
            float depth = entry.getValue();

            if (y < depth) {
                break;
            }
        }

        return id;
    }

    /**
     * The last stratum's depth is used as the total, and no strata gives 0.
     */
    private float getFullDepth(Stratum[] arrOfStrata){
        float fullDepth = 0;

        if(arrOfStrata.length > 0){
            Stratum lastStratum = arrOfStrata[arrOfStrata.length - 1];
            fullDepth = lastStratum.getDepth();
        }

        return fullDepth;
    }

    private int getRandomColor(){
        Random rnd = new Random();
        int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
        return color;
    }

    /**
     * A null picture leaves only the border. Otherwise 57x40 tiles are stacked every 40 px from
     * the top: for 1 to 100 they start at 1, 41 and 81, and the last, which would reach 121, is
     * clipped to end at 100.
     */
    private void putProperNumberOfImages(Canvas canvas, float from, float to, Bitmap picture){
        if(picture != null) {
            Bitmap smallPicture = Bitmap.createScaledBitmap(picture, 57, 40, false);

            for(float i = from; i < to - 1; i+= 40){
                float endPictureAt = i + 40;
                if(endPictureAt > to){
                    canvas.save();
                    canvas.clipRect(X_START_OF_EACH_RECTANGLE, i + 1, X_END_OF_EACH_RECTANGLE, to, Region.Op.REPLACE);
                    canvas.drawBitmap(smallPicture, X_START_OF_EACH_RECTANGLE + 1, 1 + i, null);
                    canvas.restore();
                }else {
                    canvas.drawBitmap(smallPicture, X_START_OF_EACH_RECTANGLE + 1, 1 + i, null);
                }
            }
        }
    }

    /**
     * Left end of the mirror lines: 1 by default, or 1 + 59 + 24 = 84 when the mirrors are drawn
     * on the right.
     */
    private float getX1(){
        float x1 = X_START_OF_EACH_RECTANGLE;
        if(this.mirrorsOnRightSide)
           x1 = x1 + X_END_OF_EACH_RECTANGLE + (TEXT_SIZE * 2);
        return x1;
    }

    /**
     * Right end of the mirror lines: 59 by default, or 59 + 59 + 24 = 142 when the mirrors are
     * drawn on the right.
     */
    private float getX2(){
        float x2 = X_END_OF_EACH_RECTANGLE;
        if(this.mirrorsOnRightSide)
            x2 = x2 + x2 + (TEXT_SIZE * 2);
        return x2;
    }
}
