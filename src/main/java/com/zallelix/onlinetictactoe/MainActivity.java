/*
 * Main menu. It seeds default sound and vibration settings in the "pref" preferences, shows a
 * banner ad, and loads a player name or generates and saves one. Buttons open offline play against
 * the computer or a friend, using Data.selectedSinglePlayer to tell the two apart. Two more
 * buttons open online link play or the public lobby after a connectivity check. A settings dialog
 * toggles the stored preferences and links to the store page and to a feedback email. Back sends
 * the user to the home screen instead of closing, and both onRestart and onResume call
 * Data.clearAll().
 */
package com.zallelix.onlinetictactoe;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;

import java.util.Random;

public class MainActivity extends AppCompatActivity {
    private AdView adView;
    /**
     * Placeholder only; onCreate replaces it with the stored or a generated name before it is
     * shown.
     */
    private String playerName = "XYZ123";
    private TextView computerPlay, friendPlay, onlinePlay, onlinePublic, playerNameText;
    private LinearLayout playerNameLayout;
    private EditText playerNameEditText;
    private ImageView playerNameActionIcon, rating, setting_icon;
    public Dialog settingDialog;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor sharedPreferencesEditor;
    private Random rand;
    /**
     * Holds 28 entries, but the name code draws rand.nextInt(27), which gives indices 0 to 26. So
     * A (indices 0 and 1) comes up with chance 2/27, and every other letter, including Z at index
     * 26, with 1/27.
     */
    private String[] randomNameAlphaArray1 = {"A", "A", "B", "C", "D", "E", "F",
            "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
            "T", "U", "V", "W", "X", "Y", "Z", "Z"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forces light mode whatever the system theme is.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        setContentView(R.layout.activity_main);

        // assigning shared pref object and creating its editor object.
        sharedPreferences = getSharedPreferences("pref", Context.MODE_PRIVATE);
        sharedPreferencesEditor = sharedPreferences.edit();


        //settings for sound enabled or not
        if (!sharedPreferences.contains("isSoundEnabled")) {
            sharedPreferencesEditor.putBoolean("isSoundEnabled", true);
            sharedPreferencesEditor.apply();
        }
        //settings for vibration enabled or not
        if (!sharedPreferences.contains("isVibrationEnabled")){
            sharedPreferencesEditor.putBoolean("isVibrationEnabled", true);
            sharedPreferencesEditor.apply();
        }

        // Any exception during ad setup is swallowed, so the menu still works without an ad. In
        // that case adView may stay null, which is why onDestroy checks it.
        try {
            //AD
            AudienceNetworkAds.initialize(this);
            adView = new AdView(this, getString(R.string.main_activity_banner_id), AdSize.BANNER_HEIGHT_50);
            // Find the Ad Container
            LinearLayout adContainer = findViewById(R.id.banner_container);
            // Add the ad view to your activity layout
            adContainer.addView(adView);
            // Request an ad
            adView.loadAd();
        } catch (Exception ignored) {
        }

        playerNameLayout = findViewById(R.id.playerNameLayout);
        playerNameText = findViewById(R.id.playerNameText);
        playerNameEditText = findViewById(R.id.playerNameEditText);
        playerNameActionIcon = findViewById(R.id.playerNameActionIcon);
        rand = new Random();

        try {
            //get player name from sharedPreference
            playerName = sharedPreferences.getString("playerName", "");
            assert playerName != null;
            // An empty stored name, as on first run, triggers generation. The expression starts
            // with a String, so each nextInt(9) digit (0 to 8) is appended as text, not added up.
            // An example result is "QKB407": three letters and three digits.
            if (playerName.length() < 1) {
                playerName = randomNameAlphaArray1[rand.nextInt(27)] +
                        randomNameAlphaArray1[rand.nextInt(27)] +
                        randomNameAlphaArray1[rand.nextInt(27)] +
                        rand.nextInt(9) + rand.nextInt(9) + rand.nextInt(9);
                sharedPreferencesEditor.putString("playerName", playerName).apply();
            }
        }catch (Exception e) {
            // The same generation runs if reading the preference throws, for example when the
            // stored value under "playerName" is not a String.
            playerName = randomNameAlphaArray1[rand.nextInt(27)] +
                    randomNameAlphaArray1[rand.nextInt(27)] +
                    randomNameAlphaArray1[rand.nextInt(27)] +
                    rand.nextInt(9) + rand.nextInt(9) + rand.nextInt(9);
            sharedPreferencesEditor.putString("playerName", playerName).apply();
        }
        playerNameText.setText(playerName);

        playerNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The layout toggles between showing the name and editing it; the icon switches to
                // a send icon while editing.
                if (playerNameText.getVisibility() == View.VISIBLE) {
                    playerNameText.setVisibility(View.GONE);
                    playerNameEditText.setVisibility(View.VISIBLE);
                    playerNameActionIcon.setImageResource(android.R.drawable.ic_menu_send);
                    playerNameEditText.setText(playerName);
                } else {
                    playerNameText.setVisibility(View.VISIBLE);
                    playerNameEditText.setVisibility(View.GONE);
                    playerNameActionIcon.setImageResource(R.drawable.ic_edit);
                    // Saves only if the trimmed text is longer than one character. A blank or
                    // one-letter entry keeps the previous name but still leaves edit mode.
                    if (playerNameEditText.getText().toString().trim().length() > 1){
                        playerName = playerNameEditText.getText().toString().trim();
                        sharedPreferencesEditor.putString("playerName", playerName).apply();
                        playerNameText.setText(playerName);
                    }
                }
            }
        });
        computerPlay = findViewById(R.id.computerPlay);
        computerPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This flag is the only difference between the computer and friend buttons; both
                // start the same activity.
                Data.selectedSinglePlayer = true;
                startActivity(new Intent(MainActivity.this, OfflinePlayActivity.class));
            }
        });

        friendPlay = findViewById(R.id.friendPlay);
        friendPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Data.selectedSinglePlayer = false;
                startActivity(new Intent(MainActivity.this, OfflinePlayActivity.class));
            }
        });
        onlinePlay = findViewById(R.id.onlinePlay);
        onlinePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires an active network that is connected or connecting, and also a Wi-Fi or
                // mobile network that is connected or connecting. Any other case, including
                // another network type, shows the toast.
                ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo result_net = cm.getActiveNetworkInfo();
                if (result_net != null && result_net.isConnectedOrConnecting()) {
                    NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    NetworkInfo mobInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    if ((mobInfo != null && mobInfo.isConnectedOrConnecting()) || (wifiInfo != null && wifiInfo.isConnectedOrConnecting())) {
                        startActivity(new Intent(MainActivity.this, OnlinePlayActivity.class));
                    }else {
                        Toast.makeText(MainActivity.this, "Check your internet !", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MainActivity.this, "Check your internet !", Toast.LENGTH_SHORT).show();
                }
            }
        });

        onlinePublic = findViewById(R.id.onlinePublic);
        onlinePublic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo result_net = cm.getActiveNetworkInfo();
                if (result_net != null && result_net.isConnectedOrConnecting()) {
                    NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    NetworkInfo mobInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    if ((mobInfo != null && mobInfo.isConnectedOrConnecting()) || (wifiInfo != null && wifiInfo.isConnectedOrConnecting())) {
                        startActivity(new Intent(MainActivity.this, PublicGameLobby.class));
                    }else {
                        Toast.makeText(MainActivity.this, "Check your internet !", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MainActivity.this, "Check your internet !", Toast.LENGTH_SHORT).show();
                }
            }
        });

        rating = findViewById(R.id.rating);
        rating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // opens the app's store page, as the settings dialog's rating card does
                try {
                    // The market: scheme needs an installed store app. When none handles it,
                    // ActivityNotFoundException falls back to the store's web page.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationContext().getPackageName())));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                }
            }
        });

        setting_icon = findViewById(R.id.settings);
        setting_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettingDialog();
            }
        });
    }

    //showing dialog with settings
    private void showSettingDialog() {
        // The dialog is rebuilt on every tap, so the switches always start from the current stored
        // values.
        settingDialog = new Dialog(MainActivity.this);
        settingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        settingDialog.setContentView(R.layout.dialog_settings);
        settingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        settingDialog.setCancelable(true);

        final Switch soundSwitch = settingDialog.findViewById(R.id.swith1);
        final Switch vibrationSwitch = settingDialog.findViewById(R.id.swith2);
        CardView settingRating = settingDialog.findViewById(R.id.setting_rating);
        CardView settingFeedback = settingDialog.findViewById(R.id.setting_feedback);

        try {
            // The false default applies only if the key is missing, which onCreate prevents. The
            // switches are set before their listeners are attached, so this initial setChecked
            // does not write back.
            if (sharedPreferences.getBoolean("isSoundEnabled", false)) {
                soundSwitch.setChecked(true);
            } else soundSwitch.setChecked(false);
        } catch (Exception e) {

        }

        try {
            if (sharedPreferences.getBoolean("isVibrationEnabled", false)) {
                vibrationSwitch.setChecked(true);
            } else vibrationSwitch.setChecked(false);
        } catch (Exception e) {

        }

        soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reuses the shared editor; apply() saves asynchronously, and the next dialog
                // opening reads the new value.
                sharedPreferencesEditor.putBoolean("isSoundEnabled", isChecked);
                sharedPreferencesEditor.apply();
            }
        });

        vibrationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sharedPreferencesEditor.putBoolean("isVibrationEnabled", isChecked);
                sharedPreferencesEditor.apply();
            }
        });

        settingRating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // Opens the store as a separate document and task, and keeps it out of the
                // history, so returning lands back here.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                }
            }
        });

        settingFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                WindowManager windowmanager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                Display display = windowmanager.getDefaultDisplay();
                display.getMetrics(displayMetrics);
                // Converts pixels to dp by dividing by the screen density. For example, 1080 px at
                // density 3.0 gives 360 dp.
                int dpWidth = Math.round(displayMetrics.widthPixels / displayMetrics.density);
                int dpHeight = Math.round(displayMetrics.heightPixels / displayMetrics.density);
                // Uses HTML line breaks and a red note, so the device details stand apart from the
                // user's message in the email body.
                String deviceInfo = "Device Name: " + Build.MODEL +
                        "<br>Device Brand: " + Build.BRAND +
                        "<br>Device SDK version: " + Build.VERSION.SDK_INT +
                        "<br>Build release: " + Build.VERSION.RELEASE +
                        "<br>Device width & hight (DP):" + dpWidth + " / " + dpHeight +
                        "<br><hr><span style='color:red;'>Please do not change above details.</span>" +
                        "<br><hr>" +
                        "<br><br>";

                // Puts recipient, subject and body into the mailto URI. With ACTION_SENDTO, only
                // apps that handle mailto are offered.
                Uri uri = Uri.parse("mailto:" + "feedback@mail.example")
                        .buildUpon()
                        .appendQueryParameter("to", "feedback@mail.example")
                        .appendQueryParameter("subject", "Feedback from Onlice-Tic-Tac-Toe user.")
                        .appendQueryParameter("body", deviceInfo)
                        .build();
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);
                startActivity(Intent.createChooser(emailIntent, "Send mail.."));
            }
        });

        // The dialog is shown before its cancel listener is set; that listener does nothing.
        settingDialog.show();

        settingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });

    }

    @Override
    public void onBackPressed() {
        // Launches the home screen instead of finishing, so this activity stays on the back stack.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        // onResume also runs after onRestart, so returning to the menu clears Data twice, and the
        // first launch clears it once.
        Data.clearAll();
        super.onRestart();
    }

    @Override
    protected void onResume() {
        Data.clearAll();
        super.onResume();
    }
}
