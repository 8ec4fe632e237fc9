/*
 * Turns VAST XML into Ad and Creative objects, then reshapes the ad list. parse builds a DOM,
 * keeps each Ad with an InLine or Wrapper body and never throws. resolve swaps each wrapper for
 * the ads of its fetched document, one level less per recursion, and validate keeps only playable
 * ads. Both rewrite the ads list in place, and resolve must run first, since validate drops every
 * wrapper.
 */
package com.brarevio.internal.vast;

import android.support.annotation.Nullable;

import com.brarevio.internal.util.SPXLog;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * A parsed VAST 2.0 document. Wrapper ads are followed through a {@link Resolver}; the wrapped
 * ads take over the wrapper's impression, error and tracking URLs.
 */
public class Vast {
    private static final String TAG = Vast.class.getSimpleName();

    /** Fetches the VAST document at a wrapper's URL; null when it cannot be had. */
    public interface Resolver {
        @Nullable
        String resolve(String url);
    }

    /** The ads in document order. */
    public final List<Ad> ads = new ArrayList<>();

    /** Parses a VAST document; a null, empty or malformed stream gives a document with no ads. */
    public static Vast parse(@Nullable InputStream stream) {
        Vast vast = new Vast();
        if (stream == null) {
            return vast;
        }
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            } catch (ParserConfigurationException ignored) {
                // Not supported by this parser; external entities are still read as empty below.
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            // Every external entity, whatever its public or system id, resolves to empty text, so
            // the parser reads nothing outside the given stream.
            builder.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            Document doc = builder.parse(stream);
            Element root = doc.getDocumentElement();
            // Only a root named exactly VAST yields ads; any other root gives an empty result
            // rather than an error.
            if (root != null && "VAST".equals(root.getTagName())) {
                for (Element adElement : children(root, "Ad")) {
                    Ad ad = parseAd(adElement);
                    // Ad elements with neither an InLine nor a Wrapper body come back null and are
                    // skipped, so there can be fewer ads than Ad elements.
                    if (ad != null) {
                        vast.ads.add(ad);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, a malformed stream included, ends here; ads added before it stay in the
            // list and parse still returns normally.
            SPXLog.w(TAG, "Unable to parse VAST: " + e.getMessage());
        } finally {
            try {
                stream.close();
            } catch (Exception ignored) {
            }
        }
        return vast;
    }

    private static Ad parseAd(Element adElement) {
        Element body = child(adElement, "InLine");
        boolean wrapper = false;
        if (body == null) {
            body = child(adElement, "Wrapper");
            wrapper = true;
        }
        if (body == null) {
            return null;
        }
        Ad ad = new Ad();
        // getAttribute gives "" for a missing attribute and text gives "" for a missing element,
        // so id and title are never null.
        ad.id = adElement.getAttribute("id");
        ad.title = text(child(body, "AdTitle"));
        if (wrapper) {
            // A wrapper with no VASTAdTagURI gets an empty wrapperUri, still counts as a wrapper,
            // and resolve later drops it.
            ad.wrapperUri = text(child(body, "VASTAdTagURI"));
        }
        for (Element e : children(body, "Impression")) {
            addUrl(ad.impressions, e);
        }
        for (Element e : children(body, "Error")) {
            addUrl(ad.errors, e);
        }
        // Unlike the other lookups, Pricing is found at any depth under the body and only the
        // first match counts; text that does not parse gives a price of 0.
        Element pricing = first(body, "Pricing");
        if (pricing != null) {
            ad.price = parseDouble(text(pricing));
        }
        Element creatives = child(body, "Creatives");
        if (creatives != null) {
            for (Element creativeElement : children(creatives, "Creative")) {
                Element linear = child(creativeElement, "Linear");
                if (linear != null) {
                    ad.creatives.add(parseLinear(linear));
                }
            }
        }
        Creative creative = ad.getCreative();
        if (creative != null) {
            ad.duration = creative.duration;
        }
        return ad;
    }

    private static Creative parseLinear(Element linear) {
        Creative creative = new Creative();
        creative.duration = parseDuration(text(child(linear, "Duration")));
        Element params = child(linear, "AdParameters");
        if (params != null) {
            creative.adParameters = params.getTextContent().trim();
        }
        Element tracking = child(linear, "TrackingEvents");
        if (tracking != null) {
            for (Element e : children(tracking, "Tracking")) {
                String url = text(e);
                if (!url.isEmpty()) {
                    // A Tracking element without an event attribute is filed under the empty event
                    // name; a repeated URL for one event collapses in its set.
                    creative.addTracking(e.getAttribute("event"), url);
                }
            }
        }
        Element clicks = child(linear, "VideoClicks");
        if (clicks != null) {
            String clickThrough = text(child(clicks, "ClickThrough"));
            creative.clickThrough = clickThrough.isEmpty() ? null : clickThrough;
            for (Element e : children(clicks, "ClickTracking")) {
                String url = text(e);
                if (!url.isEmpty()) {
                    creative.addTracking("clickTracking", url);
                }
            }
        }
        Element mediaFiles = child(linear, "MediaFiles");
        if (mediaFiles != null) {
            for (Element e : children(mediaFiles, "MediaFile")) {
                String url = text(e);
                String type = e.getAttribute("type").trim().toLowerCase();
                // A file needs both a URL and a type; for a repeated type only the first in
                // document order is kept, e.g. two video/mp4 files 640 and 1280 wide keep the 640
                // one.
                if (!url.isEmpty() && !type.isEmpty() && !creative.mediaFiles.containsKey(type)) {
                    // Width and height go through parseDouble and are truncated, so "640.7" gives
                    // 640 and a missing or bad value gives 0.
                    creative.mediaFiles.put(type, new MediaFile(type, e.getAttribute("apiFramework").trim(), url,
                            (int) parseDouble(e.getAttribute("width")), (int) parseDouble(e.getAttribute("height"))));
                }
            }
        }
        return creative;
    }

    /**
     * Replaces each wrapper by the ads of the document it points to, following at most
     * {@code depth} levels; a wrapper that cannot be resolved is dropped.
     */
    public void resolve(Resolver resolver, int depth) {
        List<Ad> resolved = new ArrayList<>();
        for (Ad ad : ads) {
            if (!ad.isWrapper()) {
                resolved.add(ad);
                continue;
            }
            // Wrappers past the depth limit or without a URL are dropped, not kept; with depth 2 a
            // chain wrapper, wrapper, inline ad resolves, but a third wrapper level is dropped.
            if (depth <= 0 || ad.wrapperUri.isEmpty()) {
                continue;
            }
            String xml = resolver.resolve(ad.wrapperUri);
            if (xml == null) {
                continue;
            }
            Vast wrapped = parse(new ByteArrayInputStream(xml.getBytes(Charset.forName("UTF-8"))));
            // The inner document is resolved first, so each inner ad already carries the deeper
            // wrappers' URLs before this wrapper's are added.
            wrapped.resolve(resolver, depth - 1);
            for (Ad inner : wrapped.ads) {
                inner.inherit(ad);
                resolved.add(inner);
            }
        }
        ads.clear();
        ads.addAll(resolved);
    }

    /**
     * Keeps only playable ads (inline, with a linear creative that has a media file) and tells
     * whether any is left.
     */
    public boolean validate() {
        List<Ad> valid = new ArrayList<>();
        for (Ad ad : ads) {
            Creative creative = ad.getCreative();
            // An ad survives only if it is inline and its first linear creative has at least one
            // media file; later creatives are not looked at.
            if (!ad.isWrapper() && creative != null && !creative.mediaFiles.isEmpty()) {
                valid.add(ad);
            }
        }
        ads.clear();
        ads.addAll(valid);
        return !ads.isEmpty();
    }

    /** "HH:MM:SS" or "HH:MM:SS.mmm" in seconds; 0 when absent or malformed. */
    static double parseDuration(String value) {
        // Parts split on ":", so "00:00:30.5" gives 0*3600 + 0*60 + 30.5 = 30.5 and "01:02:03"
        // gives 3723, while "30" or "" has one part and gives 0.
        String[] parts = value.trim().split(":");
        if (parts.length != 3) {
            return 0;
        }
        try {
            return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Double.parseDouble(parts[2]);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double parseDouble(String value) {
        try {
            // Null, blank or non-numeric text gives 0, so callers cannot tell a missing value from
            // a real 0.
            return value == null || value.trim().isEmpty() ? 0 : Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void addUrl(java.util.Set<String> urls, Element e) {
        String url = text(e);
        if (!url.isEmpty()) {
            urls.add(url);
        }
    }

    private static String text(Element e) {
        return e == null ? "" : e.getTextContent().trim();
    }

    private static Element child(Element parent, String name) {
        List<Element> list = children(parent, name);
        return list.isEmpty() ? null : list.get(0);
    }

    private static Element first(Element parent, String name) {
        NodeList nodes = parent.getElementsByTagName(name);
        return nodes.getLength() > 0 ? (Element) nodes.item(0) : null;
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> list = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            // Names are compared exactly, prefix included, so a tag written as "vast:Ad" does not
            // match "Ad".
            if (node.getNodeType() == Node.ELEMENT_NODE && name.equals(node.getNodeName())) {
                list.add((Element) node);
            }
        }
        return list;
    }
}
