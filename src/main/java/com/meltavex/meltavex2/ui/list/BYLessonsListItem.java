package com.meltavex.meltavex2.ui.list;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.model.BYCategory;
import com.meltavex.meltavex2.model.BYLearnSelection;
import com.meltavex.meltavex2.model.BYLesson;
import com.meltavex.meltavex2.model.BYLessonCatalog;

import java.util.ArrayList;

/**
 * A lesson row of the catalogue: the name above, the number of sub-lessons and cards below, and a
 * mark when the lesson is in the learn selection of its category. A long press adds the lesson to
 * that selection or takes it out. Opening it is done by the list fragment.
 */
public class BYLessonsListItem extends BYAbstractListItem {

    private BYLesson lesson;
    private BYCategory parentCategory;
    private BYLearnSelection learnSelection;
    private TextView topTextView;
    private TextView bottomTextView;
    private View selectionMark;

    public BYLessonsListItem(BYLesson lesson, BYCategory parentCategory, BYLearnSelection learnSelection, Activity activity) {
        super(R.layout.listitem_lesson);
        this.lesson = lesson;
        this.parentCategory = parentCategory;
        this.learnSelection = learnSelection;
        setActivity(activity);
        setClickable(true);
    }

    @Override
    public void fillListItem(View v) {
        topTextView = v.findViewById(R.id.listitem_lesson_name);
        bottomTextView = v.findViewById(R.id.listitem_lesson_info);
        selectionMark = v.findViewById(R.id.listitem_lesson_selection);

        topTextView.setText(lesson.getDisplayName());
        if (lesson instanceof BYLessonCatalog) {
            BYLessonCatalog lessonCatalog = (BYLessonCatalog) lesson;
            String info = activity.getResources().getQuantityString(R.plurals.catalog_number_of_cards,
                    lessonCatalog.getNumberOfFilecards(), lessonCatalog.getNumberOfFilecards());
            if (lessonCatalog.getNumberOfSubLessons() > 0) {
                info = activity.getResources().getQuantityString(R.plurals.catalog_number_of_lessons,
                        lessonCatalog.getNumberOfSubLessons(), lessonCatalog.getNumberOfSubLessons()) + ", " + info;
            }
            bottomTextView.setText(info);
        } else {
            bottomTextView.setText(R.string.catalog_media_lesson);
        }
        updateSelectionMark();
    }

    /**
     * Adds the lesson to the learn selection of its category, or takes it out, and stores the
     * selection.
     */
    @Override
    public void onLongClick() {
        if (learnSelection == null) {
            return;
        }
        if (learnSelection.getLessonIds() == null) {
            learnSelection.setLessonIds(new ArrayList<Long>());
        }
        if (isSelected()) {
            learnSelection.getLessonIds().remove(lesson.getLessonId());
        } else {
            learnSelection.getLessonIds().add(lesson.getLessonId());
        }
        learnSelection.setChanged(true);
        learnSelection.setLastModified(System.currentTimeMillis());
        MeltaVex2.dataManager().getLearnSelectionDAO().updateLearnSelection(learnSelection);
        updateSelectionMark();
    }

    private boolean isSelected() {
        return learnSelection != null && learnSelection.getLessonIds() != null
                && learnSelection.getLessonIds().contains(lesson.getLessonId());
    }

    private void updateSelectionMark() {
        if (selectionMark != null) {
            selectionMark.setVisibility(isSelected() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public BYLesson getLesson() {
        return lesson;
    }

    public BYCategory getParentCategory() {
        return parentCategory;
    }

    public TextView getTopTextView() {
        return topTextView;
    }

    public TextView getBottomTextView() {
        return bottomTextView;
    }

    @Override
    public long getId() {
        return lesson.getLessonId();
    }
}
