/*
 * Lists glossary entries and loads them page by page as the user scrolls near the end of the list.
 * The search field in the action bar lowercases a submitted query and opens
 * BYGlossarySearchResultsActivity with it. That activity also receives the current search mode,
 * which the two sub-menu entries switch between full-text and term search. The mode is kept in a
 * field until the next query is submitted.
 */
package com.meltavex.meltavex2.ui;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.model.BYGlossary;
import com.meltavex.meltavex2.ui.list.BYGlossaryListItem;

import java.util.List;

public class BYGlossaryActivity extends BYAbstractMenuActivity
{
	private ListView listView;
	private BYAbstractListViewAdapter listViewAdapter;
	/**
	 * The page size for each loadGlossary call.
	 */
	public static final int DEFAULT_ENTRY_LOAD_COUNT = 20;
	/**
	 * Holds the same value as BYGlossarySearchResultsActivity.SEARCH_MODE_FULLTEXT, so full-text
	 * search is the mode until the user picks another.
	 */
	private String searchMode = "searchModeFullText";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);
		
		this.listView = findViewById(R.id.list);
		// The adapter also handles item clicks and long clicks.
		this.listViewAdapter = new BYAbstractListViewAdapter(this);
		listView.setAdapter(listViewAdapter);
		listView.setOnItemClickListener(listViewAdapter);
		listView.setOnItemLongClickListener(listViewAdapter);
		
		this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Loading starts once fewer than five items remain below the visible window. With
				// 20 items, first visible 12 and 5 visible, 17 > 15 fires a load at offset 20. An
				// empty list gives 0 > -5, which fetches the first page.
				boolean endOfListReached = (firstVisibleItem + visibleItemCount) > (totalItemCount - 5);
				if(endOfListReached)
					loadMoreContent(totalItemCount, BYGlossaryActivity.DEFAULT_ENTRY_LOAD_COUNT);
			}
		});
	}
	
	private void loadMoreContent(int currentListItemCount, int loadCount)
	{
		// The current item count is used as the offset, so each page continues where the list
		// ends.
		List<BYGlossary> glossary = MeltaVex2.dataManager().getGlossaryDAO().loadGlossary(currentListItemCount, loadCount);
		
		for (int i = 0; i < glossary.size(); i++) 
		{
			listViewAdapter.addObject(new BYGlossaryListItem(glossary.get(i)));
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
    public boolean onCreateOptionsMenu(final Menu menu) 
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_glossary, menu);
        
        // Get search manager 
        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        
        // Get search view on action bar
        final SearchView searchView = (SearchView) menu.findItem(R.id.search_glossary).getActionView();
        
        // Configure search 
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        
        // After a query is submitted go to the search results
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() 
        {
			@Override
			public boolean onQueryTextSubmit(String query)
			{
				// Focus is cleared and the view collapsed before navigating, so the keyboard and
				// the expanded field do not stay open when the user returns.
				searchView.clearFocus();
				
				searchView.onActionViewCollapsed();
				// The query is lowercased before it goes to the results activity.
				goToSearchView(query.toLowerCase());	
				
				return true;
			}
			
			@Override
			public boolean onQueryTextChange(String newText)
			{
				// Not in use
				return false;
			}
		});
        
        // The two sub-menus carry the MENU_TERM and MENU_FULLTEXT ids, which onOptionsItemSelected
        // matches to switch the mode. The order values put term search first.
        menu.addSubMenu(Menu.NONE, MENU_TERM, 1, getString(R.string.search_mode_word_search));
        menu.addSubMenu(Menu.NONE, MENU_FULLTEXT, 2, getString(R.string.search_mode_full_text));
        
        return super.onCreateOptionsMenu(menu);
    }
	
	// Start search results view and put the query and search mode into the intent which is sent to the next activity
	private void goToSearchView(String query) 
	{
	    Intent intent = new Intent(this, BYGlossarySearchResultsActivity.class);
	    
	    intent.putExtra(BYGlossarySearchResultsActivity.INTENT_EXTRA_SEARCH_QUERY, query);
	    // The mode chosen in the sub-menu at the time of submission is the one that is sent.
	    intent.putExtra(BYGlossarySearchResultsActivity.INTENT_EXTRA_SEARCH_MODE, searchMode);
	    
	    startActivity(intent);
	}
	
	private static final int MENU_FULLTEXT = 1;
	private static final int MENU_TERM     = 2;

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
    		case MENU_FULLTEXT:
    		{
    			 // Only the stored mode changes here. It takes effect on the next submitted query.
    			 searchMode = BYGlossarySearchResultsActivity.SEARCH_MODE_FULLTEXT;
                 return true;
    		}
            case MENU_TERM:
            {
            	searchMode = BYGlossarySearchResultsActivity.SEARCH_MODE_TERM;
            	return true;
            }
    	    default:
    	    	return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	protected int getLayout()
	{
		return R.layout.contentview_glossary;
	}

	@Override
	protected int getMenu()
	{
		return R.menu.navmenu_glossary;
	}
}
