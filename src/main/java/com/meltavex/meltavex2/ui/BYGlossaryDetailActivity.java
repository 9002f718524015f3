package com.meltavex.meltavex2.ui;

import android.os.Bundle;
import android.text.Html;
import android.webkit.WebView;
import android.widget.TextView;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.model.BYGlossary;
import com.meltavex.meltavex2.ui.util.StyleSheetColorizer;

/**
 * Shows a single glossary entry. Its id comes from the intent, the term is rendered from HTML into
 * a TextView, and the definition is rendered in a WebView preceded by a style block built from the
 * recolored CSS.
 */
public class BYGlossaryDetailActivity extends BYAbstractActivity
{
	private BYGlossary glossary;
	public static final String INTENT_EXTRA_GLOSSARY_ID = "GLOSSARY_ID";
	private long glossaryId;
			
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Falls back to -1 when the intent has no id.
		this.glossaryId = getIntent().getLongExtra(BYGlossaryDetailActivity.INTENT_EXTRA_GLOSSARY_ID, -1);
		this.glossary = MeltaVex2.dataManager().getGlossaryDAO().loadGlossaryById(glossaryId);

		((TextView)findViewById(R.id.tvTermDetail)).setText(Html.fromHtml(this.glossary.getTerm()));
		WebView _webView = findViewById(R.id.wvDefinitionDetail);
		String content = glossary.getDefinition();
		String styleTags = StyleSheetColorizer.loadReColoredCssStyles("filecard_formattable.css", "style_formattable.css");
		// The combined CSS is wrapped in a style element and placed in front of the definition, so
		// the WebView applies it to the definition HTML.
		styleTags = String.format("<style>%s</style>", styleTags);
		_webView.loadData(
				styleTags + content, "text/html; charset=UTF-8", "UTF-8");
	}
	
	@Override
   	public void finish() 
   	{
		super.finish();
		// Runs after super.finish so the closing transition replaces the default animation.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);	
   	}
	
	@Override
	protected int getLayout()
	{
		return R.layout.contentview_glossary_detail;
	}
}
