/*
 * Builds Android Paint objects for the chart, taking colors from the resources of the given
 * Context. Each getter creates a new Paint, so a caller may alter one without affecting the
 * others. The paints are a border outline, an anti-aliased fill, a probe marker stroke and chart
 * text.
 */
package pl.quavabex.geodriller.utilities;

import android.content.Context;
import android.graphics.Paint;

import pl.quavabex.geodriller.Chart;
import pl.quavabex.geodriller.R;

/*
* This class distribute created instances of paints to any componentes,
* which need it.
* */
public class PaintDistributor {
    private Context context;
    /**
     * Intervals 10 and 10, exposed by getDashArray and replaceable by setDashArray. The array
     * reference itself is handed out and stored, not copied.
     */
    private float[] dashArray = {10, 10};

    public PaintDistributor(Context context) {
        this.context = context;
    }

    /*
    * paint for border
    * */
    public Paint getPaintForChartBorder() {
        Paint paint = new Paint();
        paint.setColor(context.getResources().getColor(R.color.chart_border));
        paint.setStrokeWidth(Chart.WIDTH_OF_RECTANGLE_STROKE);
        paint.setStyle(Paint.Style.STROKE);
        return paint;
    }

    public Paint getPaintForFill() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // No color is set here, so the fill keeps the Paint default until a caller sets one.
        paint.setStyle(Paint.Style.FILL);

        return paint;
    }

    public Paint getPaintForProbeMarker() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(context.getResources().getColor(R.color.probe_marker));
        paint.setStrokeWidth(3);
        paint.setStyle(Paint.Style.STROKE);
        return paint;
    }

    public Paint getPaintForTextOnChart() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(Chart.TEXT_SIZE);
        // A null typeface selects the default typeface.
        paint.setTypeface(null);
        paint.setColor(context.getResources().getColor(R.color.digits_on_chart));
        return paint;
    }

    public float[] getDashArray() {
        return dashArray;
    }

    public void setDashArray(float[] dashArray) {
        this.dashArray = dashArray;
    }
}
