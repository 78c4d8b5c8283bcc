/*
 * Declares a two-way converter for message property values of type T, writing them as XML and
 * reading them back from a pull parser or strings.
 */
package com.quickblox.chat.propertyparsers;

import org.jivesoftware.smack.util.XmlStringBuilder;
import org.xmlpull.v1.XmlPullParser;

public interface MessagePropertyParser<T> {

    XmlStringBuilder parseToXML(Object object);

    T parseFromXMLString(String field, String value);

    T parseFromXML(XmlPullParser parser);

    T parseFromXMLString(String item);
}
