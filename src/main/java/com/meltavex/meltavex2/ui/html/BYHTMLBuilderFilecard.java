/*
 * Assembles a complete HTML page for showing a filecard in a WebView. buildHTML stores the card
 * and picks stylesheets and script includes depending on whether the card is a cloze. It gets the
 * body from the subclass's buildHTMLBodyContent and the inline script from the overridable
 * buildJavascript, then concatenates fonts, scripts, styles and body into one document. Subclasses
 * share loadTemplate for reading asset text, and the headline-box and toggle helpers for their
 * markup.
 */
package com.meltavex.meltavex2.ui.html;

import android.content.Context;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.BuildConfig;
import com.meltavex.meltavex2.model.BYFilecard;
import com.meltavex.meltavex2.model.BYFilecardCloze;
import com.meltavex.meltavex2.ui.util.StyleSheetColorizer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public abstract class BYHTMLBuilderFilecard {
    protected Context context;
    private BYFilecard filecard;
    /**
     * Extra markup appended after the subclass's body content; its getter reads null as empty.
     */
    private String additionalBodyContaint;

    public BYHTMLBuilderFilecard(Context context) {
        this.context = context;
    }


    public String buildHTML(BYFilecard filecard, String additionalBodyCssClassContainer) {

        // The card is stored before the body is built, so subclass code that calls getFilecard
        // during the build sees this card.
        this.filecard = filecard;

        String html = "";

        // A build flag decides whether filecard_custom.css is loaded as a third stylesheet.
        boolean supportfilecardStyleInjection = BuildConfig.FILECARD_CUSTOM_CSS;
        String cssStylesheet = supportfilecardStyleInjection ?
                StyleSheetColorizer.loadReColoredCssStyles("filecard_formattable.css", "style_formattable.css", "filecard_custom.css")
                :
                StyleSheetColorizer.loadReColoredCssStyles("filecard_formattable.css", "style_formattable.css");


        String style = String.format("<style>%s</style>", cssStylesheet);


        boolean isCloze = (filecard instanceof BYFilecardCloze);
        String javascript = "";

        // Non-cloze cards load only jQuery. Cloze cards load a different jQuery plus the autosize,
        // sidebar and input-item controller scripts and the sidebar stylesheet.
        if (!isCloze) {
            javascript += "<script type='text/javascript' src='" + "file:///android_asset/jquery-1.8.1.min.js" + "'></script>\n";
        } else {
            javascript += "<script type='text/javascript' src='" + "file:///android_asset/inputItemSidebar/jquery.min.js" + "'></script>\n";

            javascript += "<script type=\"text/javascript\" src=\"file:///android_asset/inputItemSidebar/jquery.autosize.input.min.js\"></script>\n";

            javascript += "<script type=\"text/javascript\" src=\"file:///android_asset/inputItemSidebar/sidebar.js\"></script>\n";

            javascript += "<script type=\"text/javascript\" src=\"file:///android_asset/inputItemSidebar/sidebar_inputItems_controller.min.js\"></script>\n";

            javascript += "<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/inputItemSidebar/sidebar.css\">\n";
        }

        // fastbutton.js and the inline script are added for every card type, after the library
        // includes, so the inline code runs once jQuery has loaded.
        javascript += "<script type='text/javascript' src='" + "file:///android_asset/fastbutton.js" + "'></script>\n";

        javascript += "\n<script type='text/javascript'>\n"
                + buildJavascript()
                + "\n</script>\n";


        String content = buildHTMLBodyContent(filecard);
        content += getAdditionalBodyContaint();

        html += "<!DOCTYPE HTML>\n";
        html += isCloze ? "<html id='cloze'>\n" : "<html>\n";
        html += "<head>\n";
        // Font declarations that the media DAO produces for this card open the head.
        html += MeltaVex2.dataManager().getMediaDAO().loadsFontForWebview(filecard);
        html += javascript;
        html += style;
        html += "</head>\n";
        // The class string is inserted as given, without escaping.
        html += "<body class='" + additionalBodyCssClassContainer + "'>\n";
        html += content;
        html += "</body>\n";
        html += "</html>\n";

        return html;
    }

    protected String buildJavascript() {
        return loadTemplate(context, "filecard.js");
    }

    protected abstract String buildHTMLBodyContent(BYFilecard filecard);


    public BYFilecard getFilecard() {
        return filecard;
    }

    public void setFilecard(BYFilecard filecard) {
        this.filecard = filecard;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }


    /**
     * Reads an asset as UTF-8 in chunks of 1024 chars. On IOException the stack trace is printed
     * and whatever was read so far is returned, possibly empty, so callers never get null.
     */
    protected static String loadTemplate(Context context, String name) {
        String template = "";
        try (InputStream is = context.getAssets().open(name)) {
            Reader rd = new InputStreamReader(is, "UTF-8");

            int n;
            char[] buffer = new char[1024];
            while ((n = rd.read(buffer)) != -1) {
                template += String.valueOf(buffer, 0, n);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return template;
    }

    public String getHTML_headlineBox(String style, String heading) {
        return getHTML_headlineBox(style, heading, "");
    }

    /**
     * With null or empty content only a plain heading div is returned; otherwise the heading gets
     * the mc class and the content is wrapped in a table_choices table with the given style class.
     * Example: getHTML_headlineBox("", h) yields just <div class='heading'>h</div>.
     */
    protected String getHTML_headlineBox(String style, String heading, String content) {
        String h = "";
        h += "<div class='heading'>" + heading + "</div>";

        if (content == null || content.equals("")) {
            return h;
        }

        h = "<div class='heading mc'>" + heading + "</div>";
        h += "<table class='table_choices " + style + "'>\n" + content + "</table>\n";

        return h;
    }

    public String getAdditionalBodyContaint(){

        // Lazily turns an unset value into an empty string, so buildHTML can append it without a
        // null check.
        if (additionalBodyContaint == null){
            additionalBodyContaint = "";
        }
        return additionalBodyContaint;
    }

    public void setAdditionalBodyContaint(String additionalBodyContaint){
        this.additionalBodyContaint  = additionalBodyContaint;
    }

    // --------------------------------------------------------------------------------------------
    // JSCRIPT
    // --------------------------------------------------------------------------------------------
    protected String getJs_ToggleFunction() {
        // Defines toggle(i), which slides the element with id exp_i open or shut in 200 ms; the
        // answer builder gives explanation panels matching exp_ ids.
        String script = "";
        script += "\n";
        script += "function toggle(i) {";
        script += "jQuery('#exp_' + i).slideToggle(200);";
        script += "}";
        script += "\n";
        return script;
    }

    protected String getJs_checkedArray() {
        // Six boolean flags declared without var, so checked becomes a page-global.
        String script = "";
        script += "\n";
        script += "checked = new Array(false, false, false, false, false, false)";
        script += ";";
        return script;
    }
}
