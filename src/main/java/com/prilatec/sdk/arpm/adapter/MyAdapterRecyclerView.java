/*
 * Binds a list of Item objects to rows of a RecyclerView, one row per entry, each inflated from
 * the mediation_item layout. onCreateViewHolder inflates a row and the holder looks up its views
 * once. onBindViewHolder then fills every text view from the Item at that position and picks the
 * row background. The list is held by reference, so a change to the caller's list shows only after
 * the adapter is told to refresh.
 */
package com.prilatec.sdk.arpm.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilatec.sdk.R;
import com.prilatec.sdk.arpm.model.Item;

import java.util.List;

/**
 * The region passed to the constructor is kept in a field, but binding reads only the Item itself.
 */
public class MyAdapterRecyclerView extends RecyclerView.Adapter<MyAdapterRecyclerView.MyViewHolder> {

    private List<Item> mediationList;
    private String region;

    public MyAdapterRecyclerView(List<Item> mediationList, String region) {
        this.mediationList = mediationList;
        this.region = region;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false as attachToRoot is required here, because RecyclerView attaches the row
        // itself and throws if the view already has a parent.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mediation_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Item item = mediationList.get(position);
        // Rows are recycled, so both branches must set the background. Without the white reset, a
        // reused row that once showed the current network would keep the highlight color.
        if (item.isCurrentNetIdx()) {
            holder.setCurrentLayoutColor();
        }
        else {
            holder.itemLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        // Each setter overwrites its own view on every bind, so no text from a previous item
        // survives recycling.
        holder.setAreaNoText(item);
        holder.setNetNmText(item);
        holder.setMsgText(item);
        holder.setNetIdx(item);
        holder.setAdvIdx(item);
        holder.setAdState(item);
        holder.setWeight(item);

    }


    @Override
    public int getItemCount() {
        // A null list yields zero rows, so onBindViewHolder is never called and never reads the
        // missing list.
        if (mediationList == null){
            return 0;
        } else {
            return mediationList.size();
        }
    }

    //뷰홀더
    class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout itemLayout;
        TextView areaNo;
        TextView netNm;
        TextView msg;
        TextView netIdx;
        TextView advIdx;
        TextView adState;
        TextView weight;

        /**
         * Looking views up once here means binding does not search the view tree again for every
         * scrolled row.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.itemLayout);
            areaNo = itemView.findViewById(R.id.areaNoText);
            netNm = itemView.findViewById(R.id.netNmText);
            msg = itemView.findViewById(R.id.msgText);
            netIdx = itemView.findViewById(R.id.netIdxText);
            advIdx = itemView.findViewById(R.id.advIdxText);
            adState = itemView.findViewById(R.id.adStateText);
            weight = itemView.findViewById(R.id.weightText);
        }

        void setAreaNoText(Item item)
        {
            areaNo.setText(item.getAreaNo());
        }

        void setNetNmText(Item item)
        {
            netNm.setText(item.getNetNm());
        }

        void setMsgText(Item item)
        {
            // Admin items also get the fill rate after the eCPM, e.g. ecpm 1.5 and fill 80 give
            // "eCPM : 1.5  |  FR : 80"; other items show only "eCPM : 1.5".
            if (item.isAdmin()) {
                msg.setText("eCPM : " + item.getEcpm() + "  |  FR : " + item.getFill());
            } else {
                msg.setText("eCPM : " + item.getEcpm());
            }
        }

        /**
         * Only onBindViewHolder calls this, for the item whose isCurrentNetIdx() is true.
         */
        void setCurrentLayoutColor()
        {
            itemLayout.setBackgroundColor(Color.parseColor("#ffe8bb"));
        }

        void setNetIdx(Item item)
        {
            netIdx.setText(item.getNetIdx());
        }

        void setAdvIdx(Item item)
        {
            advIdx.setText(item.getAdvIdx());
        }

        void setAdState(Item item)
        {
            adState.setText(item.getAdState());
        }

        void setWeight(Item item)
        {
            weight.setText(item.getWeight());
        }
    }
}
