/*
 * Keeps the steps in a list it shares with whoever passed it in and shows each one as a numbered
 * line in item_step_text. add appends and animates only the new row. getSteps hands back that same
 * list, not a copy.
 */
package wang.buxiang.process.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import wang.buxiang.process.R;

/**
 * Lists the steps of a process being written, numbered from 1.
 */
public class StepAdapter extends RecyclerView.Adapter<StepAdapter.Holder> {

    final List<String> steps;
    final Context context;

    public StepAdapter(Context context) {
        this(new ArrayList<String>(), context);
    }

    /**
     * Keeps the given list itself, so the list EditStepAdapter passes and the adapter's list are
     * the same object.
     */
    StepAdapter(List<String> steps, Context context) {
        this.steps = steps;
        this.context = context;
    }

    public void add(String step) {
        steps.add(step);
        // The new step is at size - 1; for example, the third step is at index 2.
        notifyItemInserted(steps.size() - 1);
    }

    public List<String> getSteps() {
        return steps;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_step_text, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Position 0 shows as "1. " followed by the step.
        holder.stepView.setText((position + 1) + ". " + steps.get(position));
    }

    @Override
    public int getItemCount() {
        return steps.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView stepView;

        Holder(View itemView) {
            super(itemView);
            stepView = (TextView) itemView.findViewById(R.id.tv_step);
        }
    }
}
