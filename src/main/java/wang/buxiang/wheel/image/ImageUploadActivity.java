/*
 * Subclasses register image buttons through addImageSlot, and each slot's position in four
 * parallel lists also serves as its activity request code. Clicking a button opens a bottom sheet
 * with three choices: shoot with the camera into a new MediaStore entry, pick from the gallery, or
 * cancel. onActivityResult decodes the chosen image, compresses it to JPEG and posts it as Base64
 * with the slot's name. On success the slot's consumer gets the name and the button shows the
 * bitmap. onCreate must run before any result arrives, because it creates the loading dialog shown
 * during the upload.
 */
package wang.buxiang.wheel.image;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import wang.buxiang.wheel.R;
import wang.buxiang.wheel.dialog.MessageDialog;
import wang.buxiang.wheel.http.HttpCallback;
import wang.buxiang.wheel.http.HttpClient;

// Lets registered image buttons take or pick a photo, uploads it as JPEG and reports the stored name.
public abstract class ImageUploadActivity extends AppCompatActivity {
    /**
     * These four lists run in parallel and are indexed by slot, so every slot adds one entry to
     * each, in addImageSlot.
     */
    List<ImageButton> imageButtons = new ArrayList<>();
    List<Boolean> cameraFlags = new ArrayList<>();
    List<String> imageNames = new ArrayList<>();
    List<ImageNameConsumer> nameConsumers = new ArrayList<>();
    MessageDialog loadingDialog;
    /**
     * Shared by all slots and holds only the most recent camera target or picked image, so it is
     * read back in onActivityResult for whichever request returns.
     */
    Uri imageUri;

    public final void addImageSlot(ImageButton imageButton, final String name, final ImageNameConsumer consumer) {
        // Taken before the list adds below, so it equals this slot's position in every list; for
        // example, the third slot registered gets 2.
        final int index = imageButtons.size();
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View dialogView = LayoutInflater.from(ImageUploadActivity.this)
                        .inflate(R.layout.dialog_take_photo, null);
                final BottomSheetDialog dialog = new BottomSheetDialog(ImageUploadActivity.this);
                dialog.setContentView(dialogView);
                dialog.show();
                dialogView.findViewById(R.id.ibt_take_photo).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Records the source for this slot so onActivityResult knows where to read
                        // the image URI from.
                        cameraFlags.set(index, true);
                        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        ContentValues values = new ContentValues(3);
                        values.put(MediaStore.Images.Media.DISPLAY_NAME, "process");
                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                        // Creates an empty JPEG row, and EXTRA_OUTPUT tells the camera app to
                        // write the photo there; the image is later read from imageUri rather than
                        // from the result intent.
                        imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        // The slot index doubles as the request code, which is how the result is
                        // routed back to this slot.
                        startActivityForResult(takePhotoIntent, index);
                        dialog.dismiss();
                    }
                });
                dialogView.findViewById(R.id.ibt_pick_photo).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cameraFlags.set(index, false);
                        Intent fromAlbumIntent = new Intent(Intent.ACTION_PICK);
                        fromAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(fromAlbumIntent, index);
                        dialog.dismiss();
                    }
                });
                dialogView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        });

        imageButtons.add(imageButton);
        imageNames.add(name);
        nameConsumers.add(consumer);
        // Defaults to gallery until one of the options is tapped.
        cameraFlags.add(false);
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled results and request codes that match no slot; with two slots
        // registered, only codes 0 and 1 get through.
        if (resultCode != Activity.RESULT_OK || requestCode < 0 || requestCode >= imageButtons.size()) {
            return;
        }
        // A gallery pick returns its URI in the result intent, while a camera result relies on
        // imageUri as set just before launch.
        if (!cameraFlags.get(requestCode)) {
            imageUri = data.getData();
        }

        try {
            InputStream in = getContentResolver().openInputStream(imageUri);

            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            // decodeStream returns null when the content is not a decodable image.
            if (bitmap == null) {
                Toast.makeText(this, "无法读取图片", Toast.LENGTH_SHORT).show();
                return;
            }
            Log.i("image", "图片的大小" + bitmap.getByteCount() / 1024 + "K,宽度为" +
                    bitmap.getWidth() + ",高度为" + bitmap.getHeight());

            final String name = imageNames.get(requestCode);

            // Shows a loading dialog with cancel turned off while the upload runs.
            loadingDialog.setMessage("正在上传...");
            loadingDialog.loadingAnimator.showLoading();
            loadingDialog.disableCancel();
            loadingDialog.dialog.show();

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // JPEG quality is 20 on the 0 to 100 scale, which keeps the Base64 payload small.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 20, out);
            // NO_WRAP yields one unbroken line with no newline characters.
            String imageBase64 = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);

            HttpCallback callback = new HttpCallback() {
                @Override
                public void onSuccess(String responseContent) {
                    loadingDialog.setMessage("上传成功");
                    loadingDialog.showSuccessAndDismiss();
                    // The consumer receives the slot name with ".jpeg" appended, so "avatar"
                    // arrives as "avatar.jpeg"; the button shows the uncompressed bitmap.
                    nameConsumers.get(requestCode).onNameReady(name + ".jpeg");
                    imageButtons.get(requestCode).setImageBitmap(bitmap);
                }

                @Override
                public void onFailure(String failedMessage) {
                    loadingDialog.setMessage("上传失败");
                    loadingDialog.showFailureAndDismiss();
                    nameConsumers.get(requestCode);
                }
            };
            // The request body carries the Base64 image and the bare slot name, without the
            // extension.
            HttpClient.getInstance().post(HttpClient.getInstance().addImageUrl,
                    new AddImageReq(imageBase64, name), callback);

        } catch (IOException e) {
            // openInputStream throws FileNotFoundException, a subclass of IOException, when the
            // URI cannot be opened.
            e.printStackTrace();
            Toast.makeText(this, "无法读取图片", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before onActivityResult runs, since the upload path uses it without a null
        // check.
        loadingDialog = new MessageDialog(ImageUploadActivity.this, MessageDialog.darkTheme);
    }
}
