package com.samsung.android.sdk.ssf.message.io;

import java.util.ArrayList;

/**
 * Contains media content & metadata.
 * <p/>
 * <p/>
 *
 */
public class MediaMessage {

	private int type;
	private String message;
	private ArrayList<MessageMedia.FileContent> fileContents;
	private ArrayList<String> shopContentIds;
	private String url;
	private String latitude;
	private String longitude;


	/**
	 * All values are kept as references, with no copies or checks; latitude and longitude stay
	 * unparsed text.
	 */
	public MediaMessage(int type, String message, ArrayList<MessageMedia.FileContent> fileContents,
	                    ArrayList<String> shopContentIds, String url, String latitude, String longitude) {

		// type is a plain int, to be compared with the MessageMedia.Type constants such as
		// FILE_VALUE, STICKER_VALUE and LOCATION_VALUE.
		this.type = type;
		this.message = message;
		this.fileContents = fileContents;
		this.shopContentIds = shopContentIds;
		this.url = url;
		this.latitude = latitude;
		this.longitude = longitude;
	}


	/**
	 * Returns the list of File content metadata.
	 *
	 * @return 	the list of media file content
	 */
	public ArrayList<MessageMedia.FileContent> getFileContents() {
		return fileContents;
	}

	/**
	 * Returns the latitude of the location.
	 *
	 * @return 	the latitude of the location
	 */
	public String getLatitude() {
		return latitude;
	}

	/**
	 * Returns the longitude of the location.
	 *
	 * @return 	the longitude of the location
	 */
	public String getLongitude() {
		return longitude;
	}

	/**
	 * Returns the message text of the media.
	 *
	 * @return 	the message text of the media.
	 */
	public String getMessage() {
		return message;
	}


	/**
	 * Returns the list passed to the constructor, which may be null.
	 */
	public ArrayList<String> getShopContentIds() {
		return shopContentIds;
	}


	/**
	 * Returns the type of the media message content.
	 *
	 * @return  the type value, see {@link MessageMedia.Type}
	 */
	public int getType() {
		return type;
	}


	/**
	 * Returns the URL of the content.
	 *
	 * @return 	the URL of the content
	 */
	public String getUrl() {
		return url;
	}

}
