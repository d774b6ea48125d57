/*
 * Immutable pair returned when an area is added: the area id and the id of the Q&A created with
 * it.
 */
package kd.ssc.smartcs.result;

/**
 * AI新增领域的结果：AI领域id和AI问答id
 */
public class AreaResult {

    private final Long id;
    private final Long qaId;

    public AreaResult(Long id, Long qaId) {
        this.id = id;
        this.qaId = qaId;
    }

    public Long getId() {
        return id;
    }

    public Long getQaId() {
        return qaId;
    }
}
