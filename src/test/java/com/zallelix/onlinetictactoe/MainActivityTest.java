/*
 * Robolectric tests of the main menu. They cover the generated player name, kept across new
 * instances and edited, the settings dialog writing its switches to "pref" and opening rating and
 * mail intents, each menu button opening its screen and setting Data.selectedSinglePlayer, and the
 * online buttons refusing to start anything without a network. Each test builds fresh menus with
 * menu() and checks the intents they started, the stored preferences and the toasts.
 */
package com.zallelix.onlinetictactoe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.Switch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import com.google.firebase.database.FirebaseDatabase;

public class MainActivityTest extends ScreenTest {

    private MainActivity menu() {
        // Each call builds a new activity through its full start-up, so a second call can show
        // what survives in preferences.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void playerNameIsMadeOnFirstStartKeptAndEdited() {
        MainActivity menu = menu();
        String made = text(menu, R.id.playerNameText);
        // The first-start name is three capital letters followed by three digits from 0 to 8.
        assertTrue(made.matches("[A-Z]{3}[0-8]{3}"));
        // A second menu shows the same name, so it was stored rather than made again.
        assertEquals(made, text(menu(), R.id.playerNameText));

        tap(menu, R.id.playerNameLayout);
        assertEquals(made, text(menu, R.id.playerNameEditText));
        // The surrounding spaces are typed on purpose; the saved name is expected to be trimmed.
        type(menu, R.id.playerNameEditText, " Ann ");
        tap(menu, R.id.playerNameLayout);
        assertEquals("Ann", text(menu, R.id.playerNameText));

        tap(menu, R.id.playerNameLayout);
        // A one-letter name is refused, and the previous name stays both on screen and in "pref".
        type(menu, R.id.playerNameEditText, "B");
        tap(menu, R.id.playerNameLayout);
        assertEquals("Ann", text(menu, R.id.playerNameText));
        assertEquals("Ann", menu.getSharedPreferences("pref", Context.MODE_PRIVATE).getString("playerName", ""));
    }

    @Test
    public void settingsDialogWritesSwitchesAndOpensStoreAndMail() {
        MainActivity menu = menu();
        tap(menu, R.id.settings);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        SharedPreferences pref = menu.getSharedPreferences("pref", Context.MODE_PRIVATE);

        ((Switch) dialog.findViewById(R.id.swith1)).setChecked(false);
        ((Switch) dialog.findViewById(R.id.swith2)).setChecked(false);
        // The default passed here is true, so a false result proves the switch wrote false and did
        // not just leave the key unset.
        assertFalse(pref.getBoolean("isSoundEnabled", true));
        assertFalse(pref.getBoolean("isVibrationEnabled", true));

        dialog.findViewById(R.id.setting_rating).performClick();
        // Rating opens a store details URI for the app's package.
        assertEquals("market://details?id=com.zallelix.onlinetictactoe",
                shadowOf(menu).getNextStartedActivity().getDataString());

        dialog.findViewById(R.id.setting_feedback).performClick();
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        // Feedback is wrapped in a chooser, and the mail intent inside it is a SENDTO with a
        // mailto URI.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
    }

    @Test
    public void menuButtonsOpenTheirScreens() {
        MainActivity menu = menu();
        tap(menu, R.id.computerPlay);
        next(menu, OfflinePlayActivity.class);
        // The computer button sets single-player mode and the friend button clears it, both before
        // the shared setup screen opens.
        assertTrue(Data.selectedSinglePlayer);
        tap(menu, R.id.friendPlay);
        next(menu, OfflinePlayActivity.class);
        assertFalse(Data.selectedSinglePlayer);
        tap(menu, R.id.onlinePlay);
        next(menu, OnlinePlayActivity.class);
        tap(menu, R.id.onlinePublic);
        next(menu, PublicGameLobby.class);

        menu.onBackPressed();
        // Back on the menu starts a HOME-category intent.
        assertTrue(shadowOf(menu).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        // A value is stored before the rating tap, to check that the tap leaves it in place.
        FirebaseDatabase.getInstance().getReference("game").setValue("kept");
        tap(menu, R.id.rating);
        assertEquals("kept", stored("game"));
        assertEquals("market://details?id=com.zallelix.onlinetictactoe",
                shadowOf(menu).getNextStartedActivity().getDataString());
    }

    @Test
    public void onlineButtonsWithoutNetworkSayCheckYourInternet() {
        MainActivity menu = menu();
        // No active network makes the menu treat the device as offline.
        shadowOf((ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        tap(menu, R.id.onlinePlay);
        assertEquals("Check your internet !", toast());
        tap(menu, R.id.onlinePublic);
        assertEquals("Check your internet !", toast());
        // Neither online button started any activity.
        assertNull(shadowOf(menu).getNextStartedActivity());
    }
}
