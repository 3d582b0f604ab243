/*
 * Collects player names and shape choices for an offline game, then hands them to SceneActivity
 * through static fields on Data. onCreate builds the screen for either single-player (player 1
 * against "Device") or two-player mode. It attaches text watchers that keep the player1 and
 * player2 fields in step with the name boxes, and click listeners that record shape1, shape2 and
 * player1ax. Player 2's shapes stay disabled until player 1 picks one, and each player 1 pick
 * resets player 2's choice. The submit button checks names and shapes, saves player 1's name under
 * "playerName" so it is prefilled next launch, and maps the two shapes onto Data according to
 * player1ax.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class OfflinePlayActivity extends AppCompatActivity {

    // Widgets
    private TextView player1NameHeading;
    private EditText player1NameEditText;
    private TextView player1ShapeHeading;
    /**
     * One image per shape for player 1; clicking one sets shape1 and calls
     * shapeSelectedForPlayer1, which highlights it at full alpha.
     */
    private ImageView o_image_player1, poly_image_player1, star_image_player1, x_image_player1, triangle_image_player1, square_image_player1;
    private TextView player2NameHeading;
    private EditText player2NameEditText;
    private TextView player2ShapeHeading;
    /**
     * Player 2's matching set of shape images; these start disabled and are enabled only by
     * shapeSelectedForPlayer1.
     */
    private ImageView o_image_player2, poly_image_player2, star_image_player2, x_image_player2, triangle_image_player2, square_image_player2;
    /**
     * Shown only in two-player mode; single-player mode sets it to GONE.
     */
    private LinearLayout player2Layout;

    private Button offlinePlaySubmitBtn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_play);
        // "pref" is the preferences file that holds "playerName" between launches.
        SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
        SharedPreferences.Editor peditor = pref.edit();


        // Initializing widgets
        player1NameHeading = findViewById(R.id.player1NameHeading);
        player1NameEditText = findViewById(R.id.player1NameEditText);
        player1ShapeHeading = findViewById(R.id.player1ShapeHeading);
        o_image_player1 = findViewById(R.id.o_image_player1);
        poly_image_player1 = findViewById(R.id.poly_image_player1);
        star_image_player1 = findViewById(R.id.star_image_player1);
        x_image_player1 = findViewById(R.id.x_image_player1);
        triangle_image_player1 = findViewById(R.id.triangle_image_player1);
        square_image_player1 = findViewById(R.id.square_image_player1);
        player2NameHeading = findViewById(R.id.player2NameHeading);
        player2NameEditText = findViewById(R.id.player2NameEditText);
        player2ShapeHeading = findViewById(R.id.player2ShapeHeading);
        o_image_player2 = findViewById(R.id.o_image_player2);
        poly_image_player2 = findViewById(R.id.poly_image_player2);
        star_image_player2 = findViewById(R.id.star_image_player2);
        x_image_player2 = findViewById(R.id.x_image_player2);
        triangle_image_player2 = findViewById(R.id.triangle_image_player2);
        square_image_player2 = findViewById(R.id.square_image_player2);
        player2Layout = findViewById(R.id.player2Layout);
        offlinePlaySubmitBtn = findViewById(R.id.offlinePlaySubmitBtn);

        // Dimming shapes for both players initially
        o_image_player1.setAlpha(.3f);
        poly_image_player1.setAlpha(.3f);
        star_image_player1.setAlpha(.3f);
        x_image_player1.setAlpha(.3f);
        triangle_image_player1.setAlpha(.3f);
        square_image_player1.setAlpha(.3f);
        o_image_player2.setAlpha(.3f);
        poly_image_player2.setAlpha(.3f);
        star_image_player2.setAlpha(.3f);
        x_image_player2.setAlpha(.3f);
        triangle_image_player2.setAlpha(.3f);
        square_image_player2.setAlpha(.3f);

        // initially second player must not selecting shape
        o_image_player2.setEnabled(false);
        poly_image_player2.setEnabled(false);
        star_image_player2.setEnabled(false);
        x_image_player2.setEnabled(false);
        triangle_image_player2.setEnabled(false);
        square_image_player2.setEnabled(false);


        // Chooses which set of headings, watchers and submit handler is installed; the shape
        // listeners further down are shared by both modes.
        if (Data.isSelectedSinglePlayer()) {

            // Setting UI according to player mode
            player1NameHeading.setText("Your Name:");
            player1NameEditText.setHint("Type your name");
            player1ShapeHeading.setText("Choose your side:");
            player2ShapeHeading.setText("Choose device's side:");

            // Hiding Layout of 2nd player
            player2Layout.setVisibility(View.GONE);

            // In single-player mode only player 1's name is tracked, and the headings stay fixed
            // instead of echoing the typed name.
            player1NameEditText.addTextChangedListener(new TextWatcher() {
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


            offlinePlaySubmitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A name needs at least two characters: "A" is rejected and "Al" passes.
                    // Spaces count toward the length.
                    if (player1NameEditText.getText().length() > 1) {

                        // An empty string means that player has not picked a shape yet, so the
                        // game cannot start until both shape1 and shape2 are set.
                        if (shape1.length() > 0 && shape2.length() > 0) {

                            // Appending "" turns the CharSequence into a String for putString;
                            // apply() writes the preference in the background.
                            peditor.putString("playerName", player1 + "").apply();

                            Data.player1 = player1;
                            // The opponent's name is fixed in single-player mode.
                            Data.player2 = "Device";
                            Data.player1ax = player1ax;

                            // player1ax holds the value set by the most recent shape click from
                            // either player. Example: player 1 picks "x", then player 2 picks "o"
                            // (sets true), so player1Shape = "x" and player2Shape = "o". If player
                            // 2 picks "square" instead (sets false), the shapes swap: player1Shape
                            // = "square" and player2Shape = "x".
                            if (!player1ax) {
                                Data.player1Shape = shape2;
                                Data.player2Shape = shape1;
                            } else {
                                Data.player1Shape = shape1;
                                Data.player2Shape = shape2;
                            }

                            // finish() is not called, so this activity stays beneath
                            // SceneActivity.
                            startActivity(new Intent(OfflinePlayActivity.this, SceneActivity.class));
                        } else {
                            Toast.makeText(OfflinePlayActivity.this, "Please select shapes.", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(OfflinePlayActivity.this, "Please wirte valid name.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {

            // Setting UI according to player mode
            player1NameHeading.setText("Player 1:");
            player1NameEditText.setHint("Type player 1 name");
            player1ShapeHeading.setText("Choose for player 1:");
            player2NameHeading.setText("Player 2:");
            player2NameEditText.setHint("Type player 2 name");
            player2ShapeHeading.setText("Choose for player 2:");

            // Display Layout of 2nd player
            player2Layout.setVisibility(View.VISIBLE);

            // Besides tracking player 1's name, this watcher personalises the shape heading while
            // the user types.
            player1NameEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    player1 = charSequence.toString();

                    // The heading shows the name once it has two or more characters, e.g. "Al"
                    // becomes "Choose for Al:". Shorter input restores the generic label.
                    if (player1.length() > 1)
                        player1ShapeHeading.setText("Choose for " + player1 + ":");
                    else player1ShapeHeading.setText("Choose for player 1:");

                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            // Mirrors player 1's watcher for the second name box and heading.
            player2NameEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    player2 = charSequence.toString();

                    if (player2.length() > 1)
                        player2ShapeHeading.setText("Choose for " + player2 + ":");
                    else player2ShapeHeading.setText("Choose for player 2:");

                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });


            offlinePlaySubmitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The names are checked in order, player 1 then player 2, so the toast names
                    // the first invalid entry.
                    if (player1NameEditText.getText().length() > 1) {

                        if (player2NameEditText.getText().length() > 1) {

                            if (shape1.length() > 0 && shape2.length() > 0) {

                                // Only player 1's name is saved, so only the first name box is
                                // prefilled on the next launch.
                                peditor.putString("playerName", player1 + "").apply();
                                Data.player1 = player1;
                                // Player 2's name is read straight from the box as an Editable,
                                // not from the player2 field the watcher maintains.
                                Data.player2 = player2NameEditText.getText();
                                Data.player1ax = player1ax;

                                // Uses the same player1ax mapping as single-player mode: the
                                // latest shape click decides whether shape1 or shape2 becomes
                                // player 1's shape.
                                if (!player1ax) {
                                    Data.player1Shape = shape2;
                                    Data.player2Shape = shape1;
                                } else {
                                    Data.player1Shape = shape1;
                                    Data.player2Shape = shape2;
                                }

                                startActivity(new Intent(OfflinePlayActivity.this, SceneActivity.class));
                            } else {
                                Toast.makeText(OfflinePlayActivity.this, "Please select shapes.", Toast.LENGTH_SHORT).show();
                            }


                        } else {
                            Toast.makeText(OfflinePlayActivity.this, "Please wirte valid name of player 2.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(OfflinePlayActivity.this, "Please wirte valid name of player 1.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        // The watchers are already attached, so this setText fires onTextChanged and sets player1.
        // In two-player mode it also updates the heading with the saved name. getString throws
        // ClassCastException if "playerName" holds a non-String value; the catch then leaves the
        // box empty.
        try {
            player1NameEditText.setText(pref.getString("playerName", ""));
            // Sets player1 directly as well, using "" when no name has been saved.
            player1 = pref.getString("playerName", "");
        } catch (Exception e) {
            player1NameEditText.setText("");
        }

        // Setting Click Listeners
        poly_image_player1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each shape sets player1ax the same way for either player: "o", "star" and
                // "triangle" set it true, while "poly", "x" and "square" set it false.
                player1ax = false;
                shape1 = "poly";
                shapeSelectedForPlayer1(shape1);
            }
        });
        o_image_player1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                player1ax = true;
                shape1 = "o";
                shapeSelectedForPlayer1(shape1);
            }
        });
        x_image_player1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                player1ax = false;
                shape1 = "x";
                shapeSelectedForPlayer1(shape1);
            }
        });
        star_image_player1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                player1ax = true;
                shape1 = "star";
                shapeSelectedForPlayer1(shape1);
            }
        });
        triangle_image_player1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                player1ax = true;
                shape1 = "triangle";
                shapeSelectedForPlayer1(shape1);
            }
        });
        square_image_player1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                player1ax = false;
                shape1 = "square";
                shapeSelectedForPlayer1(shape1);
            }
        });

        // Player 2's listeners also overwrite player1ax, so picking for player 2 after player 1
        // changes how submit assigns the shapes.
        poly_image_player2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                player1ax = false;
                shape2 = "poly";
                shapeSelectedForPlayer2(shape2);
            }
        });
        o_image_player2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                player1ax = true;
                shape2 = "o";
                shapeSelectedForPlayer2(shape2);
            }
        });
        x_image_player2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                player1ax = false;
                shape2 = "x";
                shapeSelectedForPlayer2(shape2);
            }
        });
        star_image_player2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                player1ax = true;
                shape2 = "star";
                shapeSelectedForPlayer2(shape2);
            }
        });
        triangle_image_player2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                player1ax = true;
                shape2 = "triangle";
                shapeSelectedForPlayer2(shape2);
            }
        });
        square_image_player2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                player1ax = false;
                shape2 = "square";
                shapeSelectedForPlayer2(shape2);
            }
        });

    }


    /**
     * Kept current by the name watchers; player1 is also seeded from preferences. Submit copies
     * player1 into Data.
     */
    public CharSequence player1 = "";
    public CharSequence player2 = "";
    /**
     * Each holds one of "o", "poly", "star", "x", "triangle" or "square"; an empty value means no
     * pick yet.
     */
    private String shape1 = "", shape2 = "";
    /**
     * Written by every shape click and read only on submit to decide the shape order stored in
     * Data.
     */
    boolean player1ax;

    /**
     * Resets player 2's whole shape row on each player 1 pick: it is enabled, dimmed, made visible
     * and shape2 is cleared. Then player 1's chosen image is highlighted and the matching player 2
     * image is hidden, so both players cannot take the same shape.
     */
    public void shapeSelectedForPlayer1(String shape) {

        // enabling shapes of player2
        o_image_player2.setEnabled(true);
        poly_image_player2.setEnabled(true);
        star_image_player2.setEnabled(true);
        x_image_player2.setEnabled(true);
        triangle_image_player2.setEnabled(true);
        square_image_player2.setEnabled(true);
        // Dimming here clears any earlier player 2 highlight left from a previous round of picks.
        o_image_player2.setAlpha(.3f);
        poly_image_player2.setAlpha(.3f);
        star_image_player2.setAlpha(.3f);
        x_image_player2.setAlpha(.3f);
        triangle_image_player2.setAlpha(.3f);
        square_image_player2.setAlpha(.3f);
        // Restores any player 2 image hidden by an earlier player 1 pick, before the new match is
        // hidden below.
        o_image_player2.setVisibility(View.VISIBLE);
        poly_image_player2.setVisibility(View.VISIBLE);
        star_image_player2.setVisibility(View.VISIBLE);
        x_image_player2.setVisibility(View.VISIBLE);
        triangle_image_player2.setVisibility(View.VISIBLE);
        square_image_player2.setVisibility(View.VISIBLE);
        // Clearing shape2 forces player 2 to pick again after player 1 changes shape, so submit
        // shows "Please select shapes." until they do.
        shape2 = "";

        o_image_player1.setAlpha(.3f);
        poly_image_player1.setAlpha(.3f);
        star_image_player1.setAlpha(.3f);
        x_image_player1.setAlpha(.3f);
        triangle_image_player1.setAlpha(.3f);
        square_image_player1.setAlpha(.3f);
        // A string outside the six cases matches nothing, which leaves every player 1 image dimmed
        // and every player 2 image visible.
        switch (shape) {

            case "o":
                o_image_player1.setAlpha(1f);
                // GONE removes the image from layout, so player 2 cannot click the shape player 1
                // just took.
                o_image_player2.setVisibility(View.GONE);
                break;

            case "poly":
                poly_image_player1.setAlpha(1f);
                poly_image_player2.setVisibility(View.GONE);
                break;

            case "star":
                star_image_player1.setAlpha(1f);
                star_image_player2.setVisibility(View.GONE);
                break;

            case "x":
                x_image_player1.setAlpha(1f);
                x_image_player2.setVisibility(View.GONE);
                break;

            case "triangle":
                triangle_image_player1.setAlpha(1f);
                triangle_image_player2.setVisibility(View.GONE);
                break;

            case "square":
                square_image_player1.setAlpha(1f);
                square_image_player2.setVisibility(View.GONE);
                break;
        }


    }

    /**
     * Dims all of player 2's images, then lifts the chosen one to full alpha. Player 2's images
     * are disabled until player 1 has picked, so this only runs after that.
     */
    public void shapeSelectedForPlayer2(String shape) {


        o_image_player2.setAlpha(.3f);
        poly_image_player2.setAlpha(.3f);
        star_image_player2.setAlpha(.3f);
        x_image_player2.setAlpha(.3f);
        triangle_image_player2.setAlpha(.3f);
        square_image_player2.setAlpha(.3f);
        switch (shape) {

            case "o":
                o_image_player2.setAlpha(1f);
                break;

            case "poly":
                poly_image_player2.setAlpha(1f);
                break;

            case "star":
                star_image_player2.setAlpha(1f);
                break;

            case "x":
                x_image_player2.setAlpha(1f);
                break;

            case "triangle":
                triangle_image_player2.setAlpha(1f);
                break;

            case "square":
                square_image_player2.setAlpha(1f);
                break;
        }
    }


    @Override
    public void onBackPressed() {
        // Opens MainActivity instead of the default back behaviour, because super.onBackPressed()
        // is not called.
        startActivity(new Intent(this, MainActivity.class));
    }
}
