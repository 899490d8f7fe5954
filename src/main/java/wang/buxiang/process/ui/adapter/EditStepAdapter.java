package wang.buxiang.process.ui.adapter;

import android.content.Context;

import java.util.List;

/**
 * StepAdapter over the steps of a stored process.
 */
public class EditStepAdapter extends StepAdapter {

    /**
     * Keeps the given list itself, so add changes the caller's list too.
     */
    public EditStepAdapter(List<String> steps, Context context) {
        super(steps, context);
    }
}
