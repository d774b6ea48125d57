// Stand-in for the platform's grouping of a DataSet: groupBy(fields), then max/min, then finish.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.host.Values;

public class GroupBy {

    private final DataSet source;
    private final String[] groupFields;
    private final List<String> names = new ArrayList<>();
    private final List<Integer> columns = new ArrayList<>();
    private final List<Integer> signs = new ArrayList<>();

    GroupBy(DataSet source, String[] groupFields) {
        this.source = source;
        this.groupFields = groupFields;
    }

    public GroupBy max(String field, String alias) {
        return aggregate(field, alias, 1);
    }

    public GroupBy min(String field) {
        return aggregate(field, field, -1);
    }

    private GroupBy aggregate(String field, String alias, int sign) {
        names.add(alias);
        columns.add(source.indexOf(field));
        signs.add(sign);
        return this;
    }

    /** One row per group, in order of first appearance: the group fields, then each aggregate. */
    public DataSet finish() {
        int[] keys = new int[groupFields.length];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = source.indexOf(groupFields[i]);
        }
        Map<List<Object>, Object[]> groups = new LinkedHashMap<>();
        for (Object[] row : source.rest()) {
            Object[] key = new Object[keys.length];
            for (int i = 0; i < keys.length; i++) {
                key[i] = row[keys[i]];
            }
            Object[] group = groups.computeIfAbsent(Arrays.asList(key), k -> Arrays.copyOf(key, keys.length + names.size()));
            for (int j = 0; j < names.size(); j++) {
                Object value = row[columns.get(j)];
                Object best = group[keys.length + j];
                if (value != null && (best == null || Values.compare(value, best) * signs.get(j) > 0)) {
                    group[keys.length + j] = value;
                }
            }
        }
        List<String> fields = new ArrayList<>(Arrays.asList(groupFields));
        fields.addAll(names);
        return new DataSet(fields, new ArrayList<>(groups.values()));
    }
}
