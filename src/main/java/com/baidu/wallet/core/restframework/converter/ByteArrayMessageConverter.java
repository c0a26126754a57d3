/*
 * Reads a message body into a byte array. Its only target class is byte[], and it registers
 * octet-stream and MediaType.ALL as its media types.
 */
package com.baidu.wallet.core.restframework.converter;

import com.baidu.wallet.core.restframework.http.HttpInputMessage;
import com.baidu.wallet.core.restframework.http.MediaType;
import com.baidu.wallet.core.utils.FileCopyUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ByteArrayMessageConverter extends AbstractMessageConverter
{

    public ByteArrayMessageConverter()
    {
        super(new MediaType("application", "octet-stream"), MediaType.ALL);
    }

    public boolean supports(Class clazz)
    {
        return byte[].class.equals(clazz);
    }

    protected byte[] readInternal(Class clazz, HttpInputMessage httpinputmessage)
        throws IOException
    {
        long contentLength = httpinputmessage.getHeaders().getContentLength();
        ByteArrayOutputStream bytearrayoutputstream;
        // A non-negative Content-Length presizes the buffer before copying. Any negative value
        // falls back to copyToByteArray on the raw body.
        if (contentLength >= 0L)
        {
            // The length only sets the starting capacity. A longer body still grows the stream,
            // and a shorter one yields just the bytes read.
            bytearrayoutputstream = new ByteArrayOutputStream((int)contentLength);
            FileCopyUtils.copy(httpinputmessage.getBody(), bytearrayoutputstream);
            return bytearrayoutputstream.toByteArray();
        } else
        {
            return FileCopyUtils.copyToByteArray(httpinputmessage.getBody());
        }
    }
}
