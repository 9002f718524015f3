package com.meltavex.meltavex2.ui.html;

import android.content.Context;

import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.model.BYChoice;
import com.meltavex.meltavex2.model.BYFilecard;
import com.meltavex.meltavex2.model.BYFilecardCloze;
import com.meltavex.meltavex2.model.BYFilecardMultipleChoice;

/**
 * Question side of a card. A multiple-choice card lists its choices, which the user ticks on the
 * page (through BYJavaScriptInterface.toggleChoice); a cloze card shows its text with the gaps as
 * input fields, which the page's getInputValues() reports.
 */
public class BYHTMLBuilderFilecardQuestion extends BYHTMLBuilderFilecard {

    private BYJavaScriptInterface javaScriptInterface;

    public BYHTMLBuilderFilecardQuestion(Context context, BYJavaScriptInterface javaScriptInterface) {
        super(context);
        this.javaScriptInterface = javaScriptInterface;
    }

    @Override
    protected String buildHTMLBodyContent(BYFilecard filecard) {
        if (filecard == null) return "";

        String questionContent = "";
        if (filecard instanceof BYFilecardCloze) {
            questionContent += "<div class=\"question cloze\">" + BYFilecardFormatter.formatHTMLFilecardText(filecard.getQuestion(), context) + "</div>";
            questionContent += "<div class=\"answer cloze\">" + BYFilecardFormatter.formatHTMLFilecardText(((BYFilecardCloze) filecard).getAnswer(), context) + "</div>";
        } else {
            questionContent += "<div class=\"question\">" + BYFilecardFormatter.formatHTMLFilecardText(filecard.getQuestion(), context) + "</div>";
            if (filecard instanceof BYFilecardMultipleChoice) {
                questionContent += buildChoices((BYFilecardMultipleChoice) filecard);
            }
        }
        return questionContent;
    }

    @Override
    protected String buildJavascript() {
        // filecard.js lets the user tick the choices only on this page.
        return super.buildJavascript() + "\nvar choicesSelectable = true;\n";
    }

    /**
     * The choices without their state and explanation; the icon shows whether the user ticked it.
     */
    private String buildChoices(BYFilecardMultipleChoice filecard) {
        String template = loadTemplate(context, "choice_answer.template");
        String choicesContent = "";
        int i = 0;
        for (BYChoice choice : filecard.getChoices()) {
            String img = "file:///android_asset/" + (javaScriptInterface.getSelection(i) ? "choice_selected" : "choice_unselected") + ".svg";
            choicesContent += template.replace("$CHOICE_INDEX", String.valueOf(i))
                    .replace("$STATE", "open")
                    .replace("$IMG_CHOICE", img)
                    .replace("$EXPLANATION_TEXT", "")
                    .replace("$CHOICE_TEXT", BYFilecardFormatter.formatHTMLFilecardText(choice.getAnswer(), context));
            i++;
        }
        return getHTML_headlineBox("", context.getString(R.string.filecard_headline_answers), choicesContent);
    }
}
