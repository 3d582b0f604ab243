/*
 * Starts the app from the launch intent the package manager reports, taps the splash screen's play
 * button and checks that the main menu shows with a player name.
 */
package com.zallelix.onlinetictactoe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as Android does: the launcher screen, "play now", the main menu. */
public class StartTest extends ScreenTest {

    @Test
    public void launcherPlayNowOpensTheMainMenu() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.zallelix.onlinetictactoe");
        // The launch intent must name the splash screen, so the test starts where a launcher
        // would.
        assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();

        tap(splash, R.id.playNow);

        MainActivity menu = next(splash, MainActivity.class);
        assertTrue(menu.findViewById(R.id.computerPlay).isShown());
        // No name has been typed, yet the menu already shows one longer than a single character.
        assertTrue(text(menu, R.id.playerNameText).length() > 1);
    }
}
