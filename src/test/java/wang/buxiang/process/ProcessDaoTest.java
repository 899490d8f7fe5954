/*
 * Checks three rules: which rows ProcessDao.queryAutoOpen returns, what updateFinished and update
 * store, and that HttpClient.execute turns a failed exchange into an IOException that carries a
 * message.
 */
package wang.buxiang.process;

import android.database.Cursor;

import org.junit.Test;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import wang.buxiang.process.db.ProcessDao;
import wang.buxiang.process.http.request.CheckUpdateReq;
import wang.buxiang.process.util.model.Process;
import wang.buxiang.wheel.http.HttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

/**
 * The rules the jobs rest on: which processes open by themselves, what finishing stores, and how
 * the client reads a failed exchange.
 */
public class ProcessDaoTest extends AppTest {

    @Test
    public void autoOpenTakesTodaysProcessesThatAreNotFinishedToday() {
        long due = insert(dueToday("今天", "[]"));
        long finishedToday = insert(dueToday("今天完成了", "[]"));
        ProcessDao.updateFinished(db(), true, finishedToday);
        Process earlier = dueToday("以前完成过", "[]");
        // The date column holds yyyyMMdd, as the last assertion of the next test shows; the raw
        // UPDATE then marks the row finished without rewriting this old date, so it counts as
        // finished on an earlier day and is still expected back.
        earlier.setDate(20000101);
        long finishedEarlier = insert(earlier);
        db().execSQL("UPDATE process SET finished = 1 WHERE id = ?", new Object[]{finishedEarlier});
        long leftUnfinished = insert(dueToday("没做完", "[]"));
        ProcessDao.updateFinished(db(), false, leftUnfinished);
        // due on Sunday and Monday, but not on the one of them that is today
        Process today = dueToday("", "");
        Process otherDays = new Process("别的日子", "[]");
        // 1 - x flips each 0/1 flag read from a row due today, so this row is off today whichever
        // of the two days today is.
        otherDays.setSunday(1 - today.getSunday());
        otherDays.setMonday(1 - today.getMonday());
        insert(otherDays);

        List<Long> ids = new ArrayList<>();
        Cursor cursor = ProcessDao.queryAutoOpen(db());
        while (cursor.moveToNext()) {
            ids.add(cursor.getLong(cursor.getColumnIndex("id")));
        }
        // The expected ids are in insertion order, with finishedToday and otherDays left out.
        assertEquals(Arrays.asList(due, finishedEarlier, leftUnfinished), ids);
    }

    @Test
    public void finishingStoresTheDayAndCountsUsesWhileLeavingKeepsThem() {
        long id = insert("做饭", "洗菜");
        ProcessDao.updateFinished(db(), true, id);
        ProcessDao.updateFinished(db(), true, id);
        // After two finishes and one unfinish, finished ends at 0 while usedTime counts only the
        // two true calls, giving 2.
        ProcessDao.updateFinished(db(), false, id);
        assertEquals("0", column(id, "finished"));
        assertEquals("2", column(id, "usedTime"));
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), column(id, "date"));
        // Only one row was inserted here, so id 99 has no row and update is expected to return
        // false.
        assertFalse(ProcessDao.update(db(), 99, "没有", Collections.singletonList("步骤")));
    }

    @Test
    public void theClientReportsAnUnreadableOrMissingAnswer() {
        String[] addresses = {server.url() + "apk/none", "http://127.0.0.1:1/"};
        for (String address : addresses) {
            try {
                HttpClient.execute(address, new CheckUpdateReq());
                fail(address);
            } catch (IOException expected) {
                // A null message would also fail here, with a NullPointerException.
                assertFalse(expected.getMessage().isEmpty());
            }
        }
    }
}
