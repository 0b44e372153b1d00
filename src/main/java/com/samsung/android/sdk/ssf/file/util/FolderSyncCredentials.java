/*
 * Mutable holder for a folder's group id, token and URL; the fields are public and also have
 * getters and setters, so both routes read and write the same state.
 */
package com.samsung.android.sdk.ssf.file.util;

public class FolderSyncCredentials {


    public String groupId;

    public String folderToken;

    public String folderORSUrl;

    /**
     * All three fields start null until set.
     */
    public FolderSyncCredentials() {

    }

    public String getFolderORSUrl() {
        return folderORSUrl;
    }

    public String getFolderToken() {
        return folderToken;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setFolderORSUrl(String folderORSUrl) {
        this.folderORSUrl = folderORSUrl;
    }

    public void setFolderToken(String folderToken) {
        this.folderToken = folderToken;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

}
