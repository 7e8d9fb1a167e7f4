package com.amazonaws.org.apache.http;

/**
 * Stand-in for the AWS SDK's repackaged Apache HttpCore NameValuePair (served by no registry): a name and its value.
 */
public interface NameValuePair {

    String getName();

    String getValue();
}
