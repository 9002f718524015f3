/*
 * Shows one filecard as a read-only HTML preview in a WebView and offers favourite, fullscreen,
 * edit and delete actions for it. The card arrives serialized in the fragment arguments and is
 * read back in onCreateView, which must run before the menu or the click handlers use mFilecard.
 * Each onResume rebuilds the page through loadFilecard. For multiple-choice cards this reloads the
 * choices and marks the right ones on the JavaScript bridge. Deletion is reported to the host
 * through BYFilecardFragmentCallback, so the host context must implement that interface. Scrolling
 * in ScrollableWebView hides or shows the edit FAB.
 */
package com.meltavex.meltavex2.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.BuildConfig;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.model.BYChoice;
import com.meltavex.meltavex2.model.BYFilecard;
import com.meltavex.meltavex2.model.BYFilecardMultipleChoice;
import com.meltavex.meltavex2.ui.dialog.BYDialogCreator;
import com.meltavex.meltavex2.ui.filecards.BYFilecardWebviewFormActivity;
import com.meltavex.meltavex2.ui.filecards.BYPreviewFilecardActivity;
import com.meltavex.meltavex2.ui.html.BYHTMLBuilderFilecard;
import com.meltavex.meltavex2.ui.html.BYHTMLBuilderFilecardPreview;
import com.meltavex.meltavex2.ui.html.BYJavaScriptInterface;
import com.meltavex.meltavex2.ui.util.BYViewUtil;
import com.github.clans.fab.FloatingActionButton;

import java.util.List;
import java.util.concurrent.Callable;

public class BYFilecardFragment extends Fragment
{
	/**
	 * Set from the arguments in onCreateView. For a multiple-choice card it is reassigned in
	 * loadFilecard after its choices are attached.
	 */
	private BYFilecard mFilecard;
	private BYHTMLBuilderFilecard mHTMLBuilder;
	/**
	 * Stays null until onCreateOptionsMenu runs while the fragment is visible.
	 * switchFavouriteButtonVisibility does nothing while it is null.
	 */
	private Menu mMenu;
	public static final String INTENT_KEY_FILECARD = "FILECARD";
	private BYFilecardFragmentCallback mCallback;
	private ScrollableWebView mWebView;
	
	/**
	 * The card is stored as a Serializable under INTENT_KEY_FILECARD, so it outlives fragment
	 * re-creation, and onCreateView casts it back.
	 */
	public static BYFilecardFragment newInstance(BYFilecard card) {
        BYFilecardFragment fragment = new BYFilecardFragment();
        Bundle args = new Bundle();
        args.putSerializable(INTENT_KEY_FILECARD, card);
        fragment.setArguments(args);
        return fragment;
    }
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		
		// The cast throws ClassCastException if the host does not implement
		// BYFilecardFragmentCallback. The reference is needed later to report a deletion.
		mCallback = (BYFilecardFragmentCallback)context;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
		// called. onDetach turns it off again.
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
        // Only a visible fragment inflates its items and keeps the menu reference, so an invisible
        // instance adds nothing and leaves mMenu untouched.
        if (isVisible())
        {
            // Add the option menu of the filecard fragment
            inflater.inflate(R.menu.menu_filecard_fragment, menu);
            
        	// Cards that BYPreviewFilecardActivity reports as not editable lose both the edit and
        	// the delete entries.
        	if(BYPreviewFilecardActivity.isNotEditableFilecard(mFilecard.getFilecardId()))
        	{
        		menu.findItem(R.id.action_edit_filecard).setVisible(false);
        		menu.findItem(R.id.action_delete_filecard).setVisible(false);
        	}
        		
            mMenu = menu;
        }
        
        // Tint all menu item icons with the action bar item color
        for (int i = 0; i < menu.size(); i++) {
			// The loop tints every item in the shared menu, including items the host activity
			// added, not only this fragment's own.
			MenuItem m = menu.getItem(i);
			if(m != null)
				m.setIcon(BYViewUtil.tintItemIcon(getActivity(), m.getIcon(), R.color.ActionBarItemColor));
		}
		
		// Runs after tinting, so the star drawable it sets replaces the tinted one and matches the
		// card's current favourite state.
		switchFavouriteButtonVisibility();
        
    	super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onDetach() {
		super.onDetach();

		setHasOptionsMenu(false);
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
        case R.id.action_favourite:
        	favouriteFilecard();
        	break;
        case R.id.action_fullscreen:
        	showFullscreen();
        	break;
        case R.id.action_edit_filecard:
        	editFilecard();
        	break;
        case R.id.action_delete_filecard:
        	deleteFilecard();
        	break;
        }
        
        // Even handled items fall through to the superclass result instead of returning true.
        return super.onOptionsItemSelected(item);
    }
    
    private void showFullscreen()
    {
		Intent myIntent = new Intent(getActivity(), BYPreviewFilecardActivity.class);
		// The fullscreen activity receives only ids under these two keys, not the serialized card.
		myIntent.putExtra("FILECARD_ID", mFilecard.getFilecardId());
		myIntent.putExtra("PARENT_LESSON_ID", mFilecard.getLessonId());
		startActivity(myIntent);
    }
    
    private void deleteFilecard()
    {
    	// Cards reported as not editable only get an explanatory dialog and are never deleted.
    	if(BYPreviewFilecardActivity.isNotEditableFilecard(mFilecard.getFilecardId()))
    	{
    		BYDialogCreator.getInstance(getActivity()).createFilecardNotDeletable();
    		return;
    	}
    	
    	// Nothing is deleted until the confirmation dialog calls this. The row is removed before
    	// the host is told, so the host reacts to a card that is already gone.
    	Callable<Void> callback = new Callable<Void>() {
			public Void call() throws Exception {
		    	MeltaVex2.dataManager().getFilecardDAO().deleteFilecard(mFilecard);
		    	mCallback.onDeleteFilecard();
		    	return null;
		    }
		};
		
		BYDialogCreator.getInstance(getActivity()).createFilecardDeletionConfirmationDialog(callback);
    }
    
    private void favouriteFilecard()
    {
    	// The in-memory flag is flipped first, and its new value is what gets persisted. A card
    	// that was not a favourite is written as favourite = true.
    	mFilecard.setFavourite(!mFilecard.isFavourite());
    	MeltaVex2.dataManager().getFilecardUserDataDAO().favouriteFilecard(mFilecard.getFilecardId(), mFilecard.isFavourite());
    	// Refreshed after the favourite write, so the overview counts include the change just
    	// made.
    	MeltaVex2.dataManager().getStatisticsOverviewDAO().updateStatisticsOverviewTable();
    	switchFavouriteButtonVisibility();
    }
    
    /**
     * Despite its name, this swaps the star icon between the filled and the outline drawable
     * rather than changing visibility.
     */
    public void switchFavouriteButtonVisibility() 
    {
    	if (mMenu != null) 
		{
			Drawable d = ContextCompat.getDrawable(getActivity(), (mFilecard.isFavourite() ? R.drawable.ic_action_star_filled : R.drawable.ic_action_star));
			mMenu.findItem(R.id.action_favourite).setIcon(d);
		}
    }
    
	private void editFilecard()
	{
		if(BYPreviewFilecardActivity.isNotEditableFilecard(mFilecard.getFilecardId()))
    	{
    		BYDialogCreator.getInstance(getActivity()).createFilecardNotEditable();
    		return;
    	}
		
		Bundle bundle = new Bundle();
		// The form activity reads the lesson and the card from these two keys.
		bundle.putLong("parentLesson", this.mFilecard.getLessonId());
		bundle.putLong("filecardId", this.mFilecard.getFilecardId());
		
		Intent intent = new Intent(getActivity(), BYFilecardWebviewFormActivity.class);
		intent.putExtras(bundle);
		
		startActivity(intent);
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.contentview_fragment_screen_slide_page, container, false);
		mWebView = rootView.findViewById(R.id.fragment_info_webview);

		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

		// mFilecard is first assigned here. Menu and click handlers that read it depend on this
		// having run.
		mFilecard = (BYFilecard) getArguments().getSerializable(INTENT_KEY_FILECARD);

		// The edit FAB appears only for editable cards and only when
		// BuildConfig.ENABLE_CREATE_CONTENT is set. Otherwise the WebView has no FAB and its
		// scroll handler does nothing.
		if (!BYPreviewFilecardActivity.isNotEditableFilecard(mFilecard.getFilecardId()) &&
				BuildConfig.ENABLE_CREATE_CONTENT) {
			FloatingActionButton fabMenuButton = rootView.findViewById(R.id.fab_edit);
			// Handing the FAB to the WebView lets its scroll handler hide and show the button.
			mWebView.setFAB(fabMenuButton);
			fabMenuButton.setVisibility(View.VISIBLE);

			fabMenuButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					editFilecard();
				}
			});
		}
		
		return rootView;
	}
	
	public interface BYFilecardFragmentCallback {
		void onDeleteFilecard();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page is rebuilt every time the fragment resumes, so the choices are loaded again
		// from the DAO each time it returns to the foreground.
		loadFilecard();
	}

	private void loadFilecard() {
		// A fresh bridge is created per load, so choice selections from an earlier load never
		// carry over.
		BYJavaScriptInterface jsi = new BYJavaScriptInterface(getContext());

		mHTMLBuilder = new BYHTMLBuilderFilecardPreview(getContext(), jsi);
        if(mFilecard instanceof BYFilecardMultipleChoice){
        	BYFilecardMultipleChoice multipleChoiceCard = (BYFilecardMultipleChoice)mFilecard;
        	List<BYChoice> choices = MeltaVex2.dataManager().getFilecardDAO().loadChoices(multipleChoiceCard);
        	// With an empty choice list the card keeps whatever choices it had and the bridge gets
        	// no count. For example, [wrong, right, right] leads to setNumberOfChoices(3), then
        	// selectChoice(1, true) and selectChoice(2, true).
        	if(choices.size() > 0) {
        		multipleChoiceCard.setChoices(choices);
        		jsi.setNumberOfChoices(choices.size());
        		for (int i = 0; i < choices.size(); i++) {
            		if(choices.get(i).isRight())
            			jsi.selectChoice(i, true);
            	}
        	}
        	mFilecard = multipleChoiceCard;
        }

        // Construct the html content of the filecard and load it into the webview
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// The bridge is registered before the content is loaded so page scripts can call it under
		// the name "BYJavaScriptInterface".
		mWebView.addJavascriptInterface(jsi, "BYJavaScriptInterface");
		// The "preview" argument tells the shared loader which page variant to render with the
		// preview builder.
		BYWebViewActivity.loadContentToWebview(mWebView, mFilecard, mHTMLBuilder, BYWebViewActivity.BODY_STYLE_CLASS_PREVIEW);
	}

	/**
	 * A WebView that hides an attached FAB once the content scrolls down.
	 */
	public static class ScrollableWebView extends WebView {
		private FloatingActionButton fab;

		public ScrollableWebView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public void setFAB(FloatingActionButton fab) {
			this.fab = fab;
		}

		@Override
		public void onScrollChanged(int l, int t, int oldl, int oldt) {
			super.onScrollChanged(l, t, oldl, oldt);

			if (fab != null) {
				// Hide the fab once scrolled down, show it again near the top
				Log.d("Scrolling", "l: " + l + " t: " + t + " oldl: " + oldl + " oldt: " + oldt);
				// The threshold is the top offset t in pixels. At t = 51 the FAB hides, and at t =
				// 50 or less it shows again.
				if (t > 50)
					fab.hide(true);
				else
					fab.show(true);
			}
		}
	}
}
