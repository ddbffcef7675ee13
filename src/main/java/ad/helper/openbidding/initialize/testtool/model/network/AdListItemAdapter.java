/*
 * Backs a ListView with AdListItem rows kept in insertion order. addItem appends, getCount and
 * getItem read the list, and getView binds logo, name and version into the shared row layout. The
 * click listener is read at click time, so setting it after rows are shown still takes effect.
 * addItem does not notify, so rows added after the adapter is set appear only after
 * notifyDataSetChanged is called.
 */
package ad.helper.openbidding.initialize.testtool.model.network;

import ad.helper.openbidding.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView adapter of network rows (logo, name, version). The name view carries the row's
 * position as its tag, and a row click goes to the ItemClickListener, if one is set.
 */
public class AdListItemAdapter extends BaseAdapter {
    private final List<AdListItem> items = new ArrayList<>();
    private ItemClickListener itemClickListener = null;

    public void addItem(AdListItem item) {
        items.add(item);
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when rows are inserted before others.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row view is reused as is; every field is rebound below, so no value from its
        // earlier position is left.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_list_item_layout, parent, false);
        }
        AdListItem item = items.get(position);

        ImageView logo = convertView.findViewById(R.id.iv_ad_logo);
        TextView name = convertView.findViewById(R.id.tv_ad_name);
        TextView version = convertView.findViewById(R.id.tv_ad_version);
        logo.setImageDrawable(item.getLogo());
        name.setText(item.getName());
        // The tag is the row's position: for row 3 the name view's tag is the Integer 3.
        name.setTag(position);
        version.setText(item.getVersion());

        // A new listener is set on each bind so the captured position matches the row now shown;
        // on a recycled view it replaces the earlier one.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position);
                }
            }
        });
        return convertView;
    }
}
