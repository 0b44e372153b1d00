/*
 * Evaluates an XPath expression against an XML string and returns the matching text. A missing
 * match gives an empty string. An empty body gives null, and so does any XPathExpressionException,
 * including one thrown for malformed XML.
 */
package com.android.incallui.agif.client;

import android.text.TextUtils;

import com.android.incallui.Log;

import java.io.StringReader;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.xml.sax.InputSource;

public class Xpath {

    static final String TAG = "AgifClient-Xpath";

    public static String getResult(String body, String key) {
        if (TextUtils.isEmpty(body)) {
            Log.e(TAG, "XML is empty");
            return null;
        }
        String result = null;
        StringReader sr = new StringReader(body);
        InputSource is = new InputSource(sr);

        try {

            XPath xpath = XPathFactory.newInstance().newXPath();
            // A fresh XPath object is created for each call because XPath instances are not
            // thread-safe.
            result = xpath.evaluate(key, is);
            Log.d(TAG, "getResult: expression-" + key + " content-" + result);
        } catch (XPathExpressionException e) {
            Log.e(TAG, "getResult: XPathExpressionException occurred", e);
            result = null;
        } finally {
            sr.close();
        }

        return result;
    }

}
