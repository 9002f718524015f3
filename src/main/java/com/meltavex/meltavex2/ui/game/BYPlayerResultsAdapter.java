/*
 * Feeds the results RecyclerView with one row per player, in the order BYLobbyHandler.sortPlayers
 * returns for the lobby. Each row shows a rank icon, the nickname with its total score, and the
 * points formatted through the plus_points string. The list is fixed at construction, and no
 * method replaces it. The stored "gameNickname" is read when row views are created, and the
 * matching row is highlighted during binding.
 */
package com.meltavex.meltavex2.ui.game;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.model.game.BYLobby;
import com.meltavex.meltavex2.model.game.BYLobbyUserStatus;

import java.util.List;

class BYPlayerResultsAdapter extends RecyclerView.Adapter<BYPlayerResultsAdapter.ViewHolder>
{
    /**
     * Row position indexes straight into this list, so the displayed order is the order
     * sortPlayers produced.
     */
    private List<BYLobbyUserStatus> mPlayers;
    /**
     * Set in onCreateViewHolder, which RecyclerView runs before binding any holder it creates. It
     * stays null if no nickname is stored, and then no row is highlighted.
     */
    private String mNickname;

    BYPlayerResultsAdapter(BYLobby lobby)
    {
        mPlayers = BYLobbyHandler.sortPlayers(lobby);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Re-read for each new row view, and the one value is shared by all rows.
        mNickname = MeltaVex2.applicationContext.getSharedPreferences(
                MeltaVex2.packageName, Context.MODE_PRIVATE).getString("gameNickname", null);

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_game_player_ranking, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BYLobbyUserStatus userStatus = mPlayers.get(position);
        String nickname = userStatus.getNickname();
        int brainscore = userStatus.getTotalScore();
        int layoutColorID = nickname.equals(mNickname) ?
                R.color.game_player_list_item_highlight_color : R.color.game_player_list_item_color;
        int layoutColor = ContextCompat.getColor(MeltaVex2.applicationContext, layoutColorID);
        holder.layout.setBackgroundColor(layoutColor);
        holder.rank.setImageDrawable(BYLobbyHandler.getSmallDrawableForBrainscore(brainscore));
        // The number in parentheses is the total score, the same value that picks the rank icon.
        holder.nickname.setText(nickname + " (" + brainscore + ")");
        Typeface tf = Typeface.createFromAsset(MeltaVex2.applicationContext.getAssets(), "fonts/Roboto-Light.ttf");
        holder.nickname.setTypeface(tf);
        // getScore is a separate value from getTotalScore. It fills the plus_points format, e.g. a
        // score of 12 is passed as that string's format argument.
        int score = userStatus.getScore();
        String scoreText = String.format(MeltaVex2.applicationContext.getString(R.string.plus_points), score);
        holder.score.setText(scoreText);
    }

    @Override
    public int getItemCount() {
        return mPlayers.size();
    }

    /**
     * Holds the four child views of one ranking row, so binding does not look them up again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout layout;
        private ImageView rank;
        private TextView nickname;
        private TextView score;

        ViewHolder(View itemView) {
            super(itemView);

            layout = itemView.findViewById(R.id.layout_listitem_player_ranking);
            rank = itemView.findViewById(R.id.image_view_rank_ranking);
            nickname = itemView.findViewById(R.id.text_view_nickname_ranking);
            score = itemView.findViewById(R.id.text_view_score);
        }
    }
}
