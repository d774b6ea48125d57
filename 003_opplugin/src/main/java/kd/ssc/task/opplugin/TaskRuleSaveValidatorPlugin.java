/*
 * Validates saves of task_taskbill records one record at a time. Number and name must each be
 * unique within the record's shared center: getList queries existing rows for new records, and
 * getListSave does the same while excluding the record's own id for edits. validatorField reports
 * field-mapping rows that repeat the same fieldconfiguration. validatorSystemRecord requires rows
 * for both the ORG and APPLIER field keys. Each failed check appends a newline-terminated text to
 * one builder, and any non-empty result becomes a single Error message on that record.
 */
package kd.ssc.task.opplugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.enums.TaskFieldConfigEnum;

/**
 *  新增子分录信息保存校验
 *
 */
public class TaskRuleSaveValidatorPlugin extends AbstractValidator {

    @Override
    public void initializeConfiguration() {
        super.initializeConfiguration();
        // Limits this validator to task_taskbill records.
        this.setEntityKey("task_taskbill");

    }

    @Override
    public void validate() {

        // A new errorMsg per record keeps one record's failures out of another's message.
        for( ExtendedDataEntity dataEntity : dataEntities ) {
            StringBuilder errorMsg = new StringBuilder();
            DynamicObject dyo = dataEntity.getDataEntity( );
            long id = dyo.getLong( "id" ); //表记录ID
            String number = dyo.getString( "number" ); //分录编码
            // Concatenating with an empty string turns a null name into the text null, and that
            // text is what gets queried.
            String name = dyo.getString( "name" )+""; //分录名称
            long sscId = dyo.getLong( "ssccenter_id" ); //共享中心ID

            //是新增则验证是否已有编码和名称，编辑则不允许自身
            if( id == 0 ) {
                //判断分录编码是否存在
                if(getList("number",number,sscId) ){
                    // When id is 0 the record has no stored row yet, so any existing row with this
                    // number in the same center counts as a clash.
                    errorMsg.append(ResManager.loadKDString("编码已经存在。", "TaskRuleSaveValidatorPlugin_0", "ssc-task-opplugin", new Object[0])).append( '\n' );
                }
                //判断分录名称是否存在
                if( getList( "name",name,sscId) ) {
                    errorMsg.append( ResManager.loadKDString( "名称已经存在。","TaskRuleSaveValidatorPlugin_1","ssc-task-opplugin",
                            new Object[0])).append( '\n' );
                }

            }else{
                //判断分录编码是否存在
                if( getListSave( "number",number,id,sscId) ){
                    // An edited record already exists in storage, so its own id is excluded to
                    // keep an unchanged number from matching itself.
                    errorMsg.append( ResManager.loadKDString( "编码已经存在。","TaskRuleSaveValidatorPlugin_0",
                            "ssc-task-opplugin",
                            new Object[0])).append( '\n' );
                }
                //判断分录名称是否存在
                if( getListSave( "name",name,id,sscId) ) {
                    errorMsg.append( ResManager.loadKDString( "名称已经存在。","TaskRuleSaveValidatorPlugin_1",
                            "ssc-task-opplugin",
                            new Object[0])).append( '\n' );
                }
            }

            //验证[字段映射]分录是否行相同
            String entryField= validatorField( dataEntity, "entryentityfield",ResManager.loadKDString( "字段映射","TaskRuleChildSaveValidatorPlugin_13",
                    "ssc-task-opplugin", new Object[0] ) );
            // validatorField returns an empty string when no duplicates are found, so nothing is
            // appended in that case.
            if( StringUtils.isNotBlank( entryField ) ) {
                errorMsg.append( entryField ).append( '\n' );
            }

            //验证[字段映射] ->系统默认分录
            String entryOrgField= validatorSystemRecord( dataEntity, "entryentityfield",ResManager.loadKDString( "字段映射","TaskRuleChildSaveValidatorPlugin_13",
                    "ssc-task-opplugin", new Object[0] ) );
            if( StringUtils.isNotBlank( entryOrgField ) ) {
                errorMsg.append( entryOrgField ).append( '\n' );
            }

            if (errorMsg.length() > 0) {
                // Every appended part ends with a newline, so dropping the last character removes
                // only the trailing one. For example, two clashes give two lines with no blank
                // line after them.
                errorMsg.deleteCharAt(errorMsg.length() - 1);
                this.addMessage(dataEntity, errorMsg.toString(), ErrorLevel.Error);
            }

        }

    }

    /*
    * 判断行相同的方法
    * */
    private String validatorField(ExtendedDataEntity extendedDataEntity, String entryName, String entry) {

        // Builds one name/seq map per entry row, with seq as the 1-based row index. For each row
        // i, it scans later rows from the end and collects the seq of every row with the same
        // name. It removes those rows from the list so later passes do not report them again. For
        // example, names A, B, A, A give i=0 a set holding 1, 3 and 4, and the result is the label
        // followed by that bracketed set and 行相同.
        Map<String,String> map = null; //公共的MAP集合，用于记录[每一个数据的序号]与[分录属性名称]

        StringBuilder errorMsg = null;

        StringBuilder error = new StringBuilder(entry).append(ResManager.loadKDString("分录：", "TaskRuleChildSaveValidatorPlugin_7", "ssc-task-opplugin", new Object[0]));

        HashSet<Integer> seqindex = null;

        boolean iserror = false;

        DynamicObjectCollection entryRows = extendedDataEntity.getDataEntity( ).getDynamicObjectCollection( entryName );

        List<Map<String,String>> list = new ArrayList<>( 10 );

        for(int i=0;i<entryRows.size(); i++){

            map = new HashMap<>();

            String name ="";

            // Any other entry name leaves name empty for every row, which would make all rows
            // match one another.
            if( "entryentityfield".equals(entryName)){
                name = (String) entryRows.get(i).get("fieldconfiguration");
            }else if("entryentity".equals( entryName )){
                name = entryRows.get(i).getString("tasktype.id");
            }

            String seq = (i + 1)+"";
            map.put("name",name);
            map.put("seq",seq);
            list.add(map);

        }

        // The bound is re-read on every pass because matched rows are removed from the list inside
        // the inner loop.
        for (int i = 0; i < list.size() - 1 ; i++) {

            errorMsg = new StringBuilder();

            seqindex  = new HashSet<>();

            seqindex.add(Integer.valueOf(list.get(i).get("seq")));

            // Scanning j downward lets remove(j) run without shifting the indices still to be
            // visited.
            for (int j = list.size() - 1; j > i; j--) {

                // String.valueOf turns a null name into the text null, so two empty rows compare
                // equal and equals never sees null.
                String namehead  = String.valueOf(list.get(j).get("name"));

                String nametail  = String.valueOf(list.get(i).get("name"));

                if(namehead.equals(nametail)){
                    errorMsg.append(list.get(i).get("name"));
                    seqindex.add(Integer.valueOf(list.get(j).get("seq")));
                    list.remove(j);
                    // The delete discards the name appended just before, so errorMsg ends up
                    // holding only the printed seq set.
                    errorMsg.delete(0, errorMsg.length());
                    errorMsg.append(seqindex);

                }

            }

            if(errorMsg.length() > 0){
                // Several duplicate groups are appended one after another with no separator
                // between them.
                error.append(errorMsg).append(ResManager.loadKDString("行相同", "TaskRuleChildSaveValidatorPlugin_8", "ssc-task-opplugin", new Object[0]));
                iserror = true;
            }

        }

        if(iserror){
            return error.toString();
        }

        return "";

    }

    /*
    * 验证[字段映射] ->系统默认分录
    * */

    private String validatorSystemRecord(  ExtendedDataEntity extendedDataEntity, String entryName,  String entry) {

        // Collects every fieldconfiguration value into a set, then requires both the ORG and
        // APPLIER field keys to be among them. It returns an empty string when both are present or
        // when entryName is not entryentityfield.
        StringBuilder error = new StringBuilder(entry).append(ResManager.loadKDString("分录：", "TaskRuleChildSaveValidatorPlugin_7", "ssc-task-opplugin", new Object[0]));

        DynamicObjectCollection objects = extendedDataEntity.getDataEntity( ).getDynamicObjectCollection( entryName );

        Set<String> containsName = new HashSet<>();

        for(DynamicObject obj:objects){

            String name ="";

            if( "entryentityfield".equals(entryName)){
                name = (String) obj.get( "fieldconfiguration" );
            }

            containsName.add(name);

        }

        if("entryentityfield".equals( entryName )){

            boolean hasOrg = containsName.contains(TaskFieldConfigEnum.ORG.getFieldKey());

            boolean hasApplier = containsName.contains(TaskFieldConfigEnum.APPLIER.getFieldKey());

            // If neither key is present, the combined message is used. If only one is missing, the
            // message for that key is returned.
            if(hasOrg || hasApplier){
                if(!hasOrg){
                    error.append(ResManager.loadKDString("缺少系统默认分录，即任务池显示字段为[组织]的分录", "TaskRuleChildSaveValidatorPlugin_12", "ssc-task-opplugin", new Object[0]));
                    return error.toString();
                }
                if(!hasApplier){
                    error.append(ResManager.loadKDString("缺少系统默认分录，即任务池显示字段为[申请人]的分录", "TaskRuleChildSaveValidatorPlugin_15", "ssc-task-opplugin", new Object[0]));
                    return error.toString();
                }
            }else{
                error.append(ResManager.loadKDString("缺少系统默认分录，即任务池显示字段为[组织，申请人]的分录", "TaskRuleChildSaveValidatorPlugin_16", "ssc-task-opplugin", new Object[0]));
                return error.toString();
            }

        }

        return "";

    }

    /**
     * 更新保存编码名称是否已存在
     * @param filtername
     * @param isexist
     * @param id
     */
    private boolean getListSave(String filtername, String isexist, Long id, long sscId) {

        // Excluding the record's own id means a match can only come from another row in the same
        // center.
        QFilter filterid = new QFilter("id","!=", id);

        QFilter filter = new QFilter(filtername, "=", isexist);

        QFilter sscQFilter = new QFilter( "ssccenter", "=", sscId);

        QFilter[] filters = {filter,filterid,sscQFilter};

        return QueryServiceHelper.exists("task_taskbill", filters);

    }

    /**
     * 默认分录编码名称是否已存在
     * @param filtername
     * @param isexist
     */
    public boolean getList(String filtername, String isexist, long sscId) {
        // No id filter is needed here, because a new record has no stored row that could match
        // itself.
        QFilter filter = new QFilter(filtername, "=", isexist);
        QFilter sscQFilter = new QFilter( "ssccenter", "=", sscId);
        QFilter[] filters = {filter,sscQFilter};
        return QueryServiceHelper.exists("task_taskbill", filters);
    }

}
