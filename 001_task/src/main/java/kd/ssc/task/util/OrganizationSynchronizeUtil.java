/*
 * For each DTO it reloads the business bill, asks the org service for the organizations related to
 * the DTO's sscid, and replaces the bill's sscbillorgpar entries with them. All changed bills are
 * saved together in one call at the end.
 */
package kd.ssc.task.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.org.model.OrgRelationParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.ssc.task.dto.SynBailedOrgDTO;

/**
 * 同步组织：把委托给共享中心的组织（视图"10"到共享视图"12"的委托关系）同步为业务单据的业务组织（sscbillorgpar）
 */
public class OrganizationSynchronizeUtil {

	private final List<SynBailedOrgDTO> dataList;

	public OrganizationSynchronizeUtil(List<SynBailedOrgDTO> dataList) {
		this.dataList = dataList;
	}

	/**
	 * 不做校验直接同步（调用方已校验）
	 */
	public void synBailedOrganizationWithoutValidate() {
		List<DynamicObject> bizBills = new ArrayList<>(dataList.size());
		for (SynBailedOrgDTO dto : dataList) {
			DynamicObject bizBill = BusinessDataServiceHelper.loadSingle(dto.getBizBillId(), "task_taskbill");
			// A bill id that no longer loads is skipped and left out of the save.
			if (bizBill == null) {
				continue;
			}
			OrgRelationParam param = new OrgRelationParam();
			param.setOrgId(dto.getSscid());
			param.setToViewType("12");
			param.setFromViewType("10");
			param.setDirectViewType("fromorg");
			// The sscid itself is not counted among its related organizations.
			param.setIncludeSelf(false);
			List<Long> orgIds = OrgUnitServiceHelper.getBizRelationOrgIds(param);
			DynamicObjectCollection bailedOrgs = bizBill.getDynamicObjectCollection("sscbillorgpar");
			// Clearing first makes this a full replacement, so organizations that are no longer
			// related are dropped.
			bailedOrgs.clear();
			for (DynamicObject org : BusinessDataServiceHelper.load("bos_org", "id,name",
					new QFilter("id", "in", orgIds).toArray())) {
				bailedOrgs.addNew().set("fbasedataid", org);
			}
			bizBills.add(bizBill);
		}
		SaveServiceHelper.save(bizBills.toArray(new DynamicObject[0]));
	}
}
