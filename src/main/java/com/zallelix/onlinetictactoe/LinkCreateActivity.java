/*
 * Shows the host of a new online game the game code from the "gameId" extra and a share link built
 * from it. Buttons copy the code, copy the full invitation text, or send that text through a share
 * chooser. At the same time it listens on the database node gameId + "_alljoined"; once that value
 * contains "true", it opens OnlineGameActivity as player 1 and finishes. Backing out before anyone
 * joins deletes the game's nodes, and onDestroy detaches the listener and frees the banner ad.
 */
package com.zallelix.onlinetictactoe;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class LinkCreateActivity extends AppCompatActivity {
    private AdView bannerAdView;
    private EditText gameCodeEditText;
    private TextView gameLinkTextView;
    private ImageView gameCodeCopyButton, gameLinkShareButton, gameLinkCopyButton;
    public FirebaseDatabase database = FirebaseDatabase.getInstance();
    /**
     * Only the join listener sets this to true; onBackPressed reads it to decide whether the
     * game's database nodes get deleted.
     */
    public boolean isMemberJoined = false;
    public String gameId = "";
    /**
     * Kept so onDestroy can detach it. A Firebase value listener stays attached until it is
     * removed.
     */
    private ValueEventListener joinedListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_create);
        bannerAdView = new AdView(this, getString(R.string.link_create_banner_id), AdSize.BANNER_HEIGHT_50);
        LinearLayout bannerAdContainer = findViewById(R.id.banner_container_create_link);
        bannerAdContainer.addView(bannerAdView);
        bannerAdView.loadAd();

        gameCodeEditText = findViewById(R.id.gameCodeEditText);
        gameCodeCopyButton = findViewById(R.id.gameCodeCopyButton);
        gameLinkTextView = findViewById(R.id.gameLinkTextView);
        gameLinkShareButton = findViewById(R.id.gameLinkShareButton);
        gameLinkCopyButton = findViewById(R.id.gameLinkCopyButton);
        Intent intent = getIntent();
        // If the extra is absent, gameId is null, and every key and text below is built with the
        // word "null" in its place.
        gameId = intent.getStringExtra("gameId");
        gameCodeEditText.setText(gameId);
        final String link = "https://share.example/game?id=" + gameId;
        // Carries both the link and the raw code, so the receiver can either tap the link or type
        // the code. The share button and the link-copy button both send this exact text.
        final String shareString = "Join my game !\n\nClick to start:\n" + link + " \n\nOr\n\nType this code:\n" + gameId;

        gameCodeCopyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("Game code", gameId);
                assert clipboardManager != null;
                clipboardManager.setPrimaryClip(clipData);
                Toast.makeText(LinkCreateActivity.this, "Code Copied !", Toast.LENGTH_SHORT).show();
            }
        });
        gameLinkTextView.setText(link);
        gameLinkShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_SUBJECT, "Play Tic Tac Toe with me.");
                i.putExtra(Intent.EXTRA_TEXT, shareString);
                startActivity(Intent.createChooser(i, "Share using"));
            }
        });
        gameLinkCopyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Copies the whole invitation text, not just the link shown in gameLinkTextView.
                ClipData clipData = ClipData.newPlainText("Game Link", shareString);
                assert clipboardManager != null;
                clipboardManager.setPrimaryClip(clipData);
                Toast.makeText(LinkCreateActivity.this, "Link Copied !", Toast.LENGTH_SHORT).show();
            }
        });

        //Waiting for game to get started...
        DatabaseReference allJoinedReference = FirebaseDatabase.getInstance().getReference(gameId + "_alljoined");
        // Fires once with the node's current value and again on every change, so a player who
        // joined before this screen opened is still detected.
        joinedListener = allJoinedReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing node means nobody has joined yet, so nothing happens.
                if (dataSnapshot.exists()) {
                    String value = dataSnapshot.getValue(String.class);
                    assert value != null;
                    // Tests for the substring, not equality, so any stored text containing "true"
                    // starts the game.
                    if (value.contains("true")){
                        isMemberJoined = true;
                        // isPlayer1 is passed as the string "true", not a boolean.
                        startActivity(new Intent(LinkCreateActivity.this, OnlineGameActivity.class)
                                .putExtra("gameId", gameId)
                                .putExtra("isPlayer1", "true"));
                        // Removes this screen from the back stack, so Back from the game does not
                        // return to the waiting screen.
                        finish();
                    }
                }
            }
            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }


    @Override
    public void onBackPressed() {
        // Runs only while nobody has joined; after a join these nodes are left in place for the
        // game that was started.
        if (!isMemberJoined){
            database.getReference(gameId + "_player1name").removeValue();
            database.getReference(gameId + "_player2name").removeValue();
            database.getReference(gameId + "_shape1").removeValue();
            database.getReference(gameId + "_shape2").removeValue();
            database.getReference(gameId + "_player1move").removeValue();
            database.getReference(gameId + "_player2move").removeValue();
            database.getReference(gameId + "_alljoined").removeValue();
            database.getReference(gameId + "_player1win").removeValue();
            database.getReference(gameId + "_player2win").removeValue();
            database.getReference(gameId + "_isgameended").removeValue();
            database.getReference(gameId + "_replay").removeValue();
            database.getReference(gameId + "_player1message").removeValue();
            database.getReference(gameId + "_player2message").removeValue();
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Uses a new reference to the same path to detach the listener added in onCreate.
        database.getReference(gameId + "_alljoined").removeEventListener(joinedListener);
        bannerAdView.destroy();
        super.onDestroy();
    }
}
