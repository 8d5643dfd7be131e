/*
 * Holder for an HTTP status code and response body, with public, writable fields.
 */
package com.obrilor.sdk.internal.model;

/**
 * HTTP 请求结果：状态码与响应内容
 */
public class HttpResult {
    public int code;
    public String content;
}
