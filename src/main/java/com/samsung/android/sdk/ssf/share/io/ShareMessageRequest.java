/*
 * Pairs a message with a recipient list. The nested Builder creates the request, checks the list
 * and supplies a default message.
 */
package com.samsung.android.sdk.ssf.share.io;

import java.util.ArrayList;

public class ShareMessageRequest
{
    public String message;
    public ArrayList<RecipientData> to_list;

    public static class Builder
    {

        private String message;
        private ArrayList<RecipientData> to_list;
        public Builder setMessage(String message)
        {
            this.message = message;
            return this;
        }

        public Builder setRecipients(ArrayList<RecipientData> to_list)
        {
            this.to_list = to_list;
            return this;
        }

        public String getMessage()
        {
            return this.message;
        }

        public ArrayList<RecipientData> getRecipientList()
        {
            return this.to_list;
        }

        public ShareMessageRequest build()
        {
            // A null recipient list throws IllegalArgumentException, while an empty list passes.
            if(this.to_list==null) {
                throw new IllegalArgumentException("to_list is mandatory");
            }

            if (message == null || message.equals(""))
            {
                // A null or empty message becomes the current time in milliseconds as decimal
                // digits. This default is also kept in the builder, so a second build() reuses it.
                message = ""+System.currentTimeMillis();
            }

            ShareMessageRequest req = new ShareMessageRequest();
            req.message = this.message;
            // The same list reference is shared between builder and request.
            req.to_list = this.to_list;
            return req;
        }
    }
}
