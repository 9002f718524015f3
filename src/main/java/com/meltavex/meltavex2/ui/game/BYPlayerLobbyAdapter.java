/*
 * Feeds a RecyclerView with one row per player in a lobby, showing a rank icon, the nickname with
 * its total score, and a ready or waiting icon. The player list is copied from the lobby's
 * nickname-to-status map when the adapter is built. setData copies it again and makes the view
 * redraw every row. The row whose nickname matches the one stored in shared preferences under
 * "gameNickname" gets a highlight background colour.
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

import java.util.ArrayList;
import java.util.List;

class BYPlayerLobbyAdapter extends RecyclerView.Adapter<BYPlayerLobbyAdapter.ViewHolder>
{
    /**
     * A snapshot of the map's values, so row order follows the map's iteration order, not score or
     * ranking.
     */
    private List<BYLobbyUserStatus> mUserList;
    /**
     * Read once, at construction. It is null when no nickname is stored, and then no row is
     * highlighted, because equals(null) returns false.
     */
    private String mOwnNickname;

    BYPlayerLobbyAdapter(BYLobby lobby)
    {
        mOwnNickname = MeltaVex2.applicationContext.getSharedPreferences(
                MeltaVex2.packageName, Context.MODE_PRIVATE).getString("gameNickname", null);
        mUserList = new ArrayList<>(lobby.getNicknameToStatus().values());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_game_player_lobby, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BYLobbyUserStatus userStatus = mUserList.get(position);
        String nickname = userStatus.getNickname();
        int brainscore = userStatus.getTotalScore();

        // equals is called on the row's nickname, so every status in the list must carry a
        // non-null nickname.
        int layoutColorID = nickname.equals(mOwnNickname) ?
                R.color.game_player_list_item_highlight_color : R.color.game_player_list_item_color;
        int layoutColor = ContextCompat.getColor(MeltaVex2.applicationContext, layoutColorID);
        holder.layout.setBackgroundColor(layoutColor);
        holder.rank.setImageDrawable(BYLobbyHandler.getSmallDrawableForBrainscore(brainscore));

        holder.nickname.setText(nickname + " (" + brainscore + ")");
        // Loads the light font from the app's assets each time a row is bound.
        Typeface tf = Typeface.createFromAsset(MeltaVex2.applicationContext.getAssets(), "fonts/Roboto-Light.ttf");
        holder.nickname.setTypeface(tf);

        int isReadyResourceID = userStatus.isReady() ? R.drawable.ic_game_check : R.drawable.ic_game_sync;
        holder.readyState.setImageResource(isReadyResourceID);
    }

    @Override
    public int getItemCount() {
        return mUserList.size();
    }

    /**
     * Replaces the snapshot with the values of the given lobby. notifyDataSetChanged rebinds every
     * visible row, since no per-item change is worked out.
     */
    public void setData(BYLobby lobby) {
        mUserList = new ArrayList<>(lobby.getNicknameToStatus().values());
        notifyDataSetChanged();
    }

    /**
     * Holds the four child views of one row, so binding does not look them up again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout layout;
        private ImageView rank;
        private TextView nickname;
        private ImageView readyState;

        ViewHolder(View itemView) {
            super(itemView);

            layout = itemView.findViewById(R.id.layout_listitem_player_lobby);
            rank = itemView.findViewById(R.id.image_view_rank_lobby);
            nickname = itemView.findViewById(R.id.text_view_nickname_lobby);
            readyState = itemView.findViewById(R.id.image_view_ready_state);
        }
    }
}
