/*
 * Main notepad screen. onCreate copies the template files from assets when they are missing and
 * reads the game version preference. It then builds a grid from "<version>-template.txt" with six
 * icon buttons per row and restores icons and player names from notes.txt. A tap cycles a button
 * through the three ids in iconIds, and a long press opens SelectIconActivity, whose result
 * replaces that button's icon. onStop writes the icons, a "@break" line and the names back to
 * notes.txt. The ad banner is shown or hidden by the "adfree_time" preference, rechecked every
 * minute and after AdActivity returns OK.
 */
package com.garronex.detectivenotepad;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    /**
     * Tap-cycle order: index 0 is always the blank icon, while indexes 1 and 2 are overwritten
     * from preferences by refreshPrefs.
     */
    public int[] iconIds = new int[]{R.drawable.blank_icon_24dp, R.drawable.ic_check_black_24dp, R.drawable.ic_x_black_24dp};
    /**
     * Request codes that onActivityResult uses to tell the icon chooser and the ad screen apart.
     */
    public final int ICON_SELECT = 1;
    public final int WATCH_AD = 2;
    public final String NOTES_SAVE_FILE = "notes.txt";
    public final boolean ICONS = true;
    public final boolean PLAYERS = false;

    /**
     * Created once by beginRefresher; the null check there keeps a second refresh loop from
     * starting.
     */
    private Handler handler = null;

    /**
     * The long-pressed button that the icon chooser's result is applied to.
     */
    private IconButton currentIconButton;

    private int currentTheme;
    private AdView mAdView;
    private String currentVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        updateFiles();
        // refreshPrefs also fills iconIds[1] and iconIds[2], which must happen before the grid
        // maps restored ids to cycle positions.
        SharedPreferences prefs = refreshPrefs();

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        currentTheme = ThemeUtils.getThemeNoActionBar(this);

        // The theme is set before super.onCreate so the views inflated afterwards use it.
        setTheme(currentTheme);
        super.onCreate(savedInstanceState);

        ArrayList<Integer> iconsSaveState = null;
        ArrayList<String> playerSaveState = null;

        setContentView(R.layout.activity_main_container);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        currentVersion = prefs.getString("game_version", "US");

        ScrollView mainView = findViewById(R.id.scrollView);

        // If the save file can't be read, getNotesState returns null and the field access throws.
        // The catch then leaves both lists null, so every button starts blank and no names are
        // filled in.
        try {
            NotesSaveState saveState = getNotesState(NOTES_SAVE_FILE);

            playerSaveState = saveState.playersSaveState;
            iconsSaveState = saveState.iconsSaveState;
        } catch (Exception e) {
            playerSaveState = null;
        }

        // With the default version "US", this reads "US-template.txt" from internal storage.
        mainView.addView(generateNoteList(currentVersion + "-template.txt", iconsSaveState));

        refreshPlayerStates(playerSaveState);

        // A recreated activity finds the button that the icon chooser was opened for by its tag.
        if (savedInstanceState != null && savedInstanceState.containsKey("iconButton")) {
            currentIconButton = mainView.findViewWithTag(savedInstanceState.getInt("iconButton"));
        }

        //ads
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // Checks the ad-free time at once rather than waiting for the first one-minute tick.
        refreshAd();

        beginRefresher();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (currentIconButton != null) {
            // The tag is the button's Integer grid index, which onCreate looks up again after
            // recreation.
            outState.putInt("iconButton", (int) currentIconButton.getTag());
        }
    }

    @Override
    protected void onDestroy() {
        // The refresher reposts itself, so it is removed here or it would outlive the activity.
        handler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Picks up icon defaults changed in settings and honours a pending "recreate" request.
        refreshPrefs();
    }

    public void iconButtonSwap(View v) {
        // Advances the cycle position and wraps to 0. For example, position 2 becomes 3, and
        // because 3 is not less than iconIds.length it wraps to 0 (blank). A custom icon sits at
        // position 3, so its next tap goes to 4 and then wraps to 0.
        IconButton ib = (IconButton) v;

        ib.iconIdCounter++;

        if (ib.iconIdCounter >= iconIds.length) {
            ib.iconIdCounter = 0;
        }

        ib.iconId = iconIds[ib.iconIdCounter];
        ib.setImageResource(ib.iconId);
    }

    public void iconButtonSelect(View v) {
        currentIconButton = (IconButton) v;
        // Marks the button as holding a custom icon, so its next tap wraps back to the blank icon.
        currentIconButton.iconIdCounter = iconIds.length;

        Intent i = new Intent(this, SelectIconActivity.class);
        startActivityForResult(i, ICON_SELECT);
    }

    private LinearLayout generateNoteList(String fileName, ArrayList<Integer> iconsSaveState) {
        LinearLayout tableLayout = (LinearLayout) this.getLayoutInflater().inflate(R.layout.table_template, null);

        try {
            InputStream fileInput = openFileInput(fileName);

            BufferedReader fileReader = new BufferedReader(new InputStreamReader(fileInput));

            String rowText;
            boolean colorCycle;
            int tint;

            // Running index across all rows. It becomes each button's tag and its index into
            // iconsSaveState, so the saved order matches the layout order.
            int ibCounter = 0;
            int subheaders = 0;

            // Lines starting with "$" are skipped. The first three lines starting with "-" are
            // subheaders: "-Suspects-" splits into ["", "Suspects"]. Any other line is a row label
            // with six buttons.
            while ((rowText = fileReader.readLine()) != null) {
                if (rowText.startsWith("$")) {
                    continue;
                }

                colorCycle = true;

                LinearLayout row = (LinearLayout) this.getLayoutInflater().inflate(R.layout.tablerow_template, null);

                // Because of short-circuiting, subheaders counts only lines starting with "-". A
                // fourth such line falls to the else branch and is shown as a row label, dash
                // included.
                if (rowText.startsWith("-") && subheaders++ < 3) {
                    String[] rowSplit = rowText.split("-");

                    TextView subheaderText = (TextView) this.getLayoutInflater().inflate(R.layout.subheader_text_template, null);

                    subheaderText.setText(rowSplit[1]);

                    row.addView(subheaderText, 0);
                } else {
                    TextView rowNameTextView = row.findViewWithTag("text_view");

                    rowNameTextView.setText(rowText);

                    tint = ThemeUtils.getColorByTheme(ThemeUtils.COLOR_ACCENT, this);

                    for (int i = 0; i < 6; i++) {
                        IconButton ib = (IconButton) this.getLayoutInflater().inflate(R.layout.iconbutton_template, null);

                        ib.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                iconButtonSwap(v);
                            }
                        });
                        ib.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                iconButtonSelect(v);
                                return true;
                            }
                        });

                        // Backgrounds alternate faded primary/transparent. colorCycle resets per
                        // line, so every row starts with the faded primary.
                        ib.setBackgroundColor(colorCycle ? ThemeUtils.getColorByTheme(ThemeUtils.COLOR_PRIMARY_FADED, this) : getResources().getColor(R.color.colorTransparent));
                        colorCycle = !colorCycle;

                        ib.setTag(ibCounter);

                        // When iconsSaveState is null or shorter than the grid, get throws and the
                        // catch shows the blank icon.
                        try {
                            ib.iconId = iconsSaveState.get(ibCounter);

                            ib.setImageResource(ib.iconId);

                            // Maps a restored id to its cycle position using the current iconIds;
                            // any other id gets iconIds.length, the same marker that a custom pick
                            // gets.
                            if (ib.iconId == iconIds[0]) {
                                ib.iconIdCounter = 0;
                            } else if (ib.iconId == iconIds[1]) {
                                ib.iconIdCounter = 1;
                            } else if (ib.iconId == iconIds[2]) {
                                ib.iconIdCounter = 2;
                            } else {
                                ib.iconIdCounter = iconIds.length;
                            }
                        } catch (Exception e) {
                            ib.setImageResource(R.drawable.blank_icon_24dp);
                        }

                        ibCounter++;

                        ib.setColorFilter(tint);

                        row.addView(ib);
                    }
                }

                tableLayout.addView(row);
            }

            fileReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // After an IOException, for example when the template file is absent, the grid holds the
        // rows read so far, or none.
        return tableLayout;
    }

    private void refreshPlayerStates(ArrayList<String> playerSaveStates) {
        // Null means no save was read. Otherwise the saved names fill P1 to P6 in order, and
        // fields past the last saved name stay empty.
        if (playerSaveStates != null) {
            View playerHeader = findViewById(R.id.players_header);

            // Fills at most six fields and never reads past the end of the saved list.
            for (int i = 1; i <= 6 && i <= playerSaveStates.size(); i++) {
                EditText editText = playerHeader.findViewWithTag("P" + i);

                editText.setText(playerSaveStates.get(i - 1));
            }
        }
    }

    private void refreshAd() {
        // "adfree_time" holds epoch milliseconds. With the default of 0, the current time is
        // always after it, so the banner shows.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        Date adFreeUntilTime = new Date();
        LinearLayout mainView = findViewById(R.id.mainView);

        adFreeUntilTime.setTime(prefs.getLong("adfree_time", 0));

        Date currentTime = Calendar.getInstance().getTime();

        if (currentTime.after(adFreeUntilTime)) {
            // scaleY serves as the visibility marker: 1 means shown and 0 means hidden. The banner
            // is re-added only when it is not already marked as shown, which keeps addView from
            // running twice.
            if (mAdView.getScaleY() != 1) {
                mAdView.resume();
                mAdView.setScaleY(1);
                mainView.addView(mAdView);
            }
        } else {
            mAdView.setScaleY(0);
            mAdView.pause();
            mainView.removeView(mAdView);
        }
    }

    private void beginRefresher() {
        if (handler == null) {
            handler = new Handler();

            final Runnable r = new Runnable() {
                public void run() {
                    refreshAd();

                    // Reposts itself every 60000 ms, one minute, until onDestroy clears the
                    // handler.
                    handler.postDelayed(this, 60000);
                }
            };

            handler.postDelayed(r, 60000);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ICON_SELECT:
                if (resultCode == RESULT_OK) {
                    // Falls back to the blank icon if the result carries no "iconId" extra.
                    currentIconButton.iconId = data.getIntExtra("iconId", R.drawable.blank_icon_24dp);
                    currentIconButton.setImageResource(currentIconButton.iconId);
                }

                break;

            case WATCH_AD:
                if (resultCode == RESULT_OK) {
                    refreshAd();
                }

                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.actionbar_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_settings:
                Intent prefsActivity = new Intent(this, SettingsActivity.class);
                startActivity(prefsActivity);

                break;

            case R.id.action_help:
                AlertDialog.Builder dialogBuilder = DialogUtils.buildDialog(getString(R.string.help), getString(R.string.help_data), getString(android.R.string.ok), null, null, null, false, this);
                dialogBuilder.show();

                break;

            case R.id.action_clear:
                AlertDialog.Builder alertDialogBuilder = DialogUtils.buildDialog(getString(R.string.clear_notes), getString(R.string.clear_notes_data), getString(android.R.string.yes), getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearIcons();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, false, this);
                alertDialogBuilder.show();

                break;

            case R.id.action_watch_ad:
                Intent adActivity = new Intent(this, AdActivity.class);
                startActivityForResult(adActivity, WATCH_AD);

                break;

            case R.id.action_feedback:
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.email_address), null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback));
                startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email)));

                break;
        }

        // Every item, including an unmatched one, is reported as handled.
        return true;
    }

    @Override
    protected void onStop() {
        // Saving in onStop writes the notes whenever the screen leaves view, before any later
        // destruction.
        saveNotesState(NOTES_SAVE_FILE);

        super.onStop();
    }

    private ArrayList<Integer> getIconsStates() {
        ArrayList<Integer> currentNotesState = new ArrayList<>();
        IconButton currentIconButton;
        int ibCount = 0;

        // Walks tags 0, 1, 2 and so on until a lookup returns null, which relies on
        // generateNoteList assigning contiguous tags.
        while ((currentIconButton = findViewById(R.id.scrollView).findViewWithTag(ibCount)) != null) {
            currentNotesState.add(currentIconButton.iconId);

            ibCount++;
        }

        return currentNotesState;
    }

    private ArrayList<String> getPlayersStates() {
        ArrayList<String> currentPlayersState = new ArrayList<>();

        View playerHeader = findViewById(R.id.players_header);

        EditText currentEditText;

        // A missing P field is skipped rather than saved as empty, so later names move up one
        // slot.
        for (int i = 1; i <= 6; i++) {
            if ((currentEditText = playerHeader.findViewWithTag("P" + i)) != null) {
                currentPlayersState.add(currentEditText.getText().toString());
            }
        }

        return currentPlayersState;
    }

    private NotesSaveState getNotesState(String fileName) {
        NotesSaveState saveStates = new NotesSaveState(new ArrayList<Integer>(), new ArrayList<String>());

        try {
            InputStream saveStatesStream = openFileInput(fileName);

            BufferedReader fileReader = new BufferedReader(new InputStreamReader(saveStatesStream, "UTF-8"));

            boolean iconsOrPlayers = ICONS;
            String line;

            while ((line = fileReader.readLine()) != null) {
                if (line.equals("@break")) {
                    iconsOrPlayers = PLAYERS;
                    continue;
                }

                if (iconsOrPlayers == ICONS) {
                    saveStates.iconsSaveState.add(Integer.parseInt(line));
                } else {
                    saveStates.playersSaveState.add(line);
                }
            }

            fileReader.close();

            return saveStates;
        } catch (IOException e) {
        }

        // Reached only when opening or reading the file throws an IOException.
        return null;
    }

    private void saveNotesState(String fileName) {
        saveNotesState(fileName, getIconsStates(), getPlayersStates());
    }

    private void saveNotesState(String fileName, ArrayList<Integer> iconsSaveState, ArrayList<String> playersSaveState) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag is set before the write and stays set even if the write fails.
        prefs.edit().putBoolean("SavedPlayerNotes", true).apply();

        try {
            //save states
            FileOutputStream saveStatesStream = openFileOutput(fileName, MODE_PRIVATE);
            BufferedWriter fileWriter = new BufferedWriter(new OutputStreamWriter(saveStatesStream, "UTF-8"));

            //write icons
            for (Integer i : iconsSaveState) {
                fileWriter.write(i.toString());
                fileWriter.newLine();
            }

            //write break
            fileWriter.write("@break");
            fileWriter.newLine();

            //write players
            for (String s : playersSaveState) {
                fileWriter.write(s);
                fileWriter.newLine();
            }

            fileWriter.close();
        } catch (Exception e) {
            Log.e("onStop", "onStop: File missing.", e);
        }
    }

    private void clearIcons() {
        IconButton currentIconButton;
        int ibCount = 0;

        // Resets every button to position 0, the blank icon; player names are left as they are.
        while ((currentIconButton = findViewById(R.id.scrollView).findViewWithTag(ibCount)) != null) {
            currentIconButton.iconIdCounter = 0;
            currentIconButton.iconId = iconIds[currentIconButton.iconIdCounter];
            currentIconButton.setImageResource(currentIconButton.iconId);

            ibCount++;
        }
    }

    private SharedPreferences refreshPrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        iconIds[1] = prefs.getInt("first_default_icon", R.drawable.ic_check_black_24dp);
        iconIds[2] = prefs.getInt("second_default_icon", R.drawable.ic_x_black_24dp);

        // The flag is cleared before recreate() so that the new instance does not recreate again.
        if (prefs.getBoolean("recreate", false)) {
            prefs.edit().putBoolean("recreate", false).apply();

            recreate();
        }

        return prefs;
    }

    private void updateFiles() {
        try {
            // An existing "US-template.txt" is taken to mean the templates were already copied, so
            // the method returns without copying.
            String[] fileList = getFilesDir().list();

            for (String s : fileList) {
                if (s.equals("US-template.txt")) {
                    return;
                }
            }

            List<String> gameVersions = IOUtils.getGameVersionFiles(this, true);

            // For each name that IOUtils returns, copies "<name>-template.txt" from assets into
            // internal storage.
            for (String s : gameVersions) {
                InputStream gameFileStream = getAssets().open(s + "-template.txt");

                IOUtils.getCopyFromStream(gameFileStream, s + "-template.txt", this);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
