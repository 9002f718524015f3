package com.meltavex.meltavex2.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.model.BYCategory;
import com.meltavex.meltavex2.model.BYFilecard;
import com.meltavex.meltavex2.model.BYLesson;
import com.meltavex.meltavex2.ui.dialog.BYNewCategoryDialog;
import com.meltavex.meltavex2.ui.dialog.BYNewLessonDialog;
import com.meltavex.meltavex2.ui.filecards.BYPreviewFilecardActivity;

/**
 * The catalogue screen: hosts BYListFragment, one fragment per level (categories, the lessons of
 * a category, the sub-lessons and cards of a lesson); opening a level puts the next fragment on
 * the back stack, Back returns to the level above. It shows the create dialogs, deletes what the
 * fragment marked, opens a card in the preview and starts learning or the statistics.
 */
public class BYListActivity extends BYAbstractMenuActivity implements BYListFragment.BYListFragmentCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.list_fragment, BYListFragment.newInstance(), BYListFragment.TAG)
                    .commit();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.contentview_catalog;
    }

    @Override
    protected int getMenu() {
        return R.menu.navmenu_catalog;
    }

    /**
     * The fragment of the level shown now.
     */
    private BYListFragment getListFragment() {
        return (BYListFragment) getSupportFragmentManager().findFragmentById(R.id.list_fragment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The list fragment finds its items in this menu and shows the ones of its level.
        getMenuInflater().inflate(R.menu.menu_catalog, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_catalog_statistics) {
            getListFragment().showStatistics(null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reloads the level shown, e.g. after a category was created.
     */
    public void addListViewItems() {
        getListFragment().reloadDataAndUpdateUi();
    }

    /**
     * Creates the lesson in the level shown and reloads it; the lesson dialog calls this from a
     * background task.
     */
    public void addLesson(final String lessonName) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getListFragment().addLesson(lessonName);
                addListViewItems();
            }
        });
    }

    /**
     * The learn button of the list.
     */
    public void startLearning(View view) {
        getListFragment().startLearning();
    }

    @Override
    public void onCategoryOrLessonClicked(BYCategory category, BYLesson lesson) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.list_fragment, BYListFragment.newInstance(category, lesson), BYListFragment.TAG)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onFilecardClicked(BYFilecard filecard) {
        Intent intent = new Intent(this, BYPreviewFilecardActivity.class);
        intent.putExtra("FILECARD_ID", filecard.getFilecardId());
        intent.putExtra("PARENT_LESSON_ID", filecard.getLessonId());
        startActivity(intent);
    }

    @Override
    public void onAddNewCategoryClicked() {
        BYNewCategoryDialog dialog = new BYNewCategoryDialog(this);
        dialog.setPositiveButton(getString(R.string.catalog_create));
        dialog.setNegativeButton(getString(R.string.catalog_cancel));
        dialog.show(getSupportFragmentManager(), "newCategoryDialog");
    }

    @Override
    public void onAddNewLessonClicked() {
        BYNewLessonDialog dialog = new BYNewLessonDialog(this);
        dialog.setPositiveButton(getString(R.string.catalog_create));
        dialog.setNegativeButton(getString(R.string.catalog_cancel));
        dialog.show(getSupportFragmentManager(), "newLessonDialog");
    }

    /**
     * The drawer stays closed while the list is in delete mode.
     */
    @Override
    public void onDisableNavMenu() {
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    @Override
    public void onAllowNavMenu() {
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    /**
     * Deletes the marked rows and ends the delete mode, which reloads the list; the confirmation
     * dialog calls this from a background task.
     */
    @Override
    public void onDeleteClicked() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BYListFragment fragment = getListFragment();
                fragment.deleteItems();
                if (fragment.getmActionMode() != null) {
                    fragment.getmActionMode().finish();
                } else {
                    fragment.reloadDataAndUpdateUi();
                }
            }
        });
    }

    @Override
    public void onClickOnFirstCategory() {
        getListFragment().onClickOnFirstCategory();
    }

    @Override
    public void onClickOnFirstLesson() {
        getListFragment().onClickOnFirstLesson();
    }

    @Override
    public void onClickOnFirstFilecard() {
        getListFragment().onClickOnFirstFilecard();
    }
}
