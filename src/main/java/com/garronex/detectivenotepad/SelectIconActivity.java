/*
 * Shows every id in iconIds as a tinted button, in rows of seven. Tapping one returns that id in
 * the "iconId" extra with RESULT_OK and closes the screen. Leaving by Back leaves Android's
 * default cancelled result. MainActivity starts this screen for a result, and IconPickerPreference
 * reuses the same array for its own grid.
 */
package com.garronex.detectivenotepad;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

public class SelectIconActivity extends AppCompatActivity {
    /**
     * Shared with IconPickerPreference; this order sets the grid order in both. Its 21 ids fill
     * exactly three rows of seven.
     */
    public static final int[] iconIds = new int[]{R.drawable.ic_check_black_24dp, R.drawable.ic_x_black_24dp,
            R.drawable.ic_block_black_24dp, R.drawable.ic_double_check_black_24dp, R.drawable.ic_exclmation_outline_black_24dp,
            R.drawable.ic_question_black_24dp, R.drawable.ic_info_black_24dp, R.drawable.ic_check_circle_black_24dp,
            R.drawable.ic_x_circle_black_24dp, R.drawable.ic_exclamation_circle_black_24dp, R.drawable.ic_question_circle_black_24dp,
            R.drawable.ic_info_circle_black_24dp, R.drawable.ic_lightbulb_black_24dp, R.drawable.ic_eye_black_24dp,
            R.drawable.ic_anti_eye_black_24dp, R.drawable.ic_flag_black_24dp, R.drawable.ic_book_black_24dp,
            R.drawable.ic_bookmark_black_24dp, R.drawable.ic_clock_black_24dp, R.drawable.ic_pencil_black_24dp,
            R.drawable.ic_key_black_24dp};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_icon);

        populateViewWithIcons(iconIds);
    }

    private void populateViewWithIcons(int[] iconIds) {
        final LinearLayout root = findViewById(R.id.icon_select);

        int column = 1;

        LinearLayout currentLayout = new LinearLayout(this);
        currentLayout.setOrientation(LinearLayout.HORIZONTAL);

        final int tint = ThemeUtils.getColorByTheme(ThemeUtils.COLOR_ACCENT, this);

        // i is final so that each click listener returns its own button's id.
        for (final int i : iconIds) {
            IconButton ib = (IconButton) this.getLayoutInflater().inflate(R.layout.iconbutton_selector_template, null);

            ib.setColorFilter(tint);
            ib.setImageResource(i);
            ib.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent data = new Intent();

                    data.putExtra("iconId", i);

                    setResult(RESULT_OK, data);
                    finish();
                }
            });

            currentLayout.addView(ib);

            column++;

            // column starts at 1 and rises after each add, so a row is closed after seven buttons.
            // With 21 icons, the layout added after the loop is empty.
            if (column >= 8) {
                root.addView(currentLayout);
                column = 1;
                currentLayout = new LinearLayout(this);
            }
        }

        root.addView(currentLayout);
    }
}
