/*
 * Volley request that sends an optional body and parses every reply body as a JSONObject for the
 * listener passed in. Headers come only from addHeader, so they must be added before the request
 * is queued.
 */
package com.gartefen.api.response;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RSRequest extends JsonRequest<JSONObject> {

/**
 * Make a GET request and return a parsed object from JSON.
 *
 * @param url URL of the request to make
 * @param listener Listener to receive the JSON response
 * @param errorListener Error listener, or null to ignore errors.
 */
public RSRequest( String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
    super(Method.GET, url, null, listener, errorListener);
}

public RSRequest( String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
    // A null JSON body picks GET, and any other body picks POST. For example, a body of {"id":1}
    // is sent as POST with the text {"id":1}.
    this(jsonRequest == null ? Method.GET : Method.POST, url, jsonRequest, listener, errorListener);
}

public RSRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
    super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener, errorListener);
}

/**
 * Sends postRequest as the body text unchanged, for callers that already hold a serialized body.
 */
public RSRequest(int method, String url, String postRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
    super(method, url, postRequest, listener, errorListener);
}


HashMap<String, String> map = new HashMap<String, String>();

public void addHeader (String k, String v){
    map.put(k, v);
}

@Override
public Map<String, String> getHeaders() throws AuthFailureError {

    return map;
}

/**
 * Decodes the bytes with the charset named in the Content-Type header, falling back to
 * PROTOCOL_CHARSET, and builds cache data from the reply headers. An empty body or a top-level
 * array is not a JSON object, so it becomes a ParseError for the error listener.
 */
@Override
protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
    try {

        String jsonString = new String(response.data,
                HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
        return Response.success(new JSONObject(jsonString),
                HttpHeaderParser.parseCacheHeaders(response));

    } catch (UnsupportedEncodingException e) {
        return Response.error(new ParseError(e));
    } catch (JSONException je) {
        return Response.error(new ParseError(je));
    }

}
}
