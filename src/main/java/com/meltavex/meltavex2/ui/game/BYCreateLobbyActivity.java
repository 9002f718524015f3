/*
 * Lets the user pick a lesson, a card count and a visibility, then asks the game server over the
 * game websocket to open a lobby. The lesson list is requested when the screen starts with an
 * empty list on an open socket, or on a START_SESSION message. The AVAILABLE_LESSONS reply stores
 * the list and ends the pending request. The chosen lesson comes back from the chooser screen
 * through onActivityResult and sets the slider bounds. A JOIN reply replaces the locally built
 * lobby with the server's version and opens the lobby screen. That screen's sync-failed result is
 * kept in a flag and shown as a dialog on the next resume.
 */
package com.meltavex.meltavex2.ui.game;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.cloud.BYSynchronizerService;
import com.meltavex.meltavex2.model.game.BYLobby;
import com.meltavex.meltavex2.model.game.BYLobbyLesson;
import com.meltavex.meltavex2.model.game.BYLobbyUserStatus;
import com.meltavex.meltavex2.ui.dialog.BYAlertDialog;
import com.meltavex.meltavex2.ui.dialog.BYDialogCreator;
import com.meltavex.meltavex2.ui.dialog.BYDialogEventReceiver;
import com.meltavex.meltavex2.util.JsonUtils;
import com.meltavex.meltavex2.websocket.WebSocketMessage;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.android.material.snackbar.Snackbar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class BYCreateLobbyActivity extends BYAbstractGameBroadcastActivity implements BYDialogEventReceiver {
	/**
	 * Request code for the lesson chooser; onActivityResult tells it apart from
	 * BYLobbyActivity.JOIN_FOR_RESULT.
	 */
	private static final int CHOOSE_LESSON_REQUEST = 783;

	public static final String DIALOG_TAG = "dialogTag";
	public static final String DIALOG_CONFIRM_BUTTON = "dialogConfirmButton";
	public static final String DIALOG_CANCEL_BUTTON = "dialogCancelButton";
	public static final String SELECTED_LESSON = "selectedLesson";
	public static final String AVAILABLE_LESSONS = "availableLessonsList";

	private static final String AVAILABLE_LESSONS_STATE = "availableLessonsState";

	public static final String TAG = "BYCreateLobbyActivity";

	/**
	 * True between sending the lesson-list request and handling its reply; only toggleChooseLesson
	 * flips it.
	 */
	boolean lessonRequestInProgress;

	private SeekBar seekBarNumberOfCards;
	private TextView textViewNumberOfCardsCount;
	private BYLobbyLesson selectedLesson;
	private SwitchCompat switchVisible;
	private TextView textViewSelectedLesson;
	private LinearLayout layoutChooseLesson;
	private ProgressBar progressSpinner;
	private Button buttonCreateLobby;

	/**
	 * Set from the lobby screen's result and read in onResume, so the dialog is built once this
	 * activity is in the foreground again.
	 */
	private boolean mShowSyncFailedDialog;
	/**
	 * Card-count bounds from resources; the seek bar works zero-based and every reading adds
	 * minCards back.
	 */
	private int minCards;
	private int maxCards;

	/**
	 * Empty means not fetched yet or no eligible lessons; it is saved and restored so a recreated
	 * screen does not ask the server again.
	 */
	private List<BYLobbyLesson> availableLessonsList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			this.availableLessonsList = Parcels.unwrap(savedInstanceState.getParcelable(AVAILABLE_LESSONS_STATE));
		} else {
			this.availableLessonsList = new ArrayList<>();
		}

		minCards = getResources().getInteger(R.integer.game_filecards_minimum);
		maxCards = getResources().getInteger(R.integer.game_filecards_maximum);

		mShowSyncFailedDialog = false;

		switchVisible = findViewById(R.id.switch_visible);
		textViewNumberOfCardsCount = findViewById(R.id.text_view_number_of_cards_count);
		seekBarNumberOfCards = findViewById(R.id.seek_bar_number_of_cards);
		// Stays disabled until setSelectedLesson gives the slider a real range.
		seekBarNumberOfCards.setEnabled(false);
		buttonCreateLobby = findViewById(R.id.button_create_lobby);
		buttonCreateLobby.setBackgroundColor(ContextCompat.getColor(this, R.color.game_button_color_deactivated));

		progressSpinner = findViewById(R.id.progress_bar_create_lobby);

		textViewSelectedLesson = findViewById(R.id.text_view_selected_lesson);
		layoutChooseLesson = findViewById(R.id.layout_choose_lesson);

		TextView textViewMode = findViewById(R.id.text_view_mode);
		TextView txtViewLesson = findViewById(R.id.text_view_lesson);
		TextView txtViewVisibility = findViewById(R.id.text_view_visibility);
		TextView txtViewNumberOfCards = findViewById(R.id.text_view_number_of_cards);

		Typeface roboto = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		textViewMode.setTypeface(roboto);
		txtViewLesson.setTypeface(roboto);
		txtViewVisibility.setTypeface(roboto);
		txtViewNumberOfCards.setTypeface(roboto);
		buttonCreateLobby.setTypeface(roboto);

		// For example, a minimum of 5 and a maximum of 20 give the bar a maximum of 15, and
		// progress 15 shows 20.
		seekBarNumberOfCards.setMax(maxCards - minCards);
		textViewNumberOfCardsCount.setText(String.valueOf(minCards));

		seekBarNumberOfCards.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				textViewNumberOfCardsCount.setText(String.valueOf(progress + minCards));
			}
		});

		// If the socket is not open yet, the START_SESSION message triggers this request later
		// instead.
		if (this.availableLessonsList.isEmpty() && mGameWebSocketClient.isOpen()) {
			toggleChooseLesson();
		}
	}

	@Override
	protected void handleMessage(WebSocketMessage.Subject subject, String messageContent, int age) {
		switch (subject) {
			case START_SESSION: {
				if (this.availableLessonsList.isEmpty()) {
					toggleChooseLesson();
				}
				break;
			}
			case JOIN: {
				// The lobby is open, so this screen stops listening, ends the blocking request and
				// takes the server's lobby object.
				unregisterBroadcastReceiver();
				blockingRequestDone();
				progressSpinner.setVisibility(View.GONE);
				this.mCurrentLobby = JsonUtils.parseJson(messageContent, BYLobby.class);

				Intent intent = new Intent(this, BYLobbyActivity.class);
				intent.putExtra("lobbyObject", this.mCurrentLobby);

				// The lobby screen's RESULT_SYNC_FAILED comes back through onActivityResult.
				startActivityForResult(intent, BYLobbyActivity.JOIN_FOR_RESULT);
				break;
			}
			case AVAILABLE_LESSONS: {
				List<BYLobbyLesson> availableLessons = JsonUtils.parseJson(messageContent,
						new TypeReference<List<BYLobbyLesson>>() {});
				setAvailableLessonsList(availableLessons);
				// With a request pending, this toggle hides the spinner and makes the lesson
				// chooser clickable again.
				toggleChooseLesson();
				break;
			}
			default:

		}
	}

	@Override
	public void onBackPressed() {
		goToJoinLobby();
	}

	@Override
	protected void onResume() {
		// Restores the caption that onClickCreateLobby changed to the opening text.
		buttonCreateLobby.setText(getString(R.string.open_lobby));

		// The flag is cleared right after the dialog is created, so it appears once per failed
		// sync.
		if (mShowSyncFailedDialog) {
			BYDialogCreator.getInstance(this).createSyncErrorDialog(getString(R.string.create_lobby_sync_failed));
			mShowSyncFailedDialog = false;
		}

		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, R.id.menu_lobby_create_info, 0, "Info").setIcon(R.drawable.ic_create_lobby_info)
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

					public boolean onMenuItemClick(MenuItem item) {
						Intent intent = new Intent(BYCreateLobbyActivity.this, BYCreateLobbyInfoActivity.class);
						startActivity(intent);
						return true;
					}
				}).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the fetched lessons across recreation; onCreate unwraps them from the same key.
		outState.putParcelable(AVAILABLE_LESSONS_STATE, Parcels.wrap(availableLessonsList));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == BYLobbyActivity.JOIN_FOR_RESULT) {
			if (resultCode == BYLobbyActivity.RESULT_SYNC_FAILED) {
				mShowSyncFailedDialog = true;
			}
		} else if (requestCode == CHOOSE_LESSON_REQUEST && resultCode == RESULT_OK) {
			// The chooser returns its pick as a Serializable extra under SELECTED_LESSON.
			setSelectedLesson((BYLobbyLesson) data.getSerializableExtra(SELECTED_LESSON));
		}
	}

	@Override
	public void onButtonClick(String dialogTag) {
		// Confirm comes only from the unsynced-cards dialog and starts a sync; any other tag
		// leaves the screen like the back button.
		if (dialogTag.equals(DIALOG_CONFIRM_BUTTON)) {
			BYSynchronizerService.sendCommand(this, BYSynchronizerService.CMD_SYNC);
		} else {
			// Handles DIALOG_CANCEL_BUTTON and any other tag
			onBackPressed();
		}
	}

	/**
	 * Each call alternates: the first shows the spinner, blocks the chooser and sends the request,
	 * and the next one undoes that. Calls must therefore come in pairs.
	 */
	private void toggleChooseLesson() {
		if (!lessonRequestInProgress) {
			progressSpinner.setVisibility(View.VISIBLE);
			layoutChooseLesson.setClickable(false);
			mGameWebSocketClient.sendAvailableLessonsMessage();
		} else {
			progressSpinner.setVisibility(View.GONE);
			layoutChooseLesson.setClickable(true);
		}

		lessonRequestInProgress = !lessonRequestInProgress;
	}

	private void setAvailableLessonsList(List<BYLobbyLesson> availableLessonsList) {
		this.availableLessonsList = availableLessonsList;
	}

	/**
	 * With no lessons, this shows a dialog instead of the chooser. If unsynced cards exist, it
	 * asks whether to sync them; otherwise it only states the minimum card count.
	 */
	public void onClickChooseLesson(View v) {
		if (this.availableLessonsList.isEmpty()) {
			BYAlertDialog dialog = BYAlertDialog.newInstance(false);
			dialog.setTitle(this.getString(R.string.catalog_learn_not_enough_selected_short));
			String message;
			String negativeBtnCaption;

			if (MeltaVex2.dataManager().getFilecardDAO().existUnsyncedFilecards()) {
				message = this.getString(R.string.no_eligible_lessons_unsynced);
				negativeBtnCaption = this.getString(R.string.no);
				dialog.setPositiveButton(this.getString(R.string.yes), DIALOG_CONFIRM_BUTTON);
			} else {
				int minCards = this.getResources().getInteger(R.integer.game_filecards_minimum);
				message = String.format(this.getString(R.string.no_eligible_lessons), minCards);
				negativeBtnCaption = this.getString(R.string.okButton);
			}
			dialog.setMessage(message);
			dialog.setNegativeButton(negativeBtnCaption, DIALOG_CANCEL_BUTTON);
			dialog.show(getSupportFragmentManager(), DIALOG_TAG);
		} else {
			Intent intent = new Intent(this, BYChooseLessonActivity.class);
			// The cast requires the list held at run time to be Serializable.
			intent.putExtra(AVAILABLE_LESSONS, (Serializable) availableLessonsList);

			startActivityForResult(intent, CHOOSE_LESSON_REQUEST);
		}
	}

	/**
	 * Caps the slider at the smaller of the lesson's card count and maxCards. For example, a
	 * minimum of 5, a maximum of 20 and a 12-card lesson give a bar maximum of 7, so 5 to 12
	 * cards. A lesson with exactly minCards cards gets a zero range. The progress is then clamped
	 * to 0, so the count still reads minCards.
	 */
	public void setSelectedLesson(BYLobbyLesson lesson) {
		textViewSelectedLesson.setText(lesson.getLessonTitle());
		this.selectedLesson = lesson;

		int cardAmount = lesson.getCardCount();
		seekBarNumberOfCards.setMax((cardAmount <= maxCards ? cardAmount : maxCards) - minCards);
		if (cardAmount == minCards) {
			seekBarNumberOfCards.setProgress(cardAmount);
			seekBarNumberOfCards.setEnabled(false);
		} else
			seekBarNumberOfCards.setEnabled(true);

		// Switches the button to its active colour, since a lesson is now set.
		buttonCreateLobby.setBackgroundColor(ContextCompat.getColor(this, R.color.game_button_color));
	}

	/**
	 * Asks the backend to open a lobby according to user's input on this screen.
	 * 
	 * @param view
	 *            - the View object that has been clicked
	 * */
	public void onClickCreateLobby(View view) {
		// Refuses to start while another blocking websocket request runs or before a lesson is
		// chosen.
		if (mGameWebSocketClient.isRequestInProgress()) {
			Snackbar.make(findViewById(R.id.layout_create_lobby), R.string.toast_request_in_progress, Snackbar.LENGTH_LONG)
					.show();
		} else if (selectedLesson == null) {
			Snackbar.make(findViewById(R.id.layout_create_lobby), R.string.toast_no_lesson_selected, Snackbar.LENGTH_LONG)
					.show();
		} else {
			progressSpinner.setVisibility(View.VISIBLE);
			buttonCreateLobby.setText(getString(R.string.opening_lobby));

			// HIGH_SCORE is the only mode this screen sends.
			BYLobby.Mode mode = BYLobby.Mode.HIGH_SCORE;
			boolean lobbyVisibility = switchVisible.isChecked();
			// Converts the zero-based slider position back into a card count.
			int cardCount = seekBarNumberOfCards.getProgress() + minCards;
			BYLobbyLesson lesson = selectedLesson;

			BYLobbyUserStatus owner = new BYLobbyUserStatus(true, false, true, 0, 0, false, mOwnNickname, 1);
			BYLobby newLobby = new BYLobby();
			newLobby.setOriginalLessonId(lesson.getLessonID());
			newLobby.setLobbyName(lesson.getLessonTitle());
			// The creator is entered as owner under their own nickname in the lobby's
			// nickname-to-status map.
			newLobby.getNicknameToStatus().put(mOwnNickname, owner);
			newLobby.setMode(mode);
			newLobby.setVisible(lobbyVisibility);
			newLobby.setCardCount(cardCount);

			// Kept until the JOIN reply replaces it with the server's lobby.
			this.mCurrentLobby = newLobby;

			mGameWebSocketClient.sendOpenLobbyMessage(newLobby);
		}
	}

	@Override
	protected int getLayout() {
		return R.layout.contentview_game_create_lobby;
	}

	@Override
	protected void cleanUpBlockingRequest() {
		// Uses INVISIBLE rather than GONE, so the spinner keeps its layout space here.
		progressSpinner.setVisibility(View.INVISIBLE);
	}
}
