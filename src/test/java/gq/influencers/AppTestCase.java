package gq.influencers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import stubs.ApiServer;

/**
 * Runs the app as it joins itself, MainActivity first, against the API stand-in of stubs/ (fresh
 * from its seed for each test), and uses it as a person would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    ApiServer api;
    PausedExecutorService background = new PausedExecutorService();
    ActivityController<MainActivity> controller;

    @Before
    public void startApi() throws IOException {
        ShadowPausedAsyncTask.overrideExecutor(background);
        api = ApiServer.start(ApiServer.PORT, Paths.get("stubs/seed.tsv"));
    }

    @After
    public void stopApi() {
        if (api != null)
            api.stop();
        background.shutdownNow();
    }

    /** Runs the AsyncTasks and what they post to the main thread until nothing is left. */
    void settle() {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (background.runAll() == 0) {
                shadowOf(Looper.getMainLooper()).idle();
                if (!background.hasQueuedTasks())
                    return;
            }
        }
    }

    MainActivity startApp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        return controller.get();
    }

    /** What a turn of the device does: the activity is made again from its saved state. */
    MainActivity recreate() {
        controller.recreate();
        settle();
        return controller.get();
    }

    void drawer(Activity activity, int itemId) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        settle();
    }

    void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(R.id.content_frame).findViewById(id)).setText(text);
    }

    void click(Activity activity, int id) {
        activity.findViewById(R.id.content_frame).findViewById(id).performClick();
        settle();
    }

    String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(R.id.content_frame).findViewById(id)).getText().toString();
    }

    String title(MainActivity activity) {
        return activity.getSupportActionBar().getTitle().toString();
    }

    String snackbar(Activity activity) {
        TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** The texts of one TextView id in each row of the list that the screen shows. */
    List<String> rows(View screen, int textId) {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        return texts;
    }

    /** Taps row position of the list through its touch listeners, as a finger would. */
    void tapRow(View screen, int position) {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        View row = list.getChildAt(position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /**
     * What a pull down from the top ends in: SwipeRefreshLayout calls its listener when its spinner
     * animation ends, and Robolectric draws no frames to run that animation.
     */
    void pullDown(View screen) {
        View swipe = screen.findViewById(R.id.swiperefresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        settle();
    }

    /** The dividers between the rows of the screen's list: one set, however many pages it loaded. */
    int dividers(View screen) {
        return ((RecyclerView) screen.findViewById(R.id.recycler_view)).getItemDecorationCount();
    }

    static ViewGroup content(Activity activity) {
        return activity.findViewById(R.id.content_frame);
    }
}
