/*
 * Rewrites stored filecard HTML before it is shown in a WebView. First, img tags get a default
 * mediatype; when size checking is on, oversized local images are swapped for a placeholder. Then
 * video tags and audio tags are replaced by cover images that carry the media filename in their
 * name attribute. formatHTMLFilecardText is the entry point and runs the image pass first, then
 * the video pass, then the audio pass.
 */
package com.meltavex.meltavex2.ui.html;

import android.content.Context;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.model.BYMedia;
import com.meltavex.meltavex2.ui.filecards.BYFilecardWebviewFormActivity;

import java.io.File;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

public class BYFilecardFormatter {
    /**
     * Threshold in whole megabytes, compared against a size that integer division truncates.
     */
    private static final long IMAGE_SIZE_LIMIT = 5;

    private static String modifyImgTags(String text, boolean sizeProofEnabled) {

        // The XML parser does not wrap the markup in html, head and body elements, so the output
        // keeps the shape of the input fragment.
        Document doc = Jsoup.parse(text, "",  org.jsoup.parser.Parser.xmlParser());

        Elements tagList = doc.select("img");


        for(Element img : tagList) {
            if (img.attr("mediatype").isEmpty()) {
                img.attr("mediatype", "image");
            }

            String src = img.attr("src");

            if (sizeProofEnabled) {

                // The src holds a media filename without an extension; the extension from the
                // media DAO is appended to find the file in the app's file directory. A missing
                // file has length 0 and is kept as it is.
                File imgFile = new File(MeltaVex2.fileSystemDirectory, src + MeltaVex2.dataManager().getMediaDAO().getExtensionFromMedia(src));
                // Example: 5,500,000 bytes gives 5371 KB and then 5 MB, which reaches the limit;
                // 5,242,879 bytes gives 4 MB and is kept.
                long imgSizeInMB = (imgFile.length() / 1024) / 1024;

                if (imgSizeInMB >= IMAGE_SIZE_LIMIT) {
                    img.attr("src", "file:///android_asset/placeholder_img.svg");
                    // The original src is kept in replaced_src, so the full image can still be
                    // found after the swap.
                    img.attr("replaced_src", src);
                    img.attr("width", "70");
                    img.attr("height", "70");
                }
            }
        }

        return doc.html();

    }

    private static String replaceVideoAndAudioImgTags(String text, Context context) {
        return replaceAudioTag(replaceVideoTag(text, context));
    }

    private static String replaceAudioTag(String text) {
        // Jsoup only finds the tags and reads their src. The replacement is done by regex on the
        // raw string, at the first textual tag that contains that filename.
        Document html = Jsoup.parse(text);
        Elements audios = html.select("audio");
        for (Element audio : audios) {
            String md5 = audio.attr("src");
            String originalName = getOriginalNameFromMedia(md5);

            // The pattern matches only tags with no child elements, because the body may not
            // contain '<'. Pattern.quote keeps characters such as dots in the filename literal.
            // Audio covers always get cloudid 0.
            text = text.replaceFirst("<audio[^>]*" + Pattern.quote(md5) + "[^>]*>[^<]*</audio>", "<div class='clearleft'><img src='file:///android_asset/Audio-Stream.png' name='" + md5 + "' cloudid='0' class='audio_cover' mediaType='audio'/></div>");
        }
        return text;
    }

    private static String getOriginalNameFromMedia(String md5) {

        BYMedia media = MeltaVex2.dataManager().getMediaDAO().loadMediaByFilename(md5);

        if(media !=null) {
            return media.getOriginalName();
        } else {
            return "";
        }

    }

    private static String replaceVideoTag(String text, Context context) {
        Document html = Jsoup.parse(text);
        Elements videos = html.select("video");
        for (Element video : videos) {
            String md5 = video.attr("src");
            // Unlike the audio cover, the video cover carries the cloud id looked up for the
            // filename.
            Long cloudId = MeltaVex2.dataManager().getMediaDAO().getCloudIdFromMedia(md5);
            String originalName = getOriginalNameFromMedia(md5);

            text = text.replaceFirst("<video[^>]*" + Pattern.quote(md5) + "[^>]*>[^<]*</video>", "<div class='clearleft'><img src='file:///android_asset/Video-Stream.png' name='" + md5 + "' cloudid='" + cloudId + "' class='audio_cover' mediaType='video'/></div>");
        }
        return text;
    }


    public static String formatHTMLFilecardText(String text, Context context) {
        // Size checking is off only when the context's class is exactly
        // BYFilecardWebviewFormActivity; a subclass of it would still be checked.
        text = modifyImgTags(text, !context.getClass().equals(BYFilecardWebviewFormActivity.class));
        text = replaceVideoAndAudioImgTags(text, context);
        return text;
    }
}
