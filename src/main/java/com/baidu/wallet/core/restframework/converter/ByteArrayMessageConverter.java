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

    public boolean supports(Class class1)
    {
        return byte[].class.equals(class1);
    }

    protected byte[] readInternal(Class class1, HttpInputMessage httpinputmessage)
        throws IOException
    {
        long l = httpinputmessage.getHeaders().getContentLength();
        ByteArrayOutputStream bytearrayoutputstream;
        if (l >= 0L)
        {
            bytearrayoutputstream = new ByteArrayOutputStream((int)l);
            FileCopyUtils.copy(httpinputmessage.getBody(), bytearrayoutputstream);
            return bytearrayoutputstream.toByteArray();
        } else
        {
            return FileCopyUtils.copyToByteArray(httpinputmessage.getBody());
        }
    }
}
