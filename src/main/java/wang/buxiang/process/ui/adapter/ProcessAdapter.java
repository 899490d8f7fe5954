/*
 * Binds the rows of a process-table cursor to item_process views and reports clicks through
 * AdapterView listeners, so callers can reuse that interface. Each holder keeps the row id read at
 * bind time, and clicks pass that id along with the position. The parent argument is always null
 * because there is no AdapterView. The adapter closes a cursor only when changeCursor replaces it
 * with a different one.
 */
package wang.buxiang.process.ui.adapter;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import wang.buxiang.process.R;

/**
 * Lists the rows of a ProcessDao cursor: title and whether the last run was finished. Clicks report
 * the row's id.
 */
public class ProcessAdapter extends RecyclerView.Adapter<ProcessAdapter.Holder> {

    Cursor cursor;
    AdapterView.OnItemClickListener onItemClickListener;
    AdapterView.OnItemLongClickListener onItemLongClickListener;

    public ProcessAdapter(Cursor cursor) {
        this.cursor = cursor;
    }

    /**
     * Shows the rows of cursor and closes the cursor shown before.
     */
    public void changeCursor(Cursor cursor) {
        // Passing the same cursor again only refreshes; closing it would leave the adapter reading
        // a closed cursor.
        if (this.cursor != null && this.cursor != cursor) {
            this.cursor.close();
        }
        this.cursor = cursor;
        // A null cursor is allowed and shows no rows, since getItemCount then returns 0.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_process, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Moves the shared cursor to the bound row. The columns are read right after, before
        // another bind moves it.
        cursor.moveToPosition(position);
        holder.id = cursor.getLong(cursor.getColumnIndex("id"));
        holder.titleView.setText(cursor.getString(cursor.getColumnIndex("title")));
        // finished is 1 only after updateFinished with done set to true; any other value shows
        // 未完成.
        holder.infoView.setText(cursor.getInt(cursor.getColumnIndex("finished")) == 1 ? "已完成" : "未完成");
    }

    @Override
    public int getItemCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView titleView;
        TextView infoView;
        long id;

        Holder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            infoView = (TextView) itemView.findViewById(R.id.tv_info);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(null, v, getAdapterPosition(), id);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Without a listener the long click returns false, so the event is not consumed.
            return onItemLongClickListener != null
                    && onItemLongClickListener.onItemLongClick(null, v, getAdapterPosition(), id);
        }
    }
}
