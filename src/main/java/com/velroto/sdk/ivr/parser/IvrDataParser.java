/*
 * Turns an IVR menu JSON string into an IvrEntity tree. parse reads the top-level status, number
 * and version, then passes each element of the vivr array to parseMenuRule. parseMenuRule builds
 * one IvrMenu and expands its items recursively through parseItemNode and its shortcuts through
 * parseShortcut. Item nodes keep a reference to their parent, so the tree can be walked upward as
 * well as down. Optional keys are checked with has before reading, but a key that is present with
 * an unusable value still throws JSONException out of parse.
 */
package com.velroto.sdk.ivr.parser;

import android.text.TextUtils;

import com.velroto.ivr.base.Holder;
import com.velroto.sdk.ivr.ItemNodeType;
import com.velroto.sdk.ivr.model.InputNode;
import com.velroto.sdk.ivr.model.IvrEntity;
import com.velroto.sdk.ivr.model.IvrMenu;
import com.velroto.sdk.ivr.model.ItemNode;
import com.velroto.sdk.ivr.model.ShortcutNode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IvrDataParser extends Holder<IvrEntity> {
	public IvrDataParser(){

	}

	@Override
	public IvrEntity parse(String json) throws JSONException {
		IvrEntity entity = null;
		JSONObject jsonObj;

		if(!TextUtils.isEmpty(json)){
			jsonObj = new JSONObject(json);

			if(jsonObj != null && jsonObj.getInt("status") == 0){
				entity = new IvrEntity();
				entity.setStatus(jsonObj.getInt("status"));

				if(jsonObj.has("number"))
					entity.setNumber(jsonObj.getString("number"));

				if(jsonObj.has("version"))
					entity.setVersion(jsonObj.getString("version"));

				// When vivr is absent, setIvrList is not called at all.
				if(jsonObj.has("vivr")){
					JSONArray jsonArr = jsonObj.getJSONArray("vivr");
					List<IvrMenu> ivrList = new ArrayList<IvrMenu>();

					for(int i = 0; i < jsonArr.length(); i++){
						IvrMenu ivrMenu = parseMenuRule(jsonArr.getJSONObject(i));
						ivrList.add(ivrMenu);
					}

					entity.setIvrList(ivrList);
				}
			}
		}

		return entity;
	}

	/**
	 * Only keys that are present are copied, and top-level items are parsed with a null parent,
	 * which marks them as tree roots.
	 */
	private IvrMenu parseMenuRule(JSONObject jsonObj) throws JSONException{
		IvrMenu menu = new IvrMenu();

		if(jsonObj.has("op"))
			menu.setOp(jsonObj.getString("op"));

		if(jsonObj.has("code"))
			menu.setCode(jsonObj.getString("code"));

		if(jsonObj.has("starttime"))
			menu.setStartTime(jsonObj.getString("starttime"));

		if(jsonObj.has("endtime"))
			menu.setEndTime(jsonObj.getString("endtime"));

		if(jsonObj.has("mo_area"))
			menu.setMoArea(jsonObj.getString("mo_area"));

		if(jsonObj.has("mt_area"))
			menu.setMtArea(jsonObj.getString("mt_area"));

		if(jsonObj.has("delay"))
			menu.setDelay(jsonObj.getInt("delay"));

		if(jsonObj.has("items")){
			JSONArray jsonArr = jsonObj.getJSONArray("items");
			List<ItemNode> itemList = new ArrayList<ItemNode>();

			for(int i = 0; i < jsonArr.length(); i++){
				ItemNode itemNode = parseItemNode(jsonArr.getJSONObject(i), null);
				itemList.add(itemNode);
			}

			menu.setItems(itemList);
		}

		if(jsonObj.has("shortcuts")){
			JSONArray jsonArr = jsonObj.getJSONArray("shortcuts");
			List<ShortcutNode> scList = new ArrayList<ShortcutNode>();

			for(int i = 0; i < jsonArr.length(); i++)
				scList.add(parseShortcut(jsonArr.getJSONObject(i)));

			menu.setShortcuts(scList);
		}

		return menu;
	}

	/**
	 * Recursive: each node is built, typed and given its inputs, then its children are parsed with
	 * this node as their parent, so the tree depth follows the JSON nesting.
	 */
	private ItemNode parseItemNode(JSONObject jsonObj,ItemNode parent) throws JSONException{
		ItemNode itemNode = new ItemNode();
		itemNode.setParent(parent);

		if(jsonObj.has("id"))
			itemNode.setId(jsonObj.getString("id"));

		if(jsonObj.has("menu_key"))
			itemNode.setKey(jsonObj.getString("menu_key"));

		if(jsonObj.has("text"))
			itemNode.setText(jsonObj.getString("text"));

		if(jsonObj.has("delay"))
			itemNode.setDelay(jsonObj.getInt("delay"));

		// Any action outside 1–5 gives UNKOWN_NODE, and so does a missing action key (see the else
		// branch).
		if(jsonObj.has("action")){
			switch(jsonObj.getInt("action")){
			case 1:
				itemNode.setType(ItemNodeType.LEAF_NODE);
				break;
			case 2:
				itemNode.setType(ItemNodeType.NONELEAF_NODE);
				break;
			case 3:
				itemNode.setType(ItemNodeType.REPEAT_NODE);
				break;
			case 4:
				itemNode.setType(ItemNodeType.RETURN_UP_NODE);
				break;
			case 5:
				itemNode.setType(ItemNodeType.RETURN_TOP_NODE);
				break;
			default:
				itemNode.setType(ItemNodeType.UNKOWN_NODE);
			}
		}else
			itemNode.setType(ItemNodeType.UNKOWN_NODE);

		//设置input节点信息
		if(jsonObj.has("inputs")){
			JSONArray jsonArr = jsonObj.getJSONArray("inputs");
			// setInput is called once per element, in array order, rather than with a list, so
			// with several inputs the result depends on how setInput treats repeated calls.
			for(int i = 0; i < jsonArr.length(); i++)
				itemNode.setInput(parseInput(jsonArr.getJSONObject(i)));
		}

		//解析子节点信息
		if(jsonObj.has("items")){
			JSONArray jsonArr = jsonObj.getJSONArray("items");
			List<ItemNode> children = new ArrayList<ItemNode>();

			for(int i = 0; i < jsonArr.length(); i++){
				ItemNode node = parseItemNode(jsonArr.getJSONObject(i),itemNode);
				children.add(node);
			}

			itemNode.setChildren(children);
		}
		return itemNode;
	}

	//解析快捷指令列表
	private ShortcutNode parseShortcut(JSONObject jsonObj) throws JSONException{
		ShortcutNode shortcutNode = new ShortcutNode();

		if(jsonObj.has("id"))
			shortcutNode.setId(jsonObj.getString("id"));

		if(jsonObj.has("text"))
			shortcutNode.setText(jsonObj.getString("text"));

		if(jsonObj.has("key"))
			shortcutNode.setKey(jsonObj.getString("key"));

		if(jsonObj.has("path"))
			shortcutNode.setPath(jsonObj.getString("path"));

		return shortcutNode;
	}

	//解析input字段
	private InputNode parseInput(JSONObject jsonObj) throws JSONException{
		InputNode inputNode = new InputNode();

		if(jsonObj.has("type"))
			inputNode.setType(jsonObj.getString("type"));

		if(jsonObj.has("text"))
			inputNode.setPromptText(jsonObj.getString("text"));

		if(jsonObj.has("post_key"))
			inputNode.setPostKey(jsonObj.getString("post_key"));

		return inputNode;
	}


}
