package com.meltavex.meltavex2.ui.util;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.log.BYLogSettings;
import com.meltavex.meltavex2.log.BYLogger;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads the card style sheets from the assets and puts the app's colours into them: a placeholder
 * "@color/name" in a style sheet becomes the hex value of the colour resource of that name.
 */
public class StyleSheetColorizer {

    private static final Pattern COLOR_PLACEHOLDER = Pattern.compile("@color/(\\w+)");

    /**
     * The named asset style sheets, recoloured and joined in the given order. A sheet that can't
     * be read is logged and left out.
     */
    public static String loadReColoredCssStyles(String... cssNames) {
        Context context = MeltaVex2.applicationContext;
        StringBuilder styles = new StringBuilder();
        for (String cssName : cssNames) {
            try (InputStream in = context.getAssets().open(cssName)) {
                styles.append(reColor(IOUtils.toString(in, StandardCharsets.UTF_8))).append('\n');
            } catch (IOException e) {
                BYLogger.log(StyleSheetColorizer.class.getName(), BYLogSettings.Module.UI, BYLogSettings.Level.e,
                        "Style sheet " + cssName + " can't be read: " + e.getMessage());
            }
        }
        return styles.toString();
    }

    /**
     * The colour resource as CSS hex, e.g. "#1E5AA8".
     */
    public static String toHexColor(int colorRes) {
        return String.format("#%06X", 0xFFFFFF & ContextCompat.getColor(MeltaVex2.applicationContext, colorRes));
    }

    private static String reColor(String css) {
        Context context = MeltaVex2.applicationContext;
        Matcher matcher = COLOR_PLACEHOLDER.matcher(css);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            int colorRes = context.getResources().getIdentifier(matcher.group(1), "color", context.getPackageName());
            String replacement = colorRes == 0 ? matcher.group() : toHexColor(colorRes);
            matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
