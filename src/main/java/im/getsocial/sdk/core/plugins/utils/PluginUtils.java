package im.getsocial.sdk.core.plugins.utils;

public class PluginUtils {

    /**
     * Where an invite was started from.
     */
    public enum Source {
        ConversationList
    }
}
