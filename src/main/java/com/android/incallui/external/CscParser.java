/*
 * Loads carrier customization XML files into DOM documents and reads values from them by dotted
 * element paths. Three shared instances, for the customer, others and chameleon files, are built
 * and parsed through update when the class loads, and each getInstance call parses again before
 * returning one. The path resolvers prefer a file under the directory named by
 * persist.sys.omc_path when it exists and can be read, and otherwise fall back to /system/csc.
 * search walks a path down from the root element, and get, getAttrbute and searchList build on it.
 * GetMediaStore separately maps a ringtone title to its URI through RingtoneManager, which needs
 * the Context given to the public constructor.
 */
package com.android.incallui.external;

import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.SemSystemProperties;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CscParser {

    	/**
    	 * Set only by the public constructor, and the Runnable uses it to build its
    	 * RingtoneManager; the three shared instances from the private constructor leave it null.
    	 */
    	private Context mContext;
    	
    private static final String TAG = "CscParser";
    private static final String SALES_CODE_PATH = "/efs/imei/mps_code.dat";

    private static final String CUSTOMER_XML_PATH = "/system/csc/";
    private static final String CSC_XML_FILE = CUSTOMER_XML_PATH + "customer.xml";
    private static final String CSC_OTHERS_FILE = CUSTOMER_XML_PATH + "others.xml";
    private static final String CSC_CHAMELEON_FILE = "/carrier/chameleon.xml";
    private static final String CSC_ID_FILE = "/system/SW_Configuration.xml";
    private static final String OMC_ID_FILE = "/system/omc/SW_Configuration.xml";

    /**
     * Static, so each of the three private constructor calls writes exactly one of these.
     */
    private static String mFileName;
    private static String mOthersFileName;
    private static String mChameleonFileName;

    /**
     * Created during class initialization, so all three files are parsed before any getInstance
     * call; a parse failure is only logged and leaves that instance without a document.
     */
    private static CscParser sInstance = new CscParser(getCustomerPath());
    private static CscParser sOthersInstance = new CscParser(getOthersPath());
    private static CscParser sChameleonInstance = new CscParser(getChameleonPath());

    /**
     * Replaced only by a successful update; when the file is missing they keep the previous
     * document, or stay null so that search returns null.
     */
    private Document mDoc = null;
    private Node mRoot = null;


    private Handler mHandler = new Handler();
    /**
     * Shared by every instance: the Runnable stores the URI it finds here, and GetMediaStore reads
     * it back right after run returns.
     */
    private static Uri value_uri = null;
    private static int Media_Type = RingtoneManager.TYPE_RINGTONE;

	public CscParser(Context context) {
		mContext = context;
	}

    /**
     * Compares the name case-insensitively with the three resolved paths and parses the file that
     * matches; any other name leaves the instance empty.
     */
    private CscParser(String fileName) {
		if (fileName.equalsIgnoreCase(getCustomerPath())) {
			mFileName = fileName;
			try {
				update(mFileName);
			} catch (Exception e) {
				Log.e(TAG, "update(getCustomerPath()) - " + e);
			}
		} else if (fileName.equalsIgnoreCase(getOthersPath())) {
			mOthersFileName = fileName;
			try {
				update(mOthersFileName);
			} catch (Exception e) {
				Log.e(TAG, "update(getOthersPath()) - " + e);
			}
		} else if (fileName.equalsIgnoreCase(getChameleonPath())) {
			mChameleonFileName = fileName;
			try {
				update(mChameleonFileName);
			} catch (Exception e) {
				Log.e(TAG, "update(getChameleonPath()) - " + e);
			}
		}
	}

    /**
     * For any name other than the others path, the customer instance first parses that file. A
     * customer path is then parsed again, and the others path refreshes and returns the others
     * instance. Any other name returns the customer instance holding that file, or its previous
     * document if the file is missing. A thrown error is logged and the customer instance is
     * returned.
     */
    public static CscParser getInstance(String fileName){
		try{
			if (!fileName.equalsIgnoreCase(getOthersPath())) {
				sInstance.update(fileName);
			}
			Log.d(TAG, "getInstance fileName =" + fileName);

			if (fileName.equalsIgnoreCase(getCustomerPath())) {
				sInstance.update(getCustomerPath());
				return sInstance;
			}
			if (fileName.equalsIgnoreCase(getOthersPath())) {
				sOthersInstance.update(getOthersPath());
				return sOthersInstance;
			}
		} catch(Exception e) {
			Log.e(TAG, "getInstance(fileName) - " + e);
		}

		return sInstance;
	}

    /**
     * The argument is ignored, and the result is null only if parsing the chameleon file throws.
     */
    public static CscParser getChameleonInstance(String fileName){
		CscParser inst = null;
		try{
			sChameleonInstance.update(getChameleonPath());
			inst = sChameleonInstance;
		} catch(Exception e) {
			Log.e(TAG, "getChameleonInstance(fileName) - " + e);
		}

		return inst;
	}
	
	public static CscParser getInstance() {
		try {
			sInstance.update(getCustomerPath());
		} catch (Exception e) {
			Log.e(TAG, "getInstance: " + e);
		}
		return sInstance;
	}
	
    /**
     * Example: with the property set to /omc, this returns /omc/customer.xml when that file exists
     * and can be read, and /system/csc/customer.xml when it is unreadable or absent.
     */
    public static String getCustomerPath() {
		String path = null;
		path = getOmcCustomerPath();

		if (path != null) {
			File file = new File(path);
			if (file.exists()) {
				if (file.canRead()) {
					Log.i(TAG, "getCustomerPath : omc customer file can read");
					return path;
				} else {
					Log.e(TAG, 
							"getCustomerPath : omc customer file exist but can't read");
					path = CSC_XML_FILE;
					return path;
				}
			}
		}
		Log.e(TAG, "getCustomerPath : customer file exist");
		path = CSC_XML_FILE;
		return path;
	}
	
    public static String getOmcCustomerPath() {
		String omcPath = SemSystemProperties.get("persist.sys.omc_path");
		String path = null;
		if (omcPath != null) {
			path = omcPath + "/" + "customer.xml";
		}
		return path;
	}
	
    /**
     * Chooses between the OMC and /system/csc copies of others.xml by the same rules as
     * getCustomerPath.
     */
    public static String getOthersPath() {
		String path = null;
		path = getOmcOthersPath();

		if (path != null) {
			File file = new File(path);
			if (file.exists()) {
				if (file.canRead()) {
					Log.i(TAG, "getOthersPath : omc others file can read");
					return path;
				} else {
					Log.e(TAG, 
							"getOthersPath : omc others file exist but can't read");
					path = CSC_OTHERS_FILE;
					return path;
				}
			}
		}
		Log.e(TAG, "getOthersPath : others file exist");
		path = CSC_OTHERS_FILE;
		return path;
	}
	
    public static String getChameleonPath() {
		return CSC_CHAMELEON_FILE;
	}
	
    public static String getOmcOthersPath() {
		String omcPath = SemSystemProperties.get("persist.sys.omc_path");
		String path = null;
		if (omcPath != null) {
			path = omcPath + "/" + "others.xml";
		}
		return path;
	}

    /**
     * Prefers the OMC SW_Configuration.xml when it exists and can be read; otherwise returns the
     * /system path without checking that it exists.
     */
    public static String getSWConfigPath() {
	
		String resultPath = null;
		
    	File file = new File(OMC_ID_FILE);

		if (file.exists()) {
			if (file.canRead()) {
				Log.i(TAG, "getSWConfigPath : omc SW_Configuration file can read");
				resultPath = OMC_ID_FILE;
			} else {
				Log.e(TAG, 
						"getSWConfigPath : omc SW_Configuration file exist but can't read");				
				resultPath = CSC_ID_FILE;
			}
		}else {
			Log.e(TAG, "getSWConfigPath : customer SW_Configuration file exist");
			resultPath = CSC_ID_FILE;
		}
    	return resultPath;
    }

    /**
     * Builds a new DOM parser on each call and reads the whole file. Parse and I/O errors
     * propagate to the caller, while a missing file is only logged.
     */
    private void update(String fileName) throws IOException, ParserConfigurationException, SAXException {
	
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = dbf.newDocumentBuilder();
        
        if (new File(fileName).exists()) {
			Log.e(TAG, "fileName + " + fileName);
	        mDoc = db.parse(new File(fileName));
            mRoot = mDoc.getDocumentElement();
        } else {
			Log.e(TAG, "update(" + fileName + "): file not exist");
        }

    }
    
	/**
	 * Moves through the ringtone cursor from its first row and counts rows until a title equals
	 * MediaStr, ignoring case; that count is the position given to getRingtoneUri. Example: with
	 * titles A, B and C, MediaStr "b" stops at position 1.
	 */
	public class Get_DefaultToneUri_MediaStore implements Runnable
	{

	    private String MediaStr;

		private Get_DefaultToneUri_MediaStore(String mediastr)
		{
			MediaStr = mediastr;
		}

		public void run()
		{
			RingtoneManager ringtonemanager = new RingtoneManager(mContext);
			ringtonemanager.setType(Media_Type);

			Cursor cursor = ringtonemanager.getCursor();

			int title_index = cursor.getColumnIndex("title");
			int position = 0;
			cursor.moveToFirst();

			Log.i(TAG, "GetMediaStore run : MediaStr =>" + MediaStr);

			while (!cursor.isAfterLast()){
				String cursor_title = cursor.getString(title_index);
				System.out.println("Title: " + cursor_title);

				if (MediaStr.equalsIgnoreCase(cursor_title)) {
					break;
				}

				position++;
				cursor.moveToNext();
			}
			Log.i(TAG, "GetMediaStore run : position =>" + position);

			if(cursor.getCount() == 0 ||
					position > cursor.getCount()) {
				value_uri = null;
				// Retries the whole lookup on mHandler after 500 ms, with the same title.
				mHandler.postDelayed(this, 500);
			}
			else
			{

				Uri uri = ringtonemanager.getRingtoneUri(position);
				Log.i(TAG, "GetMediaStore run : uri =>" + uri);

				// value_uri is static; an empty cursor clears it before the retry is posted.
				value_uri =uri;
			}
			cursor.close();
		}
	}
	
	/**
	 * Runs the lookup on the calling thread, then returns the shared value_uri. A type below 1
	 * becomes TYPE_RINGTONE. Media_Type is stored even when the title is null, but then no lookup
	 * runs and the result is null.
	 */
	public Uri GetMediaStore(String mediastr, int type)
	{
		Uri uri = null;

		Get_DefaultToneUri_MediaStore getdefaulturi = 
		new Get_DefaultToneUri_MediaStore(mediastr);

		if(type < 1)
			type = RingtoneManager.TYPE_RINGTONE;

		Media_Type = type;

		if(mediastr != null) {
			getdefaulturi.run();

			Log.i(TAG, "GetMediaStore : MediaStr =>" + mediastr);
			Log.i(TAG, "GetMediaStore : mediatype =>" + type);
			Log.i(TAG, "GetMediaStore : value_uri =>" + value_uri);

			uri = value_uri;
		}
		return uri;
	}
	
    /**
     * Example: for a root element that holds <A><B>x</B></A>, get("A.B") returns "x". It returns
     * null when the node or its first child is missing.
     */
    public String get(String path) {
		Node node = search(path);
		return (node != null && node.getFirstChild() != null) ? node.getFirstChild().getNodeValue() : null;
	}
	
    /**
     * The path is split on dots: the last part names the attribute, the part before it names the
     * repeated element, and the rest is the parent path. Example: "A.B.Item.src" with index 2
     * reads src from the third Item under A.B. A path with fewer than three parts, or an index
     * past the matches, gives null.
     */
    public String getAttrbute(String path, int index, int mode) {
		String value = null;
		int pathLength = 0;
		String branch = null;
		StringBuilder sb = new StringBuilder();

		String[] pathArray = path.split("[.]");
		pathLength = pathArray.length;

		if (pathLength >= 3) {
			String attrName = pathArray[pathLength - 1];
			String subPathName = pathArray[pathLength - 2];
			NodeList nodeList = null;

			for (int i = 0; i < pathLength - 2; i++) {
				if ( i > 0 )
					sb.append(".");
				sb.append(pathArray[i]);
			}
			nodeList = searchList(search(sb.toString()), subPathName);

			if (nodeList != null && nodeList.getLength() > index) {
				value = ((Element) nodeList.item(index)).getAttribute(attrName);
			}

			// mode 1 keeps only the file name, without directory and extension
			if (mode == 1) {
				if (value != null) {
					// Example: "/a/b/tone.ogg" splits to the last segment "tone.ogg", and then to
					// "tone".
					String[] tempfileName = value.split("/");
					int totalfileName = tempfileName.length - 1;
					if (tempfileName[totalfileName] != null) {
						String[] temp1 = tempfileName[totalfileName].split("[.]");
						if (temp1[0] != null) {
							value = temp1[0];
						}
					}
				}
			}
			Log.d(TAG, subPathName + ": " + value);
		}
		return value;
    }
	
    /**
     * With more than one child, joins the node values of all children in document order; with
     * exactly one child, returns that child's value.
     */
    public String getValue(Node node) {
		String value = null;
		if (node == null) {
			value = null;
		} else if (node.getChildNodes().getLength() > 1) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < node.getChildNodes().getLength(); i++) {
				sb.append(node.getChildNodes().item(i).getNodeValue());
			}
			value = sb.toString();
		} else {
			value = node.getFirstChild().getNodeValue();
		}

		return value;
	}
	
    /**
     * Descends one level per dotted token, each time taking the first child with that name, so
     * paths start below the root element. A null path gives null, and a path with no tokens gives
     * the root.
     */
    public Node search(String path) {
		Node node = null;
		if (path != null) {
			node = mRoot;
			StringTokenizer st = new StringTokenizer(path, ".");
			while (st.hasMoreTokens()) {
				String p = st.nextToken();
				if (node == null) {
					return null;
				}
				node = search(node, p);
			}
		}
		return node;
	}
    /**
     * Matches names exactly and case-sensitively, among direct children only. The first match
     * wins, so a later sibling with the same name is reachable only through searchList.
     */
    public Node search(Node node, String name) {
		if (node == null) {
			return null;
		}
		NodeList childNodes = node.getChildNodes();
		if (childNodes == null) {
			return null;
		} else {
			int len = childNodes.getLength();
			for (int i = 0; i < len; i++) {
				Node tempNode = childNodes.item(i);
				if (tempNode.getNodeName().equals(name)) {
					return tempNode;
				}
			}
			return null;
		}
	}

	/**
	 * Gathers every direct child with the given name into a new element made by mDoc, so the
	 * result lists copies in document order. It is null when node is null or when building the
	 * holder throws.
	 */
	public NodeList searchList(Node node, String name) {
		NodeList ret = null;
		if (node == null)
			return null;
		try {
			// Each match is deep-copied into the detached holder e, so node's subtree stays in
			// the document and later searches still find it.
			Element e = mDoc.createElement(node.getNodeName());
			NodeList nlist = node.getChildNodes();
			if (nlist != null) {
				int len = nlist.getLength();

				for (int i = 0; i < len; i++) {
					Node tempNode = nlist.item(i);
					if (tempNode.getNodeName().equals(name)) {
						try {
							e.appendChild(tempNode.cloneNode(true));
						} catch (Exception ee) {
							Log.e(TAG, "searchList: " + ee);
						}
					}
				}
			}
			ret = e.getChildNodes();
		} catch (Exception e) {
			return null;
		}
		return ret;
	}
      
}
