/*
 * Parses an update-check JSON reply into an IvrPkgInfo that carries the data version and the full
 * and incremental package URLs with their signatures.
 */
package com.velroto.sdk.ivr.parser;

import android.text.TextUtils;

import com.velroto.ivr.base.Holder;
import com.velroto.ivr.util.Logger;
import com.velroto.sdk.ivr.model.IvrPkgInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateInfoParser extends Holder<IvrPkgInfo> {

	public UpdateInfoParser(){

	}

	@Override
	public IvrPkgInfo parse(String json) throws JSONException {
		IvrPkgInfo ipkgInfo = null;
		JSONObject jobj = null;
		if(!TextUtils.isEmpty(json)){
			Logger.debug("VelrotoIVR", " json = " + json);
			jobj = new JSONObject(json);
			ipkgInfo = new IvrPkgInfo();

			if(jobj != null){
				if(jobj.has("status") && jobj.getInt("status") != 0)
					return null;

				if(jobj.has("version"))
					ipkgInfo.setVersion(Integer.parseInt(jobj.getString("version")));

				if(jobj.has("pkg_url"))
					ipkgInfo.setUpdateUrl(jobj.getString("pkg_url"));

				if(jobj.has("pkg_sign"))
					ipkgInfo.setUpdateUrlSign(jobj.getString("pkg_sign"));

				if(jobj.has("inc_pkg_url"))
					ipkgInfo.setIncUpdateUrl(jobj.getString("inc_pkg_url"));

				if(jobj.has("inc_pkg_sign"))
					ipkgInfo.setIncUpdateUrlSign(jobj.getString("inc_pkg_sign"));
			}
		}
		return ipkgInfo;
	}
}
