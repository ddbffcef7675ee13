/*
 * Shows ad-type groups as rows of an outer RecyclerView, and each row holds its own vertical list
 * of zones. onBindViewHolder takes the ArpmAreaItemData at a position, builds a fresh
 * ArpmZoneAdapter over that item's zone list and attaches it to the row's inner RecyclerView. A
 * tap on a zone row goes to the single ZoneItemClickListener kept on the outer adapter. Each
 * nested adapter reads that listener through the outer instance. A listener set with
 * setItemClickListener therefore reaches rows that were bound earlier.
 */
package ad.helper.openbidding.initialize.testtool.model.arpm;

import ad.helper.openbidding.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ArpmAreaAdapter extends RecyclerView.Adapter<ArpmAreaAdapter.AreaViewHolder> {
    /**
     * Backing list for the outer rows; setItems swaps it for the caller's list by reference.
     */
    List<ArpmAreaItemData> areaList;

    /**
     * Shared by every nested zone adapter; while it is null, zone taps do nothing.
     */
    private ZoneItemClickListener itemClickListener = null;

    public ArpmAreaAdapter() {
        areaList = new ArrayList<>();
    }

    public class AreaViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_type;
        public RecyclerView recycler_area;

        public AreaViewHolder(View itemView) {
            super(itemView);
            tv_type = itemView.findViewById(R.id.tv_type);
            recycler_area = itemView.findViewById(R.id.rv_area);
        }
    }

    /**
     * A non-static inner class, so its click handlers can reach the outer adapter's listener
     * field.
     */
    private class ArpmZoneAdapter extends RecyclerView.Adapter<ArpmZoneAdapter.ZoneViewHolder> {
        private List<ArpmZoneItemData> zoneList = new ArrayList<>();

        @NonNull
        @Override
        public ZoneViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.zone_item_layout, null);
            return new ZoneViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ZoneViewHolder holder, final int position) {
            final ArpmZoneItemData itemData = zoneList.get(position);
            holder.tv_area_name.setText(itemData.getAreaname());
            holder.tv_zone_id.setText(itemData.getZoneid());

            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, not at bind time, so replacing it affects
                    // rows already on screen.
                    if (ArpmAreaAdapter.this.itemClickListener != null) {
                        // position is the index within this ad type's zone list, captured when the
                        // row was bound.
                        ArpmAreaAdapter.this.itemClickListener.onItemClick(itemData, position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return zoneList.size();
        }

        public void addItem(ArpmZoneItemData item) {
            zoneList.add(item);
        }

        public List<ArpmZoneItemData> getItems() {
            return zoneList;
        }
        public void setItems(ArrayList<ArpmZoneItemData> data) {
            zoneList = data;
        }

        public ArpmZoneItemData getItem(int position) {
            return zoneList.get(position);
        }



        private class ZoneViewHolder extends RecyclerView.ViewHolder{
            public TextView tv_area_name;
            public TextView tv_zone_id;
            public RelativeLayout layout;

            public ZoneViewHolder(View itemView) {
                super(itemView);
                tv_area_name = itemView.findViewById(R.id.tv_area_name);
                tv_zone_id = itemView.findViewById(R.id.tv_area_zone_id);
                layout = itemView.findViewById(R.id.zone_item_layout);
            }
        }
    }

    @NonNull
    @Override
    public AreaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.arpm_area_item_layout, null);
        return new AreaViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AreaViewHolder holder, int position) {
        ArpmAreaItemData data = areaList.get(position);
        // A new zone adapter is made on every bind, so a recycled row never keeps the zones of the
        // item it showed before.
        ArpmZoneAdapter zoneAdapter = new ArpmZoneAdapter();
        // The cast throws ClassCastException unless the item's list is an ArrayList; ArpmManager
        // builds these lists as ArrayList.
        zoneAdapter.setItems((ArrayList<ArpmZoneItemData>) data.getZoneitemlist());

        // The layout manager is also replaced on each bind, keeping every inner list vertical and
        // in forward order.
        holder.recycler_area.setLayoutManager(new LinearLayoutManager(holder.recycler_area.getContext(), RecyclerView.VERTICAL, false));
        holder.recycler_area.setAdapter(zoneAdapter);

        holder.tv_type.setText(data.getAdtype());
    }



    @Override
    public int getItemCount() {
        return areaList.size();
    }

    /**
     * Does not notify the RecyclerView, so the caller must trigger a refresh after adding.
     */
    public void addItem(ArpmAreaItemData item) {
        areaList.add(item);
    }

    /**
     * Also sends no change notification to the RecyclerView.
     */
    public void setItems(ArrayList<ArpmAreaItemData> data) {
        areaList = data;
    }

    public ArpmAreaItemData getItem(int position) {
        return areaList.get(position);
    }

    public void setItemClickListener(ZoneItemClickListener onClick) {
        this.itemClickListener = onClick;
    }
}
