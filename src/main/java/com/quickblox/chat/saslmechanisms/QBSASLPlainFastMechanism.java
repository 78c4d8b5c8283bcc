package com.quickblox.chat.saslmechanisms;

import javax.security.auth.callback.CallbackHandler;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.sasl.SASLMechanism;
import org.jivesoftware.smack.sasl.packet.SaslStreamElements;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.util.XmlStringBuilder;
import org.jivesoftware.smack.util.stringencoder.Base64;

public class QBSASLPlainFastMechanism extends SASLMechanism {
    public static final String NAME = "PLAIN_FAST";

    protected void authenticateInternal(CallbackHandler cbh)
            throws SmackException {
        throw new UnsupportedOperationException(
                "CallbackHandler not (yet) supported");
    }

    protected byte[] getAuthenticationText() throws SmackException {
        return new byte[0];
    }

    public String getName() {
        return NAME;
    }

    public int getPriority() {
        return 400;
    }

    public void checkIfSuccessfulOrThrow() throws SmackException {
    }

    @Override
    protected QBSASLPlainFastMechanism newInstance() {
        return new QBSASLPlainFastMechanism();
    }

    protected void authenticateInternal() throws SmackException {
        authenticate();
    }

    protected void authenticate() throws SmackException {
        String authenticationText = buildAdditionalXmlParameters(authenticationId, password, ((XMPPTCPConnection) connection).getConfiguration().getResource());

        connection.send(new SaslStreamElements.AuthMechanism(getName(), authenticationText));
    }

    private String buildAdditionalXmlParameters(String jidLocalpart, String password, String resource) {
        final String PARAMETER_PASSWORD = "password";
        final String PARAMETER_RESOURCE = "resource";
        final String NULL_BYTE = "\u0000";

        XmlStringBuilder xmlStringBuilder = new XmlStringBuilder();

        // PLAIN-style credentials: empty authzid, authcid and password separated by NUL bytes
        xmlStringBuilder.halfOpenElement(PARAMETER_PASSWORD).rightAngleBracket();
        xmlStringBuilder.append(Base64.encode(NULL_BYTE + jidLocalpart + NULL_BYTE + password));
        xmlStringBuilder.closeElement(PARAMETER_PASSWORD);

        xmlStringBuilder.halfOpenElement(PARAMETER_RESOURCE).rightAngleBracket();
        xmlStringBuilder.append(resource);
        xmlStringBuilder.closeElement(PARAMETER_RESOURCE);

        return xmlStringBuilder.toString();
    }
}
