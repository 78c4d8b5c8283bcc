/*
 * Keeps at most one signed-in entity for each Entity.Type in a concurrent map, so any thread can
 * check, read or replace it. Controller.open checks has(USER) to decide whether screens needing a
 * signed-in player may open.
 */
package im.getsocial.sdk.core;

import im.getsocial.sdk.core.resources.entities.CoreEntity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The signed-in entities, one per type.
 */
public class Session {

    private static final Session instance = new Session();

    private final Map<Entity.Type, Entity> entities = new ConcurrentHashMap<>();

    public static Session getInstance() {
        return instance;
    }

    public boolean has(Entity.Type type) {
        return entities.containsKey(type);
    }

    public Entity get(Entity.Type type) {
        return entities.get(type);
    }

    public void put(Entity entity) {
        // Replaces any entity already held for the same type; ConcurrentHashMap throws on a null
        // type here.
        entities.put(entity.type, entity);
    }

    public static class Entity {

        public enum Type {
            USER
        }

        private final Type type;
        private final CoreEntity resource;

        public Entity(Type type, CoreEntity resource) {
            this.type = type;
            this.resource = resource;
        }

        public String getGuid() {
            return resource.getGuid();
        }

        public CoreEntity getResource() {
            return resource;
        }
    }
}
