/*
 * Reads every stored title from ProcessDao in id order on the calling thread and hands the list to
 * LocalFragment, or a message when the table is empty.
 */
package wang.buxiang.process.presenter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import wang.buxiang.process.db.ProcessDao;
import wang.buxiang.process.view.LocalFragment;

/**
 * Loads the processes stored on the device into a LocalFragment.
 */
public class LocalPresenter implements ProcessItem {
    private final LocalFragment fragment;

    public LocalPresenter(LocalFragment fragment) {
        this.fragment = fragment;
        // Registers itself with the fragment so the fragment can call start.
        fragment.presenter = this;
    }

    @Override
    public void start(Context context) {
        List<String> titles = new ArrayList<>();
        SQLiteDatabase db = ProcessDao.open(context);
        Cursor cursor = ProcessDao.queryAll(db);
        while (cursor.moveToNext()) {
            titles.add(cursor.getString(cursor.getColumnIndex("title")));
        }
        // Cursor and database are closed before the view is touched, so nothing stays open
        // whichever branch runs.
        cursor.close();
        db.close();
        if (titles.isEmpty()) {
            fragment.showMessage("本地还没有流程");
        } else {
            fragment.showTitles(titles);
        }
    }
}
