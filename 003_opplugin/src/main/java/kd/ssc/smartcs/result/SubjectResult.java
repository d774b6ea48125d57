/*
 * Immutable wrapper of the id of a newly added subject.
 */
package kd.ssc.smartcs.result;

/**
 * AI新增类目的结果：AI类目id
 */
public class SubjectResult {

    private final Long id;

    public SubjectResult(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
