/*
 * Volley request that sends a caller-supplied string body and delivers the raw response bytes to
 * the listener instead of parsing JSON.
 */
package com.elvera.com.utils.volley;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

public class JsonByteRequest extends JsonRequest<byte[]> {

    public JsonByteRequest(int method, String url, String requestBody, Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
        // Waits 10 seconds, then retries once; with multiplier 1 Volley doubles the timeout, so
        // the retry waits 20 seconds.
        setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // A missing or empty body is a parse error.
        return response.data != null && response.data.length > 0 ?
                Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response))
                : Response.<byte[]>error(new ParseError(response));
    }

    @Override
    public String getBodyContentType() {
        // Overrides the JSON content type, so the body string must already be form-encoded.
        return "application/x-www-form-urlencoded";
    }
}
