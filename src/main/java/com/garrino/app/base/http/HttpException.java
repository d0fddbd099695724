/*
 * Checked exception for HTTP failures that carries an error code, a custom message and the request
 * URL in public fields, which the caller sets after construction.
 */
package com.garrino.app.base.http;

public class HttpException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * 错误code
     */
    public String code = "-1";

    /**
     * 自定义错误信息
     */
    public String msg;

    /**
     * 自定义记录请求的url地址
     */
    public String requestUrl;

    public HttpException()
    {
        super();
    }

    public HttpException(String detailMessage, Throwable throwable)
    {
        super(detailMessage, throwable);
    }

    public HttpException(String detailMessage)
    {
        super(detailMessage);
    }

    public HttpException(Throwable throwable)
    {
        super(throwable);
    }

}
