package kd.ssc.task.upgradeservice;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.MainEntityType;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.util.StringUtils;

/**
 * 取数因子关联实体，实体字段补全字段名称
 **/
public class CalFactorFixUpgradeServiceImpl implements IUpgradeService {

    /**
     * Only factors with data source '1' carry an entity and field mapping to complete.
     */
    private static final String QUERY_SQL = "select fid,ffieldmapping,fentityobject from t_tk_calfactor where fdatasource = '1'";

    private static final String UPDATE_SQL = "update t_tk_calfactor set ffieldmapping = ? where fid = ?";

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        List<Object[]> paramsList = new ArrayList<>(10);

        try (DataSet ds = DB.queryDataSet("kd.fi.som.calFactorFix.QueryEntityCalFactor", DBRoute.of("ssc"), QUERY_SQL)) {
            while (ds.hasNext()) {
                Row row = ds.next();
                String entityNumber = row.getString("fentityobject");
                // Rows with no entity number are skipped and are not rewritten.
                if (StringUtils.isEmpty(entityNumber)) {
                    continue;
                }
                MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(entityNumber);
                Map<String, IDataEntityProperty> allFields = dataEntityType.getAllFields();
                String fieldMappingStr = row.getString("ffieldmapping");
                JSONObject fieldMappingMap = JSONObject.parseObject(fieldMappingStr);
                // A row with no field mapping has nothing to complete and is not rewritten.
                if (fieldMappingMap == null) {
                    continue;
                }
                for (Map.Entry<String, Object> entry : fieldMappingMap.entrySet()) {
                    // Each mapping value is cast to a JSON object that holds fieldNumber and
                    // fieldName.
                    JSONObject mapInfo = (JSONObject)entry.getValue();
                    String fieldNumber = mapInfo.getString("fieldNumber");
                    String fieldName = mapInfo.getString("fieldName");
                    // A name that is already present is kept; only empty names whose field number
                    // the entity has are filled from that field's display name, others stay empty.
                    if (StringUtils.isEmpty(fieldName) && !StringUtils.isEmpty(fieldNumber) && allFields.containsKey(fieldNumber)) {
                        mapInfo.put("fieldName", allFields.get(fieldNumber).getDisplayName().toString());
                    }
                }
                Long fid = row.getLong("fid");
                // The whole mapping is serialized again and written back for every row that gets
                // here, even when no name was filled; the parameter order matches ffieldmapping
                // first, then fid.
                Object[] param = new Object[]{SerializationUtils.toJsonString(fieldMappingMap), fid};
                paramsList.add(param);
            }
            if (paramsList.size() > 0) {
                DB.executeBatch(DBRoute.of("ssc"), UPDATE_SQL, paramsList);
            }
        }
        UpgradeResult upgradeResult = new UpgradeResult();
        upgradeResult.setSuccess(true);
        return upgradeResult;
    }
}
