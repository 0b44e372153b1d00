/*
 * Holds one page of a group's member list with its paging values, each stored exactly as its
 * setter receives it.
 */
package com.samsung.android.sdk.enhancedfeatures.group.apis.response;

import java.util.List;

/** One page of a group's members. */
public class GetGroupMembersResponse extends BaseResponse {
    protected String id;
    /**
     * total, count, display, offset and pages_remain are independent fields: none is derived from
     * another or from the members list, so a caller that fills them must keep them consistent
     * itself.
     */
    protected int total;
    protected int count;
    protected int display;
    protected int offset;
    protected int pages_remain;
    protected List<MemberResponse> members;

    public String getId() {
        return id;
    }

    public int getTotal() {
        return total;
    }

    public int getCount() {
        return count;
    }

    public int getDisplay() {
        return display;
    }

    public int getOffset() {
        return offset;
    }

    public int getPagesRemain() {
        return pages_remain;
    }

    /**
     * Returns the stored list itself, or null when setMembers was never called.
     */
    public List<MemberResponse> getMembers() {
        return members;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDisplay(int display) {
        this.display = display;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setPagesRemain(int pagesRemain) {
        this.pages_remain = pagesRemain;
    }

    public void setMembers(List<MemberResponse> members) {
        this.members = members;
    }
}
