/*
 * Declares how IVR menus are supplied: a menu layer loaded per node, prompts looked up by numeric
 * id, and start and stop calls.
 */
package com.velroto.sdk.ivr;

import com.velroto.sdk.ivr.callback.ResultCallback;
import com.velroto.sdk.ivr.model.INode;
import com.velroto.sdk.ivr.model.LayerMenu;

public interface MenuProvider {
    LayerMenu loadMenu(INode node);
    String getPromptById(long id);
    void start();
    boolean handleAction(ResultCallback callback);
    void stop();
}
