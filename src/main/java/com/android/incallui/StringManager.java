/*
 * Resolves string resources by name with per-carrier overrides. A lazily created singleton reads
 * the sales code once and from it derives an operator suffix and a product group suffix.
 * getStringId tries name_operator, then name_group, then the bare name, and returns the first id
 * found; getString turns that id into text.
 */
package com.android.incallui;

import android.content.Context;

public class StringManager {
    private static final String LOG_TAG = "StringManager";
    private static StringManager mInstance = null;
    private static String mProductOperator = null;
    private static String mProductGroup = null;

    private static String salesCode = "";

    /**
     * initialize runs only on the first call, so the suffixes stay fixed for the life of the
     * process.
     */
    public static StringManager getInstance() {
        if (mInstance == null) {
            mInstance = new StringManager();
            initialize();
        }

        return mInstance;
    }

    /**
     * Sales codes not listed leave both suffixes null, so lookups use the bare name; some codes
     * set both an operator and the group.
     */
    private static void initialize() {
        salesCode = InCallUIFeature.getSalesCode();
        Log.d(LOG_TAG, "initialize salesCode:" + salesCode);

        if ("VZW".equals(salesCode) || "CCT".equals(salesCode) || "CHA".equals(salesCode)) {
            mProductOperator = "vzw";
        } else if ("LGT".equals(salesCode) || "LUC".equals(salesCode) || "LUO".equals(salesCode)) {
            mProductOperator = "lgt";
        } else if ("SKT".equals(salesCode) || "SKC".equals(salesCode) || "SKO".equals(salesCode)) {
            mProductOperator = "skt";
        } else if ("KDI".equals(salesCode)) {
            mProductOperator = "kdi";
        } else if ("DCM".equals(salesCode)) {
            mProductOperator = "dcm";
        } else if ("SBM".equals(salesCode)) {
            mProductOperator = "sbm";
        } else if ("TMB".equals(salesCode) || "TMK".equals(salesCode)) {
            mProductOperator = "tmo";
        } else if ("ATT".equals(salesCode) || "AIO".equals(salesCode)) {
            mProductOperator = "att";
        }

        if ("VZW".equals(salesCode) || "SPR".equals(salesCode) || "USC".equals(salesCode) ||
            "CSP".equals(salesCode) || "TFN".equals(salesCode) || "CRI".equals(salesCode) ||
            "LRA".equals(salesCode) || "ACG".equals(salesCode) || "CTC".equals(salesCode) ||
            "XAS".equals(salesCode) || "BST".equals(salesCode) || "CCT".equals(salesCode)||
            "CHA".equals(salesCode)) {
            mProductGroup = "cdma";
        }

        Log.d(LOG_TAG, "salesCode =[" + salesCode +
                    "] mProductOperator =[" + mProductOperator +
                    "] mProductGroup =[" + mProductGroup + "]");
    }

    public String getString(Context ctx, String resName) {
    int resId = getStringId(ctx, resName);
    return ctx.getResources().getString(resId);
    }

  public int getStringId(Context ctx, String resName) {
    int resId;

        if (mProductOperator != null) {
    // For example, a resName of "end_call" with the operator "vzw" is looked up as "end_call_vzw";
    // an id of 0 means not found, and the group is tried next.
    resId = ctx.getResources().getIdentifier(resName + '_' + mProductOperator, "string", ctx.getPackageName());
    if (resId != 0) {
            return resId;
        }
        }
        if (mProductGroup != null) {
    resId = ctx.getResources().getIdentifier(resName + '_' + mProductGroup, "string", ctx.getPackageName());
    if (resId != 0) {
            return resId;
        }
        }
        // Returns 0 when even the bare name is missing; getString then passes 0 to
        // Resources.getString, which throws NotFoundException.
        resId = ctx.getResources().getIdentifier(resName, "string", ctx.getPackageName());
    return resId;
    }
}
