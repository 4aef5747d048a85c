/*
 * Parses VAST XML into plain value objects: ads, each with a wrapper and/or inline part, inline
 * parts with creatives, and linear creatives with media files and click data. The static helpers
 * look only at direct children with an exact tag name, keep the first match where one element is
 * expected, and turn blank text into null. A parse failure or a non-VAST root gives null rather
 * than an exception.
 */
package co.welvito.ads.vast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A VAST document: its ads and the error URLs of its root.
 */
public class VAST {
    @NonNull private final List<Ad> ads;
    @NonNull private final List<String> errors;

    VAST(@NonNull List<Ad> ads, @NonNull List<String> errors) {
        this.ads = ads;
        this.errors = errors;
    }

    /**
     * Parses VAST XML; text that is not XML with a VAST root gives null.
     */
    @Nullable
    public static VAST fromXml(@Nullable String xml) {
        if (xml == null) {
            return null;
        }
        try {
            // The text is trimmed first because an XML declaration must be the very first
            // characters of a document; the bytes reach the parser as UTF-8.
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.trim().getBytes(StandardCharsets.UTF_8)))
                    .getDocumentElement();
            // The tag name must match exactly, so a root named "vast" or "ns:VAST" gives null.
            if (!"VAST".equals(root.getTagName())) {
                return null;
            }
            List<Ad> ads = new ArrayList<>();
            // An Ad element holding both Wrapper and InLine keeps both parts; one holding neither
            // yields an Ad whose two parts are null.
            for (Element ad : children(root, "Ad")) {
                Element wrapper = child(ad, "Wrapper");
                Element inLine = child(ad, "InLine");
                ads.add(new Ad(wrapper == null ? null : new Wrapper(text(child(wrapper, "VASTAdTagURI")), texts(wrapper, "Error")),
                        inLine == null ? null : parseInLine(inLine)));
            }
            return new VAST(ads, texts(root, "Error"));
        } catch (Exception e) {
            return null;
        }
    }

    @NonNull
    private static InLine parseInLine(@NonNull Element inLine) {
        List<Creative> creatives = new ArrayList<>();
        Element creativesElement = child(inLine, "Creatives");
        if (creativesElement != null) {
            for (Element creative : children(creativesElement, "Creative")) {
                Element linear = child(creative, "Linear");
                creatives.add(new Creative(linear == null ? null : parseLinear(linear)));
            }
        }
        return new InLine(creatives, texts(inLine, "Error"));
    }

    @NonNull
    private static Linear parseLinear(@NonNull Element linear) {
        List<MediaFile> mediaFiles = new ArrayList<>();
        Element mediaFilesElement = child(linear, "MediaFiles");
        if (mediaFilesElement != null) {
            for (Element mediaFile : children(mediaFilesElement, "MediaFile")) {
                mediaFiles.add(new MediaFile(text(mediaFile), number(mediaFile.getAttribute("width")),
                        number(mediaFile.getAttribute("height"))));
            }
        }
        Element videoClicks = child(linear, "VideoClicks");
        return new Linear(mediaFiles, videoClicks == null ? null : new VideoClicks(text(child(videoClicks, "ClickThrough"))));
    }

    @NonNull
    private static List<Element> children(@NonNull Element parent, @NonNull String tag) {
        List<Element> result = new ArrayList<>();
        // Only direct children are scanned, so an element nested one level deeper than expected is
        // not found.
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && tag.equals(((Element) node).getTagName())) {
                result.add((Element) node);
            }
        }
        return result;
    }

    @Nullable
    private static Element child(@NonNull Element parent, @NonNull String tag) {
        List<Element> children = children(parent, tag);
        // The first matching child wins; given two VideoClicks elements, only the first is read.
        return children.isEmpty() ? null : children.get(0);
    }

    @Nullable
    private static String text(@Nullable Element element) {
        if (element == null) {
            return null;
        }
        // getTextContent joins all descendant text, including CDATA sections, so a URL wrapped in
        // CDATA comes out as plain trimmed text.
        String text = element.getTextContent().trim();
        return text.isEmpty() ? null : text;
    }

    @NonNull
    private static List<String> texts(@NonNull Element parent, @NonNull String tag) {
        List<String> result = new ArrayList<>();
        for (Element element : children(parent, tag)) {
            String text = text(element);
            // Blank Error elements are dropped, so every listed URL is non-empty.
            if (text != null) result.add(text);
        }
        return result;
    }

    private static int number(@NonNull String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            // A missing attribute arrives as "", and that value, like "100px" or "1.5", fails to
            // parse and becomes 0.
            return 0;
        }
    }

    @NonNull
    public List<Ad> getAds() {
        return ads;
    }

    @NonNull
    public List<String> getErrors() {
        return errors;
    }
}
