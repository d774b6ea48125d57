// Stand-in for the platform's entity element of entity metadata: its table.
package kd.bos.metadata.entity;

public class Entity {

    private final String tableName;

    public Entity(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }
}
