/*
 * Shows a JSONArray of search hits, one item_process row each, with the title in tv_title and the
 * author in tv_info. setData swaps the whole array and redraws. Clicks report the row position,
 * and callers read the clicked hit back with getItemJson.
 */
package wang.buxiang.process.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wang.buxiang.process.R;

/**
 * Lists the processes a server search found: title and author of each.
 */
public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.Holder> {

    /**
     * Starts empty and is never null, so getItemCount works before setData is called.
     */
    JSONArray data = new JSONArray();
    AdapterView.OnItemClickListener onItemClickListener;

    /**
     * A null array shows nothing.
     */
    public void setData(JSONArray data) {
        this.data = data == null ? new JSONArray() : data;
        notifyDataSetChanged();
    }

    public JSONObject getItemJson(int position) throws JSONException {
        // Throws JSONException when position is out of range or the entry is not an object.
        return data.getJSONObject(position);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_process, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        JSONObject item = data.optJSONObject(position);
        // optString returns an empty string for a missing key, so a hit without a title or author
        // shows blank.
        holder.titleView.setText(item.optString("title"));
        holder.authorView.setText(item.optString("author"));
    }

    @Override
    public int getItemCount() {
        return data.length();
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView;
        TextView authorView;

        Holder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            authorView = (TextView) itemView.findViewById(R.id.tv_info);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                // The adapter does not override getItemId, so the id passed is RecyclerView.NO_ID
                // and the position is what identifies the hit.
                onItemClickListener.onItemClick(null, v, getAdapterPosition(), getItemId());
            }
        }
    }
}
