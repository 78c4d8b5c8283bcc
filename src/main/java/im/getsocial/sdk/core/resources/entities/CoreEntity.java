/*
 * Base for backend entities, which expose only a guid.
 */
package im.getsocial.sdk.core.resources.entities;

public class CoreEntity {

    protected String guid;

    public String getGuid() {
        return guid;
    }
}
