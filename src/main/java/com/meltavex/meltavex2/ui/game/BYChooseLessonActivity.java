package com.meltavex.meltavex2.ui.game;

import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.model.game.BYLobbyLesson;
import com.meltavex.meltavex2.ui.BYAbstractActivity;

import java.util.List;

/**
 * Lists the lessons the game server offers for a new lobby (extra "availableLessonsList") and
 * returns the tapped one as "selectedLesson" with RESULT_OK.
 */
public class BYChooseLessonActivity extends BYAbstractActivity implements BYLessonAdapter.LessonListItemClickListener {

    private List<BYLobbyLesson> mLessons;

    @Override
    protected int getLayout() {
        return R.layout.contentview_game_choose_lesson;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLessons = (List<BYLobbyLesson>) getIntent().getSerializableExtra(BYCreateLobbyActivity.AVAILABLE_LESSONS);

        RecyclerView recyclerView = findViewById(R.id.recycler_view_lessons);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new BYLessonAdapter(mLessons, this));
        DividerItemDecoration divider = new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation());
        divider.setDrawable(ContextCompat.getDrawable(this, R.drawable.shape_recylcer_view_divider));
        recyclerView.addItemDecoration(divider);
    }

    @Override
    public void onListItemClick(int clickedPosition) {
        if (clickedPosition < 0) {
            return;
        }
        Intent result = new Intent();
        result.putExtra(BYCreateLobbyActivity.SELECTED_LESSON, mLessons.get(clickedPosition));
        setResult(RESULT_OK, result);
        finish();
    }
}
