/*
 * Fills a RecyclerView with a list of lobbies, one row each showing the lobby's player count, the
 * maximum player count from resources and the lobby name. Each row's holder listens for taps and
 * passes the lobby at the tapped position to the LobbyListItemClickListener given to the
 * constructor, while setData swaps the whole list and redraws every row.
 */
package com.meltavex.meltavex2.ui.game;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.model.game.BYLobby;

import java.util.ArrayList;
import java.util.List;

/**
 * The Adapter is responsible for the Population of the RecyclerView with Lobbies
 */
class BYLobbyAdapter extends RecyclerView.Adapter<BYLobbyAdapter.LobbyViewHolder> {

    final private LobbyListItemClickListener mOnClickListener;
    private List<BYLobby> mLobbies;

    BYLobbyAdapter(ArrayList<BYLobby> lobbies, LobbyListItemClickListener onClickListener) {

        // The list is kept as given, not copied.
        mLobbies = lobbies;
        mOnClickListener = onClickListener;
    }

    @Override
    public LobbyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Context context = parent.getContext();
        int layoutID = R.layout.listitem_game_lobby;

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(layoutID, parent, false);

        return new LobbyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LobbyViewHolder holder, int position) {

        BYLobby currentLobby = mLobbies.get(position);
        // The maximum is the same for every row; it comes from the application's integer resource
        // and is formatted into the max_players string.
        Context context = MeltaVex2.applicationContext;
        Resources r = context.getResources();
        int maxPlayerCount = r.getInteger(R.integer.game_players_maximum);

        holder.playerCount.setText(String.valueOf(currentLobby.getPlayerCount()));
        holder.maxPlayerCount.setText(String.format(r.getString(R.string.max_players), maxPlayerCount));

        holder.lobbyName.setText(currentLobby.getLobbyName());
    }

    @Override
    public int getItemCount() {
        return mLobbies.size();
    }

    /**
     * notifyDataSetChanged redraws all rows, since nothing tells which lobbies changed.
     */
    public void setData(List<BYLobby> lobbies) {
        mLobbies = lobbies;
        notifyDataSetChanged();
    }

    /**
     * Receives the lobby of a tapped row.
     */
    interface LobbyListItemClickListener {
        void onListItemClick(BYLobby lobby);
    }

    class LobbyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView playerCount;
        private TextView maxPlayerCount;
        private TextView lobbyName;

        LobbyViewHolder(View itemView) {
            super(itemView);

            playerCount = itemView.findViewById(R.id.tv_player_count);
            maxPlayerCount = itemView.findViewById(R.id.tv_max_player_count);
            lobbyName = itemView.findViewById(R.id.tv_lobby_name);

            // The whole row is the tap target.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The adapter position is read at tap time so the lobby shown in the row is the one
            // reported; a row being removed or rebound has none and the tap is ignored.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                mOnClickListener.onListItemClick(mLobbies.get(position));
            }
        }
    }
}
