package com.meltavex.meltavex2.ui.list;

import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.model.BYGlossary;

/**
 * A glossary search hit: the term, and below it the part of the definition around the first
 * match of the query, with every match of the query in bold. A tap opens the entry like a
 * glossary row.
 */
public class BYGlossarySearchResultListItem extends BYGlossaryListItem {

    /**
     * Characters of the definition shown before the first match.
     */
    private static final int EXCERPT_LEAD = 30;
    private static final int EXCERPT_LENGTH = 120;

    private String query;

    public BYGlossarySearchResultListItem(BYGlossary glossary, String query) {
        super(R.layout.listitem_glossary_search_result, glossary);
        this.query = query;
    }

    @Override
    public void fillListItem(View v) {
        String term = Html.fromHtml(glossary.getTerm()).toString();
        ((TextView) v.findViewById(R.id.listitem_glossary_term)).setText(highlight(term));

        String definition = Html.fromHtml(glossary.getSearchableDefinition()).toString()
                .replaceAll("\\s+", " ").trim();
        int match = definition.toLowerCase().indexOf(query.toLowerCase());
        int start = Math.max(0, match - EXCERPT_LEAD);
        int end = Math.min(definition.length(), start + EXCERPT_LENGTH);
        String excerpt = (start > 0 ? "…" : "") + definition.substring(start, end)
                + (end < definition.length() ? "…" : "");
        ((TextView) v.findViewById(R.id.listitem_glossary_excerpt)).setText(highlight(excerpt));
    }

    private SpannableString highlight(String text) {
        SpannableString spannable = new SpannableString(text);
        if (query.isEmpty()) {
            return spannable;
        }
        String lower = text.toLowerCase();
        String lowerQuery = query.toLowerCase();
        int index = lower.indexOf(lowerQuery);
        while (index >= 0) {
            spannable.setSpan(new StyleSpan(Typeface.BOLD), index, index + lowerQuery.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            index = lower.indexOf(lowerQuery, index + lowerQuery.length());
        }
        return spannable;
    }
}
