// Stand-in for the platform's MainEntityType: the type of an operation's entity. The stand-in is
// schema-less, so its fields are those named in its form metadata (store entity bos_formmeta,
// entry fields: number, name) and the properties that the stored objects of the entity hold.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class MainEntityType extends DynamicObjectType {

    public MainEntityType(String name) {
        super(name);
    }

    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        for (DynamicObject meta : Store.load("bos_formmeta", new QFilter("number", "=", getName()).toArray())) {
            for (DynamicObject field : meta.getDynamicObjectCollection("fields")) {
                fields.put(field.getString("number"), field(field.getString("number"), field.getString("name")));
            }
        }
        for (DynamicObject object : Store.select(getName(), null)) {
            for (String name : object.getValues().keySet()) {
                fields.putIfAbsent(name, field(name, name));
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
