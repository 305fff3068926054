/*
 * List adapter that shows each log string in the platform's single-line text item, restyled to
 * compact 12sp text with small padding.
 */
package nodev.log;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

class ProxyAdapter extends ArrayAdapter<String> {

    public ProxyAdapter(Context context, String[] records) {
        super(context, android.R.layout.simple_list_item_1, records);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast relies on simple_list_item_1 having a TextView root; the styling is applied on
        // every call, to new and recycled views alike.
        TextView tv = (TextView)super.getView(position, convertView, parent);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tv.setPadding(4, 2, 4, 2);
        tv.setMinimumHeight(10);
        tv.setMinHeight(10);
        return tv;
    }
}
