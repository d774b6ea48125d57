// Stand-in for the platform's RequestContext: the user, organisation and account of the
// current request, as the host runner's case file gives them.
package kd.bos.context;

public class RequestContext {

    private static RequestContext current = new RequestContext(1L, 100L, "a1");

    private final long currUserId;
    private final long orgId;
    private final String accountId;

    public RequestContext(long currUserId, long orgId, String accountId) {
        this.currUserId = currUserId;
        this.orgId = orgId;
        this.accountId = accountId;
    }

    public static RequestContext get() {
        return current;
    }

    /** Sets the context of the next job, for the host runner. */
    public static void set(RequestContext context) {
        current = context;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public String getUserId() {
        return String.valueOf(currUserId);
    }

    public long getOrgId() {
        return orgId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getTraceId() {
        return Long.toHexString(System.identityHashCode(this));
    }
}
