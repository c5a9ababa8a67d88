package com.gartefen.api.response;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Multipart POST. A reply whose status is not SUCCESS goes to the error listener with its error;
 * otherwise the listener receives "Uploaded".
 */
public class RSMultiParRequest extends Request<String> {



    private final Response.Listener<String> mListener;
    /**
     * Returned as the request headers, replacing any defaults. Empty unless addHeader was called.
     */
    HashMap<String, String> map = new HashMap<String, String>();
    MultipartEntityBuilder entity = MultipartEntityBuilder.create();
    HttpEntity httpentity;

/**
 * Make a multipart POST request for uploading files.
 *
 * @param url URL of the request to make
 * @param errorListener Error listener
 * @param listener Listener to receive the response
 */
public RSMultiParRequest( String url, Response.ErrorListener errorListener, Response.Listener<String> listener) {
    super(Method.POST, url, errorListener);
    mListener = listener;

    entity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
}

public void addHeader (String k, String v){
    map.put(k, v);
}

@Override
public Map<String, String> getHeaders() throws AuthFailureError {
    return map;
}

/**
 * Each call adds one file part under the name k.
 */
public void addFileUpload (String k, File f){

    entity.addPart(k, new FileBody(f));
}

/**
 * httpentity is only built in getBody, so getBody must run before this.
 */
@Override
public String getBodyContentType() {

    return httpentity.getContentType().getValue();
}

/**
 * Rebuilds the entity on every call. A file that cannot be read fails the request.
 */
@Override
public byte[] getBody() throws AuthFailureError {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();

    try {

        httpentity = entity.build();
        httpentity.writeTo(bos);

    } catch (IOException e) {
        VolleyLog.e("IOException writing to ByteArrayOutputStream");
        throw new AuthFailureError("Could not read the file to upload.", e);
    }



    return bos.toByteArray();
}

@Override
protected Response<String> parseNetworkResponse(NetworkResponse response) {


        try {
            JSONObject reply = new JSONObject(new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
            if (!RSResponseParseBase.RESPONSE_SUCCESS.equalsIgnoreCase(reply.optString("status"))) {
                return Response.error(new VolleyError(reply.optString("error", "An Error has occurred, we are looking into it!")));
            }
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }

        // Uses the request's own cache entry, not headers parsed from this response.
        return Response.success("Uploaded",  getCacheEntry());

}

@Override
protected void deliverResponse(String response) {
        mListener.onResponse(response);
        }
}
