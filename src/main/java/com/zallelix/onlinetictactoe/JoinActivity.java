/*
 * Lets a second player join an online game stored in the Firebase Realtime Database, where every
 * value sits under a key made of the game id plus a suffix such as "_shape1". onCreate resolves
 * the game id through Firebase Dynamic Links, either from the link's "id" query parameter or from
 * a "gameId" intent extra. It then watches the game's ended, joined, player-1 name and player-1
 * shape keys. In the shape picker, resetShapeForPlayer2 hides player 1's shape and
 * shapeSelectedForPlayer2 highlights the chosen one. On submit, if the game is still open and a
 * name and shape are set, it writes player 2's data, marks the game joined and opens
 * OnlineGameActivity as player 2.
 */
package com.zallelix.onlinetictactoe;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

public class JoinActivity extends AppCompatActivity {

    private TextView joinOnlineGameHeading;
    private EditText joinOnlinePlayer2NameInput;
    private ImageView o_image_op2;
    private ImageView poly_image_op2;
    private ImageView star_image_op2;
    private ImageView x_image_op2;
    private ImageView triangle_image_op2;
    private ImageView square_image_op2;
    private Button joinOnlineGameSubmitButton;
    /**
     * Filled by the "_player1name" listener; player2 starts from the saved "playerName" preference
     * and then follows every edit of the name field.
     */
    public  CharSequence player1 = "";
    public CharSequence player2 = "";
    private String shape1 = "";
    private String shape2 = "";
    /**
     * Set by the shape clicks: true for o, star and triangle, false for poly, x and square.
     */
    boolean player1ax;
    FirebaseDatabase database = FirebaseDatabase.getInstance();

    /**
     * Prefix of every database key this screen uses; for example, id "abc" reads "abc_shape1" and
     * writes "abc_player2name".
     */
    public String gameId = "";
    /**
     * Starts true and is only ever set to false, by the ended and joined listeners, so once a game
     * is closed this screen never reopens it.
     */
    public boolean isAvailableToJoin = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
        setContentView(R.layout.activity_join);

        // Only exceptions thrown while the link request and its callbacks are being registered
        // land here; callbacks that run later are outside this try.
        try {
            // All view lookup and listener wiring happens in the success callback, so the layout
            // is shown but inert until the link request completes.
            FirebaseDynamicLinks.getInstance()
                    .getDynamicLink(getIntent())
                    .addOnSuccessListener(this,
                            new OnSuccessListener<PendingDynamicLinkData>() {
                                @Override
                                public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {

                                    // Reads the URI from the launching intent itself, not from the
                                    // resolved pendingDynamicLinkData.
                                    Uri deepLink = getIntent().getData();
                                    // Opened from a link: take the game id from its query, else from the intent extra
                                    if (deepLink != null) {
                                        gameId = deepLink.getQueryParameter("id");
                                        // A missing or empty "id" falls back to the intent extra;
                                        // if that is missing too, the user is sent to manual entry
                                        // and the return skips the rest of the setup.
                                        if(gameId == null || gameId.length()<1){
                                            gameId = getIntent().getStringExtra("gameId");
                                            if(gameId==null || gameId.equals("")){
                                                Toast.makeText(JoinActivity.this, "Please type game code Manually !", Toast.LENGTH_SHORT).show();
                                                startActivity(new Intent(JoinActivity.this, OnlinePlayActivity.class));
                                                finish();
                                                return;
                                            }
                                        }
                                    }
                                    else {
                                       // Without link data, the intent extra is the only source of
                                       // the id.
                                       gameId = getIntent().getStringExtra("gameId");

                                    }

                                    // contains("true") accepts any value whose string form
                                    // includes "true", such as Boolean true or the string "true";
                                    // a cancelled read also counts as closed.
                                    database.getReference(gameId+"_isgameended").addValueEventListener(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                            if(dataSnapshot.exists() && dataSnapshot.getValue().toString().contains("true")){
                                                isAvailableToJoin = false;
                                            }
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError databaseError) {
                                            isAvailableToJoin = false;
                                        }
                                    });

                                    // This screen sets the same key to "true" on submit, so once
                                    // one player has joined, later joiners are refused.
                                    database.getReference(gameId+"_alljoined").addValueEventListener(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                            if(dataSnapshot.exists() && dataSnapshot.getValue().toString().contains("true")){
                                                isAvailableToJoin = false;
                                            }
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError databaseError) {
                                            isAvailableToJoin = false;
                                        }
                                    });

                                    // This runs right after the listeners are attached, so it sees
                                    // only the flag's value at this moment; results that arrive
                                    // later set the flag, and submit checks it again.
                                    if(!isAvailableToJoin){
                                        Toast.makeText(JoinActivity.this, "Game closed !", Toast.LENGTH_SHORT).show();
                                        startActivity(new Intent(JoinActivity.this, MainActivity.class));
                                        finish();
                                    }

                                    joinOnlineGameHeading = findViewById(R.id.joinOnlineGameHeading);
                                    joinOnlinePlayer2NameInput = findViewById(R.id.joinOnlinePlayer2NameInput);
                                    o_image_op2 = findViewById(R.id.o_image_op2);
                                    poly_image_op2 = findViewById(R.id.poly_image_op2);
                                    star_image_op2 = findViewById(R.id.star_image_op2);
                                    x_image_op2 = findViewById(R.id.x_image_op2);
                                    triangle_image_op2 = findViewById(R.id.triangle_image_op2);
                                    square_image_op2 = findViewById(R.id.square_image_op2);
                                    joinOnlineGameSubmitButton = findViewById(R.id.joinOnlineGameSubmitButton);

                                    // All six shapes start dimmed at 0.3 alpha, and one is shown
                                    // at full alpha only after it is picked.
                                    o_image_op2.setAlpha(0.3f);
                                    poly_image_op2.setAlpha(0.3f);
                                    star_image_op2.setAlpha(0.3f);
                                    x_image_op2.setAlpha(0.3f);
                                    triangle_image_op2.setAlpha(0.3f);
                                    square_image_op2.setAlpha(0.3f);
                                    // A name must be longer than one character to count; for
                                    // example, "Ann" sets the heading to "Join Ann's Game", while
                                    // "A" leaves the layout's heading and player1 unchanged.
                                    database.getReference(gameId+"_player1name").addValueEventListener(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                                            if(snapshot.exists() && snapshot.getValue().toString().length()>1){
                                                joinOnlineGameHeading.setText("Join "+snapshot.getValue().toString()+"'s Game");
                                                player1=snapshot.getValue().toString();
                                            }
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError error) {

                                        }
                                    });

                                    // Each change of player 1's shape runs resetShapeForPlayer2,
                                    // which clears shape2, so player 2 must pick again after such
                                    // a change.
                                    database.getReference(gameId+"_shape1").addValueEventListener(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                                            if(snapshot.exists() && snapshot.getValue().toString().length()>0){
                                                shape1 = snapshot.getValue().toString();
                                                resetShapeForPlayer2(shape1);
                                            }
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError error) {

                                        }
                                    });


                                    // If prefilling throws, the field is emptied and player2 keeps
                                    // its earlier value.
                                    try{
                                        joinOnlinePlayer2NameInput.setText(pref.getString("playerName", ""));
                                        player2 = pref.getString("playerName", "");
                                    }catch (Exception e){
                                        joinOnlinePlayer2NameInput.setText("");
                                    }

                                    // Only onTextChanged does work: it keeps player2 equal to the
                                    // field's current text, so submit writes whatever is typed at
                                    // that moment.
                                    joinOnlinePlayer2NameInput.addTextChangedListener(new TextWatcher() {
                                        @Override
                                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                        }

                                        @Override
                                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                                            player2 = s.toString();
                                        }

                                        @Override
                                        public void afterTextChanged(Editable s) {

                                        }
                                    });

                                    // Each shape handler does the same three things: it sets
                                    // player1ax, stores the shape name in shape2 and redraws the
                                    // highlight through shapeSelectedForPlayer2.
                                    poly_image_op2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            player1ax = false;
                                            shape2 = "poly";
                                            shapeSelectedForPlayer2(shape2);
                                        }
                                    });

                                    o_image_op2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            player1ax = true;
                                            shape2 = "o";
                                            shapeSelectedForPlayer2(shape2);
                                        }
                                    });

                                    x_image_op2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            player1ax = false;
                                            shape2 = "x";
                                            shapeSelectedForPlayer2(shape2);
                                        }
                                    });

                                    star_image_op2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            player1ax = true;
                                            shape2 = "star";
                                            shapeSelectedForPlayer2(shape2);
                                        }
                                    });

                                    triangle_image_op2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            player1ax = true;
                                            shape2 = "triangle";
                                            shapeSelectedForPlayer2(shape2);
                                        }
                                    });

                                    square_image_op2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            player1ax = false;
                                            shape2 = "square";
                                            shapeSelectedForPlayer2(shape2);
                                        }
                                    });

                                    joinOnlineGameSubmitButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // A game that has ended or been joined since this
                                            // screen opened is not written to.
                                            if(!isAvailableToJoin){
                                                Toast.makeText(JoinActivity.this, "Game closed !", Toast.LENGTH_SHORT).show();
                                                startActivity(new Intent(JoinActivity.this, MainActivity.class));
                                                finish();
                                                return;
                                            }
                                            // The check is on the field's length, so at least two
                                            // characters are needed; "Al" passes, while "A" gets
                                            // the name prompt.
                                            if(joinOnlinePlayer2NameInput.length()>1) {
                                                // shape2 is empty until a shape is clicked, and it
                                                // is emptied again whenever player 1's shape
                                                // changes.
                                                if (shape2.length() > 0) {
                                                    // Writes the name, then the shape, and marks the
                                                    // game joined last; these writes are not awaited
                                                    // before the next activity starts.
                                                    database.getReference(gameId+"_player2name").setValue(player2);
                                                    database.getReference(gameId+"_shape2").setValue(shape2);
                                                    database.getReference(gameId+"_alljoined").setValue("true");

                                                    // Passes "isPlayer1" as the string "false" rather
                                                    // than a boolean extra. This activity is not
                                                    // finished here.
                                                    startActivity(new Intent(JoinActivity.this, OnlineGameActivity.class).putExtra("gameId", gameId).putExtra("isPlayer1", "false"));
                                                } else {
                                                    Toast.makeText(JoinActivity.this, "Select your shape.", Toast.LENGTH_SHORT).show();
                                                }
                                            }else{
                                                Toast.makeText(JoinActivity.this, "Please type your name.", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                }
                            })
                    .addOnFailureListener(this, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // Failure sends the user to manual code entry in OnlinePlayActivity;
                            // unlike the missing-id path, this activity is not finished.
                            Toast.makeText(JoinActivity.this, "Please type game code Manually !", Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(JoinActivity.this, OnlinePlayActivity.class));

                        }
                    });
        }catch (Exception e){
            Toast.makeText(this, "Please type game code Manually !", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, OnlinePlayActivity.class));
        }
    }

    /**
     * Dims all six shapes first so that only one is ever at full alpha; a name that matches no
     * case leaves every shape dimmed.
     */
    public void shapeSelectedForPlayer2(String selectedShape){
        o_image_op2.setAlpha(0.3f);
        poly_image_op2.setAlpha(0.3f);
        star_image_op2.setAlpha(0.3f);
        x_image_op2.setAlpha(0.3f);
        triangle_image_op2.setAlpha(0.3f);
        square_image_op2.setAlpha(0.3f);
        switch (selectedShape){
            case "poly":
                poly_image_op2.setAlpha(1f);
                break;
            case "o":
                o_image_op2.setAlpha(1f);
                break;
            case "x":
                x_image_op2.setAlpha(1f);
                break;
            case "star":
                star_image_op2.setAlpha(1f);
                break;
            case "triangle":
                triangle_image_op2.setAlpha(1f);
                break;
            case "square":
                square_image_op2.setAlpha(1f);
                break;
        }
    }

    /**
     * Hiding player 1's shape keeps both players from choosing the same one. Every shape is first
     * made visible again, so a shape hidden after an earlier change of player 1's choice comes
     * back; an unmatched name leaves all six shown.
     */
    public void resetShapeForPlayer2(String shape){
        o_image_op2.setAlpha(0.3f);
        poly_image_op2.setAlpha(0.3f);
        star_image_op2.setAlpha(0.3f);
        x_image_op2.setAlpha(0.3f);
        triangle_image_op2.setAlpha(0.3f);
        square_image_op2.setAlpha(0.3f);

        o_image_op2.setVisibility(View.VISIBLE);
        poly_image_op2.setVisibility(View.VISIBLE);
        star_image_op2.setVisibility(View.VISIBLE);
        x_image_op2.setVisibility(View.VISIBLE);
        triangle_image_op2.setVisibility(View.VISIBLE);
        square_image_op2.setVisibility(View.VISIBLE);
        // Clearing the pick here means a shape chosen before player 1 changed theirs no longer
        // counts at submit.
        shape2 = "";

        switch (shape){
            case "poly":
                poly_image_op2.setVisibility(View.GONE);
                break;
            case "o":
                o_image_op2.setVisibility(View.GONE);
                break;
            case "x":
                x_image_op2.setVisibility(View.GONE);
                break;
            case "star":
                star_image_op2.setVisibility(View.GONE);
                break;
            case "triangle":
                triangle_image_op2.setVisibility(View.GONE);
                break;
            case "square":
                square_image_op2.setVisibility(View.GONE);
                break;
        }
    }
}
