/*
 * A plain bean for one public-token update entry: path, revision, public token and URL, auth code,
 * expiry time, result code and message. Every field, including the code and the expiry time, is a
 * String, so callers parse numbers themselves. The public URL comes back as stored, without the
 * decoding that getPublicUrl does in the response classes.
 */
package com.samsung.android.sdk.ssf.file.io;

public class UpdatePublicTokenData {
	private String auth_code;
	private String expiry_time;
	private String path;
	private String public_token;
	private String public_url;
	private String rcode;
	private String revision;
	private String rmsg;
	
	public String getAuth_code() {
		return auth_code;
	}
	public String getExpiry_time() {
		return expiry_time;
	}
	public String getPath() {
		return path;
	}
	public String getPublic_token() {
		return public_token;
	}
	public String getPublic_url() {
		return public_url;
	}
	public String getRcode() {
		return rcode;
	}
	public String getRevision() {
		return revision;
	}
	public String getRmsg() {
		return rmsg;
	}
	public void setAuth_code(String auth_code) {
		this.auth_code = auth_code;
	}
	public void setExpiry_time(String expiry_time) {
		this.expiry_time = expiry_time;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public void setPublic_token(String public_token) {
		this.public_token = public_token;
	}
	public void setPublic_url(String public_url) {
		this.public_url = public_url;
	}
	public void setRcode(String rcode) {
		this.rcode = rcode;
	}
	public void setRevision(String revision) {
		this.revision = revision;
	}
	public void setRmsg(String rmsg) {
		this.rmsg = rmsg;
	}
	
	
}
