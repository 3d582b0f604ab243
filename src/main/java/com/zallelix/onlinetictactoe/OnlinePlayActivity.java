/*
 * Lets a player enter a name, pick one of six shapes, and then either host a new online game or
 * join one by code. The name is loaded from the "pref" preferences and copied into player1 by a
 * TextWatcher on every edit. Each shape click stores its key in shape1 and redraws the highlight
 * through shapeSelectedForPlayer1. Hosting writes a flat set of root keys, each the game id plus a
 * suffix, and hands the id to LinkCreateActivity. Joining reads the code's _isgameended key once
 * and opens JoinActivity only while that value still reads false.
 */
package com.zallelix.onlinetictactoe;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.security.SecureRandom;
import java.util.Calendar;

public class OnlinePlayActivity extends AppCompatActivity {

    private EditText onlinePlayer1NameInput;

    /**
     * The six shape images act as a single-choice picker: alpha 0.3 means not chosen and alpha 1
     * means chosen.
     */
    private ImageView o_image_op1,poly_image_op1,star_image_op1,x_image_op1,triangle_image_op1,square_image_op1;

    /**
     * Kept equal to the name field's text by the TextWatcher below, and sent as the host's name
     * when a game is hosted.
     */
    public CharSequence player1 = "";
    public CharSequence player2 = "";


    /**
     * Set by each shape click: true for o, star and triangle, false for poly, x and square.
     */
    boolean player1Flag;


    /**
     * Stays empty until a shape image is clicked, and hosting is refused while shape1 is still
     * empty.
     */
    private String shape1 = "",shape2 = "";


    private Button hostOnlineGameBtn;
    private EditText joinOnlineGameCodeInput;
    private Button joinOnlineGameCodeSubmitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_play);

        SharedPreferences sp = getSharedPreferences("pref",MODE_PRIVATE);

        onlinePlayer1NameInput = findViewById(R.id.onlinePlayer1NameInput);
        o_image_op1 = findViewById(R.id.o_image_op1);
        poly_image_op1 = findViewById(R.id.poly_image_op1);
        star_image_op1 = findViewById(R.id.star_image_op1);
        x_image_op1 = findViewById(R.id.x_image_op1);
        triangle_image_op1 = findViewById(R.id.triangle_image_op1);
        square_image_op1 = findViewById(R.id.square_image_op1);

        hostOnlineGameBtn = findViewById(R.id.hostOnlineGameBtn);
        joinOnlineGameCodeInput = findViewById(R.id.joinOnlineGameCodeInput);
        joinOnlineGameCodeSubmitButton = findViewById(R.id.joinOnlineGameCodeSubmitButton);


        // Every shape starts dimmed, so no shape counts as chosen until the player taps one.
        o_image_op1.setAlpha(0.3f);
        poly_image_op1.setAlpha(0.3f);
        star_image_op1.setAlpha(0.3f);
        x_image_op1.setAlpha(0.3f);
        triangle_image_op1.setAlpha(0.3f);
        square_image_op1.setAlpha(0.3f);


        // getString throws ClassCastException if "playerName" holds a non-String value. The catch
        // then clears the field, and player1 keeps its empty default.
        try{
            onlinePlayer1NameInput.setText(sp.getString("playerName",""));
            player1 = sp.getString("playerName","");

        } catch (Exception e){
            onlinePlayer1NameInput.setText("");
        }



        // The watcher is added after the saved name is set, so that setText does not pass through
        // it. From here on, each edit copies the full text into player1.
        onlinePlayer1NameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                player1 = charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });



        // Every shape listener follows the same steps: set player1Flag, store the shape key in
        // shape1, then redraw the highlight with shapeSelectedForPlayer1.
        poly_image_op1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                player1Flag = false;

                shape1 = "poly";
                shapeSelectedForPlayer1(shape1);
            }
        });

        o_image_op1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                player1Flag = true;

                shape1 = "o";
                shapeSelectedForPlayer1(shape1);
            }
        });

        x_image_op1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                player1Flag = false;

                shape1 = "x";
                shapeSelectedForPlayer1(shape1);
            }
        });

        star_image_op1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                player1Flag = true;

                shape1 = "star";
                shapeSelectedForPlayer1(shape1);
            }
        });

        triangle_image_op1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                player1Flag = true;

                shape1 = "triangle";
                shapeSelectedForPlayer1(shape1);
            }
        });

        square_image_op1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                player1Flag = false;

                shape1 = "square";
                shapeSelectedForPlayer1(shape1);
            }
        });


        // A single database handle is captured by both button listeners below.
        final FirebaseDatabase database = FirebaseDatabase.getInstance();


        //host btn
        hostOnlineGameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // EditText.length() counts the characters typed, so a name needs at least two
                // characters. A one-letter name gets the name prompt, even when a shape is chosen.
                if(onlinePlayer1NameInput.length() > 1){
                    if (shape1.length() > 0){
                        // The id is used only as a prefix. Each piece of game state is its own
                        // root-level key rather than a child of one game node.
                        String gameId = getNewOnlineGameId();

                        //set data on remote firebase database
                        database.getReference(gameId+"_player1name").setValue(player1);
                        database.getReference(gameId+"_player2name").setValue("");
                        database.getReference(gameId+"_shape1").setValue(shape1);
                        database.getReference(gameId+"_shape2").setValue("");

                        database.getReference(gameId+"_player1move").setValue("");
                        database.getReference(gameId+"_player2move").setValue("");
                        database.getReference(gameId+"_alljoined").setValue("false");
                        database.getReference(gameId+"_player1win").setValue("");
                        database.getReference(gameId+"_player2win").setValue("");
                        // _isgameended is stored as the string "false", which the join button's
                        // contains("false") check looks for. Any later value without "false" in it
                        // makes joins fail with "Game Closed !".
                        database.getReference(gameId+"_isgameended").setValue("false");
                        database.getReference(gameId+"_replay").setValue("");
                        database.getReference(gameId+"_player1message").setValue("");
                        database.getReference(gameId+"_player2message").setValue("");


                        //open linkCreateActivity from here
                        startActivity(new Intent(OnlinePlayActivity.this,LinkCreateActivity.class).putExtra("gameId",gameId));

                    } else {
                        showToastMessage("Select your shape.");
                    }
                }
                else{

                    showToastMessage("Please type your name.");
                }


            }
        });




        //join code btn

        joinOnlineGameCodeSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Surrounding spaces are trimmed so that a pasted code with padding still matches
                // its keys.
                String gameCode = joinOnlineGameCodeInput.getText().toString().trim();

                // Any non-empty code is tried and its format is not checked here, so a mistyped
                // code is caught only by the missing-key branch.
                if(gameCode.length() >= 1){


                    // The key is read once, so a later change does not reach this screen after it
                    // has finished.
                    database.getReference(gameCode+"_isgameended").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {

                            // exists() is false when nothing is stored at gameCode_isgameended,
                            // which is the case for a mistyped code.
                            if(snapshot.exists()){


                                // The value is turned into text and searched for "false", so both
                                // the string the host writes and a stored boolean false pass this
                                // check.
                                if(snapshot.getValue().toString().contains("false")){

                                    startActivity(new Intent(OnlinePlayActivity.this,JoinActivity.class).putExtra("gameId",gameCode));
                                    // finish() drops this screen, so pressing back on the join
                                    // screen does not return here.
                                    finish();
                                }
                                else{
                                    showToastMessage("Game Closed !");
                                }


                            }
                            else{

                                showToastMessage("Invalid Game id Or game is closed.");
                            }

                        }

                        // Called when the read is refused or fails. The player stays on this
                        // screen and can try again.
                        @Override
                        public void onCancelled(DatabaseError error) {
                            showToastMessage("Can't connect this game.");
                        }
                    });

                } else{

                    showToastMessage("Invalid Game Id");
                }
            }
        });



    }



    /**
     * Dims all six images first and then raises only the one matching the key, so exactly one
     * image is bright after a known key. An unknown key leaves all six dimmed.
     */
    public void shapeSelectedForPlayer1(String shape){
        o_image_op1.setAlpha(0.3f);
        poly_image_op1.setAlpha(0.3f);
        star_image_op1.setAlpha(0.3f);
        x_image_op1.setAlpha(0.3f);
        triangle_image_op1.setAlpha(0.3f);
        square_image_op1.setAlpha(0.3f);

        switch (shape){
            case "o":
                o_image_op1.setAlpha(1f);
                break;
            case "poly":
                poly_image_op1.setAlpha(1f);
                break;
            case "star":
                star_image_op1.setAlpha(1f);
                break;
            case "x":
                x_image_op1.setAlpha(1f);
                break;
            case "triangle":
                triangle_image_op1.setAlpha(1f);
                break;
            case "square":
                square_image_op1.setAlpha(1f);
                break;

        }
    }



    /**
     * Uses a short toast, which is the only feedback this screen gives for rejected input.
     */
    private void showToastMessage(String message){
        Toast.makeText(this,message,Toast.LENGTH_SHORT).show();

    }



    //random id generator
    private String getNewOnlineGameId(){

        // Builds a numeric id from the clock and randomness. The calendar fields and a random 0–99
        // are summed into one number, a digit 0–4 is put in front and two digits 0–8 behind. For
        // example, prefix 3, sum 1234 and digits 5 and 7 give 3123457.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        // Calendar.MONTH counts from 0, so one is added to get 1–12.
        month += 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);

        SecureRandom rand = new SecureRandom();
        long addition = year + month + day + (hour + minute + second + rand.nextInt(100));

        // The round trip through Long.parseLong removes a leading zero. With prefix 0, the text
        // 0123457 comes back as 123457.
        return "" + Long.parseLong(rand.nextInt(5) + "" + addition + "" + rand.nextInt(9) + rand.nextInt(9));
    }


}
