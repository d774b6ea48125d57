// Stand-in for the platform's MainEntityType: the type of an operation's entity. The stand-in is
// schema-less, so its fields are those named in its form metadata (store entity bos_formmeta,
// entry fields: number, name); its table, main-org field and DB route are the product's entity
// metadata in the entities.properties settings (lines "entity.alias=table",
// "entity.mainorg=field", "entity.dbroute=route").
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.Settings;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class MainEntityType extends DynamicObjectType {

    public MainEntityType(String name) {
        super(name);
    }

    public String getAlias() {
        return Settings.get("entities.properties", getName() + ".alias");
    }

    public String getMainOrg() {
        return Settings.get("entities.properties", getName() + ".mainorg");
    }

    public String getDBRouteKey() {
        return Settings.get("entities.properties", getName() + ".dbroute");
    }

    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        for (DynamicObject meta : Store.load("bos_formmeta", new QFilter("number", "=", getName()).toArray())) {
            for (DynamicObject field : meta.getDynamicObjectCollection("fields")) {
                fields.put(field.getString("number"), field(field.getString("number"), field.getString("name")));
            }
        }
        return fields;
    }

    private static IDataEntityProperty field(String name, String displayName) {
        return new IDataEntityProperty() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public LocaleString getDisplayName() {
                return new LocaleString(displayName);
            }
        };
    }
}
