/*
 * Turns a failed group-service request into an IOException that carries an SsfResult (result code,
 * HTTP status, server error code and message) and a readable message. One constructor takes a code
 * and text directly. One classifies a Volley error through processError and then parses the
 * server's JSON error body. One wraps an existing SsfResult and renders its code through
 * getStatusCodeMessage. The constructors write their text into the shared detailMessage builder,
 * which getMessage returns, and the getters read straight from result.
 */
package com.samsung.android.sdk.ssf.group.server;

import android.text.TextUtils;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.model.CancelError;
import com.samsung.android.sdk.ssf.common.model.GsonRequest;
import com.samsung.android.sdk.ssf.common.model.ResultCode;
import com.samsung.android.sdk.ssf.common.model.SocketError;
import com.samsung.android.sdk.ssf.common.util.Compressor;
import com.samsung.android.sdk.ssf.group.io.GroupErrorResponse;

import java.io.IOException;

/**
 * This class is for Group Service
 */
public class GroupException extends IOException {

    private static final long serialVersionUID = 690117956972010999L;

    /**
     * Server error body parsed by processError; it stays null when there was no response, no body
     * or a body that failed to parse, and the Volley constructor then leaves out the server
     * fields.
     */
    private GroupErrorResponse ssfError;
    private SsfResult result;

    /**
     * Initialised at declaration so it exists before any constructor body calls
     * setInternalMessage; the IOException's own message is never set.
     */
    private StringBuilder detailMessage = new StringBuilder();

    /**
     * Only resultCode is filled; httpStatusCode and the server fields keep the SsfResult defaults.
     */
    public GroupException(int errorCode, String errorMsg) {
        result = new SsfResult();
        result.resultCode = errorCode;
        setInternalMessage(errorMsg);
    }

    /**
     * processError must run first because it creates result, which the next line reads. Example: a
     * TimeoutError whose message is null yields the text "null" followed by " ResultCode:" and the
     * timeout code, since StringBuilder appends a null string as "null".
     */
    public GroupException(VolleyError error) {
        processError(error);
        detailMessage.append(" ResultCode:"+result.resultCode);
        if (ssfError != null) {
            detailMessage.append(" ServerErrorCode:"+ssfError.getRcode()+" ServerMsg:"+ssfError.getRmsg());
        }
    }

    /**
     * result is stored before the message is built because getServerErrorCode and
     * getServerErrorMessage read this.result, not the argument. With a null result nothing is
     * appended, so getMessage returns an empty string.
     */
    public GroupException(SsfResult result) {
        this.result = result;
        if (result != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(getStatusCodeMessage(result));
            sb.append(" Server error Code: ");
            sb.append(getServerErrorCode());
            sb.append(" Server error Message: ");
            sb.append(getServerErrorMessage());

            setInternalMessage(sb.toString());
        }
    }

    /**
     * Maps a result code to fixed English text. Negative codes are the server-side error set, and
     * any code without a case, such as an HTTP status, falls to the default "IO Error". Example:
     * -108 gives "Invalid Group ID".
     */
    private String getStatusCodeMessage(SsfResult result) {
        String errorMessage;
        switch (result.resultCode) {

            case ResultCode.NETWORK_NO_CONNECTION: {
                errorMessage = "No Network Connection";
            }
            break;
            case ResultCode.NETWORK_ERROR: {
                errorMessage = "Network error";
            }
            break;
            // 11003 is the code processError assigns to parse failures and to error responses
            // without a usable body, so such results read "Network Parse Error" here.
            case 11003: {
                errorMessage = "Network Parse Error";
            }
            break;
            case ResultCode.NETWORK_TIMEOUT: {
                errorMessage = "Network Timedout";
            }
            break;
            case -101: {
                errorMessage = "Parameter required";
            }
            break;
            case -102: {
                errorMessage = "Header Missing";
            }
            break;
            case -103: {
                errorMessage = "Header Bad Format";
            }
            break;
            case -104: {
                errorMessage = "Request Body Bad Format";
            }
            break;
            case -105: {
                errorMessage = "Bad JSON format";
            }
            break;
            case -106: {
                errorMessage = "Parameter Bad format";
            }
            break;
            case -107: {
                errorMessage = "Invalid phone number";
            }
            break;
            case -108: {
                errorMessage = "Invalid Group ID";
            }
            break;
            case -109: {
                errorMessage = "Invalid Group Type";
            }
            break;
            case -110: {
                errorMessage = "Exceeds the limit";
            }
            break;
            case -111: {
                errorMessage = "Push request failed";
            }
            break;
            case -113: {
                errorMessage = "Invalid action response";
            }
            break;
            case -112: {
                errorMessage = "Accessing member DB failed";
            }
            break;
            case -114: {
                errorMessage = "Invalid member ID";
            }
            break;
            case -115: {
                errorMessage = "Already accepted";
            }
            break;
            case -121: {
                errorMessage = "Accessing group DB failed";
            }
            break;
            case -122:
                errorMessage = "Invalid access_token.";
                break;
            case ResultCode.CANCELED:
                errorMessage = "Request is Cancelled";
                break;
            case ResultCode.SERVER_ERROR:
                errorMessage = "Internal Server Error";
                break;

            // For Server Related Error
            case -205:
                errorMessage = "Internal server error";
                break;
            case -206:
                errorMessage = "Unregistered user";
                break;

            default:
                errorMessage = "IO Error";
        }

        return errorMessage;
    }

    // maps the volley error and the server's error body to the result
    private void processError(VolleyError error) {
        // A fresh result is created even for a null error, so the getters still work; in that case
        // the code stays at the SsfResult default and no text is added.
        result = new SsfResult();

        String errorString = null;
        Gson gson = new Gson();

        if (error != null) {
            // Checks run from specific to general: Volley's NoConnectionError is a subclass of
            // NetworkError, so it has to be tested before the NetworkError branch below.
            if (error instanceof ParseError) {
                result.resultCode = 11003;
                setInternalMessage(error.getMessage());
            } else if (error instanceof CancelError) {
                result.resultCode = ResultCode.CANCELED;
                setInternalMessage(error.getMessage());
            } else if (error instanceof TimeoutError) {
                result.resultCode = ResultCode.NETWORK_TIMEOUT;
                setInternalMessage(error.getMessage());
            } else if (error instanceof NoConnectionError || error instanceof SocketError) {
                result.resultCode = ResultCode.NETWORK_NO_CONNECTION;
                setInternalMessage(error.getMessage());
            } else {
                // NetworkError, ServerError and any other Volley error land here. The code set now
                // is provisional, because a response below replaces it either with the server's
                // mapped status or with 11003.
                if (error instanceof NetworkError) {
                    result.resultCode = ResultCode.NETWORK_ERROR;
                } else if (error instanceof ServerError) {
                    result.resultCode = ResultCode.SERVER_ERROR;
                }

                // Without a response the provisional code stands and no text is appended.
                NetworkResponse response = error.networkResponse;
                if (response != null) {
                    result.httpStatusCode = response.statusCode;
                    try {
                        if (response.data != null) {
                            byte[] decompressed;
                            // The body is inflated when GsonRequest reports gzip, then decoded
                            // with the charset named in the response headers.
                            if (GsonRequest.isGZiped(response)) {
                                decompressed = Compressor.decompress(response.data);
                            } else {
                                decompressed = response.data;
                            }
                            errorString = new String(decompressed, HttpHeaderParser.parseCharset(response.headers));

                        }

                        if (!TextUtils.isEmpty(errorString)) {
                            ssfError = gson.fromJson(errorString, GroupErrorResponse.class);
                        }

                        // A parsed body wins: GroupErrorResponse derives the result code from the
                        // body and the HTTP status, and the early return skips the 11003 fallback.
                        if (ssfError != null) {
                            result.resultCode = ssfError.getStatusCode(response.statusCode);
                            result.serverErrorCode = ssfError.getRcode();
                            result.serverErrorMsg = ssfError.getRmsg();
                            return;
                        }
                    } catch (JsonSyntaxException syntaxException) {
                        // Malformed JSON and IO failures from decompression or an unsupported
                        // charset append the Volley message and fall through to 11003.
                        setInternalMessage(error.getMessage());
                    } catch (IOException ioException) {
                        setInternalMessage(error.getMessage());
                    }

                    // Reached when the body is absent, empty, parses to null or fails to parse.
                    // Example: a ServerError with HTTP 500 and an empty body ends with
                    // httpStatusCode 500, resultCode 11003 and the message " ResultCode:11003".
                    result.resultCode = 11003;
                }
            }
        }
    }

    /**
     * Appends with no separator, so successive texts run together.
     */
    private void setInternalMessage(String msg) {
        detailMessage.append(msg);
    }

    public int getErrorCode() {
        return result.resultCode;
    }

    public int getHttpStatusCode() {
        return result.httpStatusCode;
    }

    @Override
    public String getMessage() {
        return detailMessage.toString();
    }

    public long getServerErrorCode() {
        return result.serverErrorCode;
    }

    public String getServerErrorMessage() {
        return result.serverErrorMsg;
    }
}
