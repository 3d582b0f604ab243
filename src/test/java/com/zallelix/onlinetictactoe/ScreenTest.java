package com.zallelix.onlinetictactoe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Helpers for tests that walk the app's screens the way a person taps through them. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

    @Before
    public void emptyStoreAndData() {
        // The store and Data are per process, and a test's process outlives the test.
        FirebaseDatabase.getInstance().getReference().setValue(null);
        Data.clearAll();
    }

    /** Starts the screen the app asked for last (from any screen), as Android would, after checking its class. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // This takes the intent off Robolectric's queue; with none started it is null and the next
        // line fails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built from that intent, so its extras reach the new screen.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps a view as a user would: only once it is scrolled wholly into sight. */
    static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Scrolls any enclosing scroll view so the whole view is shown, if it can.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        Rect shown = new Rect();
        // performClick would fire even on a hidden view, so a clipped or unseen one fails here
        // instead.
        assertTrue("out of sight: " + activity.getResources().getResourceEntryName(id),
                view.getGlobalVisibleRect(shown) && shown.height() == view.getHeight());
        view.performClick();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps board cells in turn, by index 0..8. */
    static void taps(Activity game, int... cells) {
        for (int cell : cells) {
            tap(game, SceneActivity.CELL_IDS[cell]);
        }
    }

    /** The drawable resource a board cell shows, 0 when empty. */
    static int cellImage(Activity activity, int cell) {
        Drawable drawable = ((ImageView) activity.findViewById(SceneActivity.CELL_IDS[cell])).getDrawable();
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    /** The value the store holds under key, null when absent. */
    static Object stored(String key) {
        // A one-element array, since the listener cannot assign a local.
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(key).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Already set, because the in-memory store calls the listener before returning.
        return value[0];
    }
}
