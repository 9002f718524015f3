/*
 * RecyclerView adapter that shows each lesson's title and a pluralized card count. It reads the
 * list it was given by position on every bind. A row click reports only the adapter position to
 * the listener passed in at construction.
 */
package com.meltavex.meltavex2.ui.game;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.model.game.BYLobbyLesson;

import java.util.List;

class BYLessonAdapter extends RecyclerView.Adapter<BYLessonAdapter.LessonViewHolder> {

    /**
     * The list is kept as passed in; rows are read from it by position on each bind, and its size
     * sets the row count.
     */
    private List<BYLobbyLesson> mLessons;
    private final LessonListItemClickListener mOnClickListener;

    BYLessonAdapter(List<BYLobbyLesson> lessons, LessonListItemClickListener listener) {
        mLessons = lessons;
        mOnClickListener = listener;
    }

    /**
     * Receives the adapter position rather than the lesson, so the caller maps it back to its own
     * list.
     */
    interface LessonListItemClickListener {
        void onListItemClick(int clickedPosition);
    }

    class LessonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView name;
        private TextView cardCount;

        LessonViewHolder(View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.text_view_lesson_name);
            cardCount = itemView.findViewById(R.id.text_view_lesson_card_count);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // While the holder's position is unknown, getAdapterPosition returns
            // RecyclerView.NO_POSITION, and that value is passed on as is.
            mOnClickListener.onListItemClick(getAdapterPosition());
        }
    }

    @Override
    public LessonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_game_lesson, parent, false);

        return new LessonViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LessonViewHolder holder, int position) {
        final BYLobbyLesson item = mLessons.get(position);

        final String name = item.getLessonTitle();
        final int count = item.getCardCount();

        holder.name.setText(name);

        // The plural form is chosen by the count, so 1 gets the singular wording.
        holder.cardCount.setText(MeltaVex2.applicationContext.getResources().getQuantityString(R.plurals.filecards, count, count));
    }

    @Override
    public int getItemCount() {
        return mLessons.size();
    }
}
