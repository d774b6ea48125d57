// Stand-in for the platform's OrgRelationParam: which org relations OrgUnitServiceHelper follows.
package kd.bos.org.model;

public class OrgRelationParam {

    private Long orgId;
    private String toViewType;
    private String fromViewType;
    private String directViewType;
    private boolean includeSelf;

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public String getToViewType() {
        return toViewType;
    }

    public void setToViewType(String toViewType) {
        this.toViewType = toViewType;
    }

    public String getFromViewType() {
        return fromViewType;
    }

    public void setFromViewType(String fromViewType) {
        this.fromViewType = fromViewType;
    }

    /** "fromorg": the orgs on the from side of the relations whose to side is the org; else the reverse. */
    public String getDirectViewType() {
        return directViewType;
    }

    public void setDirectViewType(String directViewType) {
        this.directViewType = directViewType;
    }

    public boolean isIncludeSelf() {
        return includeSelf;
    }

    public void setIncludeSelf(boolean includeSelf) {
        this.includeSelf = includeSelf;
    }
}
