/*
 * Shows one stored process as a QR code. It reads a row id from the launching intent and loads
 * that row. It packs the row's process, title and author columns into a JSON string and draws it
 * as a 500 by 500 bitmap in the image view. If no row matches, or building the JSON fails, it
 * shows a failure toast and closes.
 */
package wang.buxiang.process.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import wang.buxiang.process.R;
import wang.buxiang.process.db.ProcessDao;
import wang.buxiang.process.util.qr.encoding.QrCodeCreator;

public class ShowQRActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_qr);
        final ImageView imageView = (ImageView) findViewById(R.id.img_qr);
        Intent intent = getIntent();
        // With no "id" extra the lookup runs with 0.
        long id = intent.getLongExtra("id",0);
        processDao = ProcessDao.open(this);
        // The DAO and cursor go into inherited fields, not locals, so they outlive onCreate.
        cursor = ProcessDao.queryById(processDao, id);
        if(cursor.moveToFirst()){
            try {
                // The QR code carries the process text, title and author as JSON
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("process",cursor.getString(cursor.getColumnIndex("process")));
                jsonObject.put("title",cursor.getString(cursor.getColumnIndex("title")));
                jsonObject.put("author",cursor.getString(cursor.getColumnIndex("author")));
                imageView.setImageBitmap(QrCodeCreator.createQrCode(jsonObject.toString(),500, 500));
            } catch (JSONException e) {
                Toast.makeText(this, "生成二维码失败", Toast.LENGTH_SHORT).show();
                finish();
                e.printStackTrace();
            }
            // Returning here skips the failure toast below, which runs only when the query finds
            // no row.
            return;
        }
        Toast.makeText(this, "生成二维码失败", Toast.LENGTH_SHORT).show();
        finish();
    }
}
