/*
 * Shared base for the Robolectric tests. Every test runs the real activities against the app's
 * SQLite database and drives them through clicks, waits and dialog buttons. The tests move between
 * screens with next, which pops the intent the previous activity started and builds the target
 * activity with it. The database helpers open the same database the activities use, so a test can
 * seed rows before a screen reads them and then check what the screen wrote.
 */
package com.brirovio.perguntasdematematica;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Starts the app as Android would and follows its screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void registerMedia() {
        // Every media source is reported with a 1000 ms duration and no preparation delay, so a
        // MediaPlayer the app creates can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Launches MainActivity and waits for its one-second start-up (Atualizar). */
    static ActivityController<MainActivity> start() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // The extra 0.2 s leaves room for the timer thread before the looper runs what it posted.
        waitSeconds(1.2);
        return c;
    }

    /** Real time for java.util.Timer ticks, then the main looper runs what they posted. */
    static void waitSeconds(double seconds) {
        try {
            Thread.sleep((long) (seconds * 1000));
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling runs anything the click posted to the main thread before the test checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen that from started: checks its class and builds it with that intent. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
        // Pops the most recently started intent. It is null if nothing was started, and the test
        // then fails on the next line.
        Intent it = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), it.getComponent().getClassName());
        return Robolectric.buildActivity(cls, it).setup();
    }

    static SQLiteDatabase db() {
        // Each call opens a helper on the test application, which reaches the same database file
        // as the activities.
        return new DbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    static void sql(String sql, Object... args) {
        db().execSQL(sql, args);
    }

    static String value(String sql, String... args) {
        Cursor c = db().rawQuery(sql, args);
        // Returns null when the query gives no row.
        return c.moveToFirst() ? c.getString(0) : null;
    }

    /** Presses a button (DialogInterface.BUTTON_*) of the latest alert dialog. */
    static void answer(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
