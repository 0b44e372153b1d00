/*
 * A list of shop categories that is also an SsfResult.
 */
package com.samsung.android.sdk.ssf.shop.io;

import com.samsung.android.sdk.ssf.SsfResult;

import java.util.ArrayList;

public class CategoryList extends SsfResult {
    public ArrayList<Category> categories;
}
