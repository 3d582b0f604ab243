/*
 * Robolectric tests of hosting a game and joining it by code or by shared link. host and
 * joinByCode drive the online screen and are reused by OnlineGameActivityTest. Hosting checks the
 * keys written for player 1, copying and sharing the code, and that backing out of the link screen
 * deletes them. Joining checks refusals for unknown and ended games, for a short name and a
 * missing shape, and for a second joiner, and it checks the player 2 keys written on success.
 */
package com.zallelix.onlinetictactoe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Hosting a game, joining one by code or by its shared link. */
public class OnlinePlayActivityTest extends ScreenTest {

    /** Hosts a game as name with shape from the online screen; returns the link screen. */
    static LinkCreateActivity host(String name, int shape) {
        // A fresh online screen for each call, so helpers can be called repeatedly in one test.
        OnlinePlayActivity online = Robolectric.buildActivity(OnlinePlayActivity.class).setup().get();
        type(online, R.id.onlinePlayer1NameInput, name);
        tap(online, shape);
        tap(online, R.id.hostOnlineGameBtn);
        return next(online, LinkCreateActivity.class);
    }

    /** Types code on a new online screen and taps join. */
    static OnlinePlayActivity joinByCode(String code) {
        OnlinePlayActivity online = Robolectric.buildActivity(OnlinePlayActivity.class).setup().get();
        type(online, R.id.joinOnlineGameCodeInput, code);
        tap(online, R.id.joinOnlineGameCodeSubmitButton);
        return online;
    }

    @Test
    public void hostingWritesTheGameAndSharesCodeAndLink() {
        OnlinePlayActivity online = Robolectric.buildActivity(OnlinePlayActivity.class).setup().get();
        type(online, R.id.onlinePlayer1NameInput, "Hana");
        // Submitting without a shape is refused.
        tap(online, R.id.hostOnlineGameBtn);
        assertEquals("Select your shape.", toast());

        LinkCreateActivity link = host("Hana", R.id.o_image_op1);
        String id = text(link, R.id.gameCodeEditText);
        assertEquals("Hana", stored(id + "_player1name"));
        assertEquals("o", stored(id + "_shape1"));
        // A new game is stored as not ended, which the join checks below depend on.
        assertEquals("false", stored(id + "_isgameended"));
        // The shown link carries the game code as its id parameter.
        assertEquals("https://share.example/game?id=" + id, text(link, R.id.gameLinkTextView));

        ClipboardManager clipboard = (ClipboardManager) link.getSystemService(Context.CLIPBOARD_SERVICE);
        tap(link, R.id.gameCodeCopyButton);
        // The code button copies exactly the code.
        assertEquals(id, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        tap(link, R.id.gameLinkCopyButton);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("game?id=" + id));
        tap(link, R.id.gameLinkShareButton);
        // Share opens a chooser; the text of the intent inside it contains the code on its own
        // line.
        Intent shared = shadowOf(link).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("Type this code:\n" + id));

        link.onBackPressed();
        // Backing out of the link screen removes the hosted game's keys.
        assertNull(stored(id + "_player1name"));
        assertNull(stored(id + "_isgameended"));
    }

    @Test
    public void joiningByCodeChecksTheGame() {
        // A code with no stored game is refused.
        joinByCode("99");
        assertEquals("Invalid Game id Or game is closed.", toast());

        String id = text(host("Hana", R.id.o_image_op1), R.id.gameCodeEditText);
        OnlinePlayActivity online = joinByCode(id);
        JoinActivity join = next(online, JoinActivity.class);
        // The online screen finishes once it has opened the join screen.
        assertTrue(online.isFinishing());
        assertEquals("Join Hana's Game", text(join, R.id.joinOnlineGameHeading));
        // The host's shape is not offered to the joiner.
        assertFalse(join.findViewById(R.id.o_image_op2).isShown());

        // Marking the game ended makes the same code refused, with a different toast.
        FirebaseDatabase.getInstance().getReference(id + "_isgameended").setValue("true");
        joinByCode(id);
        assertEquals("Game Closed !", toast());
    }

    @Test
    public void joinScreenFromSharedLinkChecksNameAndShape() {
        String id = text(host("Hana", R.id.x_image_op1), R.id.gameCodeEditText);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://share.example/game?id=" + id));
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        assertEquals(JoinActivity.class.getName(),
                context.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        JoinActivity join = Robolectric.buildActivity(JoinActivity.class, link).setup().get();
        // A second join screen is opened on the same link before anyone has joined.
        JoinActivity late = Robolectric.buildActivity(JoinActivity.class, link).setup().get();
        assertEquals("Join Hana's Game", text(join, R.id.joinOnlineGameHeading));
        assertFalse(join.findViewById(R.id.x_image_op2).isShown());

        // A one-letter name is refused before the shape is checked.
        type(join, R.id.joinOnlinePlayer2NameInput, "J");
        tap(join, R.id.joinOnlineGameSubmitButton);
        assertEquals("Please type your name.", toast());
        type(join, R.id.joinOnlinePlayer2NameInput, "Jo");
        tap(join, R.id.joinOnlineGameSubmitButton);
        assertEquals("Select your shape.", toast());

        tap(join, R.id.o_image_op2);
        tap(join, R.id.joinOnlineGameSubmitButton);
        assertEquals("Jo", stored(id + "_player2name"));
        assertEquals("o", stored(id + "_shape2"));
        // A successful join writes player 2's name and shape and marks the game as fully joined.
        assertEquals("true", stored(id + "_alljoined"));
        // The joiner's game screen starts as player 2.
        assertEquals("false", next(join, OnlineGameActivity.class).getIntent().getStringExtra("isPlayer1"));

        // One who opened the link before Jo joined is turned away, and Jo's place is kept.
        type(late, R.id.joinOnlinePlayer2NameInput, "Al");
        tap(late, R.id.square_image_op2);
        tap(late, R.id.joinOnlineGameSubmitButton);
        assertEquals("Game closed !", toast());
        assertTrue(late.isFinishing());
        // The refused late join did not overwrite the stored player 2 name.
        assertEquals("Jo", stored(id + "_player2name"));
    }
}
