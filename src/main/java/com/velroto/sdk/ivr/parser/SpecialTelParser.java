package com.velroto.sdk.ivr.parser;

import com.velroto.ivr.base.Holder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Reads the list of special numbers (conf/specialtel.json), a JSON array of numbers that keep
 * their digits as dialled.
 */
public class SpecialTelParser extends Holder<List<String>> {

	@Override
	public List<String> parse(String json) throws JSONException {
		List<String> telList = new ArrayList<String>();
		JSONArray jsonArr = new JSONArray(json);
		for (int i = 0; i < jsonArr.length(); i++) {
			telList.add(jsonArr.getString(i));
		}
		return telList;
	}
}
