/*
 * Runs two OnlineGameActivity instances against one shared store and checks that a tap on one
 * screen shows on the other. codeGame goes through hosting, joining by code and the join screen,
 * then bothPlayers sorts the two started game screens by their isPlayer1 extra. The lobby tests
 * build PublicGameLobby screens directly and, in the last test, a raw ChildEventListener plays a
 * third device that claims an entry first. Asserts follow each tap immediately, so every test
 * relies on a store write reaching the other screen's listener before the next line runs.
 */
package com.zallelix.onlinetictactoe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Two devices in one process, playing each other through the shared in-memory store. */
public class OnlineGameActivityTest extends ScreenTest {

    /**
     * Set by codeGame; host is player 1 and guest is player 2.
     */
    private OnlineGameActivity host, guest;
    private String id;

    /** Hana hosts with o from one online screen, Jo joins with x by code from another. */
    private void codeGame() {
        LinkCreateActivity link = OnlinePlayActivityTest.host("Hana", R.id.o_image_op1);
        // The game code is read from the link screen and reused to join and later to rejoin.
        id = text(link, R.id.gameCodeEditText);
        JoinActivity join = next(OnlinePlayActivityTest.joinByCode(id), JoinActivity.class);
        type(join, R.id.joinOnlinePlayer2NameInput, "Jo");
        tap(join, R.id.x_image_op2);
        tap(join, R.id.joinOnlineGameSubmitButton);
        OnlineGameActivity[] players = bothPlayers(join);
        host = players[1];
        guest = players[2];
    }

    /** Starts the two game screens just asked for, indexed by player, checking they share a game. */
    private static OnlineGameActivity[] bothPlayers(Activity from) {
        OnlineGameActivity[] players = new OnlineGameActivity[3];
        for (int i = 0; i < 2; i++) {
            OnlineGameActivity game = next(from, OnlineGameActivity.class);
            // Uses the same "true" check as OnlineGameActivity, so the array index matches each
            // screen's own player number.
            players["true".equals(game.getIntent().getStringExtra("isPlayer1")) ? 1 : 2] = game;
        }
        // Both screens must follow the same game id, or no move could reach the other.
        assertEquals(players[1].getIntent().getStringExtra("gameId"), players[2].getIntent().getStringExtra("gameId"));
        return players;
    }

    @Test
    public void codeGameMovesWinsReplayAndMessagesReachBothDevices() {
        codeGame();
        for (Activity game : new Activity[]{host, guest}) {
            assertEquals("Hana", text(game, R.id.player1NameText));
            assertEquals("Jo", text(game, R.id.player2NameText));
            assertEquals("Hana's turn", text(game, R.id.gameStatusText));
        }
        taps(guest, 4);
        // The guest tapped before the opening move, so the cell stays empty.
        assertEquals(0, cellImage(guest, 4));

        taps(host, 0);
        assertEquals(R.drawable.o, cellImage(guest, 0));
        taps(host, 1);
        // After the host's first move one cell is filled, so turn() gives player 2 and the host's
        // second tap is ignored.
        assertEquals(0, cellImage(host, 1));
        taps(guest, 3);
        assertEquals(R.drawable.x, cellImage(host, 3));
        taps(host, 1);
        taps(guest, 4);
        // The host now holds cells 0, 1 and 2, the top row, while the guest holds 3 and 4.
        taps(host, 2);
        for (Activity game : new Activity[]{host, guest}) {
            assertEquals("Hana wins!", text(game, R.id.gameStatusText));
            // Only the winner's device wrote the count, and the other device shows it through its
            // listener.
            assertEquals("Wins: 1", text(game, R.id.player1WinText));
        }
        taps(guest, 8);
        // After the round ends, no tap places a shape.
        assertEquals(0, cellImage(host, 8));

        tap(guest, R.id.playAgainButton);
        // Play again from the guest clears both boards, and player 1 opens the new round again.
        taps(host, 4);
        assertEquals(R.drawable.o, cellImage(guest, 4));
        assertEquals(0, cellImage(guest, 0));
        // One filled cell gives the turn to player 2.
        assertEquals("Jo's turn", text(host, R.id.gameStatusText));

        type(guest, R.id.messageEditText, "good game");
        tap(guest, R.id.sendMessageButton);
        // The message shows on the other device with the sender's name in front.
        assertEquals("Jo: good game", text(host, R.id.opponentMessageText));
    }

    @Test
    public void leavingStopsTheOtherBoardAndClosesTheCode() {
        codeGame();
        guest.onBackPressed();
        // The guest's back press wrote "true" to the ended key, which the host reads as the
        // opponent leaving.
        assertEquals("Jo left the game.", text(host, R.id.gameStatusText));
        taps(host, 0);
        assertEquals(0, cellImage(host, 0));

        OnlinePlayActivityTest.joinByCode(id);
        // The same code is refused once the game is marked ended.
        assertEquals("Game Closed !", toast());
    }

    @Test
    public void publicLobbiesMatchIntoOneGame() {
        // A different name is stored before each lobby is built, so each lobby starts with its own
        // player name.
        RuntimeEnvironment.getApplication().getSharedPreferences("pref", 0).edit().putString("playerName", "Ann").commit();
        PublicGameLobby first = Robolectric.buildActivity(PublicGameLobby.class).setup().get();
        RuntimeEnvironment.getApplication().getSharedPreferences("pref", 0).edit().putString("playerName", "Bob").commit();
        PublicGameLobby second = Robolectric.buildActivity(PublicGameLobby.class).setup().get();

        // The second lobby to open finds the first one and starts both game screens.
        OnlineGameActivity[] players = bothPlayers(second);
        OnlineGameActivity player1 = players[1], player2 = players[2];
        // Each device shows the other lobby's player name, so both screens follow the same game.
        assertEquals("Bob", text(player1, R.id.player2NameText));
        assertEquals("Ann", text(player2, R.id.player1NameText));

        taps(player1, 4);
        // A move on one matched screen appears on the other.
        assertEquals(cellImage(player1, 4), cellImage(player2, 4));
        // Neither lobby falls back to a game against the device once matched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertNull(shadowOf(first).getNextStartedActivity());
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void lobbyClaimsOnlyAnEntryThatIsStillAvailable() {
        // Another device, whose game is 77, claims the second lobby to open before the first lobby can.
        FirebaseDatabase.getInstance().getReference().orderByValue().equalTo("available").addChildEventListener(new ChildEventListener() {
            // Counts the "available" entries reported so far; only the second one is overwritten.
            private int seen;

            @Override
            public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
                // Writing a game id over the entry means it no longer matches "available" when the
                // first lobby looks for it.
                if (++seen == 2) FirebaseDatabase.getInstance().getReference(snapshot.getKey()).setValue("77");
            }

            @Override
            public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
            }

            @Override
            public void onChildRemoved(DataSnapshot snapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        PublicGameLobby first = Robolectric.buildActivity(PublicGameLobby.class).setup().get();
        PublicGameLobby second = Robolectric.buildActivity(PublicGameLobby.class).setup().get();

        Intent joined = shadowOf(second).getNextStartedActivity();
        assertEquals("77", joined.getStringExtra("gameId"));
        // The second lobby joined the game written over its entry, as player 2.
        assertEquals("false", joined.getStringExtra("isPlayer1"));
        // The first lobby started nothing, because the one other entry was already claimed.
        assertNull("started besides", shadowOf(first).getNextStartedActivity());
        // The first lobby goes on searching and is matched with the next one.
        bothPlayers(Robolectric.buildActivity(PublicGameLobby.class).setup().get());
    }
}
