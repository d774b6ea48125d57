/*
 * Carries one business bill id and its sscid to OrganizationSynchronizeUtil, which reloads the
 * bill and looks up the organizations related to that sscid.
 */
package kd.ssc.task.dto;

/**
 * 同步委托组织：业务单据、其共享中心与绑定单据
 */
public class SynBailedOrgDTO {

	private long bizBillId;

	private long sscid;

	private String bindBill;

	public long getBizBillId() {
		return bizBillId;
	}

	public void setBizBillId(long bizBillId) {
		this.bizBillId = bizBillId;
	}

	public long getSscid() {
		return sscid;
	}

	public void setSscid(long sscid) {
		this.sscid = sscid;
	}

	public void setBindBill(String bindBill) {
		this.bindBill = bindBill;
	}
}
