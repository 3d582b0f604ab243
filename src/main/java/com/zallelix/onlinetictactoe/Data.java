/*
 * Holds the game setup as static fields shared across the whole process: single- or two-player
 * mode, both player names and shapes, player1ax, key and isRandomGame. clearAll puts every field
 * back to its default, with the names "You" and "Other". The getters only read the fields, and
 * only selectedSinglePlayer has a setter, so other code writes the remaining fields directly.
 */
package com.zallelix.onlinetictactoe;

public class Data {
    public static boolean selectedSinglePlayer = true;
    /**
     * Has no initializer, so it and player2 stay null until clearAll or outside code sets them.
     */
    public static CharSequence player1;
    public static CharSequence player2;
    public static String player1Shape = "o";
    public static String player2Shape = "x";
    public static boolean player1ax = true;
    public static int key = 0;
    public static boolean isRandomGame = false;
    public static void clearAll(){
        selectedSinglePlayer = true;
        player1 = "You";
        player2 = "Other";
        player1Shape = "o";
        player2Shape = "x";
        player1ax = true;
        key = 0;
        isRandomGame = false;
    }

    public static boolean isSelectedSinglePlayer() {
        return selectedSinglePlayer;
    }

    public static void setSelectedSinglePlayer(boolean selectedSinglePlayer) {
        Data.selectedSinglePlayer = selectedSinglePlayer;
    }

    public static CharSequence getPlayer1() {
        return player1;
    }

    public static CharSequence getPlayer2() {
        return player2;
    }

    public static String getPlayer1Shape() {
        return player1Shape;
    }

    public static String getPlayer2Shape() {
        return player2Shape;
    }

    public static boolean isPlayer1ax() {
        return player1ax;
    }

    public static int getKey() {
        return key;
    }

    public static boolean isIsRandomGame() {
        return isRandomGame;
    }
}
