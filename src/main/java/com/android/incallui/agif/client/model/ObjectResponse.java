/*
 * Tree node holding string key-value data, ordered children and a parent link; a node is root
 * while its parent is null.
 */
package com.android.incallui.agif.client.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ObjectResponse {
    private ObjectResponse parent = null;
    private HashMap<String, String> mData = new HashMap<>();
    private ArrayList<ObjectResponse> children = new ArrayList<>();

    public Iterator<ObjectResponse> getChildren() {
        return this.children.iterator();
    }

    public String getData(String key) {
        return this.mData.get(key);
    }

    public ObjectResponse getParent() {
        return this.parent;
    }

    public boolean isRoot() {
        return this.parent == null;
    }

    /**
     * Adding a child does not set its parent; setParent must be called separately or the child
     * still reports itself as root.
     */
    public void putChild(ObjectResponse objectResponse) {
        this.children.add(objectResponse);
    }

    public void putData(String key, String value) {
        this.mData.put(key, value);
    }

    public void setParent(ObjectResponse objectResponse) {
        this.parent = objectResponse;
    }
}
