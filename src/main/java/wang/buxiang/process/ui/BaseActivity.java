package wang.buxiang.process.ui;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the ui screens: holds the database a screen opens and its current cursor, and closes both
 * when the screen goes.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * A subclass assigns these; onDestroy closes whatever is set.
     */
    protected SQLiteDatabase processDao;

    protected Cursor cursor;

    @Override
    protected void onDestroy() {
        // Closes the cursor before the database it came from.
        super.onDestroy();
        if (cursor != null) {
            cursor.close();
        }
        if (processDao != null) {
            processDao.close();
        }
    }
}
