package com.zallelix.onlinetictactoe;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;

/**
 * The game on one device, with everything taken from Data: Data.player1 against a friend, or
 * against the device as Data.player2 when Data.selectedSinglePlayer is set. The side holding
 * Data.player1Shape opens every round; Data.player1ax says whether that is Data.player1.
 */
public class SceneActivity extends AppCompatActivity {

    /** roundResult's answer for nine filled cells with no line. */
    public static final int DRAW = -1;

    /** The three rows, three columns and two diagonals, as cell indexes 0..8 read row by row. */
    private static final int[][] LINES = {{0, 1, 2}, {3, 4, 5}, {6, 7, 8}, {0, 3, 6}, {1, 4, 7},
            {2, 5, 8}, {0, 4, 8}, {2, 4, 6}};

    /**
     * Cell view ids in board order, shared with the online game screen.
     */
    static final int[] CELL_IDS = {R.id.cell0, R.id.cell1, R.id.cell2, R.id.cell3, R.id.cell4,
            R.id.cell5, R.id.cell6, R.id.cell7, R.id.cell8};

    // Sides are 1 for Data.player1 and 2 for Data.player2; a board cell holds 0 while empty.
    private final int[] board = new int[9];
    private final ImageView[] cells = new ImageView[9];
    private final CharSequence[] names = new CharSequence[3];
    private final String[] shapes = new String[3];
    private final int[] wins = new int[3];
    private final TextView[] winTexts = new TextView[3];
    private TextView gameStatusText;
    /**
     * firstSide opens every round. turn is the side to move, or 0 once the round has ended.
     * deviceSide is 2 against the device, else 0.
     */
    private int firstSide, turn, deviceSide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene);

        names[1] = Data.player1;
        names[2] = Data.player2;
        firstSide = Data.player1ax ? 1 : 2;
        // The first shape goes to the side player1ax names. For example, player1ax false puts
        // player1Shape on side 2, so the device opens.
        shapes[firstSide] = Data.player1Shape;
        shapes[3 - firstSide] = Data.player2Shape;
        // Only against the device does one side move by itself; 0 matches no side.
        deviceSide = Data.selectedSinglePlayer ? 2 : 0;

        ((TextView) findViewById(R.id.player1NameText)).setText(names[1]);
        ((TextView) findViewById(R.id.player2NameText)).setText(names[2]);
        ((ImageView) findViewById(R.id.player1ShapeImage)).setImageResource(shapeImage(this, shapes[1]));
        ((ImageView) findViewById(R.id.player2ShapeImage)).setImageResource(shapeImage(this, shapes[2]));
        winTexts[1] = findViewById(R.id.player1WinText);
        winTexts[2] = findViewById(R.id.player2WinText);
        gameStatusText = findViewById(R.id.gameStatusText);

        for (int i = 0; i < 9; i++) {
            final int cell = i;
            cells[i] = findViewById(CELL_IDS[i]);
            cells[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // turn is 0 once the round has ended, so no tap counts then.
                    if (board[cell] == 0 && turn != 0 && turn != deviceSide) {
                        move(cell);
                    }
                }
            });
        }

        Button playAgainButton = findViewById(R.id.playAgainButton);
        playAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Allowed at any time, even mid-round; an unfinished round counts for no one.
                newRound();
            }
        });

        // Through giveTurnTo, the device moves at once when it holds the first shape.
        newRound();
    }

    /** Clears the board and lets the first side open, keeping the win counts. */
    private void newRound() {
        Arrays.fill(board, 0);
        for (ImageView cell : cells) {
            cell.setImageDrawable(null);
        }
        winTexts[1].setText("Wins: " + wins[1]);
        winTexts[2].setText("Wins: " + wins[2]);
        giveTurnTo(firstSide);
    }

    /** Shows whose turn it is; the device moves at once on its own turn. */
    private void giveTurnTo(int side) {
        turn = side;
        gameStatusText.setText(names[turn] + "'s turn");
        if (turn == deviceSide) {
            // The device's move happens inside this call. move then passes the turn straight back,
            // or ends the round.
            move(deviceMove());
        }
    }

    /** Puts the mover's shape on cell, then ends the round or passes the turn. */
    private void move(int cell) {
        // The board holds sides rather than shapes, so roundResult reports the winning side
        // directly.
        board[cell] = turn;
        cells[cell].setImageResource(shapeImage(this, shapes[turn]));
        playMoveFeedback(this);

        int result = roundResult(board);
        if (result == DRAW) {
            gameStatusText.setText("It's a draw!");
            // With turn at 0, taps are refused until newRound.
            turn = 0;
        } else if (result != 0) {
            // Here result is a side, 1 or 2, so it indexes wins and winTexts.
            wins[result]++;
            winTexts[result].setText("Wins: " + wins[result]);
            gameStatusText.setText(names[result] + " wins!");
            turn = 0;
        } else {
            giveTurnTo(3 - turn);
        }
    }

    /**
     * The device completes its own line if it can, else blocks the other's, else takes the
     * centre, else a corner, else any free cell.
     */
    private int deviceMove() {
        // Its own side is tried first, so a win is taken over a block when both are possible.
        for (int side : new int[]{deviceSide, 3 - deviceSide}) {
            for (int cell = 0; cell < 9; cell++) {
                if (board[cell] == 0) {
                    // The cell is filled only for the check and emptied again before anything else
                    // reads the board.
                    board[cell] = side;
                    boolean completesLine = roundResult(board) == side;
                    board[cell] = 0;
                    if (completesLine) {
                        return cell;
                    }
                }
            }
        }
        // Centre first, then corners, then edges.
        for (int preferred : new int[]{4, 0, 2, 6, 8, 1, 3, 5, 7}) {
            if (board[preferred] == 0) {
                return preferred;
            }
        }
        return 0;
    }

    /**
     * The line check both game screens use: the value that fills a row, a column or a diagonal,
     * else DRAW when no cell holds 0, else 0 while the round goes on.
     */
    public static int roundResult(int[] board) {
        for (int[] line : LINES) {
            // The first cell must be non-zero, or a line of empty cells would count as won by 0.
            if (board[line[0]] != 0 && board[line[0]] == board[line[1]] && board[line[1]] == board[line[2]]) {
                return board[line[0]];
            }
        }
        // Lines are checked before fullness, so a line made on the last free cell wins rather than
        // draws.
        for (int value : board) {
            if (value == 0) {
                return 0;
            }
        }
        return DRAW;
    }

    /** The drawable named by a shape key ("o", "x", "poly", "star", "triangle", "square"). */
    static int shapeImage(Context context, String shape) {
        return context.getResources().getIdentifier(shape, "drawable", context.getPackageName());
    }

    /** A click sound and a short vibration for a move, as the settings in "pref" allow. */
    static void playMoveFeedback(Context context) {
        SharedPreferences pref = context.getSharedPreferences("pref", MODE_PRIVATE);
        // Both settings count as off until they are saved.
        if (pref.getBoolean("isSoundEnabled", false)) {
            ((AudioManager) context.getSystemService(AUDIO_SERVICE)).playSoundEffect(AudioManager.FX_KEY_CLICK);
        }
        if (pref.getBoolean("isVibrationEnabled", false)) {
            ((Vibrator) context.getSystemService(VIBRATOR_SERVICE)).vibrate(50);
        }
    }
}
