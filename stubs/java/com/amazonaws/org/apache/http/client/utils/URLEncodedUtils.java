package com.amazonaws.org.apache.http.client.utils;

import com.amazonaws.org.apache.http.NameValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Stand-in for the AWS SDK's repackaged Apache HttpClient URLEncodedUtils (served by no registry).
 */
public final class URLEncodedUtils {

    private URLEncodedUtils() {
    }

    /**
     * Form-encodes the pairs as name=value joined by '&' (a space becomes '+'); a pair without a value gives its name
     * alone.
     */
    public static String format(List<? extends NameValuePair> parameters, String encoding) {
        StringBuilder result = new StringBuilder();
        try {
            for (NameValuePair parameter : parameters) {
                if (result.length() > 0) {
                    result.append('&');
                }
                result.append(URLEncoder.encode(parameter.getName(), encoding));
                if (parameter.getValue() != null) {
                    result.append('=').append(URLEncoder.encode(parameter.getValue(), encoding));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
        return result.toString();
    }
}
