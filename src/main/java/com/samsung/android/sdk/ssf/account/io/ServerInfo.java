/*
 * Describes one server endpoint as four strings: type, address, scheme and port. The known type
 * values are kept as constants, and toString prints all four fields on one line.
 */
package com.samsung.android.sdk.ssf.account.io;

public class ServerInfo {

	/**
	 * These are values for the type field; nothing in this class checks that type is one of them.
	 */
	public final static String TYPE_API_SERVER = "orca";
	public final static String TYPE_FILE_SERVER = "ors";
	public final static String TYPE_MSG_PRIMARY_SERVER = "msgproxy-primary";
	public final static String TYPE_MSG_SECONDARY_SERVER = "msgproxy-secondary";
	public final static String TYPE_QUOTA_SERVER = "quota";

	private String address;
	/**
	 * Kept as a string, so the port is never parsed or range-checked here.
	 */
	private String port;
	private String scheme;
	private String type;

	public ServerInfo() {
	}

	public ServerInfo(String type, String address, String scheme, String port) {
		this.type = type;
		this.address = address;
		this.scheme = scheme;
		this.port = port;
	}

	public String getAddress() {
		return address;
	}

	public String getPort() {
		return port;
	}

	public String getScheme() {
		return scheme;
	}

	public String getType() {
		return type;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public void setScheme(String scheme) {
		this.scheme = scheme;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		// For example, type "orca", scheme "https" and port "443" print as "ServerInfo [type=orca,
		// address=..., scheme=https, port=443]"; null fields print as "null".
		StringBuilder builder = new StringBuilder();
		builder.append("ServerInfo [type=").append(type).append(", address=")
				.append(address).append(", scheme=").append(scheme)
				.append(", port=").append(port).append("]");
		return builder.toString();
	}

}
