/*
 * Matches two waiting devices for an online game, or falls back to a local game against a
 * generated opponent after ten seconds. Each device posts a root key made of its start time,
 * "_public_" and a fresh game id, with the value "available". It also listens for other
 * "available" keys posted within eleven seconds of its own, and watches its own key. The device
 * that claims another overwrites that entry with its own id and becomes player 1. The claimed
 * device sees the id through someoneFoundMeEventListener and joins as player 2. isOpponentFound is
 * the shared flag that stops the search on both paths.
 */
package com.zallelix.onlinetictactoe;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Random;

public class PublicGameLobby extends AppCompatActivity {

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor sharedPreferencesEditor;

    /**
     * A single database handle is used for the lobby key, the finder query and the game keys.
     */
    private FirebaseDatabase database = FirebaseDatabase.getInstance();
    /**
     * Start time of this search. It is the first part of this device's lobby key and the centre of
     * the match window.
     */
    private long myCurrentTimeMillis;

    /**
     * Replaced in onCreate by a generated id before any key is written.
     */
    private String gameId = "12334";

    private TextView playerNameText;
    private CountDownTimer searchingGameTimer;
    private Random rand;

    private ChildEventListener opponentFinderChildEventListener;
    private ValueEventListener someoneFoundMeEventListener;

    private String[] randomNameAlphaArray1 = {"A","A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z","Z"};
    /**
     * Set once a match is made from either side. After that the finder ignores further keys, and
     * the next timer tick stops the search.
     */
    private boolean isOpponentFound = false;

    /**
     * Player 1 always draws from the first list and player 2 from the second, so the two sides
     * never get the same shape.
     */
    private String[] device1ShapesList = {"o","x","poly"};
    private String[] device2ShapesList = {"star","triangle","square"};

    private String playerName = "Unknown";

    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_game_lobby);

        sharedPreferences = getSharedPreferences("pref",MODE_PRIVATE);
        sharedPreferencesEditor = sharedPreferences.edit();


        // The ads SDK is initialised before the banner is created and loaded into its container.
        AudienceNetworkAds.initialize(this);

        adView = new AdView(this, getString(R.string.public_lobby_banner_id), AdSize.RECTANGLE_HEIGHT_250);
        LinearLayout adContainer = findViewById(R.id.public_banner_container);
        adContainer.addView(adView);
        adView.loadAd();


        playerNameText = findViewById(R.id.playerNameText);
        rand = new Random();

        try{
            // A saved name of two or more characters is used as is. Otherwise a name of three
            // letters and three digits, each digit 0–8, is generated, such as KQD407.
            if(sharedPreferences.getString("playerName","").length() > 1){
                playerName = sharedPreferences.getString("playerName", "");
                playerNameText.setText("Player Name: "+playerName);
            } else{
                playerName = randomNameAlphaArray1[rand.nextInt(27)] + "" + randomNameAlphaArray1[rand.nextInt(27)] + "" + randomNameAlphaArray1[rand.nextInt(27)] + "" + rand.nextInt(9) + "" + rand.nextInt(9) + "" + rand.nextInt(9);
                playerNameText.setText("Player Name: "+playerName);
            }
        } catch (Exception e){
            // getString throws ClassCastException if the stored value is not a String, so a name
            // is generated in that case as well.
            playerName = randomNameAlphaArray1[rand.nextInt(27)] + "" + randomNameAlphaArray1[rand.nextInt(27)] + "" + randomNameAlphaArray1[rand.nextInt(27)] + "" + rand.nextInt(9) + "" + rand.nextInt(9) + "" + rand.nextInt(9);
            playerNameText.setText("Player Name: "+playerName);
        }

        // The id is made before the lobby key is written, because the key embeds both the time and
        // the id.
        gameId = getNewOnlineGameId();
        myCurrentTimeMillis = System.currentTimeMillis();
        // Posting "available" under a key unique to this time and id is what makes this device
        // visible to other searchers.
        database.getReference(myCurrentTimeMillis+"_public_"+gameId).setValue("available");



        // Receives every root child whose value is "available", both the ones already present when
        // the listener is attached and any added later.
        opponentFinderChildEventListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot snapshot, String previousChildName) {


                // Lobby keys have the form time_public_id, so split gives three parts, with the
                // posting time first and the game id last.
                String[] keyParts = snapshot.getKey().split("_");


                //check time

                if((myCurrentTimeMillis-11000 < Long.parseLong(keyParts[0])) && (Long.parseLong(keyParts[0]) < myCurrentTimeMillis+11000)){

                    // An entry counts only if it was posted less than 11 seconds before or after
                    // ours. With ours at 50000, a time of 39001 to 60999 passes and 39000 does
                    // not. Its id must also be at least two characters and differ from ours, so
                    // this device never claims its own entry.
                    if(!isOpponentFound && keyParts[keyParts.length-1].length() > 1 && !gameId.equals(keyParts[keyParts.length-1])){

                        // Rebuilt from the parsed parts, so for a well-formed entry it names the
                        // same key as snapshot.getKey().
                        final String opponentEntry = keyParts[0]+"_public_"+keyParts[keyParts.length-1];
                        // Our own entry is removed first so no third device claims us, and their
                        // value is overwritten with our id, which tells them to join our game. Each
                        // is a transaction that goes ahead only while the entry is still
                        // "available", so no device ends up in two games: one that has claimed us
                        // already is joined through someoneFoundMeEventListener instead.
                        database.getReference(myCurrentTimeMillis+"_public_"+gameId).runTransaction(new Transaction.Handler() {
                            @Override
                            public Transaction.Result doTransaction(MutableData ownEntry) {
                                // The value is compared with "available" as a string. A null
                                // value, from an entry already removed, also aborts.
                                if(!"available".equals(ownEntry.getValue())) return Transaction.abort();
                                ownEntry.setValue(null);//remove my own call
                                return Transaction.success(ownEntry);
                            }

                            @Override
                            public void onComplete(DatabaseError error, boolean committed, DataSnapshot ownEntry) {
                                // If the removal of our own entry aborts, the second transaction
                                // never starts and the claim ends here.
                                if(committed) database.getReference(opponentEntry).runTransaction(new Transaction.Handler() {
                                    @Override
                                    public Transaction.Result doTransaction(MutableData theirEntry) {
                                        if(!"available".equals(theirEntry.getValue())) return Transaction.abort();
                                        // Writing our game id into their entry is the signal that
                                        // their someoneFoundMeEventListener reacts to.
                                        theirEntry.setValue(gameId);
                                        return Transaction.success(theirEntry);
                                    }

                                    @Override
                                    public void onComplete(DatabaseError error, boolean committed, DataSnapshot theirEntry) {
                                        if(!committed){
                                            // Someone else claimed them first: we are posted again and go on searching.
                                            database.getReference(myCurrentTimeMillis+"_public_"+gameId).setValue("available");
                                            return;
                                        }
                                        // Set before the game keys are written, so that the next
                                        // timer tick detaches the finder and cancels the timer.
                                        isOpponentFound = true;

                                        //set data on remote firebase database
                                        database.getReference(gameId+"_player1name").setValue(playerName);
                                        // Only the player 1 keys are written here. The claimed
                                        // device writes the player 2 keys when it sees our id.
                                        database.getReference(gameId+"_shape1").setValue(device1ShapesList[rand.nextInt(device1ShapesList.length)]);

                                        database.getReference(gameId+"_player1move").setValue("");
                                        database.getReference(gameId+"_player1win").setValue("");
                                        database.getReference(gameId+"_isgameended").setValue("false");
                                        database.getReference(gameId+"_replay").setValue("");
                                        database.getReference(gameId+"_player1message").setValue("");


                                        // isPlayer1 is passed as the string "true", while the
                                        // joining side passes "false".
                                        startActivity(new Intent(PublicGameLobby.this,OnlineGameActivity.class).putExtra("gameId",gameId).putExtra("isPlayer1","true"));

                                    }
                                });
                            }
                        });
                    }
                }


            }

            @Override
            public void onChildChanged(DataSnapshot snapshot, String previousChildName) {

            }

            @Override
            public void onChildRemoved(DataSnapshot snapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot snapshot, String previousChildName) {

            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        };



        // Runs for ten seconds and ticks every half second. Each tick only polls the shared flag,
        // and the finish starts the fallback game.
        searchingGameTimer = new CountDownTimer(10000,500) {
            @Override
            public void onTick(long l) {


                //check for opponent availability
                if(isOpponentFound){

                    // Detaching the finder once a match is made stops further "available" keys
                    // from triggering claims.
                    database.getReference().removeEventListener(opponentFinderChildEventListener);
                    cancel();
                }

            }

            @Override
            public void onFinish() {


                // Reached only when ten seconds pass with no match from either side.
                if(!isOpponentFound){


                    //need to start game if not found opponent in 10sec
                    database.getReference().removeEventListener(opponentFinderChildEventListener);
                    // The lobby key is removed so that no other device can claim this one after it
                    // has left for a local game.
                    database.getReference(myCurrentTimeMillis+"_public_"+gameId).removeValue();//remove my own call

                     // The local game is set up through static Data fields rather than intent
                     // extras. It pits our name against a generated one, with one shape from each
                     // list and isRandomGame set to true.
                     Data.player1 = playerName;
                     Data.player2 = randomNameAlphaArray1[rand.nextInt(27)] + "" + randomNameAlphaArray1[rand.nextInt(27)] + "" + randomNameAlphaArray1[rand.nextInt(27)] + "" + rand.nextInt(9) + "" + rand.nextInt(9) + "" + rand.nextInt(9);
                     Data.player1Shape = device1ShapesList[rand.nextInt(device1ShapesList.length)];
                     Data.player2Shape = device2ShapesList[rand.nextInt(device2ShapesList.length)];
                     Data.isRandomGame = true;
                    cancel();
                    startActivity(new Intent(PublicGameLobby.this,SceneActivity.class));
                    finish();


                }

            }
        }.start();


        // Attached after the timer starts. The query filters the whole root by value, so only
        // entries still marked "available" reach the finder.
        database.getReference().orderByValue().equalTo("available").addChildEventListener(opponentFinderChildEventListener);




        //check for if someone found me


        someoneFoundMeEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {


                // getValue(String.class) gives null once our key is removed, and that includes
                // removal by our own claim transaction.
                String gameIdOppo = snapshot.getValue(String.class);
                // A null value makes contains throw, and the empty catch swallows the exception,
                // so removing our own key never starts a game.
                try{

                    // Any value other than "available" is taken to be the opponent's game id.
                    if(!gameIdOppo.contains("available")){


                        //found opponent, join their game and start it
                        isOpponentFound = true;
                        // The finder is detached before anything is written, so this device cannot
                        // also claim another player.
                        database.getReference().removeEventListener(opponentFinderChildEventListener);
                        // As player 2, this device writes only the player 2 keys under the
                        // opponent's id; the claimer has already written the player 1 keys.
                        database.getReference(gameIdOppo+"_player2name").setValue(playerName);
                        database.getReference(gameIdOppo+"_shape2").setValue(device2ShapesList[rand.nextInt(device2ShapesList.length)]);

                        database.getReference(gameIdOppo+"_player2move").setValue("");
                        database.getReference(gameIdOppo+"_player2win").setValue("");
                        database.getReference(gameIdOppo+"_player2message").setValue("");




                        // Our lobby key is removed after joining so that it no longer shows up in
                        // other devices' searches.
                        database.getReference(myCurrentTimeMillis+"_public_"+gameId).removeValue();//remove my own call

                        startActivity(new Intent(PublicGameLobby.this,OnlineGameActivity.class).putExtra("gameId",gameIdOppo).putExtra("isPlayer1","false"));
                        finish();

                    }

                } catch (Exception e){

                }



            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        };


        // Watches only this device's own lobby key. Its first callback carries "available", which
        // the contains check ignores.
        database.getReference(myCurrentTimeMillis+"_public_"+gameId).addValueEventListener(someoneFoundMeEventListener);






    }



    /**
     * Same scheme as the online play screen's id generator. For example, prefix 2, a summed clock
     * value of 1234 and digits 0 and 8 give 2123408, and a prefix of 0 is dropped by
     * Long.parseLong.
     */
    private String getNewOnlineGameId(){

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

        return "" + Long.parseLong(rand.nextInt(5) + "" + addition + "" + rand.nextInt(9) + rand.nextInt(9));
    }



    @Override
    public void onBackPressed() {

        // The timer is cancelled first so that it cannot start the fallback game while the screen
        // closes.
        if(searchingGameTimer != null){
            searchingGameTimer.cancel();
        }
        // The lobby key is removed before the listeners are detached, so other devices stop seeing
        // this one as soon as back is pressed.
        database.getReference(myCurrentTimeMillis+"_public_"+gameId).removeValue();//remove my own call
        database.getReference().removeEventListener(opponentFinderChildEventListener);
        database.getReference(myCurrentTimeMillis+"_public_"+gameId).removeEventListener(someoneFoundMeEventListener);

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {

        // Cleanup also runs here because the activity may be destroyed without the back button
        // being pressed, before the search ends.
        if(searchingGameTimer != null){
            searchingGameTimer.cancel();
        }
        database.getReference().removeEventListener(opponentFinderChildEventListener);
        database.getReference(myCurrentTimeMillis+"_public_"+gameId).removeEventListener(someoneFoundMeEventListener);
        database.getReference(myCurrentTimeMillis+"_public_"+gameId).removeValue();//remove my own call

        // destroy() releases the banner when the screen goes away.
        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();
    }
}
