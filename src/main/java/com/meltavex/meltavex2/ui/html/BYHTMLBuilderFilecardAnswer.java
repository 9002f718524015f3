/*
 * Builds the answer side of a filecard, with body content that depends on the card type. For cloze
 * cards, the user's filled blanks are taken from BYJavaScriptInterface, graded against the stored
 * answers and marked inline. Text cards show the formatted answer. Multiple-choice cards show the
 * question followed by one templated row per choice, with state icons and optional explanation
 * tabs. The shared javaScriptInterface is read for selections and cloze input and is written with
 * whether the cloze was fully correct, so it has to hold the current input when the page is built.
 */
package com.meltavex.meltavex2.ui.html;

import android.content.Context;

import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.model.BYChoice;
import com.meltavex.meltavex2.model.BYClozeInputItem;
import com.meltavex.meltavex2.model.BYFilecard;
import com.meltavex.meltavex2.model.BYFilecardCloze;
import com.meltavex.meltavex2.model.BYFilecardMultipleChoice;
import com.meltavex.meltavex2.model.BYFilecardText;

import java.util.regex.Matcher;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Entities;
import org.jsoup.select.Elements;

public class BYHTMLBuilderFilecardAnswer extends BYHTMLBuilderFilecard {
    /**
     * Placeholders in choice_answer.template. The backslash escapes the dollar sign so that
     * replaceAll matches it literally.
     */
    private static final String IMG_CHOICE = "\\$IMG_CHOICE";
    private static final String CHOICE_TEXT = "\\$CHOICE_TEXT";
    private static final String CHOICE_INDEX = "\\$CHOICE_INDEX";
    private static final String STATE = "\\$STATE";
    private static final String EXPLANATION_TEXT = "\\$EXPLANATION_TEXT";
    /**
     * Template text cached after the first load from assets.
     */
    private String choiceTemplate;
    private BYJavaScriptInterface javaScriptInterface;


    public BYHTMLBuilderFilecardAnswer(Context context, BYJavaScriptInterface javaScriptInterface) {
        super(context);
        this.javaScriptInterface = javaScriptInterface;
    }

    @Override
    public String buildHTMLBodyContent(BYFilecard filecard) {
        // The default build always reveals the correct answers.
        return buildHTMLBodyContent(filecard, true);
    }

    public String buildHTMLBodyContent(BYFilecard filecard, boolean showCorrectAnswer) {

        String answerContent = "";

        // A null card, or a type none of the branches below handles, yields an empty body.
        if (filecard == null) return "";

        if (filecard instanceof BYFilecardCloze) {
            answerContent += buildHTMLClozeAnswer((BYFilecardCloze) filecard, BYJavaScriptInterface.getClozeString());
        } else if (filecard instanceof BYFilecardText) {
            answerContent += "<div class=\"answer\">" + BYFilecardFormatter.formatHTMLFilecardText(((BYFilecardText) filecard).getAnswer(), context) + "</div>";
        } else if (filecard instanceof BYFilecardMultipleChoice) {
            answerContent += "<div class=\"question\">" + BYFilecardFormatter.formatHTMLFilecardText(filecard.getQuestion(), context) + "</div>";
            answerContent += buildMultipleChoiceContent((BYFilecardMultipleChoice) filecard, showCorrectAnswer);
        }

        return answerContent;
    }

    @Override
    protected String buildJavascript() {
        String script = super.buildJavascript();
        // Appended after filecard.js: it jumps to the choices anchor and defines toggle for the
        // explanation tabs.
        script += "\nwindow.location.hash='#choices';";
        script += getJs_ToggleFunction();
        return script;
    }


    protected String buildChoiceContent(BYChoice choice, int i, boolean showCorrectAnswers) {

        // The selection is looked up by the choice's position, so i has to match the order the
        // question page used.
        boolean selected = javaScriptInterface.getSelection(i);
        String img = getChoiceImage(choice.isRight(), selected, ".svg", showCorrectAnswers);
        String answer = BYFilecardFormatter.formatHTMLFilecardText(choice.getAnswer(), context);

        String state = "wrong";
        if (choice.isRight()) {
            state = "correct";
        }

        final String explanation = choice.getExplanation();
        String explanationTab = "";
        if (explanation != null && explanation.length() > 0) {
            String explanationContent = BYFilecardFormatter.formatHTMLFilecardText(explanation, context);

            // The explanation button and panel share index i; the panel's id exp_i is the one
            // toggle(i) targets.
            explanationTab = "<div class=\"explanation_tab\">"
                    + "<div id=\"expBtn_" + i + "\" class=\"explanation_button\"> " + getContext().getString(R.string.filecard_choice_button_info)
                    + "</div>"
                    + "<div id=\"exp_" + i + "\" class=\"explanation\">" + explanationContent + "</div>"
                    + "</div>";
        }

        String html = getChoiceTemplate();
        // Index, state and icon path are inserted directly. Answer and explanation text go through
        // quoteReplacement, so a $ or backslash in card content is not read as a group reference.
        html = html.replaceAll(CHOICE_INDEX, i + "");
        html = html.replaceAll(STATE, state);
        html = html.replaceAll(IMG_CHOICE, img);
        html = html.replaceAll(CHOICE_TEXT, Matcher.quoteReplacement(answer));
        html = html.replaceAll(EXPLANATION_TEXT, Matcher.quoteReplacement(explanationTab));

        return html;
    }

    /**
     * Example: with answers shown, a right unselected choice gives choice_unselected_right.svg and
     * a wrong selected one gives choice_selected_wrong.svg, while a wrong unselected one uses
     * plain choice_unselected. With answers hidden, only the selection matters.
     */
    private String getChoiceImage(final boolean isRightAnswer, final boolean isSelected, final String extension, final boolean showCorrectAnswer) {
        String iconBasePath = "file:///android_asset/";

        if (showCorrectAnswer) {
            if (isRightAnswer) {
                return iconBasePath + (isSelected ? "choice_selected_right" : "choice_unselected_right") + extension;
            } else {
                return iconBasePath + (isSelected ? "choice_selected_wrong" : "choice_unselected") + extension;

            }
        } else {
            return iconBasePath + "choice_" + (isSelected ? "selected" : "unselected") + extension;
        }

    }

    protected String buildMultipleChoiceContent(BYFilecardMultipleChoice filecard, boolean showCorrectAnswer) {
        String choicesContent = "";

        // Indices start at 0 and follow list order, matching the selection lookup in
        // buildChoiceContent.
        int i = 0;
        for (BYChoice choice : filecard.getChoices()) {
            choicesContent += buildChoiceContent(choice, i++, showCorrectAnswer);
        }

        choicesContent = getHTML_headlineBox("", context.getString(R.string.filecard_headline_answers), choicesContent);

        return choicesContent;
    }


    protected String buildHTMLClozeAnswer(BYFilecardCloze cloze, String inputElements) {
        String clozeAnswer;

        // The cloze starts as correct and is set false at the first blank that fails; a cloze with
        // no answer elements stays correct.
        javaScriptInterface.setIsClozeCorrect(true);

        Document answerDocument = Jsoup.parse(cloze.getAnswer(), "");
        // Pretty printing is off so the text's whitespace is not changed. XHTML escaping with an
        // ASCII charset writes non-ASCII characters as numeric entities.
        answerDocument.outputSettings().prettyPrint(false);
        answerDocument.outputSettings().escapeMode(Entities.EscapeMode.xhtml);
        answerDocument.outputSettings().charset("ASCII");

        // Each answer element in the input pairs a blank's uuid, in correctAnswer, with the text
        // the user typed.
        Document filledBlanks = Jsoup.parse(inputElements, "");
        Elements answers = filledBlanks.select("answer");

        for (Element answer : answers) {
            // load answers by <answer correctAnswer=\"uuid\">result</answer>
            Elements inputTag;

            String uuidAnswer = answer.attr("correctAnswer");
            String filledAnswer = answer.text();
            String expectedAnswer = "";

            // Every element carrying this uuid is updated. If none match, the attribute changes do
            // nothing, but grading still runs.
            inputTag = answerDocument.getElementsByAttributeValue("uuid", uuidAnswer);
            inputTag.attr("class", "inputItem inputItemAnswer answerItem");

            // get right answer
            if (cloze.getClozedMap().get(uuidAnswer) != null) {
                expectedAnswer = ((BYClozeInputItem) cloze.getClozedMap().get(uuidAnswer)).getAnswer();
            }

            inputTag.attr("answer", expectedAnswer);

            // An answer is wrong unless it matches exactly, or matches ignoring case on a card
            // that is not case sensitive. Example: expected 'Paris' and typed 'paris' is right
            // only when isCasesensitive is false.
            if (!expectedAnswer.equals(filledAnswer) &&
                    !(expectedAnswer.equalsIgnoreCase(filledAnswer) && !cloze.isCasesensitive())) {
                // wrong answer
                javaScriptInterface.setIsClozeCorrect(false);
                inputTag.addClass("wrong");

                if (filledAnswer.equals("")) {
                    // missed to answer
                    inputTag.addClass("emptyAnswerColorWrong");
                } else {
                    inputTag.addClass("answerColorWrong");
                }
            } else {
                inputTag.addClass("right");

                if (filledAnswer.equals("")) {
                    // missed to answer
                    inputTag.addClass("emptyAnswerColorRight");
                } else {
                    inputTag.addClass("answerColorRight");
                }
            }
            // Inputs inside the matched elements become spans, and the content is replaced by the
            // escaped typed text, so the blank shows as plain text.
            inputTag.select("input").tagName("span");
            inputTag.html(Entities.escape(filledAnswer));
        }

        // Wraps the graded text in a sidebar layout. The sidebar holds a hint and an empty answer
        // span; the pusher holds the question markup as stored and the graded answer HTML.
        clozeAnswer = "<body class=\"pushable\">\n";
        clozeAnswer += "<div id=\"slide-menu-answer\" class=\"ui sidebar bottom wrongAnswerSidebar\" style>\n";
        clozeAnswer += "<div class=\"rightAnswer inputItems\">\n";
        clozeAnswer += "<span id=\"hint\">" + getContext().getString(R.string.filecard_cloze_correct_answer_text) + "</span>\n";
        clozeAnswer += "<span id=\"answer\"></span>\n";
        clozeAnswer += "</div>\n";
        clozeAnswer += "</div>\n";
        clozeAnswer += "<div class=\"pusher\">\n";
        clozeAnswer += "<div class=\"question cloze\">\n";
        clozeAnswer += cloze.getQuestion() + "\n";
        clozeAnswer += "</div>\n";
        clozeAnswer += "<div class=\"answer\">\n";
        clozeAnswer += answerDocument.body().html();
        clozeAnswer += "\n</div>\n";

        // add height to scroll after last element
        clozeAnswer += "<div style=\"display: block; height: 4px\"></div>\n";
        clozeAnswer += "</div>";
        clozeAnswer += "</body>\n";

        // The whole assembled markup goes through the formatter, so media in both the question and
        // the answer are rewritten.
        return BYFilecardFormatter.formatHTMLFilecardText(clozeAnswer, context);
    }


    private String getChoiceTemplate() {
        // Loaded on first use and reused for every choice and later build.
        if (choiceTemplate == null) {
            choiceTemplate = loadTemplate(context, "choice_answer.template");
        }

        return choiceTemplate;
    }


}
