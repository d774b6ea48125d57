// Stand-in for the platform's IApprovalRecordItem (a type only: no caller reads it).
package kd.bos.workflow.component.approvalrecord;

public interface IApprovalRecordItem {
}
