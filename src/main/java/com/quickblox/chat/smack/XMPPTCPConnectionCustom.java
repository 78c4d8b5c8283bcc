/*
 * Drops one redundant SASL auth element on its way out and logs the stream-management resumption
 * check. Each outgoing plain element passes through send, which discards a PLAIN_FAST auth whose
 * text is "=" and forwards everything else. The resumption check logs the max resumption time, the
 * current clock and the packet writer's shutdown timestamp, read by reflection, then returns the
 * superclass's answer unchanged.
 */
package com.quickblox.chat.smack;

import com.quickblox.chat.saslmechanisms.QBSASLPlainFastMechanism;
import com.quickblox.core.helper.Lo;

import java.lang.reflect.Field;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.PlainStreamElement;
import org.jivesoftware.smack.sasl.packet.SaslStreamElements;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

/**
 * Adds logging to the resumption check, whose logic is inherited unchanged, and sends PLAIN_FAST's
 * own auth alone.
 */
public class XMPPTCPConnectionCustom extends XMPPTCPConnection {

    public XMPPTCPConnectionCustom(XMPPTCPConnectionConfiguration config) {
        super(config);
    }

    @Override
    public void send(PlainStreamElement element) throws SmackException.NotConnectedException {
        // Smack's own empty "=" auth follows PLAIN_FAST's real one; the server must get only one.
        if (element instanceof SaslStreamElements.AuthMechanism
                && QBSASLPlainFastMechanism.NAME.equals(((SaslStreamElements.AuthMechanism) element).getMechanism())
                && "=".equals(((SaslStreamElements.AuthMechanism) element).getAuthenticationText())) {
            // Returning before super.send means this element is never written.
            return;
        }
        super.send(element);
    }

    @Override
    public boolean isSmResumptionPossible() {
        Lo.g("getMaxSmResumptionTime: " + getMaxSmResumptionTime());

        long current = System.currentTimeMillis();
        Lo.g("current: " + current);

        // Stays null if any reflection step fails, so the log then shows "null".
        Long shutdownTimestamp = null;
        try {
            Class myClass = packetWriter.getClass();
            Field myField = getField(myClass, "shutdownTimestamp");
            myField.setAccessible(true);
            // A value that is not a Long throws ClassCastException, which the catch below
            // swallows.
            shutdownTimestamp = (Long) myField.get(packetWriter);
        } catch (Exception e) {
            // for reflection usage
        }
        Lo.g("shutdownTimestamp: " + shutdownTimestamp);

        // Only this call decides the result; the logging above has no effect on it.
        boolean isp = super.isSmResumptionPossible();
        Lo.g("sr possible: " + isp);
        return isp;
    }

    /**
     * Tries the given class, then each superclass in turn, so a field declared in a parent of the
     * runtime class is still found.
     */
    private static Field getField(Class clazz, String fieldName)
            throws NoSuchFieldException {
        try {
            return clazz.getDeclaredField(fieldName);
        } catch (NoSuchFieldException e) {
            Class superClass = clazz.getSuperclass();
            if (superClass == null) {
                // Reached once the top of the hierarchy has no such field; the last lookup's
                // exception goes to the caller.
                throw e;
            } else {
                return getField(superClass, fieldName);
            }
        }
    }
}
