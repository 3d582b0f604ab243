/*
 * Keeps one online tic-tac-toe round in step on two devices through Firebase Realtime Database
 * string values whose keys share the gameId prefix. onCreate reads the game id and this device's
 * player number from the intent, wires the nine cells, the play-again button and the message
 * button to database writes, then attaches the single gameListener to ten keys. Each callback
 * updates the shared state (names, shapes, wins, board, round, hasOpponentLeft, opponentMessage)
 * and ends with showGame, which redraws every view from that state. Whose turn it is comes from
 * counting filled cells, not from a stored value. stopListening detaches the listener from the
 * same ten keys on back press and on destroy.
 */
package com.zallelix.onlinetictactoe;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Arrays;

/**
 * The online game between two devices. Every field of the game is a key that starts with the game
 * id; each device writes only its own player's move, win and message keys and listens to the
 * rest, so both boards follow the same moves. Player 1 opens every round.
 */
public class OnlineGameActivity extends AppCompatActivity {

    /**
     * Every reference is built from this instance as gameId plus a fixed suffix.
     */
    private final FirebaseDatabase database = FirebaseDatabase.getInstance();
    private String gameId;
    /**
     * Kept as a field so stopListening detaches from exactly the keys onCreate attached to; it is
     * built only after opponent is known, because two of its keys depend on it.
     */
    private String[] listenedKeys;
    /**
     * Both values are 1 or 2 and index names, shapes, wins and the view arrays, e.g. me 2 gives
     * opponent 1.
     */
    private int me, opponent;

    // Players are 1 and 2; a board cell holds 0 while empty.
    private final int[] board = new int[9];
    /**
     * The arrays of size 3 are indexed by player number, so slot 0 is never read by showGame,
     * which loops over players 1 and 2 only.
     */
    private final ImageView[] cells = new ImageView[9];
    /**
     * Starting with empty strings lets showGame run before any database value arrives.
     */
    private final String[] names = {"", "", ""};
    private final String[] shapes = {"", "", ""};
    private final int[] wins = new int[3];
    private final TextView[] nameTexts = new TextView[3];
    private final ImageView[] shapeImages = new ImageView[3];
    private final TextView[] winTexts = new TextView[3];
    private TextView gameStatusText, opponentMessageText;
    private EditText messageEditText;
    /**
     * An empty message means nothing is shown under the board.
     */
    private String opponentMessage = "";
    /** How many times "Play again" has cleared the board; a move is written as "round:cell". */
    private int round = 0;
    /**
     * Once true, cell taps and play-again do nothing and the status line reports that the opponent
     * left.
     */
    private boolean hasOpponentLeft = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_game);

        gameId = getIntent().getStringExtra("gameId");
        // isPlayer1 comes as the string "true" or "false".
        me = "true".equals(getIntent().getStringExtra("isPlayer1")) ? 1 : 2;
        // With players numbered 1 and 2, the other player is always 3 minus this one.
        opponent = 3 - me;

        nameTexts[1] = findViewById(R.id.player1NameText);
        nameTexts[2] = findViewById(R.id.player2NameText);
        shapeImages[1] = findViewById(R.id.player1ShapeImage);
        shapeImages[2] = findViewById(R.id.player2ShapeImage);
        winTexts[1] = findViewById(R.id.player1WinText);
        winTexts[2] = findViewById(R.id.player2WinText);
        gameStatusText = findViewById(R.id.gameStatusText);
        opponentMessageText = findViewById(R.id.opponentMessageText);
        messageEditText = findViewById(R.id.messageEditText);

        for (int i = 0; i < 9; i++) {
            // A final copy of the index for the click listener, which would otherwise see the loop
            // variable.
            final int cell = i;
            cells[i] = findViewById(SceneActivity.CELL_IDS[i]);
            cells[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap counts only if the opponent is still there, the cell is empty, the
                    // round has no result yet and it is this player's turn. For example, on an
                    // empty board turn() is 1, so only player 1's taps count.
                    if (!hasOpponentLeft && board[cell] == 0 && SceneActivity.roundResult(board) == 0 && turn() == me) {
                        // The move is placed locally first because this device listens only to the
                        // opponent's move key, so its own move never comes back through the
                        // listener.
                        board[cell] = me;
                        SceneActivity.playMoveFeedback(OnlineGameActivity.this);
                        showGame();
                        // Written as "round:cell", e.g. "1:4". The key keeps only its last value,
                        // and the round prefix lets the other device ignore a leftover move from
                        // an earlier round.
                        database.getReference(gameId + "_player" + me + "move").setValue(round + ":" + cell);
                        // Only the winner's device counts the win, in its own key.
                        if (SceneActivity.roundResult(board) == me) {
                            // Only the count is written here; both win keys are in listenedKeys,
                            // so wins[me] itself is raised when this write comes back through
                            // gameListener.
                            database.getReference(gameId + "_player" + me + "win").setValue(String.valueOf(wins[me] + 1));
                        }
                    }
                }
            });
        }

        Button playAgainButton = findViewById(R.id.playAgainButton);
        playAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Play again only works after a win or a draw, and only while the opponent is
                // present.
                if (!hasOpponentLeft && SceneActivity.roundResult(board) != 0) {
                    // Both devices listen to this key, including the one that wrote it, so each
                    // device clears its own board in the listener. If both players press, both
                    // write the same next round and the second write changes nothing.
                    database.getReference(gameId + "_replay").setValue(String.valueOf(round + 1));
                }
            }
        });

        Button sendMessageButton = findViewById(R.id.sendMessageButton);
        sendMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The own message key is not listened to, so the sent text appears only on the
                // opponent's screen.
                database.getReference(gameId + "_player" + me + "message").setValue(messageEditText.getText().toString());
                messageEditText.setText("");
            }
        });

        // Both players' names, shapes and wins are followed, but only the opponent's move and
        // message, since this device applies its own moves directly.
        listenedKeys = new String[]{"_player1name", "_player2name", "_shape1", "_shape2", "_player1win",
                "_player2win", "_isgameended", "_replay", "_player" + opponent + "move",
                "_player" + opponent + "message"};
        for (String key : listenedKeys) {
            // A Firebase value listener is also called once with each key's current value, so the
            // state already stored for this game is loaded on start.
            database.getReference(gameId + key).addValueEventListener(gameListener);
        }
        // Draws the empty board and the blank names until the first callbacks arrive.
        showGame();
    }

    /** One listener for every key of the game, told apart by the key's suffix. */
    private final ValueEventListener gameListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            // Strips the game id, e.g. gameId "abc" and key "abc_player2win" leave "_player2win".
            String key = snapshot.getKey().substring(gameId.length());
            // A missing key reads as an empty string, which each case below treats as no value.
            String value = snapshot.exists() ? snapshot.getValue().toString() : "";
            switch (key) {
                case "_player1name":
                case "_player2name":
                    // In "_player1name" and "_player2name" the player digit is the character at
                    // index 7.
                    names[key.charAt(7) - '0'] = value;
                    break;
                case "_shape1":
                case "_shape2":
                    // In "_shape1" and "_shape2" the digit is the character at index 6.
                    shapes[key.charAt(6) - '0'] = value;
                    break;
                case "_player1win":
                case "_player2win":
                    // A missing count means 0; otherwise the stored text, e.g. "2", is parsed.
                    wins[key.charAt(7) - '0'] = value.isEmpty() ? 0 : Integer.parseInt(value);
                    break;
                case "_isgameended":
                    hasOpponentLeft = value.contains("true");
                    break;
                case "_replay":
                    // The board is cleared only when the stored round differs from the local one;
                    // the initial callback with no value is skipped. For example, round 0 and
                    // value "1" set round to 1 and empty all cells.
                    if (!value.isEmpty() && !value.equals(String.valueOf(round))) {
                        round = Integer.parseInt(value);
                        Arrays.fill(board, 0);
                    }
                    break;
                default:
                    // Any other key is the opponent's move key or the opponent's message key.
                    if (key.endsWith("message")) {
                        opponentMessage = value;
                    } else if (value.startsWith(round + ":")) {
                        // The opponent's move of this round, e.g. "0:4" for the centre.
                        int cell = Integer.parseInt(value.substring(value.indexOf(':') + 1));
                        // A move already on the board is not placed again, and its sound and
                        // vibration are not played a second time.
                        if (board[cell] == 0) {
                            board[cell] = opponent;
                            SceneActivity.playMoveFeedback(OnlineGameActivity.this);
                        }
                    }
            }
            // Every change, even one that set no field, ends in a full redraw.
            showGame();
        }

        @Override
        public void onCancelled(DatabaseError error) {
        }
    };

    /** Player 1 moves on an even number of filled cells, player 2 on an odd one. */
    private int turn() {
        // Counts filled cells; an even count gives player 1 and an odd count gives player 2, e.g.
        // 3 filled cells give 2.
        int filled = 0;
        for (int value : board) {
            if (value != 0) {
                filled++;
            }
        }
        return filled % 2 == 0 ? 1 : 2;
    }

    /** Shows names, shapes, counts, the board and the status line from the game's state. */
    private void showGame() {
        for (int player = 1; player <= 2; player++) {
            nameTexts[player].setText(names[player]);
            shapeImages[player].setImageResource(SceneActivity.shapeImage(this, shapes[player]));
            winTexts[player].setText("Wins: " + wins[player]);
        }
        for (int i = 0; i < 9; i++) {
            // An empty cell gets resource 0, which clears the image; a filled cell shows the shape
            // of the player stored in it.
            cells[i].setImageResource(board[i] == 0 ? 0 : SceneActivity.shapeImage(this, shapes[board[i]]));
        }
        int result = SceneActivity.roundResult(board);
        // The opponent leaving outranks the round's result, then a draw, then a win, and only then
        // whose turn it is.
        if (hasOpponentLeft) {
            gameStatusText.setText(names[opponent] + " left the game.");
        } else if (result == SceneActivity.DRAW) {
            gameStatusText.setText("It's a draw!");
        } else if (result != 0) {
            gameStatusText.setText(names[result] + " wins!");
        } else {
            gameStatusText.setText(names[turn()] + "'s turn");
        }
        // The message is shown with the opponent's name in front.
        opponentMessageText.setText(opponentMessage.isEmpty() ? "" : names[opponent] + ": " + opponentMessage);
    }

    private void stopListening() {
        for (String key : listenedKeys) {
            // Removes the same listener object from the same references it was added to.
            database.getReference(gameId + key).removeEventListener(gameListener);
        }
    }

    @Override
    public void onBackPressed() {
        // The other device sees "true" and shows that this player left.
        stopListening();
        database.getReference(gameId + "_isgameended").setValue("true");
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Also detaches when the screen is destroyed without a back press, so callbacks never
        // reach a finished activity.
        stopListening();
        super.onDestroy();
    }
}
