/*
 * Validates task_tasktype saves record by record. First, setValidateOperation looks for entry rows
 * that repeat a fieldname. CommonValidateUtil then checks that number and name are filled in and
 * unique within the orgfield center, and that qualityjudge is not empty. All failures for a record
 * collect in one StringBuffer, which is reported as one Error message and then replaced with a new
 * buffer.
 */
package kd.ssc.task.opplugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.ssc.task.util.CommonValidateUtil;

/**
 * 任务类型保存校验:
 * 编码不能为空
 * 名称不能为空
 */
public class TaskTypeSaveValidator extends AbstractValidator {

    @Override
    public void initializeConfiguration(){
        super.initializeConfiguration();
        this.setEntityKey("task_tasktype");
    }

    @Override
    public void validate() {
        // Declared outside the loop. It is replaced only after a message is added, and it is empty
        // whenever nothing was added, so each record starts with an empty buffer.
        StringBuffer errorMsg = new StringBuffer(); 
        
        for (ExtendedDataEntity dataEntity : dataEntities)
        {
            // Computed per record, from that record's own rows.
            String erroroperation=setValidateOperation(dataEntity);//验证字段映射，判断有没有相同字段
            // An unsaved record has no primary key, so 0 stands for new in the uniqueness checks.
            Long id= dataEntity.getBillPkId() == null ? 0L : Long.parseLong(dataEntity.getBillPkId().toString());
            String name = dataEntity.getValue("name") == null ? null : dataEntity.getValue("name").toString(); 
            String number = dataEntity.getValue("number") == null ? null : dataEntity.getValue("number").toString(); 
            DynamicObject ssccenterDynObj = (DynamicObject)dataEntity.getValue("orgfield"); 
            // A missing center becomes 0 and is passed through to the uniqueness queries as it
            // stands.
            Long sscid = ssccenterDynObj == null? 0L : ssccenterDynObj.getLong("id");
            
            //编码、名称不能为空，且编码、名称不能重复
            CommonValidateUtil.validatePropertyIfExisted(dataEntity, "task_tasktype", id, "number", number, "orgfield", sscid,
            		ResManager.loadKDString("编码不能为空；", "TaskTypeSaveValidator_0", "ssc-task-opplugin", new Object[0]),
            		ResManager.loadKDString("此编码已经存在；", "TaskTypeSaveValidator_1", "ssc-task-opplugin", new Object[0]),errorMsg);
            CommonValidateUtil.validatePropertyIfExisted(dataEntity, "task_tasktype", id, "name", name, "orgfield", sscid,
            		ResManager.loadKDString("名称不能为空；", "TaskTypeSaveValidator_2", "ssc-task-opplugin", new Object[0]),
            		ResManager.loadKDString("此名称已经存在；", "TaskTypeSaveValidator_3", "ssc-task-opplugin", new Object[0]),errorMsg);
            CommonValidateUtil.nullValidateAndTip(dataEntity, "qualityjudge",ResManager.loadKDString("任务属性不能为空；", "TaskTypeSaveValidator_6", "ssc-task-opplugin", new Object[0]),errorMsg);
            
            if(erroroperation!=null){
                // A null result means no duplicate rows were found.
                errorMsg.append(erroroperation);
            }
            if (errorMsg.length() > 0) { 
                // The collected text passes through replaceEnding before it is attached to the
                // record.
                this.addMessage(dataEntity, CommonValidateUtil.replaceEnding(errorMsg.toString()), ErrorLevel.Error);
                errorMsg = new StringBuffer();
            }
        }
    }
    
    /**
     * Takes the seq from each row's own seq field rather than its position, so that field must
     * hold integer text for Integer.valueOf. Matching works as in the task-rule validator: rows
     * with the same fieldname are grouped, their seqs are printed as a set, and matched rows are
     * removed so they are not reported twice. Each group ends with \n\r. The list persists across
     * the varargs entities, although validate passes only one.
     */
    private String setValidateOperation(ExtendedDataEntity... entities){
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        Map<String, String> map = null;
        StringBuffer errorMsg = null;
        StringBuilder error = new StringBuilder(ResManager.loadKDString("分录：", "TaskTypeSaveValidator_4", "ssc-task-opplugin", new Object[0]));
        HashSet<Integer> seqindex = null;
        boolean iserror = false;
        for( ExtendedDataEntity extendedDataEntity : entities ) {
            
            DynamicObjectCollection entryCol = (DynamicObjectCollection) extendedDataEntity.getObjectByName("entryentity");
            for(DynamicObject dynamicObject:entryCol){
                map = new HashMap<String,String>();
                // A null fieldname later becomes the text null through String.valueOf, so rows
                // with no fieldname match each other.
                String name = (String) dynamicObject.getItem("fieldname");
                String seq = String.valueOf(dynamicObject.getItem("seq"));
                map.put("name",name);
                map.put("seq",seq);
                list.add(map);
                
            }
            for (int i = 0; i < list.size() - 1 ; i++) {
                
                errorMsg = new StringBuffer();
                
                seqindex = new HashSet<Integer>();
                
                seqindex.add(Integer.valueOf(list.get(i).get("seq")));
                
                for (int j = list.size() - 1; j > i; j--) {
                    
                    String namehead  = String.valueOf(list.get(j).get("name"));
                    
                    String nametail  = String.valueOf(list.get(i).get("name"));
                    
                    if(namehead.equals(nametail)){
                        errorMsg.append(list.get(i).get("name"));
                        seqindex.add(Integer.valueOf(list.get(j).get("seq")));
                        // Removing from the back while j counts down leaves the indices still to
                        // be visited unchanged.
                        list.remove(j);
                        errorMsg.delete(0, errorMsg.length());
                        errorMsg.append(seqindex);
                        
                    }
                    
                }
                
                if(errorMsg.length() > 0){
                    error.append(errorMsg).append(ResManager.loadKDString("行相同", "TaskTypeSaveValidator_5", "ssc-task-opplugin", new Object[0])).append("\n\r");
                    iserror = true;
                }

            }
            
        }
        if(iserror){
            return error.toString();
        } 
        // Returns null rather than an empty string when nothing repeats. The caller checks for
        // null.
        return null;
    
     }
    
    
}
