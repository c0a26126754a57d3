/*
 * Base for converters that read an HTTP input message into an object of a requested class. A
 * subclass supplies supports(Class) and readInternal. Callers check canRead, which combines the
 * class test with a match against the stored media types, and then call read, which only delegates
 * to readInternal. The media-type list stays empty until a constructor with arguments or the
 * setter fills it.
 */
package com.baidu.wallet.core.restframework.converter;

import com.baidu.wallet.core.restframework.RestRuntimeException;
import com.baidu.wallet.core.restframework.http.HttpInputMessage;
import com.baidu.wallet.core.restframework.http.MediaType;
import com.baidu.wallet.core.utils.Assert;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractMessageConverter {

    /**
     * While this list is empty, supportsMediaType returns false for every non-null media type.
     */
    private List supportedMediaTypes = Collections.emptyList();

    protected AbstractMessageConverter() {}

    /**
     * The varargs array is wrapped by Arrays.asList and then copied by the setter, so passing no
     * types meets the setter's notEmpty check.
     */
    protected AbstractMessageConverter(MediaType... mediaTypes)
    {
        setSupportedMediaTypes(Arrays.asList(mediaTypes));
    }

    protected abstract Object readInternal(Class clazz, HttpInputMessage httpinputmessage)
        throws IOException, RestRuntimeException;

    public List getSupportedMediaTypes()
    {
        // A read-only view, so callers cannot change which types this converter accepts.
        return Collections.unmodifiableList(supportedMediaTypes);
    }

    public void setSupportedMediaTypes(List list)
    {
        Assert.notEmpty(list, "supportedMediaTypes' must not be empty");
        // The list is copied, so later edits to the caller's list do not change this converter.
        supportedMediaTypes = new ArrayList(list);
    }

    protected boolean supportsMediaType(MediaType mediatype)
    {
        // A null media type counts as supported. Otherwise the loop returns true at the first
        // stored type whose includes() accepts it, and false once the iterator runs out.
        if (mediatype != null)
        {
            Iterator iterator = getSupportedMediaTypes().iterator();
            do
            {
                if (!iterator.hasNext())
                    return false;
            } while (!((MediaType)iterator.next()).includes(mediatype));
            return true;
        } else
        {
            return true;
        }
    }

    protected abstract boolean supports(Class clazz);

    public boolean canRead(Class clazz, MediaType mediatype)
    {
        // The class is tested first, so the media-type scan is skipped for unsupported classes.
        return supports(clazz) && supportsMediaType(mediatype);
    }

    /**
     * RestRuntimeException from readInternal passes through without being declared here. This
     * compiles only because it is unchecked.
     */
    public final Object read(Class clazz, HttpInputMessage httpinputmessage)
        throws IOException
    {
        return readInternal(clazz, httpinputmessage);
    }
}
