package com.meltavex.meltavex2.ui.html;

import android.content.Context;

import com.meltavex.meltavex2.model.BYFilecard;
import com.meltavex.meltavex2.model.BYFilecardCloze;
import com.meltavex.meltavex2.model.BYFilecardMultipleChoice;

/**
 * Both sides of a card on one page, for the card preview of the catalogue: the question, then the
 * answer; multiple-choice answers with the right ones marked (the caller ticks them on the
 * bridge), a cloze card with its gap text.
 */
public class BYHTMLBuilderFilecardPreview extends BYHTMLBuilderFilecardAnswer {

    public BYHTMLBuilderFilecardPreview(Context context, BYJavaScriptInterface javaScriptInterface) {
        super(context, javaScriptInterface);
    }

    @Override
    public String buildHTMLBodyContent(BYFilecard filecard) {
        if (filecard == null) return "";

        if (filecard instanceof BYFilecardMultipleChoice) {
            // The answer side of a multiple-choice card already starts with the question.
            return super.buildHTMLBodyContent(filecard);
        }

        String previewContent = "<div class=\"question\">" + BYFilecardFormatter.formatHTMLFilecardText(filecard.getQuestion(), context) + "</div>";
        if (filecard instanceof BYFilecardCloze) {
            previewContent += "<div class=\"answer cloze\">" + BYFilecardFormatter.formatHTMLFilecardText(((BYFilecardCloze) filecard).getAnswer(), context) + "</div>";
        } else {
            previewContent += super.buildHTMLBodyContent(filecard);
        }
        return previewContent;
    }
}
