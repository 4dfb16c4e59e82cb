/*
 * Lists the methods RestClient can send, and each constant's name() is the HTTP method string.
 */
package com.belvilio.lib.rest;

public enum RequestMethod {
    GET
}
