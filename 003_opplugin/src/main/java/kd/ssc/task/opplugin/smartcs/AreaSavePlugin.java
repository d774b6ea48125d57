/*
 * Runs during the save of knowledge areas: it loads the enabled-org, role, description, AI id and
 * creating-org fields, checks them with AreaSaveValidator, pushes each area to the AI service
 * inside the transaction, and after the transaction rebuilds each area's org assignments.
 * beforeExecuteOperationTransaction records which records already exist in storage in
 * updateDataIds, and synEachArea later reads that set to choose between updating the AI area and
 * creating one, so that step must run first. An area whose AI sync throws is dropped from the
 * entities passed on and logged, rather than failing the whole batch. Org reassignment first
 * deletes the existing non-creator use registrations, then assigns every enabled org except the
 * main org, and records failures as exception rows instead of throwing.
 */
package kd.ssc.task.opplugin.smartcs;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.ssc.smartcs.dto.ExcpDto;
import kd.ssc.smartcs.enums.ExcpStateEnum;
import kd.ssc.smartcs.result.AreaResult;
import kd.ssc.smartcs.util.AIMetaDataSynchrnizedUtil;
import kd.ssc.smartcs.util.ExceptionHandler;
import kd.ssc.task.opplugin.smartcs.util.ErrorMsgBuilder;

/**
 * 保存知识领域时同步到AI
 */
public class AreaSavePlugin extends AbstractOperationServicePlugIn {

    /**
     * 启用组织
     */
    private final static String POWERD_ORG = "usessc";
    /**
     * 角色
     */
    private final static String POWERD_ROLE = "roles";
    /**
     * 描述
     */
    private final static String DESCRIPTION = "description";
    /**
     * AI领域ID
     */
    private final static String AI_AREA_ID = "aiareaid";
    /**
     * AI问答ID
     */
    private final static String AI_QA_ID = "aiqaid";
    /**
     * 创建组织ID
     */
    private final static String CREATEORG_ID = "createorg_id";
    /**
     * Primary keys of records loaded from storage in this operation; synEachArea treats an id
     * found here as an update of the AI area and a missing id as a new area. When the NOT_UPDATE
     * option is present the set stays empty, so every record takes the create path.
     */
    private Set<Long> updateDataIds = new HashSet<>(1);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Adds the fields that synEachArea, getMainOrgId and the org and role helpers read, so
        // they are loaded even when the form does not show them.
        List<String> fields = e.getFieldKeys();
        fields.add(POWERD_ORG);
        fields.add(POWERD_ROLE);
        fields.add(DESCRIPTION);
        fields.add(AI_AREA_ID);
        fields.add(AI_QA_ID);
        fields.add(CREATEORG_ID);
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new AreaSaveValidator());
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        // AreaTotalSyncPlugin sets this option on every save it runs, so those saves skip the
        // update bookkeeping.
        if (this.getOption().containsVariable(AreaTotalSyncPlugin.NOT_UPDATE)) {
            return;
        }

        List<ExtendedDataEntity> datas = e.getValidExtDataEntities();
        for (ExtendedDataEntity data : datas) {
            // getFromDatabase is true for a record loaded from storage, that is, an edit of an
            // existing area rather than a new one.
            boolean updateObj = data.getDataEntity().getDataEntityState().getFromDatabase();
            if (updateObj) {
                updateDataIds.add((Long)data.getDataEntity().getPkValue());
            }
        }
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] saveSuccessDyn = e.getDataEntities();
        if (saveSuccessDyn == null || saveSuccessDyn.length == 0) {
            return;
        }
        // Works on a copy so that failing areas can be removed while the original array is being
        // iterated.
        List<DynamicObject> continueSaveDynList = new ArrayList<>(Arrays.asList(saveSuccessDyn));
        for (DynamicObject dyo : saveSuccessDyn) {
            try {
                synEachArea(dyo);
            } catch (Exception ex) {
                // Only the failed area is dropped; the others stay in the entities handed back,
                // and the failure goes both to the operation result and to the error log.
                continueSaveDynList.remove(dyo);
                operationResult.addErrorInfo(ErrorMsgBuilder.buildErrMessage(dyo, ex, ResManager.loadKDString("知识领域同步", "AreaSavePlugin_4", "ssc-task-opplugin")));
                ExceptionHandler.saveErrLog(dyo.getDataEntityType().getName(), dyo.getPkValue(), ex);
            }
        }
        // Replaces the entity array with the areas that synced; if every area failed, an empty
        // array is passed on.
        e.setDataEntities(continueSaveDynList.toArray(new DynamicObject[0]));
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        // Runs after the transaction, so a reassignment failure cannot undo the save, and
        // assignOrg catches failures per area.
        DynamicObject[] saveSuccessDyn = e.getDataEntities();
        if (saveSuccessDyn == null || saveSuccessDyn.length == 0) {
            return;
        }
        //重新赋权
        assignOrg(saveSuccessDyn);
    }

    /**
     * 已废弃
     */
    @Deprecated
    private void rewriteAIInfo(DynamicObject[] saveSuccessDyn){
    }

    /**
     * 同步单个领域
     */
    private void synEachArea(DynamicObject dyo){
        Long id = (Long)dyo.getPkValue();
        String number = dyo.getString("number");
        String name = dyo.getString("name");
        String description = dyo.getString(DESCRIPTION);
        Map<Long, String> useOrgs = getUseOrgInfo(dyo);
        Map<String, String> useRoles = getUseRoleInfo(dyo);

        // An existing area must already carry the AI area id written on its first save; a zero id
        // throws a DataOutOfSync error, which the catch in beginOperationTransaction turns into a
        // dropped area and a log entry.
        if(updateDataIds.contains(id)){
            long aiAreaId = dyo.getLong(AI_AREA_ID);
            if(aiAreaId==0){
                ErrorCode code = new ErrorCode(
                        ExcpStateEnum.DataOutOfSync.getValue(),
                        ResManager.loadKDString("更新领域时，无法获得AI领域id", "AreaSavePlugin_5", "ssc-task-opplugin"));
                throw new KDException(code);
            }
            AIMetaDataSynchrnizedUtil.updateArea(aiAreaId, name, number, description, useOrgs, useRoles);
        }else{
            // A new area gets its AI area id and QA id written onto the entity while it is still
            // in the save transaction.
            AreaResult result = AIMetaDataSynchrnizedUtil.addArea(name, number, description, useOrgs, useRoles);
            dyo.set(AI_AREA_ID, result.getId());
            dyo.set(AI_QA_ID, result.getQaId());
        }
    }

    /**
     * 为创建成功的对象分配共享组织
     * @param saveSuccessDyn 单据对象
     */
    private void assignOrg(DynamicObject[] saveSuccessDyn) {
        // Each area has its own try, so one failure is logged through saveAssignErrLog and the
        // loop carries on with the next area.
        for(DynamicObject dyo : saveSuccessDyn){
            try {
                Long pkid = (Long)dyo.getPkValue();
                // 取消所有已分配的组织
                allCancelAssign(pkid);
                // 新增分配组织
                assignOrgForSingle(dyo);
            } catch (Exception e) {
                saveAssignErrLog(dyo, e);
            }
        }
    }

    /**
     * 对单个区域进行组织分配
     * @param dyo 区域对象
     * @return 是否分配成功
     */
    private boolean assignOrgForSingle(DynamicObject dyo) {
        // 分配成功
        boolean assignSuccess = true;
        Long pkid=(Long)dyo.getPkValue();
        String entity = billEntityType.getName();
        Long mainOrg = getMainOrgId(dyo);
        DynamicObjectCollection assignSsc = dyo.getDynamicObjectCollection(POWERD_ORG);
        // 去掉主组织剩余其他组织
        final int indexOffset = 1;
        List<Long> orgIds = new ArrayList<>(Math.max(assignSsc.size() - indexOffset, 0));
        for (DynamicObject orgdyo : assignSsc) {
            Object orgid = orgdyo.get("fbasedataid_id");
            // Leaves out the main org, which is passed separately as the assigning org, and any
            // entry whose id is not a Long.
            if (orgid instanceof Long && !orgid.equals(mainOrg)) {
                orgIds.add((Long)orgid);
            }
        }
        List<Long> dataIds = new ArrayList<>(1);
        dataIds.add(pkid);
        // The result is false when batchAssignWithDetail reported failures; by then
        // handleErrAssign has already stored them.
        assignSuccess = assign(entity, mainOrg, dataIds, orgIds);
        return assignSuccess;
    }

    /**
     * 获取主组织ID
     * @param dyo 单据对象
     * @return 主组织ID
     */
    private Long getMainOrgId(DynamicObject dyo) {
        // The main-org field may hold a loaded org object or a raw id; a null value falls back to
        // the creating-org id loaded in onPreparePropertys.
        String orgField = billEntityType.getMainOrg();
        Object mainOrg = dyo.get(orgField);
        if (mainOrg instanceof DynamicObject) {
            return (Long)((DynamicObject)mainOrg).getPkValue();
        }
        if (mainOrg instanceof Long) {
            return (Long)mainOrg;
        }
        if (mainOrg == null) {
            mainOrg = dyo.get(CREATEORG_ID);
            if (mainOrg instanceof Long) {
                return (Long)mainOrg;
            }
        }
        // 永远不应该出现的情况，没有组织总要有用户组织
        return 0L;
    }

    /**
     * Copies orgIds into a new list for the call. A non-empty result maps each data id to a map of
     * org id to error text, and only then are the errors stored and false returned.
     */
    private boolean assign(String entity, Long mainOrgId, List<Long> dataIds, List<Long> orgIds) {
        // 分配成功
        boolean assignSuccess=true;
        Map<Long, Map<Long, String>> checkAssignRes = BaseDataServiceHelper.
                batchAssignWithDetail(entity, mainOrgId, dataIds, new ArrayList<>(orgIds));
        if (checkAssignRes != null && checkAssignRes.size() > 0) {
            assignSuccess = false;
            handleErrAssign(checkAssignRes);
        }
        return assignSuccess;
    }

    /**
     * 处理分配失败的数据
     * @param checkAssignRes 分配失败的数据
     */
    private void handleErrAssign(Map<Long, Map<Long, String>> checkAssignRes) {
        // 单据id——分配错误信息
        Map<Long, String> assignErrMap = new HashMap<>(1);
        // Builds one message per area: a header line naming the area id, then one line for each
        // failed org with its reason. For example, area 10 with orgs 1 and 2 failing gives three
        // lines.
        for (Map.Entry<Long, Map<Long, String>> entry : checkAssignRes.entrySet()) {
            Long dataId = entry.getKey();
            Map<Long, String> errMsgMap = entry.getValue();
            StringBuilder sb = new StringBuilder();
            sb.append(String.format(ResManager.loadKDString("知识领域(%s)", "AreaSavePlugin_0", "ssc-task-opplugin"), dataId));
            sb.append(ResManager.loadKDString("分配组织失败", "AreaSavePlugin_1", "ssc-task-opplugin")).append('\n');
            // 循环组织
            for (Map.Entry<Long, String> childEntry : errMsgMap.entrySet()) {
                Long orgId = childEntry.getKey();
                String errMsg = childEntry.getValue();
                sb.append(String.format(ResManager.loadKDString("分配组织(%s)", "AreaSavePlugin_2", "ssc-task-opplugin"), orgId));
                sb.append(ResManager.loadKDString("失败原因：", "AreaSavePlugin_3", "ssc-task-opplugin"));
                sb.append(errMsg).append('\n');
            }
            assignErrMap.put(dataId, sb.toString());
        }
     // 保存分配错误到数据库
        saveAssignErr(assignErrMap);
    }

    private void saveAssignErr(Map<Long, String> assignErrMap) {
        List<ExcpDto> dtos = new ArrayList<>(1);
        for (Map.Entry<Long, String> entry : assignErrMap.entrySet()) {
            ExcpDto dto = new ExcpDto();
            // Each row uses the fixed area entity number and an empty error info, and it carries
            // the composed message in the stack field.
            dto.setEntityNum("som_knowledge_area");
            dto.setDataId(entry.getKey() + "");
            dto.setErrorState(ExcpStateEnum.SynAuthorOrg.getValue());
            dto.setErrorInfo("");
            dto.setErrorStack(entry.getValue());
            dtos.add(dto);
        }
        // 批量插入
        ExcpDto.batchSave2DB(dtos);
    }

    /**
     * Records an unexpected exception from assignOrg, using the entity's own name, the exception
     * message and the full stack trace, unlike the per-org messages kept by saveAssignErr.
     */
    private void saveAssignErrLog(DynamicObject dyo, Exception e) {
        ExcpDto dto = new ExcpDto();
        String entity = dyo.getDataEntityType().getName();
        dto.setEntityNum(entity);
        dto.setDataId(dyo.getPkValue() + "");
        dto.setErrorState(ExcpStateEnum.SynAuthorOrg.getValue());
        dto.setErrorInfo(e.getMessage());
        dto.setErrorStack(Arrays.toString(e.getStackTrace()));
        dto.save2DB();
    }

    /**
     * Use registrations sit in a table named from the entity alias plus UseReg. Rows whose use org
     * equals the creating org are kept, so only shared assignments are removed.
     */
    private void allCancelAssign(Long pkid) {
        String dataTableName = billEntityType.getAlias();
        String dataTableUseName = dataTableName + "UseReg";
        StringBuilder assignSql = new StringBuilder("SELECT FUSEORGID FROM ");
        assignSql.append(dataTableUseName);
        assignSql.append(" WHERE FDATAID = ");
        assignSql.append(pkid);
        assignSql.append(" AND FCREATEORGID <> FUSEORGID");
        String dbRouteKey = billEntityType.getDBRouteKey();
        DBRoute dbRoute = DBRoute.of(dbRouteKey);
        // 获取已授权组织
        List<Long> useOrgIdList = DB.query(dbRoute, assignSql.toString(), new ResultSetHandler<List<Long>>() {

            @Override
            public List<Long> handle(ResultSet rs) throws SQLException {
                List<Long> orgIds = new ArrayList<Long>(8);
                while (rs.next()) {
                    orgIds.add(rs.getLong("FUSEORGID"));
                }
                return orgIds;
            }

        });
        StringBuilder delAssignSql = new StringBuilder("DELETE FROM ");
        delAssignSql.append(dataTableUseName);
        delAssignSql.append(" WHERE FDATAID = ");
        delAssignSql.append(pkid);
        delAssignSql.append(" AND FCREATEORGID <> FUSEORGID");
        DB.execute(dbRoute, delAssignSql.toString());
        // Refreshes the base-data use range for the orgs whose registration rows were just
        // deleted.
        BaseDataServiceHelper.refreshBaseDataUseRange(billEntityType.getName(), useOrgIdList);
    }

    /**
     * 获取启用组织信息,包含名称和id
     */
    private Map<Long, String> getUseOrgInfo(DynamicObject dyo){
        List<Long> useOrgIds = getSscIdList(dyo);
        Map<Long, String> result = new HashMap<>(useOrgIds.size());
        // Fetches the names for all enabled org ids in one query; ids not found in bos_org are
        // left out of the map.
        DynamicObjectCollection dyos = QueryServiceHelper.query("bos_org", "id, name", new QFilter[] {new QFilter("id","in",useOrgIds)});
        if (!dyos.isEmpty()) {
            for (DynamicObject org : dyos) {
                Long orgId = org.getLong("id");
                // String concatenation keeps a null name from throwing and stores it as the text
                // null.
                String orgName = org.get("name") + "";
                result.put(orgId, orgName);
            }
        }
        return result;
    }

    /**
     * 获取角色信息,包含名称和id
     */
    private Map<String, String> getUseRoleInfo(DynamicObject dyo){
        Map<String, String> useRoleInfoMap = new HashMap<>(4);
        List<String> roleIds = getRoleIdList(dyo);
        // Role ids are strings, unlike org ids, so this map is keyed by the id text.
        DynamicObjectCollection dyos = QueryServiceHelper.query("perm_role", "id, name", new QFilter[] {new QFilter("id","in",roleIds)});
        if (!dyos.isEmpty()) {
            for (DynamicObject role : dyos) {
                String roleId = role.getString("id");
                String roleName = role.getString("name");
                useRoleInfoMap.put(roleId, roleName);
            }
        }
        return useRoleInfoMap;
    }

    /**
     * 提取启用组织
     */
    private List<Long> getSscIdList(DynamicObject dyo) {
        DynamicObjectCollection assignSsc = dyo.getDynamicObjectCollection(POWERD_ORG);
        List<Long> ids = new ArrayList<>(assignSsc.size());
        for (DynamicObject orgdyo : assignSsc) {
            // Reads the raw id of each multi-select entry; an entry whose id is not a Long is
            // skipped.
            Object orgid = orgdyo.get("fbasedataid_id");
            if (orgid instanceof Long) {
                ids.add((Long)orgid);
            }
        }
        return ids;
    }

    /**
     * 提取角色id
     */
    private List<String> getRoleIdList(DynamicObject dyo) {
    	DynamicObjectCollection roles = dyo.getDynamicObjectCollection(POWERD_ROLE);
        List<String> ids = new ArrayList<>(2);
        for (DynamicObject role : roles) {
            Object roleId = role.get("fbasedataid_id");
            // A role id is kept only when it is stored as a String.
            if (roleId instanceof String) {
                ids.add((String) roleId);
            }
        }
        return ids;
    }
}
