package com.meltavex.meltavex2.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.ui.list.BYTreeItem;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import java.util.ArrayList;
import java.util.List;

/**
 * One lesson row of the learn-selection tree: a check mark for whether the lesson is in the
 * selection, its name, its card count with the share already learned (out of box 1), and for a
 * lesson with sub-lessons an arrow that opens or closes it.
 */
public class BYLearnSelectionNodeHolder extends TreeNode.BaseNodeViewHolder<BYTreeItem> {

    private static List<Long> selectedLessonIds = new ArrayList<>();

    private boolean hasChildren;
    private int learnMethodId;
    private CheckBox checkBox;
    private ImageView arrow;

    public BYLearnSelectionNodeHolder(Context context) {
        super(context);
    }

    public BYLearnSelectionNodeHolder(Context context, AndroidTreeView treeView, boolean hasChildren, int learnMethodId) {
        super(context);
        this.tView = treeView;
        this.hasChildren = hasChildren;
        this.learnMethodId = learnMethodId;
    }

    /**
     * The lessons of the stored selection; a node built for one of them starts selected.
     */
    public static void setSelectedLessonIds(List<Long> lessonIds) {
        selectedLessonIds = lessonIds;
    }

    @Override
    public View createNodeView(final TreeNode node, BYTreeItem value) {
        View view = LayoutInflater.from(context).inflate(R.layout.learnselection_node_item, null, false);

        ((TextView) view.findViewById(R.id.tv_lesson_name)).setText(value.getLesson().getDisplayName());

        int[] boxes = MeltaVex2.dataManager().getFilecardStatisticsDAO()
                .loadNumberOfFilecardsInBoxes(learnMethodId, value.getLesson());
        int cards = 0;
        for (int box : boxes) {
            cards += box;
        }
        int percent = cards == 0 ? 0 : (int) (100d * (cards - boxes[0]) / cards);
        ((TextView) view.findViewById(R.id.tv_number_of_cards)).setText(
                context.getResources().getQuantityString(R.plurals.learnselection_number_of_cards, cards, cards));
        ((TextView) view.findViewById(R.id.tv_percent)).setText(
                context.getString(R.string.learnselection_percent_learned, percent));

        checkBox = view.findViewById(R.id.cb_lesson_selected);
        if (selectedLessonIds.contains(value.getLessonId())) {
            node.setSelected(true);
        }
        checkBox.setChecked(node.isSelected());

        arrow = view.findViewById(R.id.iv_expand);
        if (hasChildren) {
            arrow.setVisibility(View.VISIBLE);
            arrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tView.toggleNode(node);
                }
            });
        } else {
            arrow.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    @Override
    public void toggle(boolean active) {
        if (arrow != null) {
            arrow.setImageResource(active ? R.drawable.learnselection_node_open : R.drawable.learnselection_node_closed);
        }
    }

    @Override
    public void toggleSelectionMode(boolean selected) {
        if (checkBox != null) {
            checkBox.setChecked(selected);
        }
    }
}
