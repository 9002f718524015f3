/*
 * Shows a static help text for the create-lobby screen. Three bold headings are each followed by a
 * description, and the lessons description gets the minimum card count from the integer resource
 * that also bounds the create screen's slider.
 */
package com.meltavex.meltavex2.ui.game;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.ui.BYAbstractActivity;
import com.meltavex.meltavex2.util.BYUtility;

public class BYCreateLobbyInfoActivity extends BYAbstractActivity {
    private TextView mTextView;

    @Override
    protected int getLayout() {
        return R.layout.contentview_game_create_lobby_info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTextView = findViewById(R.id.tv_create_lobby_info);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        BYUtility.appendStyled(builder, getString(R.string.game_info_title_game), new StyleSpan(Typeface.BOLD));
        builder.append(getString(R.string.game_info_description_game));

        BYUtility.appendStyled(builder, getString(R.string.game_info_title_highscore), new StyleSpan(Typeface.BOLD));
        builder.append(getString(R.string.game_info_description_highscore));

        BYUtility.appendStyled(builder, getString(R.string.game_info_title_lessons), new StyleSpan(Typeface.BOLD));
        // Reading the same resource keeps the stated minimum in step with the create screen's
        // card-count limit.
        int minCardCount = getResources().getInteger(R.integer.game_filecards_minimum);
        builder.append(String.format(getString(R.string.game_info_description_lessons), minCardCount));

        mTextView.setText(builder);
    }
}
