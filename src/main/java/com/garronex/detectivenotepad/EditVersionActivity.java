package com.garronex.detectivenotepad;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * Editor for a version template stored as "<title>-template.txt". The file has suspects, weapons
 * and rooms sections.
 */
public class EditVersionActivity extends AppCompatActivity {
    // Final Variables
    final int SUSPECTS = 1, WEAPONS = 2, ROOMS = 3;
    // Class Variables
    private int viewTagIndex;
    boolean newFile = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set theme
        setTheme(ThemeUtils.getTheme(this));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_version);

        // Generate EditTexts
        generateEditTexts(getIntent().getStringExtra("version"));

        // Listeners
        Button b = findViewById(R.id.save_button);
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onSaveButtonClick();
            }
        });

        b = findViewById(R.id.cancel_button);
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onCancelButtonClick();
            }
        });

        b = findViewById(R.id.delete_button);
        // newFile is set by generateEditTexts above. A version that has not been saved has no file
        // to delete, so the delete button is removed.
        if(newFile) {
            LinearLayout t = (LinearLayout) b.getParent();
            t.removeView(b);
        }
        else {
            b.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onDialogButtonClick();
                }
            });
        }
    }

    /*
        This method handles all actions that need to happen when the Edit Version Save button is clicked
    */
    private void onSaveButtonClick() {
        try {
            EditText title = findViewById(R.id.editTextVersion);
            // Check if elements are empty
            String titleS = title.getText().toString();
            // The title and the three section headers must be non-empty. Item rows may be left
            // empty.
            if(!titleS.isEmpty() && !((EditText) findViewById(R.id.editTextRooms)).getText().toString().isEmpty() &&
                    !((EditText) findViewById(R.id.editTextWeapons)).getText().toString().isEmpty() &&
                    !((EditText) findViewById(R.id.editTextSuspects)).getText().toString().isEmpty()) {

                // Create new file
                OutputStream os = openFileOutput(titleS + "-template.txt", Context.MODE_PRIVATE);
                BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(os));
                // Format: a "$" marker line, then for each section a "-header" line followed by
                // one line per item.
                bw.write("$CLUENOTES");
                bw.newLine();
                for (int i = SUSPECTS; i <= ROOMS; i++) {
                    EditText et = findViewById(getEditText(i));
                    bw.write("-" + et.getText().toString());
                    bw.newLine();
                    // findViewWithTag searches only inside this section's layout, so each row is
                    // written once, under its own section. Tags of deleted rows return null and
                    // are skipped.
                    for (int j = 0; j < viewTagIndex; j++) {
                        LinearLayout v = findViewById(getLinearLayout(i));
                        LinearLayout w = v.findViewWithTag(j);
                        if (w != null) {
                            EditText x = w.findViewWithTag("edit_text");
                            bw.write(x.getText().toString());
                            bw.newLine();
                        }
                    }
                }
                bw.close();

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("game_version", titleS);
                // Stored together with the chosen version so another screen can act on the change.
                editor.putBoolean("recreate", true);
                editor.apply();

                finish();
            } else {
                AlertDialog.Builder alertDialog = DialogUtils.buildDialog(getString(R.string.cannot_save),getString(R.string.cannot_save_data),
                        getString(android.R.string.ok), null, null, null,
                        false, this);
                alertDialog.show();
            }
        } catch(IOException | IllegalArgumentException e) {
            // On a write error, or a title that is no file name (such as one with "/"), the
            // activity stays open and the preferences are not changed.
            e.printStackTrace();
        }
    }

    /*
        This method handles all actions that need to happen when the Edit Version Cancel button is clicked
    */
    private void onCancelButtonClick() {
        finish();
    }

    /*
        This method handles all actions that need to happen when the Edit Version Delete button is clicked
    */
    private void onDeleteButtonClick() {
        // The file opened for editing is deleted, whatever the title field now holds.
        deleteFile(getIntent().getStringExtra("version") + "-template.txt");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        // After deletion the selected version falls back to "US".
        editor.putString("game_version", "US");
        editor.putBoolean("recreate", true);
        editor.apply();

        finish();
    }

    /*
        This method handles all actions that need to happen when the Edit Version Delete button is clicked
    */
    private void onDialogButtonClick() {
        AlertDialog.Builder alertDialog = DialogUtils.buildDialog(getString(R.string.delete_version),getString(R.string.delete_version_data),
                getString(android.R.string.yes), getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onDeleteButtonClick();
                    }
                }, null,
                false, this);
        alertDialog.show();
    }

    /*
        Generate the EditText fields from a file when a Game Version button is clicked
    */
    private void generateEditTexts(String version) {
        // Set title
        if(version == null) {
            newFile = true;
            // A new version starts from the US template's contents, under the custom-version
            // placeholder title.
            version = "US";
        }
        EditText title = findViewById(R.id.editTextVersion);
        title.setHint(newFile ? getString(R.string.game_version_custom) : version);
        title.setText(newFile ? getString(R.string.game_version_custom) : version);

        try {
            InputStream fis = openFileInput(version + "-template.txt");
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            String input;
            int position = 0;
            viewTagIndex = 0;
            while ((input = br.readLine()) != null) {
                if (input.startsWith("$")) {
                    // Skip the file marker line
                } else if (input.startsWith("-") && position < ROOMS) {
                    // The add button for the previous section is appended before the next header
                    // is read. The last section gets its add button after the loop.
                    if (position != 0) addCreateEditTextToView(position);
                    position += 1;
                    // Example: "-Rooms" splits into ["", "Rooms"], so div[1] is "Rooms". Text
                    // after a second dash is dropped. Past the third header, a line starting with
                    // a dash is an item.
                    String[] div = input.split("-");
                    int id = getEditText(position);
                    EditText et = findViewById(id);
                    et.setText(div[1]);
                    et.setHint(div[1]);
                } else {
                    addEditTextToView(position, input);
                }
            }

            // Add elements
            addCreateEditTextToView(position);

            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /*
        When a Game Version button is pressed, the EditText associated with the Game Version
        button will by added to the appropriate LinearLayout tab (Suspect, Weapon, or Room)
    */
    private void addEditTextToView(int position, String text) {
        LinearLayout v = findViewById(getLinearLayout(position));
        // Create sub element
        LinearLayout l = (LinearLayout) getLayoutInflater().inflate(R.layout.edit_text_template, null);

        // Assign an tag index to the view
        l.setTag(viewTagIndex);
        viewTagIndex++;

        // Set text
        EditText t = l.findViewWithTag("edit_text");
        t.setText(text);

        // Create listeners
        ImageView b = l.findViewWithTag("delete_button");
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon's parent is the row. Removing the row also drops it from the next save.
                View x = (View) v.getParent();
                LinearLayout k = (LinearLayout) x.getParent();
                k.removeView(x);
            }
        });

        v.addView(l);
    }

    /*
        This method will make sure the "Add a new value" button stays at the bottom of all the EditTexts
    */
    private void addCreateEditTextToView(int position) {
        LinearLayout v = findViewById(getLinearLayout(position));
        // Create sub element
        LinearLayout l = (LinearLayout) getLayoutInflater().inflate(R.layout.add_button_template, null);

        // Create listeners
        l.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remove button
                LinearLayout k = (LinearLayout) v.getParent();
                // Removing and re-adding the button keeps it below the new row.
                k.removeView(v);

                // Add edit text
                addEditTextToView(position, null);

                // Re-add button
                k.addView(v);
            }
        });

        v.addView(l);
    }

    /**
     * Any index other than 1 to 3 gives 0.
     */
    private int getLinearLayout(int i) {
        int j = 0;
        switch(i) {
            case SUSPECTS:
                j = R.id.linearLayoutSuspects;
                break;
            case WEAPONS:
                j = R.id.linearLayoutWeapons;
                break;
            case ROOMS:
                j = R.id.linearLayoutRooms;
                break;
        }
        return j;
    }

    private int getEditText(int i) {
        int j = 0;
        switch(i) {
            case SUSPECTS:
                j = R.id.editTextSuspects;
                break;
            case WEAPONS:
                j = R.id.editTextWeapons;
                break;
            case ROOMS:
                j = R.id.editTextRooms;
                break;
        }
        return j;
    }
}
