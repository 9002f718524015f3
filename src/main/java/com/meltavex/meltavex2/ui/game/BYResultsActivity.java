/*
 * Shows the results screen: a ranked player list, a dialog with the local player's placement and
 * points, and confetti when that player ranked third or better. onCreate takes the lobby from the
 * "lobbyObject" intent extra and the nickname from the stored "gameNickname". Without the extra,
 * it sends the user to the join-lobby screen instead. The dialog is requested straight from
 * onCreate. The confetti waits for a one-shot layout listener because it is centred using the
 * container's measured size. Back navigation leads to the join-lobby screen too.
 */
package com.meltavex.meltavex2.ui.game;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.model.game.BYLobby;
import com.meltavex.meltavex2.model.game.BYLobbyUserStatus;
import com.meltavex.meltavex2.ui.BYAbstractActivity;
import com.github.jinatonic.confetti.ConfettiManager;
import com.github.jinatonic.confetti.ConfettiSource;
import com.github.jinatonic.confetti.ConfettoGenerator;
import com.github.jinatonic.confetti.Utils;
import com.github.jinatonic.confetti.confetto.BitmapConfetto;
import com.github.jinatonic.confetti.confetto.Confetto;

import java.util.List;
import java.util.Random;

public class BYResultsActivity extends BYAbstractActivity
{
    /**
     * Set only when the intent carries a lobby. The layout listener and showDialog both read from
     * it.
     */
    private BYLobby mCurrentLobby;
    /**
     * Used as the key for getUserStatus, both in the layout listener and in showDialog.
     */
    private String mOwnNickname;
    /**
     * With these values, confetti is emitted for 3000 ms at 100 pieces per second, about 300
     * pieces, and each piece lives up to 5000 ms.
     */
    private static int CONFETTI_EMISSION_DURATION = 3000;
    private static int CONFETTI_LIFETIME_MILLIS = 5000;
    private static int CONFETTI_PIECES_PER_SECOND = 100;
    /**
     * The view the confetti is drawn into and centred on. It is assigned before the layout
     * listener that reads its size is added.
     */
    private ViewGroup mContainer;

    @Override
    protected int getLayout() {
        return R.layout.contentview_game_results;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView recyclerView = findViewById(R.id.recycler_view_lobby_results);
        mContainer = findViewById(R.id.container);
        Intent intent = getIntent();
        if (intent.hasExtra("lobbyObject")) {
            mCurrentLobby = (BYLobby) intent.getSerializableExtra("lobbyObject");
            mOwnNickname = MeltaVex2.applicationContext.getSharedPreferences(
                    MeltaVex2.packageName, Context.MODE_PRIVATE).getString("gameNickname", null);

            // Confetti needs the container's measured size, so wait for the first layout pass
            mContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removing the listener first makes the confetti fire once, not on every later
                    // layout pass. The removal method was renamed at API 16, hence the version
                    // check.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        mContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        mContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                    BYLobbyUserStatus status = mCurrentLobby.getUserStatus(mOwnNickname);
                    // Rankings 1 to 3 trigger confetti, e.g. a ranking of 4 does not.
                    int placement = status.getRanking();
                    if (placement <= 3)
                        throwConfetti();
                }
            });

            // Tells RecyclerView that its own size does not change with adapter contents, which
            // lets it skip some layout work.
            recyclerView.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            BYPlayerResultsAdapter adapter = new BYPlayerResultsAdapter(mCurrentLobby);
            recyclerView.setAdapter(adapter);
            // A custom drawable replaces the default divider line between rows.
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                    layoutManager.getOrientation());
            Drawable divider = ContextCompat.getDrawable(this, R.drawable.shape_recylcer_view_divider);
            dividerItemDecoration.setDrawable(divider);
            recyclerView.addItemDecoration(dividerItemDecoration);
            // Runs in onCreate, before the layout listener fires, so the dialog is requested
            // before the confetti starts. A re-created screen gets its dialog back restored.
            if (savedInstanceState == null) {
                showDialog();
            }
        }
        else {
            // Without a lobby there is nothing to show, so the user goes to the join-lobby screen.
            goToJoinLobby();
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: the user goes to the join-lobby screen instead of
        // the previous one.
        goToJoinLobby();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the lobby under the same key the intent extra uses.
        outState.putSerializable("lobbyObject", mCurrentLobby);
    }

    ///////////////
    // UI stuff
    ///////////////

    private void showDialog() {
        // Finds the local player's status by stored nickname. Its ranking and score configure the
        // dialog.
        BYLobbyUserStatus userstatus = mCurrentLobby.getUserStatus(mOwnNickname);
        int placement = userstatus.getRanking();

        BYResultsDialog resultsDialog = new BYResultsDialog();
        // Both values must be set before show, because the dialog reads them only when it builds
        // its view.
        resultsDialog.setFooterAndScore(userstatus.getScore());
        resultsDialog.setPlacement(placement);
        // The dialog's show swallows IllegalStateException, so if the fragment state cannot change
        // here, no dialog appears.
        resultsDialog.show(getSupportFragmentManager(), "reconnectDialog");
    }

    private void throwConfetti() {
        // Builds bitmaps from the four confetti colours at the default size. Each generated piece
        // then picks one at random.
        final List<Bitmap> allPossibleConfetti = Utils.generateConfettiBitmaps(getConfettiColors(),
                getResources().getDimensionPixelOffset(R.dimen.default_confetti_size));
        final int numConfetti = allPossibleConfetti.size();
        ConfettoGenerator confettoGenerator = new ConfettoGenerator() {
            @Override
            public Confetto generateConfetto(Random random) {
                Bitmap bitmap = allPossibleConfetti.get(random.nextInt(numConfetti));
                return new BitmapConfetto(bitmap);
            }
        };

        // The container's centre, e.g. a 1080 x 1920 container gives (540, 960). It is only
        // meaningful after layout, which is why this method runs from the listener.
        int midX = mContainer.getWidth() / 2;
        int midY = mContainer.getHeight() / 2;

        /* This initializes the actual ConfettiManager and starts it */
        ConfettiSource confettiSource = new ConfettiSource(midX, midY);
        // The bound is a square twice this radius wide around the centre. For example, radius 100
        // at (540, 960) gives left 440, top 860, right 640, bottom 1060.
        int explosionRadius = getResources().getDimensionPixelOffset(R.dimen.default_explosion_radius);

        // Applies the timing constants and motion settings to the manager, then animate() starts
        // the emission inside mContainer.
        new ConfettiManager(MeltaVex2.applicationContext, confettoGenerator, confettiSource, mContainer)
                .setEmissionDuration(CONFETTI_EMISSION_DURATION)
                .setEmissionRate(CONFETTI_PIECES_PER_SECOND)
                .setTTL(CONFETTI_LIFETIME_MILLIS)
                .setVelocityX(0, getResources().getDimensionPixelOffset(R.dimen.default_velocity_fast))
                .setVelocityY(0, getResources().getDimensionPixelOffset(R.dimen.default_velocity_fast))
                .setRotationalVelocity(180f, 180f)
                .setTouchEnabled(true)
                .enableFadeOut(Utils.getDefaultAlphaInterpolator())
                .setInitialRotation(180, 180)
                .setRotationalAcceleration(360f, 180f)
                .setTargetRotationalVelocity(360f)
                .setBound(new Rect(midX - explosionRadius, midY - explosionRadius,
                        midX + explosionRadius, midY + explosionRadius))
                .animate();
    }


    /**
     * The order of the colours makes no difference, since the generator picks bitmaps at random.
     */
    private static int[] getConfettiColors() {
        return new int[]{
                ContextCompat.getColor(MeltaVex2.applicationContext, R.color.confetti_color_1),
                ContextCompat.getColor(MeltaVex2.applicationContext, R.color.confetti_color_2),
                ContextCompat.getColor(MeltaVex2.applicationContext, R.color.confetti_color_3),
                ContextCompat.getColor(MeltaVex2.applicationContext, R.color.confetti_color_4)
        };
    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings an existing join-lobby screen forward and removes the
     * activities above it. That existing instance is reused rather than a new one created.
     */
    private void goToJoinLobby() {
        Intent intent = new Intent(this, BYJoinLobbyActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }
}
