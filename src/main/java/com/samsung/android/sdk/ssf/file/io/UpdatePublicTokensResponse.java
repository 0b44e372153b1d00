package com.samsung.android.sdk.ssf.file.io;

import java.util.List;

/** The files whose public tokens were renewed. */
public class UpdatePublicTokensResponse {
    private List<UpdatePublicTokenData> updated_public_token_list;

    public List<UpdatePublicTokenData> getUpdated_public_token_list() {
        return updated_public_token_list;
    }
}
