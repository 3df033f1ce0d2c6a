/*
 * Stand-in for NoHttp (com.yolanda.nohttp), an HTTP client that is not served by any registry.
 */
package com.yolanda.nohttp;

public enum RequestMethod {
    GET, POST
}
