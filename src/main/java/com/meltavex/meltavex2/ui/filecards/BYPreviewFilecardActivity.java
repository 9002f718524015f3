package com.meltavex.meltavex2.ui.filecards;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.meltavex.meltavex2.BuildConfig;
import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.intro.BYTourGuide;
import com.meltavex.meltavex2.model.BYCategory;
import com.meltavex.meltavex2.model.BYFilecard;
import com.meltavex.meltavex2.model.BYFilecardCloze;
import com.meltavex.meltavex2.model.BYLesson;
import com.meltavex.meltavex2.ui.BYAbstractActivity;
import com.meltavex.meltavex2.ui.BYFilecardFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Card preview: the cards of one lesson, one BYFilecardFragment per page, starting at the card
 * given by the extra FILECARD_ID; the lesson comes from PARENT_LESSON_ID. Swiping moves to the
 * neighbour cards. After a card was deleted or edited the pages are loaded again.
 */
public class BYPreviewFilecardActivity extends BYAbstractActivity implements BYFilecardFragment.BYFilecardFragmentCallback {

    private BYLesson lesson;
    private List<BYFilecard> filecards = new ArrayList<>();
    private ViewPager pager;
    private FilecardPagerAdapter pagerAdapter;

    /**
     * Cloze cards can't be edited in the card editor, and the cards of commercial and exam
     * categories can't be changed at all; a card that no longer exists can't either.
     */
    public static boolean isNotEditableFilecard(long filecardId) {
        BYFilecard filecard = MeltaVex2.dataManager().getFilecardDAO().loadFilecardForId(filecardId);
        if (filecard == null || filecard instanceof BYFilecardCloze) {
            return true;
        }
        BYLesson lesson = MeltaVex2.dataManager().getLessonDAO().loadLessonForId(filecard.getLessonId());
        if (lesson == null) {
            return true;
        }
        BYCategory category = MeltaVex2.dataManager().getCategoryDAO().loadCategoryForId(lesson.getCategoryId());
        return category != null && (category.isCommercialCategory() || category.isExamCategory());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        long filecardId = getIntent().getLongExtra("FILECARD_ID", -1);
        lesson = MeltaVex2.dataManager().getLessonDAO().loadLessonForId(getIntent().getLongExtra("PARENT_LESSON_ID", -1));

        pager = findViewById(R.id.preview_filecard_pager);
        pagerAdapter = new FilecardPagerAdapter(getSupportFragmentManager());
        loadFilecards();
        pager.setAdapter(pagerAdapter);

        for (int i = 0; i < filecards.size(); i++) {
            if (filecards.get(i).getFilecardId() == filecardId) {
                pager.setCurrentItem(i, false);
                break;
            }
        }

        if (lesson != null) {
            setTitle(lesson.getDisplayName());
        }

        // The intro tour goes on here when it was running in the catalogue.
        SharedPreferences prefs = MeltaVex2.applicationContext.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE);
        if (BuildConfig.PIE_CHART_HOME_SCREEN && BuildConfig.SHOW_INTRO_TOUR && prefs.getBoolean("introTourRunning", true)) {
            pager.post(new Runnable() {
                @Override
                public void run() {
                    BYTourGuide.getInstance().startFilecardPreviewTour(BYPreviewFilecardActivity.this);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The card editor marks a saved card as changed.
        if (MeltaVex2.listActivityState().isFilecardChanged()) {
            MeltaVex2.listActivityState().setFilecardChanged(false);
            reloadPages();
        }
    }

    private void loadFilecards() {
        filecards = lesson == null ? new ArrayList<BYFilecard>()
                : MeltaVex2.dataManager().getFilecardDAO().loadFilecards(lesson);
    }

    /**
     * Loads the cards again and rebuilds the pages; without cards the preview closes.
     */
    private void reloadPages() {
        int current = pager.getCurrentItem();
        loadFilecards();
        if (filecards.isEmpty()) {
            finish();
            return;
        }
        pagerAdapter.notifyDataSetChanged();
        pager.setCurrentItem(Math.min(current, filecards.size() - 1), false);
    }

    /**
     * The card fragment calls this from a background task after the card was deleted.
     */
    @Override
    public void onDeleteFilecard() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reloadPages();
            }
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.contentview_preview_filecard;
    }

    private class FilecardPagerAdapter extends FragmentStatePagerAdapter {

        FilecardPagerAdapter(FragmentManager fm) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            return BYFilecardFragment.newInstance(filecards.get(position));
        }

        @Override
        public int getCount() {
            return filecards.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page is built again from the reloaded cards.
            return PagerAdapter.POSITION_NONE;
        }
    }
}
