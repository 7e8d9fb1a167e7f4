package com.amazonaws.org.apache.http.message;

import com.amazonaws.org.apache.http.NameValuePair;

/**
 * Stand-in for the AWS SDK's repackaged Apache HttpCore BasicNameValuePair (served by no registry).
 */
public class BasicNameValuePair implements NameValuePair {

    private final String name;
    private final String value;

    /**
     * A null name is stored here, whereas HttpCore's constructor throws IllegalArgumentException
     * for it.
     */
    public BasicNameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }
}
