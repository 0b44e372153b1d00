/*
 * Converts XML to a Gson JsonElement tree and back, so Gson's normal field mapping fills or reads
 * the classes. fromXml skips to the root start tag, builds the tree with readElement and passes it
 * to Gson. toXml asks Gson for a tree and lets writeElement print it. The only state is the Gson
 * instance and the sameNameList flag, both fixed at construction.
 */
package com.samsung.android.sdk.ssf.account.io.gsonxml;

import android.util.Xml;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;

/**
 * Reads and writes the store servers' XML through Gson: an element with child elements is an
 * object, an element with text only is a value, and repeated children of one name are an array
 * (or, with sameNameList, always an array).
 */
public class GsonXml {
    private final Gson mGson;
    private final boolean mSameNameList;

    /**
     * Package-private, so code outside the package gets instances through
     * GsonXmlParser.createGson.
     */
    GsonXml(Gson gson, boolean sameNameList) {
        mGson = gson;
        mSameNameList = sameNameList;
    }

    public <T> T fromXml(String xml, Class<T> classOfT) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            int event = parser.next();
            // Skips whatever comes before the root element, such as a declaration, comments or
            // whitespace.
            while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_DOCUMENT) {
                event = parser.next();
            }
            if (event == XmlPullParser.END_DOCUMENT) {
                // Input with no element at all yields null rather than an exception.
                return null;
            }
            return mGson.fromJson(readElement(parser), classOfT);
        } catch (XmlPullParserException | IOException e) {
            // Parser and I/O failures surface as Gson's unchecked JsonSyntaxException, the same
            // type a bad JSON reply would raise.
            throw new JsonSyntaxException(e);
        }
    }

    /**
     * Must be called with the parser on a START_TAG and returns with it on the matching END_TAG;
     * the recursive call below depends on this to resume the loop at the right place.
     */
    private JsonElement readElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        JsonObject object = new JsonObject();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            // Attributes become string properties beside the children, so an attribute and a child
            // of the same name meet in the array merge below.
            object.addProperty(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        StringBuilder text = new StringBuilder();
        boolean hasChildren = false;
        int event;
        // Stops only at this element's own END_TAG, because every nested END_TAG is consumed by
        // the recursive call.
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                hasChildren = true;
                String name = parser.getName();
                JsonElement child = readElement(parser);
                JsonElement existing = object.get(name);
                if (existing == null) {
                    // With sameNameList, even a single object child is wrapped in an array, so it
                    // maps to a List field just as several would; text-only children stay plain
                    // values.
                    if (mSameNameList && child.isJsonObject()) {
                        JsonArray array = new JsonArray();
                        array.add(child);
                        object.add(name, array);
                    } else {
                        object.add(name, child);
                    }
                } else if (existing.isJsonArray()) {
                    existing.getAsJsonArray().add(child);
                } else {
                    // A second child of the same name turns the value into an array:
                    // <a><b>1</b><b>2</b></a> gives {"b":["1","2"]}, and a third is appended at
                    // the branch above.
                    JsonArray array = new JsonArray();
                    array.add(existing);
                    array.add(child);
                    object.add(name, array);
                }
            } else if (event == XmlPullParser.TEXT) {
                // Text may arrive in several TEXT events, so it is collected; it is dropped when
                // the element also has children or attributes.
                text.append(parser.getText());
            }
        }
        if (!hasChildren && object.size() == 0) {
            // A leaf becomes its trimmed text, so <code> 0 </code> gives "0" and an empty element
            // gives "".
            return new JsonPrimitive(text.toString().trim());
        }
        return object;
    }

    /** The object as XML with the given root element name. */
    public String toXml(Object object, String rootName) throws IllegalAccessException, NoSuchFieldException {
        StringBuilder sb = new StringBuilder();
        writeElement(sb, rootName, mGson.toJsonTree(object));
        return sb.toString();
    }

    private static void writeElement(StringBuilder sb, String name, JsonElement element) {
        // Null fields are written as no element at all.
        if (element == null || element.isJsonNull()) {
            return;
        }
        if (element.isJsonArray()) {
            // An array is written as repeated elements of one name, the reverse of the merge in
            // readElement; an empty array writes nothing.
            for (JsonElement item : element.getAsJsonArray()) {
                writeElement(sb, name, item);
            }
            return;
        }
        sb.append('<').append(name).append('>');
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                writeElement(sb, entry.getKey(), entry.getValue());
            }
        } else {
            // Only &, < and > are escaped, which suffices for element text since quotes need
            // escaping only inside attributes.
            sb.append(escape(element.getAsString()));
        }
        sb.append("</").append(name).append('>');
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
