// Stand-in for the platform's join of two DataSets: an inner join on one field of each side, with
// the selected fields of each side.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.host.Values;

public class JoinDataSet {

    private final DataSet left;
    private final DataSet right;
    private String leftField;
    private String rightField;
    private String[] leftSelect;
    private String[] rightSelect;

    JoinDataSet(DataSet left, DataSet right) {
        this.left = left;
        this.right = right;
    }

    public JoinDataSet on(String leftField, String rightField) {
        this.leftField = leftField;
        this.rightField = rightField;
        return this;
    }

    public JoinDataSet select(String[] leftFields, String[] rightFields) {
        this.leftSelect = leftFields;
        this.rightSelect = rightFields;
        return this;
    }

    public DataSet finish() {
        List<Row> rightRows = new ArrayList<>();
        right.copy().forEach(rightRows::add);
        List<String> names = new ArrayList<>(Arrays.asList(leftSelect));
        names.addAll(Arrays.asList(rightSelect));
        List<Object[]> rows = new ArrayList<>();
        for (Row l : left.copy()) {
            for (Row r : rightRows) {
                if (l.get(leftField) == null || r.get(rightField) == null
                        || Values.compare(l.get(leftField), r.get(rightField)) != 0) {
                    continue;
                }
                Object[] values = new Object[names.size()];
                for (int i = 0; i < leftSelect.length; i++) {
                    values[i] = l.get(leftSelect[i]);
                }
                for (int i = 0; i < rightSelect.length; i++) {
                    values[leftSelect.length + i] = r.get(rightSelect[i]);
                }
                rows.add(values);
            }
        }
        return new DataSet(names, rows);
    }
}
