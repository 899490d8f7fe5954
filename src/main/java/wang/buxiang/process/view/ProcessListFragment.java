/*
 * Shows one list of titles in a RecyclerView, or a message in its place, and starts its presenter
 * once the views exist. The ProcessItem presenter is set on the public field from outside, and
 * onViewCreated hands it the context. showTitles and showMessage each swap which of the two views
 * is visible. Because the instance is retained, the presenter and adapter survive rotation while
 * the views are rebuilt, so both show methods work only after onCreateView has run.
 */
package wang.buxiang.process.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import wang.buxiang.process.R;
import wang.buxiang.process.presenter.ProcessItem;

/**
 * A list of process titles, or a message instead; its presenter loads it once the view is ready.
 */
public abstract class ProcessListFragment extends Fragment {
    /**
     * Set by whoever creates the fragment; start is called on it each time the view is created, so
     * it runs again after every rotation.
     */
    public ProcessItem presenter;
    RecyclerView listView;
    TextView messageView;
    /**
     * Created once with the fragment and attached to every new RecyclerView, so titles shown
     * before a rotation are still there after it.
     */
    TitleAdapter adapter = new TitleAdapter();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept across configuration changes, so the presenter bound by the activity stays.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        listView = (RecyclerView) view.findViewById(R.id.rv_list);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setAdapter(adapter);
        messageView = (TextView) view.findViewById(R.id.tv_message);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fragment restored after the process died has no presenter.
        if (presenter != null) {
            presenter.start(getContext());
        }
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to it show on the next redraw;
     * messageView and listView are null before onCreateView, so calling this earlier throws.
     */
    public void showTitles(List<String> titles) {
        adapter.titles = titles;
        adapter.notifyDataSetChanged();
        messageView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves the adapter's titles in place; only their visibility changes.
     */
    public void showMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    /**
     * One text row per title; onBindViewHolder and getItemCount read the list directly, so a null
     * list passed to showTitles throws here.
     */
    static class TitleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<String> titles = new ArrayList<>();

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_title, parent, false);
            // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract and the row
            // needs no cached views.
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView.findViewById(R.id.tv_item_title)).setText(titles.get(position));
        }

        @Override
        public int getItemCount() {
            return titles.size();
        }
    }
}
