/*
 * Holds the duid and groupId strings with no checks; both stay null until set. toString prints
 * groupId before duid and shows an unset value as null.
 */
package com.samsung.android.sdk.ssf.share.io;

public class PushORSData
{

    private String duid;
    private String groupId;

    public String getDuid()
    {
        return duid;
    }

    public String getGroupId()
    {
        return groupId;
    }

    public void setDuid(String duid)
    {
        this.duid = duid;
    }

    public void setGroupId(String groupId)
    {
        this.groupId = groupId;
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder("PushORSData{");
        sb.append("groupId='").append(groupId).append('\'');
        sb.append(", duid='").append(duid).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
