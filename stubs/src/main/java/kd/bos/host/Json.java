// Part of the platform stand-in: case-file JSON to DynamicObjects, and results to printable JSON.
// Integral numbers become Long under "id" and names ending in "id", Integer otherwise when they
// fit; decimals BigDecimal; text of the form yyyy-MM-dd[ HH:mm[:ss]] a Date; an object a reference
// (a DynamicObject); an array of objects, or an empty array, an entry (a DynamicObjectCollection),
// whose rows that give no "seq" are numbered from 1.
package kd.bos.host;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.exception.KDException;

public final class Json {

    private Json() {
    }

    public static DynamicObject toObject(String entity, JSONObject json) {
        DynamicObject object = new DynamicObject(new DynamicObjectType(entity));
        for (Map.Entry<String, Object> entry : json.entrySet()) {
            object.set(entry.getKey(), toValue(entry.getKey(), entry.getValue(), object));
        }
        return object;
    }

    private static Object toValue(String name, Object value, DynamicObject parent) {
        if (value instanceof JSONObject) {
            return toObject(name, (JSONObject) value);
        }
        if (value instanceof JSONArray && ((JSONArray) value).stream().allMatch(v -> v instanceof JSONObject)) {
            DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(name), parent);
            for (Object row : (JSONArray) value) {
                DynamicObject entryRow = toObject(name, (JSONObject) row);
                if (!entryRow.containsProperty("seq")) {
                    entryRow.set("seq", rows.size() + 1);
                }
                rows.add(entryRow);
            }
            return rows;
        }
        if (value instanceof JSONArray) {
            return new ArrayList<>((JSONArray) value);
        }
        if (value instanceof Integer || value instanceof Long || value instanceof BigInteger) {
            long number = ((Number) value).longValue();
            boolean idLike = name.toLowerCase().endsWith("id");
            return !idLike && number == (int) number ? (Object) (int) number : (Object) number;
        }
        if (value instanceof Number && !(value instanceof BigDecimal)) {
            return new BigDecimal(value.toString());
        }
        if (value instanceof String) {
            Date date = Values.parseDate((String) value);
            return date == null ? value : date;
        }
        return value;
    }

    public static DynamicObject[] toObjects(String entity, JSONArray array) {
        DynamicObject[] objects = new DynamicObject[array == null ? 0 : array.size()];
        for (int i = 0; i < objects.length; i++) {
            objects[i] = toObject(entity, array.getJSONObject(i));
            if (!objects[i].containsProperty("id")) {
                objects[i].set("id", 0L);
            }
        }
        return objects;
    }

    /** A value as plain maps, lists and scalars that print as JSON. */
    public static Object plain(Object value) {
        if (value instanceof DynamicObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((DynamicObject) value).getValues().forEach((k, v) -> map.put(k, plain(v)));
            return map;
        }
        if (value instanceof OperationResult) {
            return plain((OperationResult) value);
        }
        if (value instanceof DataSet) {
            List<Object> rows = new ArrayList<>();
            DataSet dataSet = (DataSet) value;
            for (Row row : dataSet) {
                Map<String, Object> map = new LinkedHashMap<>();
                for (int i = 0; i < dataSet.getFieldNames().size(); i++) {
                    map.put(dataSet.getFieldNames().get(i), plain(row.get(i)));
                }
                rows.add(map);
            }
            return rows;
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            ((Collection<?>) value).forEach(v -> list.add(plain(v)));
            return list;
        }
        if (value instanceof Object[]) {
            List<Object> list = new ArrayList<>();
            for (Object v : (Object[]) value) {
                list.add(plain(v));
            }
            return list;
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((Map<?, ?>) value).forEach((k, v) -> map.put(String.valueOf(k), plain(v)));
            return map;
        }
        if (value instanceof Date) {
            return Values.toText(value);
        }
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        if (value instanceof Throwable) {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("exception", value.getClass().getName());
            map.put("message", ((Throwable) value).getMessage());
            if (value instanceof KDException && ((KDException) value).getErrorCode() != null) {
                map.put("code", ((KDException) value).getErrorCode().getCode());
            }
            return map;
        }
        return value;
    }

    private static Map<String, Object> plain(OperationResult result) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("success", result.isSuccess());
        map.put("message", result.getMessage());
        List<Object> messages = new ArrayList<>();
        for (ValidateResult validateResult : result.getValidateResult().getValidateErrors()) {
            validateResult.getAllErrorInfo().forEach(info -> messages.add(plain(info)));
        }
        result.getAllErrorInfo().forEach(info -> messages.add(plain(info)));
        map.put("validation", messages);
        map.put("successPkIds", plain(result.getSuccessPkIds()));
        return map;
    }

    private static Map<String, Object> plain(ValidationErrorInfo info) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("index", info.getDataEntityIndex());
        map.put("pk", plain(info.getPkValue()));
        map.put("level", String.valueOf(info.getLevel()));
        map.put("message", info.getMessage());
        return map;
    }

    public static String print(Object value) {
        return JSON.toJSONString(plain(value), SerializerFeature.PrettyFormat, SerializerFeature.WriteMapNullValue,
                SerializerFeature.WriteDateUseDateFormat);
    }
}
