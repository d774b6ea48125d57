// Stand-in for the platform's EntityMetadata: an entity's metadata, its root entity's table.
package kd.bos.metadata.entity;

public class EntityMetadata {

    private final Entity rootEntity;

    public EntityMetadata(String tableName) {
        this.rootEntity = new Entity(tableName);
    }

    public Entity getRootEntity() {
        return rootEntity;
    }
}
