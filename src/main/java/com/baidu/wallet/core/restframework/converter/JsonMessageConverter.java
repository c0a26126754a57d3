/*
 * Reads the whole body as text and hands it to JsonUtils.fromJson for the requested class. The
 * charset comes from the content type, or UTF-8 if none is given. supports() accepts every class
 * and canRead is overridden, so only the media type decides. The no-arg constructor sets no media
 * types, so any non-null type is rejected until setSupportedMediaTypes is called; a null type is
 * accepted.
 */
package com.baidu.wallet.core.restframework.converter;

import com.baidu.wallet.core.restframework.RestRuntimeException;
import com.baidu.wallet.core.restframework.http.HttpInputMessage;
import com.baidu.wallet.core.restframework.http.HttpRequest;
import com.baidu.wallet.core.restframework.http.MediaType;
import com.baidu.wallet.core.utils.FileCopyUtils;
import com.baidu.wallet.core.utils.JsonUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

import org.json.JSONException;

public class JsonMessageConverter extends AbstractMessageConverter
{

    public static final Charset DEFAULT_CHARSET = Charset.forName("UTF-8");

    public JsonMessageConverter()
    {
    }

    /**
     * Falls back to UTF-8 when the request, its content type or that type's charset is null.
     */
    private Charset getCharset(HttpRequest httprequest)
    {
        if (httprequest != null && httprequest.getContentType() != null && httprequest.getContentType().getCharSet() != null)
            return httprequest.getContentType().getCharSet();
        else
            return DEFAULT_CHARSET;
    }

    protected Object readInternal(Class clazz, HttpInputMessage httpinputmessage)
        throws IOException, RestRuntimeException
    {
        Reader reader = new InputStreamReader(httpinputmessage.getBody(), getCharset(httpinputmessage.getHeaders()));
        // The entire body is buffered into one String before parsing.
        String json = FileCopyUtils.copyToString(reader);
        Object result;
        try
        {
            result = JsonUtils.fromJson(json, clazz);
        }
        catch (JSONException jsonexception)
        {
            throw new RestRuntimeException("Could not read JSON: " + jsonexception.getMessage(), jsonexception);
        }
        // Reached only after a successful parse.
        reader.close();
        return result;
    }

    protected boolean supports(Class clazz)
    {
        return true;
    }

    /**
     * Replaces the parent's check so that supports() is never consulted.
     */
    public boolean canRead(Class clazz, MediaType mediatype)
    {
        return supportsMediaType(mediatype);
    }
}
