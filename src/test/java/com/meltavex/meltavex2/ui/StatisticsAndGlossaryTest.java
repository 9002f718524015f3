package com.meltavex.meltavex2.ui;

import static com.meltavex.meltavex2.logical.learnmethod.LearnFixture.category;
import static com.meltavex.meltavex2.logical.learnmethod.LearnFixture.lesson;
import static com.meltavex.meltavex2.logical.learnmethod.LearnFixture.select;
import static com.meltavex.meltavex2.logical.learnmethod.LearnFixture.textCard;
import static com.meltavex.meltavex2.ui.Screens.fromDrawer;
import static com.meltavex.meltavex2.ui.Screens.idle;
import static com.meltavex.meltavex2.ui.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.logical.learnmethod.BYLearnController;
import com.meltavex.meltavex2.logical.learnmethod.LearnFixture;
import com.meltavex.meltavex2.model.BYCategory;
import com.meltavex.meltavex2.model.BYGlossary;
import com.meltavex.meltavex2.model.BYLesson;
import com.meltavex.meltavex2.ui.preferences.BYSharedPreferences;
import com.meltavex.meltavex2.ui.statistics.BYStatisticsActivity;
import com.meltavex.meltavex2.ui.statistics.BYStatisticsDiligenceFragment;
import com.meltavex.meltavex2.ui.statistics.BYStatisticsOverviewFragment;
import com.meltavex.meltavex2.ui.statistics.BYStatisticsProspectFragment;
import com.meltavex.meltavex2.ui.statistics.BYStatisticsSuccessFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The statistics and glossary screens, opened from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsAndGlossaryTest {

    @Before
    public void setUp() throws Exception {
        LearnFixture.resetController();
        Screens.loggedIn();
    }

    @After
    public void tearDown() throws Exception {
        LearnFixture.resetController();
    }

    /** The view of the statistics tab at the index, selected as the user selects it. */
    private static View tab(BYStatisticsActivity screen, int index, Class<? extends Fragment> type) {
        screen.getSupportActionBar().getTabAt(index).select();
        idle();
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && !fragment.isDetached()) {
                return fragment.getView();
            }
        }
        throw new AssertionError("tab " + index + " not shown");
    }

    /** The numbers a beam view draws, in order. */
    private static List<String> drawn(View view) {
        final List<String> texts = new ArrayList<>();
        view.draw(new Canvas(Bitmap.createBitmap(60, 300, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    private static List<String> drawn(ViewGroup rows, int beamId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            List<String> beam = drawn(rows.getChildAt(i).findViewById(beamId));
            texts.add(beam.isEmpty() ? "0" : beam.get(0));
        }
        return texts;
    }

    @Test
    public void theStatisticsTabsShowTheAnswersOfALongTermSession() throws Exception {
        BYCategory biology = category("Biology");
        BYLesson cells = lesson(biology, "Cells");
        for (int i = 0; i < 4; i++) {
            textCard(cells, "q" + i, "a" + i);
        }
        select(biology, 1, cells);
        MeltaVex2.dataManager().getSettingsDAO().saveValue(1, "current_learnengine");
        BYStatisticsActivity before = fromDrawer(R.id.nav_statistics, BYStatisticsActivity.class);
        assertEquals("4 cards, 4 of them not learned yet", ((TextView) tab(before, 0, BYStatisticsOverviewFragment.class)
                .findViewById(R.id.statistics_overview_cards)).getText().toString());

        BYLearnController controller = BYLearnController.getInstance();
        controller.initLearnController(biology, 1, null, false);
        for (int i = 0; i < 4; i++) {
            controller.nextFilecard();
            controller.markCurrentFilecard(i > 0);
        }
        controller.nextFilecard();

        BYStatisticsActivity screen = fromDrawer(R.id.nav_statistics, BYStatisticsActivity.class);
        View overview = tab(screen, 0, BYStatisticsOverviewFragment.class);
        assertEquals("4 cards, 0 of them not learned yet",
                ((TextView) overview.findViewById(R.id.statistics_overview_cards)).getText().toString());
        assertEquals(Arrays.asList("1", "3", "0", "0", "0", "0"),
                drawn((ViewGroup) overview.findViewById(R.id.statistics_overview_beams), R.id.statistics_beam_first));

        // success: today's column, right then wrong
        ViewGroup success = tab(screen, 1, BYStatisticsSuccessFragment.class).findViewById(R.id.statistics_success_beams);
        View today = success.getChildAt(success.getChildCount() - 1);
        assertEquals(Arrays.asList("3"), drawn(today.findViewById(R.id.statistics_beam_first)));
        assertEquals(Arrays.asList("1"), drawn(today.findViewById(R.id.statistics_beam_second)));

        View diligence = tab(screen, 2, BYStatisticsDiligenceFragment.class);
        assertEquals(7, ((ViewGroup) diligence.findViewById(R.id.statistics_diligence_points)).getChildCount());
        assertTrue(((TextView) diligence.findViewById(R.id.statistics_diligence_total)).getText().toString()
                .startsWith("Learning time"));

        // prospect: the wrong card is due tomorrow, the right ones in three days
        View prospect = tab(screen, 3, BYStatisticsProspectFragment.class);
        List<String> due = drawn((ViewGroup) prospect.findViewById(R.id.statistics_prospect_days), R.id.statistics_prospect_beam);
        assertEquals(Arrays.asList("0", "1", "0", "3", "0", "0", "0"), due);
    }

    private static BYGlossary entry(long cloudId, String term, String definition) {
        BYGlossary glossary = new BYGlossary();
        glossary.setCloudId(cloudId);
        glossary.setTerm(term);
        glossary.setDefinition(definition);
        glossary.setLanguage(BYSharedPreferences.getLanguage());
        return glossary;
    }

    private static List<String> terms(Activity screen) {
        ListView list = screen.findViewById(R.id.list);
        List<String> terms = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView term = list.getAdapter().getView(i, null, list).findViewById(R.id.listitem_glossary_term);
            terms.add(term == null ? null : term.getText().toString());
        }
        return terms;
    }

    /** Types a query into the glossary's search field and submits it. */
    private static Activity search(AppCompatActivity glossary, String query) throws Exception {
        glossary.findViewById(R.id.search_glossary).performClick();
        idle();
        SearchView field = find(glossary.getWindow().getDecorView(), SearchView.class);
        field.setQuery(query, true);
        idle();
        return Screens.start(started(glossary, BYGlossarySearchResultsActivity.class)).get();
    }

    private static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void openEntry(Activity list, int position, String term, String definition) throws Exception {
        shadowOf((ListView) list.findViewById(R.id.list)).performItemClick(position);
        Activity detail = Screens.start(started(list, BYGlossaryDetailActivity.class)).get();
        assertEquals(term, ((TextView) detail.findViewById(R.id.tvTermDetail)).getText().toString());
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.wvDefinitionDetail)).getLastLoadData().data.contains(definition));
    }

    @Test
    public void theGlossaryListsItsEntriesSearchesByWordOrFullTextAndOpensAnEntry() throws Exception {
        List<BYGlossary> entries = new ArrayList<>(Arrays.asList(
                entry(1, "Mitosis", "<b>Cell</b> division into two"),
                entry(2, "Meiosis", "Division into gametes"),
                entry(3, "Osmosis", "Diffusion of water")));
        for (int i = 10; i < 32; i++) {
            entries.add(entry(i, "Term " + i, "Text " + i));
        }
        MeltaVex2.dataManager().getGlossaryDAO().saveGlossary(entries);
        BYGlossaryActivity glossary = fromDrawer(R.id.nav_glossary, BYGlossaryActivity.class);
        // a page of 20, the next as the list nears its end
        assertEquals(20, terms(glossary).size());
        ((ListView) glossary.findViewById(R.id.list)).setSelection(19);
        idle();
        assertEquals(25, terms(glossary).size());
        assertTrue(terms(glossary).containsAll(Arrays.asList("Mitosis", "Meiosis", "Osmosis", "Term 31")));
        openEntry(glossary, terms(glossary).indexOf("Osmosis"), "Osmosis", "Diffusion of water");

        // full text, the default: the definitions are searched too
        Activity results = search(glossary, "DIVISION");
        assertTrue(terms(results).containsAll(Arrays.asList("Mitosis", "Meiosis")));
        assertEquals(2, terms(results).size());
        openEntry(results, terms(results).indexOf("Mitosis"), "Mitosis", "<b>Cell</b> division");

        // by word: only the terms
        shadowOf(glossary).clickMenuItem(2);
        assertEquals(Arrays.asList((String) null), terms(search(glossary, "division")));
        assertEquals(Arrays.asList("Meiosis"), terms(search(glossary, "Meio")));
    }
}
