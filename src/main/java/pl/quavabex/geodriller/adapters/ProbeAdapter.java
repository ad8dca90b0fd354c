/*
 * Shows a LinkedList of Probe records in a list, one probe_one row each with the probe's number
 * and depth. getView inflates a row only when no recycled view is given. It caches the row's two
 * TextViews in a ViewHolder stored as the view's tag, then fills them from the probe at that
 * position.
 */
package pl.quavabex.geodriller.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.LinkedList;

import pl.quavabex.geodriller.R;
import pl.quavabex.geodriller.models.Probe;

public class ProbeAdapter extends ArrayAdapter<Probe> {
    private LinkedList<Probe> probes;
    private Activity activity;

    public ProbeAdapter(Activity context, int resourceId, LinkedList<Probe> objects) {
        super(context, resourceId, objects);
        probes = objects;
        activity = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;

        // A recycled view already carries its holder in its tag, so findViewById runs only for new
        // rows.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.probe_one, null);

            holder = new ViewHolder();
            holder.depth = (TextView) v.findViewById(R.id.depth);
            holder.nr = (TextView) v.findViewById(R.id.nr);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        Probe probe = probes.get(position);
        // A null probe leaves whatever text a recycled row last showed; a depth of 2.5 is shown as
        // "2.5".
        if (probe != null) {
            holder.depth.setText(Float.toString(probe.getDepth()));
            holder.nr.setText(probe.getNr());
        }

        return v;
    }

    public static class ViewHolder {
        public TextView nr;
        public TextView depth;
    }
}
