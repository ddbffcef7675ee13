/*
 * Feeds a list of callback name/count pairs into a RecyclerView: each row is inflated from
 * callback_item_layout, its holder fills two labels from the item, and the binder colours them by
 * whether the count is positive. The list is held by reference, so changes made through getItems,
 * setItems or addItem show only after the caller notifies the adapter.
 */
package ad.helper.openbidding.initialize.testtool.model.network;

import ad.helper.openbidding.R;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class CallbackItemAdapter extends RecyclerView.Adapter<CallbackItemAdapter.ViewHolder> {
    List<CallbackItem> items = new ArrayList<>();

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches rows itself; parent is passed
        // only for layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.callback_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // getValue must hold a base-10 integer string such as "3"; anything else, including null,
        // makes Integer.parseInt below throw during binding.
        CallbackItem item = items.get(position);
        holder.setItem(item);

        // A count above zero tints both labels; a zero or negative count gets the layout's
        // colour back, which a recycled row may have lost.
        if(Integer.parseInt(item.getValue()) > 0) {
            holder.callbackName.setTextColor(Color.parseColor("#9DCFFF"));
            holder.callbackCount.setTextColor(Color.parseColor("#9DCFFF"));
        } else {
            holder.callbackName.setTextColor(Color.parseColor("#222222"));
            holder.callbackCount.setTextColor(Color.parseColor("#222222"));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addItem(CallbackItem item) {
        this.items.add(item);
    }

    public CallbackItem getItem(int position) {
        return items.get(position);
    }

    public List<CallbackItem> getItems() {
        return items;
    }

    /**
     * Takes the caller's raw list itself and replaces the current one, so later edits to either
     * are shared with the adapter.
     */
    public void setItems(List items) {
        this.items = items;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView callbackName;
        TextView callbackCount;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            callbackName = itemView.findViewById(R.id.tv_callback_name);
            callbackCount = itemView.findViewById(R.id.tv_callback_value);
        }

        public void setItem(CallbackItem item) {
            callbackName.setText(item.getName());
            callbackCount.setText(item.getValue());
        }
    }
}
