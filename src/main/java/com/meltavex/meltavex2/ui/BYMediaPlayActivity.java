/*
 * Plays one media item in a VideoView, named by the "name" extra, or taken straight from a
 * "videoUrl" extra when that extra is present. The URI is found on a worker thread. The result is
 * then set on the view, which seeks to a stored position, and onPrepared starts playback only if
 * the saved playing state says so. The position is saved in onPause and in the instance state, and
 * it is restored in onResume and after loading. Back through the activity or the controller and
 * finish all call reset on BYMediaManager for the current media name. Failures are logged and
 * shown as dialogs after the loading dialog is dismissed.
 */
package com.meltavex.meltavex2.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.MediaController;
import android.widget.VideoView;

import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.exceptions.BYMediaPlayerException;
import com.meltavex.meltavex2.log.BYLogSettings;
import com.meltavex.meltavex2.log.BYLogger;
import com.meltavex.meltavex2.media.BYMediaManager;
import com.meltavex.meltavex2.ui.dialog.BYDialogCreator;
import com.meltavex.meltavex2.ui.dialog.BYProgressDialog;

import java.io.FileNotFoundException;
import java.util.concurrent.ExecutionException;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Class Media Play activity
 */
public class BYMediaPlayActivity extends BYAbstractActivity  implements
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    /**
     * Held only around the writes to mediaView, savedInstanceState and mediaName in onCreate.
     */
    private static final Object lock = new Object();

    /**
     * Static, so it is shared by every instance. onPostExecute reads it to restore the position
     * and playing state saved before the last re-creation.
     */
    public static Bundle savedInstanceState;
    public static String mediaName ="";

    private ProgressDialog progressdialog;
    private VideoView mediaView = null;
    private boolean isVideo = false;
    /**
     * Position in milliseconds, saved in onPause and sought to again in onResume; it is 0 before
     * the first pause.
     */
    private int posOfMedia = 0;
    /**
     * Decides whether onPrepared starts playback; it stays true unless a saved bundle says the
     * media was paused.
     */
    private boolean isPlaying = true;

    public static String videoUrl ="";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        synchronized (lock) {
            mediaView = findViewById(R.id.VideoView);
            BYMediaPlayActivity.savedInstanceState = savedInstanceState;
        }
        progressdialog = new BYProgressDialog(this, " Media Loading...", true, 0);
        progressdialog.show();

        Bundle extras = getIntent().getExtras();

        // Without a "name" extra nothing loads, and the progress dialog shown above stays open.
        if (extras == null || !extras.containsKey("name")) {
            return;
        }

        synchronized (lock) {

            mediaName = extras.getString("name");
        }

        // A video URL is parsed directly, and the BYMediaManager lookup by name is skipped.
        if (extras.containsKey("videoUrl")) {
            videoUrl = extras.getString("videoUrl");
            isVideo = true;
        }

        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(mediaView);

        mediaView.setMediaController(mediaController);
        mediaView.setOnErrorListener(this);
        mediaView.setOnPreparedListener(this);

        // The back key in this controller resets the media and finishes the activity, then still
        // passes the event on.
        mediaView.setMediaController(new MediaController(this) {

            @Override public boolean dispatchKeyEvent(KeyEvent event) {

                if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){

                    BYMediaManager.getInstance().reset(mediaName);

                    ((Activity) getContext()).finish();
                }

                return super.dispatchKeyEvent(event);
            }

        });

        loadMedia();

    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        // The seek uses posOfMedia, the position saved on pause, so returning to the screen
        // resumes where it was left.
        restoreMediaView(null);
        super.onResume();
    }


    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
        posOfMedia = mediaView.getCurrentPosition();
        super.onPause();
    }

    /**
     * Method loadMedia loads the media uri asynchronously.
     */

    private void loadMedia(){

        // doInBackground runs off the UI thread. Each caught exception is logged, shows its dialog
        // and makes the result null.
        new AsyncTask<Void, Void, Uri>() {

            @Override
            protected Uri doInBackground(Void... params) {

                try {
                    if(isVideo)
                        return Uri.parse(videoUrl);
                    else
                        return BYMediaManager.getInstance().getURI(mediaName);

                } catch (InterruptedException e) {
                    BYLogger.log(this.getClass().getName(), BYLogSettings.Module.MEDIA, BYLogSettings.Level.e, ExceptionUtils.getStackTrace(e));
                    createDialogMediaPlayFailed();
                } catch (ExecutionException e) {
                    BYLogger.log(this.getClass().getName(), BYLogSettings.Module.MEDIA, BYLogSettings.Level.e, ExceptionUtils.getStackTrace(e));
                    createDialogMediaPlayFailed();
                } catch (FileNotFoundException e) {
                    BYLogger.log(this.getClass().getName(), BYLogSettings.Module.MEDIA, BYLogSettings.Level.e, ExceptionUtils.getStackTrace(e));
                    createDialogFileNotFound();
                } catch (BYMediaPlayerException e) {
                    BYLogger.log(this.getClass().getName(), BYLogSettings.Module.MEDIA, BYLogSettings.Level.e, ExceptionUtils.getStackTrace(e));
                    createDialogMediaPlayFailed();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Uri uri) {
                // A null URI means the failure was already reported, so only a log line is added.
                if (uri == null) {
                    BYLogger.log(this.getClass().getName(), BYLogSettings.Module.MEDIA, BYLogSettings.Level.e, "MediaUri should not be null");
                    return;
                }

                try {

                    setDataSource(uri);

                    // Uses the static bundle: on a fresh start it is null and posOfMedia (0) is
                    // used, and after re-creation the saved position and playing state are used.
                    restoreMediaView(savedInstanceState);

                } catch (BYMediaPlayerException e) {
                    BYLogger.log(this.getClass().getName(), BYLogSettings.Module.MEDIA, BYLogSettings.Level.e, ExceptionUtils.getStackTrace(e));
                    createDialogMediaPlayFailed();
                }
            }

        }.execute();
    }

    /**
     * Seeks to the stored media position, taken from the given bundle if present.
     *
     * @param bundle
     *            the saved state, or null to use the position stored on pause
     */

    private void restoreMediaView(Bundle bundle) {
        // For example, a bundle holding pos 12000 and isPlaying false seeks to 12 seconds and
        // leaves onPrepared without starting playback.
        int pos;
        if (bundle == null) {
            pos = posOfMedia;
        } else {
            pos = bundle.getInt("pos");
            isPlaying = bundle.getBoolean("isPlaying");
        }
        mediaView.seekTo(pos);
    }

    /**
     * Start playing the set media.
     *
     * @throws BYMediaPlayerException
     *             if playing media file fails
     */
    private void startPlayingMedia() throws BYMediaPlayerException {
        // Any failure while starting is logged and rethrown as BYMediaPlayerException, so callers
        // handle only one type.
        try {
            mediaView.requestFocus();
            mediaView.start();
        } catch (Exception e) {

            BYLogger.log(this.getClass().getName(), BYLogSettings.Module.MEDIA, BYLogSettings.Level.e, ExceptionUtils.getStackTrace(e) + "Media Player: Error during playing media file ");

            throw new BYMediaPlayerException(e);
        }
    }

    /**
     * Sets the data source from a uri.
     *
     * @param uri
     *            uri of media data
     * @throws BYMediaPlayerException
     *             if setting data source fails
     */
    private void setDataSource(Uri uri) throws BYMediaPlayerException {
        try {

            BYLogger.log(this.getClass().getName(), BYLogSettings.Module.MEDIA, BYLogSettings.Level.i, "Media Player: setDataSource with uri" + uri.toString());

            // Preparing starts asynchronously, and onPrepared or onError is called back when it
            // ends.
            mediaView.setVideoURI(uri);

        } catch (Exception e) {

            BYLogger.log(this.getClass().getName(), BYLogSettings.Module.MEDIA, BYLogSettings.Level.e, ExceptionUtils.getStackTrace(e) + "Media Player: Could not set DataSource ");

            throw new BYMediaPlayerException(e);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys are read back by restoreMediaView when the static bundle is passed to it.
        outState.putInt("pos", mediaView.getCurrentPosition());
        outState.putBoolean("isPlaying", mediaView.isPlaying());
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {

        // The media manager is told to reset this media name before the activity closes.
        BYMediaManager.getInstance().reset(mediaName);

        super.onBackPressed();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#finish()
     */
    @Override
    public void finish() {

        // Every way of closing through finish also resets the current media in the manager.
        BYMediaManager.getInstance().reset(mediaName);

        super.finish();
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.media.MediaPlayer.OnErrorListener#onError(android.media.MediaPlayer
     * , int, int)
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {

        BYLogger.log(this.getClass().getName(), BYLogSettings.Module.MEDIA, BYLogSettings.Level.e, " MediaPlayerError what:" + what + " extra:"
                + extra);

        createDialogMediaPlayFailed();

        // Returning true marks the error as handled, so the player does not go on to call a
        // completion listener.
        return true;
    }

    private void createDialogFileNotFound(){

        if(progressdialog!=null)
            progressdialog.dismiss();

        BYDialogCreator.getInstance(BYMediaPlayActivity.this).createMediaPlayDialogFileNotFound();
    }

    private void createDialogMediaPlayFailed(){

        if(progressdialog!=null)
            progressdialog.dismiss();

        BYDialogCreator.getInstance(BYMediaPlayActivity.this).createMediaPlayErrorDialog();
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.media.MediaPlayer.OnPreparedListener#onPrepared(android.media.
     * MediaPlayer)
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Preparation is done, so the loading dialog is closed before playback starts or an error
        // dialog opens.
        progressdialog.dismiss();

        try {
            if (isPlaying) {
                startPlayingMedia();
            }
        } catch (BYMediaPlayerException e) {

            createDialogMediaPlayFailed();
        }
    }


    @Override
    protected int getLayout() {
        return R.layout.contentview_media;
    }

}
