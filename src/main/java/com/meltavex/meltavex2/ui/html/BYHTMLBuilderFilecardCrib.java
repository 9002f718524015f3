/*
 * Renders a filecard's crib text as a body block; addGribIfAvailable adds a headline so the block
 * can be embedded in another page when the card has a crib.
 */
package com.meltavex.meltavex2.ui.html;

import android.content.Context;

import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.model.BYFilecard;

public class BYHTMLBuilderFilecardCrib extends BYHTMLBuilderFilecard {

	public BYHTMLBuilderFilecardCrib(Context context) {
		super(context);
	}

	@Override
	protected String buildHTMLBodyContent(BYFilecard filecard){
		if(filecard == null) return "";

		String cribContent = "";
        cribContent += "<div class='crib'>\n";
        cribContent += BYFilecardFormatter.formatHTMLFilecardText(filecard.getCrib(), context);
        cribContent += "\n</div>\n";

		return cribContent;
	}

	public String addGribIfAvailable(BYFilecard filecard){
		String html = "";

		// Without a crib the result is an empty string, so callers can append it unconditionally.
		if(filecard.hasCrib()) {
			html += getHTML_headlineBox("", getContext().getString(R.string.filecard_headline_crib));
			html += buildHTMLBodyContent(filecard);
		}

		return html;
	}

}
