/*
 * Lets the user edit the ordered step list of a process, which arrives as JSON, and save it to the
 * server. onCreate parses the process and its steps into a StepAdapter, which from then on holds
 * the working list. Each step is a string map keyed "step" and optionally "icon". A tap on a row's
 * menu opens a bottom sheet to move, delete or insert a step, and a tap elsewhere opens a dialog
 * to rename the step or change its picture. The floating button opens the same kind of dialog for
 * a new step, and the field currentStep ties each dialog's confirm button to its image upload
 * callback. Saving serializes the list and sends an add request when the process id is -1,
 * otherwise an update request.
 */
package wang.buxiang.process.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wang.buxiang.process.R;
import wang.buxiang.process.data.LocationProvider;
import wang.buxiang.process.data.model.MyLocation;
import wang.buxiang.process.data.request.AddProcessReq;
import wang.buxiang.process.data.request.UpdateProcessReq;
import wang.buxiang.process.util.AppConfig;
import wang.buxiang.process.util.ThemeHelper;
import wang.buxiang.process.view.adapter.StepAdapter;
import wang.buxiang.wheel.dialog.MessageDialog;
import wang.buxiang.wheel.http.HttpCallback;
import wang.buxiang.wheel.http.HttpClient;
import wang.buxiang.wheel.image.ImageNameConsumer;
import wang.buxiang.wheel.image.ImageUploadActivity;
import wang.buxiang.wheel.user.FanUser;
import wang.buxiang.wheel.user.UserManager;

/**
 * 编辑流程
 */
public class EditProcessActivity extends ImageUploadActivity {

    public TextView emptyView;
    ImageButton iconButton;
    FanUser user;
    /**
     * The step map the open step dialog writes into: its confirm handler stores the text under
     * "step", and the image upload callback stores the uploaded file name under "icon". When an
     * existing step is edited, this is the very map held in the adapter's list, so an icon name
     * lands there as soon as it is ready.
     */
    Map<String, String> currentStep;
    /**
     * Process being edited, rebuilt from the "process" extra; its id decides between adding and
     * updating on save.
     */
    wang.buxiang.process.data.model.Process process;
    StepAdapter stepAdapter;
    /**
     * Created anew on each press of save and used by that save's network callbacks to show
     * progress, failure or success.
     */
    MessageDialog progressDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.apply(this);
        setContentView(R.layout.activity_edit_process);
        // The step text field and the add-step button are hidden here; new steps come through the
        // step dialogs instead.
        findViewById(R.id.edt_step).setVisibility(View.GONE);
        findViewById(R.id.ibt_add_step).setVisibility(View.GONE);
        findViewById(R.id.ibt_back).setOnClickListener(actionClickListener);
        findViewById(R.id.ibt_save).setOnClickListener(actionClickListener);
        findViewById(R.id.fabt_add).setOnClickListener(actionClickListener);
        emptyView = (TextView) findViewById(R.id.tv_empty);
        user = UserManager.getInstance().getUser();
        Intent intent = getIntent();
        process = new Gson().fromJson(intent.getStringExtra("process"), wang.buxiang.process.data.model.Process.class);
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(process.getTitle());
        stepAdapter = new StepAdapter(this);
        stepAdapter.onItemClickListener = itemClickListener;
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(stepAdapter);
        List<Map<String, String>> data;
        // A missing process or steps string gives an empty list; otherwise steps is parsed as a
        // JSON array of string maps, so [{"step":"Boil water"}] becomes one map with the single
        // key "step".
        if (process == null || process.getSteps() == null) {
            data = new ArrayList<>();
        } else {
            data = new Gson().fromJson(process.getSteps(), new TypeToken<List<Map<String, String>>>() {
            }.getType());
        }
        // Hands the list to the adapter; all later edits change stepAdapter.data in place and then
        // notify the adapter.
        stepAdapter.setData(data);
    }

    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The adapter must tag each clicked view with its row index as an Integer; every
            // handler below captures this position, so the dialogs act on the row that was tapped.
            final int position = (int) v.getTag();
            if (v.getId() == R.id.ibt_menu) {
                View layout = LayoutInflater.from(EditProcessActivity.this).inflate(R.layout.dialog_edit_prcess_menu, null);
                // Moving up is hidden on the first row and moving down on the last, so with three
                // steps row 0 offers only move down and row 2 only move up, besides delete and
                // insert.
                layout.findViewById(R.id.tv_move_up).setVisibility(position == 0 ? View.GONE : View.VISIBLE);
                layout.findViewById(R.id.tv_move_down).setVisibility(position == stepAdapter.getItemCount() - 1 ? View.GONE : View.VISIBLE);
                final BottomSheetDialog dialog = new BottomSheetDialog(EditProcessActivity.this);
                dialog.setContentView(layout);
                dialog.show();
                layout.findViewById(R.id.tv_move_up).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stepAdapter.move(position, -1);
                        dialog.dismiss();
                    }
                });
                layout.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the row from the shared list and redraws the whole list, so the
                        // later rows take indices one lower.
                        stepAdapter.data.remove(position);
                        stepAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                });
                layout.findViewById(R.id.tv_move_down).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stepAdapter.move(position, 1);
                        dialog.dismiss();
                    }
                });
                layout.findViewById(R.id.tv_insert).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the new-step dialog with this row's index, so the new step is
                        // inserted in front of the tapped one.
                        showStepDialog(position);
                        dialog.dismiss();
                    }
                });
            } else {
                // Any other clicked view opens the edit dialog for that step, which reuses the
                // new-step layout but is filled with the step's current text.
                View layout = LayoutInflater.from(EditProcessActivity.this).inflate(R.layout.item_add_process_item, null);
                currentStep = stepAdapter.data.get(position);
                final AlertDialog dialog = new AlertDialog.Builder(EditProcessActivity.this)
                        .setView(layout)
                        .setCancelable(false).create();
                // A transparent window background leaves only the inflated layout's own background
                // visible.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                final EditText text = (EditText) layout.findViewById(R.id.edt_step_name);
                text.setText(currentStep.get("step"));

                layout.findViewById(R.id.tv_right).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Empty text is refused with a toast and the dialog stays open, because
                        // dismiss is reached only after this check.
                        if (TextUtils.isEmpty(text.getText().toString())) {
                            Toast.makeText(EditProcessActivity.this, "描述不能为空", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Writes the new text into the step map and sets it back at the same
                        // index, so the row keeps its place.
                        currentStep.put("step", text.getText().toString());
                        stepAdapter.data.set(position, currentStep);
                        stepAdapter.notifyDataSetChanged();
                        // Points currentStep at a fresh empty map so it no longer refers to the
                        // step just saved.
                        currentStep = new HashMap<>();
                        dialog.dismiss();
                    }
                });
                // Cancel only closes the dialog, so text typed into the field is dropped.
                layout.findViewById(R.id.tv_left).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                iconButton = (ImageButton) layout.findViewById(R.id.ibt_photo);
                // The upload name is the user id plus a timestamp to the millisecond, for example
                // "42_20240101213015123" for user 42.
                addImageSlot(iconButton, user.getId() + "_" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()), new ImageNameConsumer() {
                    @Override
                    public void onNameReady(String fileName) {
                        currentStep.put("icon", fileName);
                    }
                });
                // A step that already has an icon name shows that image from the server's images
                // path, with a loading drawable while it loads and a failure drawable if it fails.
                if (!TextUtils.isEmpty(currentStep.get("icon"))) {
                    Glide.with(EditProcessActivity.this).load(AppConfig.SERVER + "images/" + currentStep.get("icon")).apply(new RequestOptions().error(R.drawable.ic_image_load_fail).placeholder(R.drawable.ic_image_loading)).into(iconButton);
                }
                dialog.show();
            }
        }
    };

    View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ibt_save:
                    // Save first shows a dark-themed progress dialog with a loading animation;
                    // every later outcome, the local checks below included, is reported through
                    // this same dialog.
                    progressDialog = new MessageDialog(EditProcessActivity.this, MessageDialog.darkTheme);
                    progressDialog.setMessage("保存中...");
                    progressDialog.dialog.show();
                    progressDialog.loadingAnimator.showLoading();
                    final List<Map<String, String>> data = stepAdapter.data;
                    // A list with no steps stops here with a failure message and a confirm button,
                    // and no request is sent.
                    if (data.size() <= 0) {
                        progressDialog.setMessage("至少需要一个步骤");
                        progressDialog.loadingAnimator.showFailure();
                        progressDialog.setRightButton("确定", null);
                        return;
                    }
                    final MyLocation location = LocationProvider.getLocation(EditProcessActivity.this);
                    // Without a location no request is sent, and the failure is shown with a
                    // confirm button.
                    if (location == null) {
                        progressDialog.setMessage("无法获取位置信息");
                        progressDialog.loadingAnimator.showFailure();
                        progressDialog.setRightButton("确定", null);
                        return;
                    }
                    // An id of -1 marks a process not yet on the server. The add request carries
                    // the title, user id, steps JSON, latitude, longitude and the share and once
                    // flags; the update request carries only the id, title, steps JSON and share
                    // flag.
                    if (process.getId() == -1) {
                        HttpClient.getInstance().send(new AddProcessReq(process.getTitle(), user.getId(), new Gson().toJson(data), location.getLat(), location.getLng(), process.isShare(), process.isOnce()), new HttpCallback() {
                            @Override
                            public void onSuccess(String body) {
                                progressDialog.setMessage("保存成功");
                                progressDialog.loadingAnimator.showSuccess();
                                // On success the activity finishes when the progress dialog is
                                // dismissed, not at once.
                                progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        finish();
                                    }
                                });
                            }

                            @Override
                            public void onFailure(String message) {
                                // The server's failure message is shown, and the confirm button
                                // lets the user close the dialog and stay on this screen.
                                progressDialog.setMessage(message);
                                progressDialog.loadingAnimator.showFailure();
                                progressDialog.setRightButton("确定", null);
                            }
                        });
                    } else {
                        HttpClient.getInstance().send(new UpdateProcessReq(process.getId(), process.getTitle(), new Gson().toJson(data), process.isShare()), new HttpCallback() {
                            @Override
                            public void onSuccess(String body) {
                                progressDialog.setMessage("更新成功");
                                progressDialog.loadingAnimator.showSuccess();
                                progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        finish();
                                    }
                                });
                            }

                            @Override
                            public void onFailure(String message) {
                                progressDialog.setMessage(message);
                                progressDialog.loadingAnimator.showFailure();
                                progressDialog.setRightButton("确定", null);
                            }
                        });

                    }
                    break;
                case R.id.ibt_back:
                    finish();
                    break;
                case R.id.fabt_add:
                    // A position of -1 makes the new step go to the end of the list.
                    showStepDialog(-1);
                    break;
            }
        }
    };


    /**
     * Shows the dialog for a new step and adds the step on confirm. A negative position appends
     * it; any other position inserts it at that index and shifts the later rows down, so inserting
     * at 1 into [A, B, C] gives [A, new, B, C]. A fresh currentStep is made first so that the
     * image callback and the confirm handler share a new map.
     */
    private void showStepDialog(final int position) {
        currentStep = new HashMap<>();
        View layout = LayoutInflater.from(EditProcessActivity.this).inflate(R.layout.item_add_process_item, null);
        final AlertDialog dialog = new AlertDialog.Builder(EditProcessActivity.this)
                .setView(layout)
                .setCancelable(false).create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final EditText text = (EditText) layout.findViewById(R.id.edt_step_name);
        layout.findViewById(R.id.tv_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(text.getText().toString())) {
                    Toast.makeText(EditProcessActivity.this, "描述不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                currentStep.put("step", text.getText().toString());
                if (position < 0) {
                    stepAdapter.data.add(currentStep);
                } else {
                    stepAdapter.data.add(position, currentStep);
                }
                stepAdapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });
        layout.findViewById(R.id.tv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        iconButton = (ImageButton) layout.findViewById(R.id.ibt_photo);
        // The upload name is built as in the edit dialog, and the uploaded file name goes into the
        // new step's map under "icon".
        addImageSlot(iconButton, user.getId() + "_" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()), new ImageNameConsumer() {
            @Override
            public void onNameReady(String fileName) {
                currentStep.put("icon", fileName);
            }
        });
        dialog.show();
    }
}
