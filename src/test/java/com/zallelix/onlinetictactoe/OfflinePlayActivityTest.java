/*
 * Robolectric tests of the offline setup screen. They check the refusals for a short name, a short
 * second name in friend mode and missing shapes, that a shape taken by one player is hidden for
 * the other, and what reaches Data and "pref" before SceneActivity starts.
 */
package com.zallelix.onlinetictactoe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OfflinePlayActivityTest extends ScreenTest {

    @Test
    public void setupRefusesShortNameAndMissingShapesThenHandsChoicesToData() {
        OfflinePlayActivity setup = Robolectric.buildActivity(OfflinePlayActivity.class).setup().get();
        // Against the device only player 2's name is hidden; the device's shapes stay.
        assertEquals(View.GONE, setup.findViewById(R.id.player2Layout).getVisibility());
        assertTrue(setup.findViewById(R.id.x_image_player2).isShown());

        // One letter is too short for a name.
        type(setup, R.id.player1NameEditText, "A");
        tap(setup, R.id.offlinePlaySubmitBtn);
        assertEquals("Please wirte valid name.", toast());

        type(setup, R.id.player1NameEditText, "Ann");
        // Only player 1 has chosen a shape, so submitting is still refused.
        tap(setup, R.id.star_image_player1);
        tap(setup, R.id.offlinePlaySubmitBtn);
        assertEquals("Please select shapes.", toast());
        // Star, taken by player 1, is no longer offered to player 2.
        assertFalse(setup.findViewById(R.id.star_image_player2).isShown());
        assertNull(shadowOf(setup).getNextStartedActivity());

        tap(setup, R.id.x_image_player2);
        tap(setup, R.id.offlinePlaySubmitBtn);
        next(setup, SceneActivity.class);
        assertEquals("Ann", Data.player1.toString());
        assertEquals("Device", Data.player2.toString());
        // x was picked last, so the device holds the first shape.
        assertFalse(Data.player1ax);
        assertEquals("x", Data.player1Shape);
        assertEquals("star", Data.player2Shape);
        // The first player's name is also saved for the next start.
        assertEquals("Ann", setup.getSharedPreferences("pref", 0).getString("playerName", ""));
    }

    @Test
    public void friendModeNeedsBothNames() {
        // Friend mode is set before the screen is built, so the second name field is shown and
        // checked.
        Data.selectedSinglePlayer = false;
        OfflinePlayActivity setup = Robolectric.buildActivity(OfflinePlayActivity.class).setup().get();
        type(setup, R.id.player1NameEditText, "Ann");
        type(setup, R.id.player2NameEditText, "B");
        tap(setup, R.id.offlinePlaySubmitBtn);
        assertEquals("Please wirte valid name of player 2.", toast());
        // The shape heading uses the first player's typed name.
        assertEquals("Choose for Ann:", text(setup, R.id.player1ShapeHeading));
    }
}
