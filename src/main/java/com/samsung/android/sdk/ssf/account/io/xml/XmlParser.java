/*
 * Parses an XML string into an Entry subclass by reflection, matching each child element's tag
 * name to a public field of the target class. parse checks that the root element is <result>, then
 * hands off to parsingEntry, which fills a new instance. List fields recurse into their generic
 * element type, other fields take the element's text converted to the field's boxed type, and
 * elements with no matching field are skipped by counting nested tags. All methods share mParser,
 * and parse must run first because it installs the parser that parsingEntry and getElementValue
 * advance.
 */
package com.samsung.android.sdk.ssf.account.io.xml;

import android.text.TextUtils;

import com.samsung.android.sdk.ssf.account.io.entry.Entry;
import com.samsung.android.sdk.ssf.account.io.entry.EntryField;
import com.samsung.android.sdk.ssf.common.util.CommonLog;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlParser {
    private static final String TAG = "XmlParser";
    private XmlPullParser mParser;
    /**
     * Created once, under the class lock, by the first constructor call and then shared by every
     * instance; namespace awareness makes element names come back without prefixes.
     */
    private static XmlPullParserFactory sFactory;

    public XmlParser() throws XmlPullParserException {
        synchronized (XmlParser.class) {
            if (sFactory == null) {
                sFactory = XmlPullParserFactory.newInstance();
                sFactory.setNamespaceAware(true);
            }
        }

        mParser = sFactory.newPullParser();
    }

    /**
     * Only the boxed types Integer, Long, Double, Float and Boolean are converted; any other
     * class, including primitives such as int, gets the text back unchanged. Bad numbers for Long,
     * Double and Float propagate as NumberFormatException.
     */
    private Object convertValue(Class<?> clazz, String value) {
        Object object = value;

        if (clazz.getName().equals(Integer.class.getName())) {
            try {
                object = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                if (TextUtils.isEmpty(value)) {
                    throw e;
                }
                if (Boolean.TRUE.toString().equalsIgnoreCase(value)) {
                    object = Integer.valueOf(1);
                } else if (Boolean.FALSE.toString().equalsIgnoreCase(value)) {
                    object = Integer.valueOf(0);
                } else {
                    throw e;
                }
            }
        } else if (clazz.getName().equals(Long.class.getName())) {
            object = Long.parseLong(value);
        } else if (clazz.getName().equals(Double.class.getName())) {
            object = Double.parseDouble(value);
        } else if (clazz.getName().equals(Float.class.getName())) {
            object = Float.parseFloat(value);
        } else if (clazz.getName().equals(Boolean.class.getName())) {
            // Anything other than "true" (ignoring case), such as "1" or "yes", yields false.
            object = Boolean.parseBoolean(value);
        }

        return object;
    }

    /**
     * A tag named value is always rejected with NoSuchFieldException, so in parsingEntry such an
     * element is skipped like an unknown one unless its field is a List.
     */
    private Field findField(Class<? extends Entry> entryClass, String tagName) throws NoSuchFieldException {
        Field field = null;

        if (!"value".equals(tagName)) {
            field = entryClass.getField(tagName);
        } else {
            throw new NoSuchFieldException("'value' should be found by EntryParserInfo.");
        }

        return field;
    }

    /**
     * Expects the parser on the element's START_TAG and reads until the first END_TAG, keeping the
     * last TEXT seen. An empty element such as <age/> gives null, while "42" for an Integer field
     * gives 42. The parser is left on that END_TAG, and the caller's next() moves past it.
     */
    private Object getElementValue(Class<?> clazz, String tagName) throws IOException, XmlPullParserException {
        String value = null;
        int eventType = mParser.getEventType();
        while (eventType != XmlPullParser.END_TAG) {
            if (eventType == XmlPullParser.TEXT) {
                value = mParser.getText();
            }

            eventType = mParser.next();
        }

        return (value == null ? null : convertValue(clazz, value));
    }

    /**
     * Instantiates the Entry type named by the EntryField annotation on the given field of object.
     * It then copies each attribute of the parser's current element into the same-named field of
     * that new entry. Any failure, such as a missing field or annotation, is printed and the
     * method returns.
     */
    private void setArrayObject(Object object, String className, XmlPullParser parser) {
        try {
            Entry entry = (Entry) object.getClass().getField(className).getAnnotation(EntryField.class).type().newInstance();
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                setObject(entry, parser.getAttributeName(i), parser.getAttributeValue(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the public field fieldName on object to value converted to the field's type; value must
     * be a String. Any failure, including a missing field, a cast error or a bad number, is only
     * logged and leaves the field as it was.
     */
    private void setObject(Object object, String fieldName, Object value) {
        Class<?> clazz = object.getClass();
        try {
            Field f = clazz.getField(fieldName);
            f.set(object, convertValue(f.getType(), (String) value));
        } catch (Exception e) {
            CommonLog.e("runtime fail [fieldName]" + fieldName + " [value]" + value, getClass().getSimpleName());
        }
    }

    /**
     * Builds a fresh namespace-aware parser for src, replacing mParser, and checks that the first
     * element is <result>. If so, the children of <result> are mapped onto a new instance of
     * entry. Setup parse errors are printed and end in the IOException below, as does any other
     * root element name.
     */
    public Entry parse(String src, Class<?> entry) throws IOException, IllegalAccessException,
            InstantiationException, XmlPullParserException {

        boolean isValidXml = false;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            mParser = factory.newPullParser();
            StringReader reader = new StringReader(src);
            mParser.setInput(reader);

            int eventType = mParser.getEventType();
            CommonLog.d("eventType :" + eventType, TAG);
            // A parser fresh from setInput reports START_DOCUMENT, so the next() call is what
            // reaches the root element.
            if (eventType != XmlPullParser.END_DOCUMENT) {
                eventType = mParser.next();
                CommonLog.d("next eventType :" + eventType, TAG);
                if (eventType == XmlPullParser.START_TAG
                        && mParser.getName().equals("result")) {
                    CommonLog.d("start with result", TAG);
                    isValidXml = true;
                } else {
                    isValidXml = false;
                }
            } else {
                isValidXml = false;
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The cast is unchecked; entry must be an Entry subclass with a public no-argument
        // constructor for parsingEntry to instantiate it.
        if (isValidXml) {
            return parsingEntry((Class<? extends Entry>) entry, true);
        } else {
            throw new IOException("Can't find <return> or <result> element.");
        }
    }

    /**
     * Fills a new instance of entry from child elements up to the END_TAG that closes the current
     * element, and returns with the parser on that END_TAG. With goDeep the parser must sit on the
     * element's own START_TAG and is moved past it; without it, the caller has already placed the
     * parser inside. For example, <result><id>7</id><x>a</x></result> with an Integer field id
     * sets id to 7 and skips x when there is no field x.
     */
    protected Entry parsingEntry(Class<? extends Entry> entry, boolean goDeep)
            throws IOException, IllegalAccessException, InstantiationException,
            XmlPullParserException {
        Entry value = entry.newInstance();
        if (goDeep) {
            mParser.next();
        }

        int eventType = mParser.getEventType();
        // Text between child elements, such as indentation, is ignored; only START_TAG events are
        // acted on.
        while (eventType != XmlPullParser.END_TAG) {
            if (eventType == XmlPullParser.START_TAG) {
                String tagName = mParser.getName();

                CommonLog.d("tagName : " + tagName, TAG);

                Field field = null;

                try {
                    field = entry.getField(tagName);
                    // A List field collects one parsed entry per repeated element. The element
                    // type comes from the field's generic argument, so the field must be declared
                    // as List<SomeEntry>, and it must already hold a list after construction
                    // because entries are only added to it.
                    if (List.class.isAssignableFrom(field.getType())) {
                        CommonLog.d("is List", TAG);
                        ParameterizedType type = (ParameterizedType) field
                                .getGenericType();
                        CommonLog.d("type :" + type, TAG);
                        Class<?> eachEntry = (Class<?>) type.getActualTypeArguments()[0];
                        CommonLog.d("genericType :" + type, TAG);
                        // The recursive call consumes the child element through its END_TAG, which
                        // the next() at the bottom of the loop then steps past.
                        Entry a = parsingEntry((Class<? extends Entry>) eachEntry, true);
                        CommonLog.d("value :" + a, TAG);
                        ((List<Entry>) field.get(value)).add(a);
                        CommonLog.d("add suceess", TAG);
                    } else {
                        field = findField(entry, tagName);
                        field.set(value, getElementValue(field.getType(), tagName));
                    }
                } catch (NoSuchFieldException e) {

                    // The parser is still on the unknown element's START_TAG here, because
                    // getField and findField both throw before any event is consumed; counting
                    // from depth 1 therefore lands exactly on its closing END_TAG.
                    CommonLog.d("Can't find variable for tag: " + tagName, TAG);

                    // Skip ahead to the end tag that closes the unknown element
                    int depth = 1;
                    while (depth > 0) {
                        eventType = mParser.next();
                        if (eventType == XmlPullParser.START_TAG) {
                            depth++;
                        } else if (eventType == XmlPullParser.END_TAG) {
                            depth--;
                        }
                    }
                }
            }

            // Advances past the element just handled; reaching the enclosing END_TAG ends the
            // loop.
            eventType = mParser.next();
        }

        return value;
    }
}
