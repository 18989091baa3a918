// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves.
// Here: an ordered list of body parameters, text or file, that HttpUtils.send encodes.
package com.lidroid.xutils.http;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class RequestParams {

    /** Every parameter in the order added; values are String (may be null) or File. */
    private final List<Map.Entry<String, Object>> parts = new ArrayList<>();

    public RequestParams() {
    }

    public void addBodyParameter(String name, String value) {
        parts.add(new AbstractMap.SimpleImmutableEntry<>(name, value));
    }

    public void addBodyParameter(String name, File file) {
        parts.add(new AbstractMap.SimpleImmutableEntry<>(name, file));
    }

    /** Adds nothing. */
    public void addBodyParameter() {
    }

    /** The text parameters only, in the order added. */
    public List<NameValuePair> getBodyParams() {
        List<NameValuePair> list = new ArrayList<>();
        for (Map.Entry<String, Object> part : parts) {
            if (!(part.getValue() instanceof File)) {
                list.add(new BasicNameValuePair(part.getKey(), (String) part.getValue()));
            }
        }
        return list;
    }

    /** All parameters, text and file, in the order added (used by HttpUtils). */
    public List<Map.Entry<String, Object>> getParts() {
        // xUtils' RequestParams has no such method and builds the request body itself through
        // getEntity.
        return Collections.unmodifiableList(parts);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> part : parts) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(part.getKey()).append('=');
            if (part.getValue() instanceof File) {
                sb.append("File(").append(((File) part.getValue()).getPath()).append(')');
            } else {
                sb.append(part.getValue());
            }
        }
        return sb.toString();
    }
}
