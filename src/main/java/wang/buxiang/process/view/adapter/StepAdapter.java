/*
 * Binds a list of step maps to rows of view.EditProcessActivity. Each map's "step" value is the
 * row text, and its "icon" value, when set, is a file name under the server's images path that
 * Glide loads into the row. One click listener, set on the public field by the activity, serves
 * every row and its menu button; the listener tells them apart by the view and reads the step's
 * Integer position from the view's tag. The registered observer keeps the activity's empty view in
 * step with the list.
 */
package wang.buxiang.process.view.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import wang.buxiang.process.R;
import wang.buxiang.process.util.AppConfig;
import wang.buxiang.process.view.EditProcessActivity;

/**
 * The steps of view.EditProcessActivity: each row shows the step text and its icon, and tags its
 * clickable views with the row position; the activity's empty view shows when there is no step.
 */
public class StepAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<Map<String, String>> data = new ArrayList<>();
    public View.OnClickListener onItemClickListener;
    private final EditProcessActivity activity;

    public StepAdapter(EditProcessActivity activity) {
        this.activity = activity;
        // Only onChanged is overridden, so the empty view updates after notifyDataSetChanged,
        // which setData and move both call, but not after item-level notify calls.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                StepAdapter.this.activity.emptyView.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Keeps the caller's list itself, so later edits by the caller change the rows and need a
     * notify call to show.
     */
    public void setData(List<Map<String, String>> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Swaps the step at position with its neighbour above (-1) or below (1).
     */
    public void move(int position, int offset) {
        // For example move(0, 1) swaps the first two steps; position + offset must stay inside the
        // list, or Collections.swap throws IndexOutOfBoundsException, as move(0, -1) would.
        Collections.swap(data, position, position + offset);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(activity).inflate(R.layout.item_step, parent, false);
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Map<String, String> step = data.get(position);
        View row = holder.itemView;
        ((TextView) row.findViewById(R.id.tv_step)).setText(step.get("step"));
        ImageView icon = (ImageView) row.findViewById(R.id.img_step_icon);
        if (TextUtils.isEmpty(step.get("icon"))) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setVisibility(View.VISIBLE);
            Glide.with(activity).load(AppConfig.SERVER + "images/" + step.get("icon"))
                    .apply(new RequestOptions().placeholder(R.drawable.ic_image_loading).error(R.drawable.ic_image_load_fail))
                    .into(icon);
        }
        View menu = row.findViewById(R.id.ibt_menu);
        // Tags are set on every bind because a recycled row still carries the position of the step
        // it showed before.
        row.setTag(position);
        menu.setTag(position);
        row.setOnClickListener(onItemClickListener);
        menu.setOnClickListener(onItemClickListener);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
