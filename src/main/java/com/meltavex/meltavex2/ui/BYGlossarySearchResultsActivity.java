package com.meltavex.meltavex2.ui;

import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.ListView;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.model.BYGlossary;
import com.meltavex.meltavex2.ui.list.BYGlossaryEmptySearchResultsListItem;
import com.meltavex.meltavex2.ui.list.BYGlossarySearchResultListItem;

import java.util.List;

/**
 * Shows glossary search results for the query and mode passed in the intent, loading pages as the
 * list scrolls to its end. Term mode calls searchGlossaryTerm; any other mode value uses
 * searchGlossaryFull. When the very first page comes back empty, a single empty-results item is
 * added and hasResults stops further loading.
 */
public class BYGlossarySearchResultsActivity extends BYAbstractMenuActivity
{
	public static final int DEFAULT_ENTRY_LOAD_COUNT = 20;
	public static final String INTENT_EXTRA_SEARCH_QUERY = "SEARCH_QUERY";
	public static final String INTENT_EXTRA_SEARCH_MODE = "SEARCH_MODE";
	public static final String SEARCH_MODE_FULLTEXT = "searchModeFullText";
	public static final String SEARCH_MODE_TERM = "searchModeTerm";
	private ListView listView;
	private BYAbstractListViewAdapter listViewAdapter;
	private String search_query;
	private String search_mode;
	/**
	 * Becomes false only when the first page is empty. An empty later page leaves it true.
	 */
	private Boolean hasResults = true;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);
		
		this.listView = findViewById(R.id.list);
		this.listViewAdapter = new BYAbstractListViewAdapter(this);
		listView.setAdapter(listViewAdapter);
		listView.setOnItemClickListener(listViewAdapter);
		listView.setOnItemLongClickListener(listViewAdapter);
		
		search_query = getIntent().getStringExtra(INTENT_EXTRA_SEARCH_QUERY);
		search_mode = getIntent().getStringExtra(INTENT_EXTRA_SEARCH_MODE);
		
		this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// This fires only when the last item is in view. For example, with 20 items, first
				// 15 and 5 visible, 20 > 19 triggers a load at offset 20. An empty list gives 0 >
				// -1, which fetches the first page.
				boolean endOfListReached = (firstVisibleItem + visibleItemCount) > (totalItemCount - 1);
				if(endOfListReached && hasResults) { 
					loadMoreContent(totalItemCount, BYGlossarySearchResultsActivity.DEFAULT_ENTRY_LOAD_COUNT);
				}
			}
		});
	}
	
	private void loadMoreContent(int currentListItemCount, int loadCount)
	{
		List<BYGlossary> glossary;
		// search_mode comes straight from the intent, so a missing extra makes equals throw here.
		if (search_mode.equals(SEARCH_MODE_TERM)) 
		{
			glossary = MeltaVex2.dataManager().getGlossaryDAO().searchGlossaryTerm(currentListItemCount, loadCount, search_query);
		} 
		else 
		{
			glossary = MeltaVex2.dataManager().getGlossaryDAO().searchGlossaryFull(currentListItemCount, loadCount, search_query);
		}	
		
		if (glossary.size() > 0)
		{
			for (int i = 0; i < glossary.size(); i++) 
			{
				// Each result item also gets the query string.
				listViewAdapter.addObject(new BYGlossarySearchResultListItem(glossary.get(i), search_query));
			}
		} 
		else if(currentListItemCount <= 0)
		{
			hasResults = false;
			listViewAdapter.addObject(new BYGlossaryEmptySearchResultsListItem());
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
