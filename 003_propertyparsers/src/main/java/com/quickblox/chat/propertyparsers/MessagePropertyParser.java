package com.quickblox.chat.propertyparsers;

import org.jivesoftware.smack.util.XmlStringBuilder;
import org.xmlpull.v1.XmlPullParser;

public interface MessagePropertyParser<T> {

    /**
     * Takes Object rather than T, so callers may pass any type.
     */
    XmlStringBuilder parseToXML(Object item);

    T parseFromXML(XmlPullParser parser);

    T parseFromXMLString(String item);
}
