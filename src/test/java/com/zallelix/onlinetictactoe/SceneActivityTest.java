/*
 * Plays whole tic-tac-toe games through the screens, tapping cells as a person would and reading
 * back the marks, status line and win counts. The helper fromSetup reaches a game through the
 * offline setup screen, the lobby test reaches one after the public lobby's wait, and the last
 * test builds the game screen directly from Data. Each test relies on ScreenTest clearing Data and
 * the in-memory store before it runs.
 */
package com.zallelix.onlinetictactoe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class SceneActivityTest extends ScreenTest {

    /** Sets up a game from the offline setup screen, player 1 picking shape1, player 2 shape2. */
    private static SceneActivity fromSetup(boolean againstDevice, int shape1, int shape2) {
        Data.selectedSinglePlayer = againstDevice;
        OfflinePlayActivity setup = Robolectric.buildActivity(OfflinePlayActivity.class).setup().get();
        type(setup, R.id.player1NameEditText, "Ann");
        type(setup, R.id.player2NameEditText, "Bob");
        // The two shape taps come in this order on purpose: the friends test shows that whoever
        // holds the last pick, x, opens.
        tap(setup, shape1);
        tap(setup, shape2);
        tap(setup, R.id.offlinePlaySubmitBtn);
        return next(setup, SceneActivity.class);
    }

    @Test
    public void deviceAnswersBlocksAndWins() {
        SceneActivity scene = fromSetup(true, R.id.o_image_player1, R.id.star_image_player2);
        assertEquals("Device", text(scene, R.id.player2NameText));
        Vibrator vibrator = (Vibrator) scene.getSystemService(Context.VIBRATOR_SERVICE);
        scene.getSharedPreferences("pref", 0).edit().putBoolean("isVibrationEnabled", true).putBoolean("isSoundEnabled", true).commit();

        // Worked trace: Ann takes 0 and the device answers 4; Ann takes 6 and it blocks the column
        // 0, 3, 6 at 3; Ann takes 8 and, holding 3 and 4, it takes 5.
        taps(scene, 0);
        assertEquals(R.drawable.o, cellImage(scene, 0));
        assertEquals(R.drawable.star, cellImage(scene, 4));
        assertTrue(shadowOf(vibrator).isVibrating());
        taps(scene, 6);
        assertEquals(R.drawable.star, cellImage(scene, 3));
        // Its own line at 5 comes before blocking Ann's at 7.
        taps(scene, 8);
        assertEquals(R.drawable.star, cellImage(scene, 5));
        assertEquals("Device wins!", text(scene, R.id.gameStatusText));
        assertEquals("Wins: 1", text(scene, R.id.player2WinText));
    }

    @Test
    public void friendsAlternateAndPlayAgainKeepsCounts() {
        // x was picked last: Bob holds the first shape, x, and opens.
        SceneActivity scene = fromSetup(false, R.id.o_image_player1, R.id.x_image_player2);
        assertEquals("Bob's turn", text(scene, R.id.gameStatusText));
        // Bob takes 0, Ann 3, Bob 1, Ann 4, so Bob's tap on 2 completes the top row.
        taps(scene, 0, 3, 1, 4);
        assertEquals(R.drawable.x, cellImage(scene, 1));
        assertEquals(R.drawable.o, cellImage(scene, 4));
        taps(scene, 2);
        assertEquals("Bob wins!", text(scene, R.id.gameStatusText));
        assertEquals("Wins: 1", text(scene, R.id.player2WinText));
        // No vibration preference is written in this test, and none is expected.
        assertFalse(shadowOf((Vibrator) scene.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        // Play again clears the board but keeps both counts, and the same player opens.
        tap(scene, R.id.playAgainButton);
        assertEquals(0, cellImage(scene, 0));
        assertEquals("Wins: 1", text(scene, R.id.player2WinText));
        assertEquals("Wins: 0", text(scene, R.id.player1WinText));
        assertEquals("Bob's turn", text(scene, R.id.gameStatusText));
    }

    @Test
    public void lobbyFallsBackToTheDeviceAfterTenSeconds() {
        // A lobby left before its 10 s, e.g. turned or closed by the system, neither matches nor falls back.
        ActivityController<PublicGameLobby> left = Robolectric.buildActivity(PublicGameLobby.class).setup();
        left.pause().stop().destroy();
        RuntimeEnvironment.getApplication().getSharedPreferences("pref", 0).edit().putString("playerName", "Ann").commit();
        PublicGameLobby lobby = Robolectric.buildActivity(PublicGameLobby.class).setup().get();
        // The two waits, 9 s and then 2 s, straddle the 10 s limit: the lobby is still open before
        // it and has moved on after it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertFalse(lobby.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        SceneActivity scene = next(lobby, SceneActivity.class);
        assertNull("started besides", shadowOf(left.get()).getNextStartedActivity());
        assertTrue(Data.isRandomGame);
        assertEquals("Ann", text(scene, R.id.player1NameText));
        assertTrue(text(scene, R.id.player2NameText).matches("[A-Z]{3}[0-8]{3}"));
        // After Ann's move the opponent answers at once, handing the turn back and filling centre
        // cell 4.
        taps(scene, 0);
        assertEquals("Ann's turn", text(scene, R.id.gameStatusText));
        assertTrue(cellImage(scene, 4) != 0);
    }

    @Test
    public void rulesColumnDiagonalDrawAndTapsThatChangeNothing() {
        Data.selectedSinglePlayer = false;
        Data.player1 = "Ann";
        Data.player2 = "Bob";
        // Ann opens here: no shape is picked, so x, and with it the first move, never passes to
        // Bob.
        SceneActivity scene = Robolectric.buildActivity(SceneActivity.class).setup().get();

        taps(scene, 0, 1, 3);
        // Tapping a taken cell changes nothing, so it is still Bob's turn.
        taps(scene, 0);
        assertEquals("Bob's turn", text(scene, R.id.gameStatusText));
        // Bob takes 2 and Ann takes 6, completing the column 0, 3, 6; the tap on 8 after the win
        // is ignored.
        taps(scene, 2, 6);
        assertEquals("Ann wins!", text(scene, R.id.gameStatusText));
        taps(scene, 8);
        assertEquals(0, cellImage(scene, 8));

        tap(scene, R.id.playAgainButton);
        // Ann takes 0, 4 and 8, completing the diagonal, while Bob takes 1 and 2.
        taps(scene, 0, 1, 4, 2, 8);
        assertEquals("Ann wins!", text(scene, R.id.gameStatusText));
        assertEquals("Wins: 2", text(scene, R.id.player1WinText));

        tap(scene, R.id.playAgainButton);
        // Ann ends on 0, 2, 3, 7, 8 and Bob on 1, 4, 5, 6; neither holds a line, so both counts
        // stay as they were.
        taps(scene, 0, 1, 2, 4, 3, 5, 7, 6, 8);
        assertEquals("It's a draw!", text(scene, R.id.gameStatusText));
        assertEquals("Wins: 2", text(scene, R.id.player1WinText));
        assertEquals("Wins: 0", text(scene, R.id.player2WinText));
    }
}
