/*
 * Passes smart customer service metadata straight to AIKnowledgePlatform. Each method forwards its
 * arguments unchanged, and the two add methods wrap the returned ids in AreaResult or
 * SubjectResult. No state is kept here, so the caller must keep the order: subjects need the AI
 * area id from addArea, and deletions of subjects and questions name their parent ids.
 */
package kd.ssc.smartcs.util;

import java.util.List;
import java.util.Map;

import kd.bos.host.AIKnowledgePlatform;
import kd.ssc.smartcs.result.AreaResult;
import kd.ssc.smartcs.result.SubjectResult;

/**
 * 把智能客服的领域、类目、问题和引导语同步给AI知识平台。AI平台的失败以 KDException 抛出。
 */
public class AIMetaDataSynchrnizedUtil {

    /**
     * 新增领域，AI同时为领域建立问答，返回两者的id
     */
    public static AreaResult addArea(String name, String number, String description, Map<Long, String> useOrgs,
                                     Map<String, String> useRoles) {
        Map<String, Long> ids = AIKnowledgePlatform.addArea(name, number, description, useOrgs, useRoles);
        // The platform returns both ids keyed "id" and "qaId"; a missing key leaves that id null
        // in the result.
        return new AreaResult(ids.get("id"), ids.get("qaId"));
    }

    public static void updateArea(long aiAreaId, String name, String number, String description,
                                  Map<Long, String> useOrgs, Map<String, String> useRoles) {
        AIKnowledgePlatform.updateArea(aiAreaId, name, number, description, useOrgs, useRoles);
    }

    /**
     * Removes several AI areas in one platform call.
     */
    public static void deleteAreaForBatching(List<Long> aiAreaIds) {
        AIKnowledgePlatform.deleteAreas(aiAreaIds);
    }

    public static SubjectResult addSubject(Long aiAreaId, String name, String number) {
        return new SubjectResult(AIKnowledgePlatform.addSubject(aiAreaId, name, number));
    }

    public static void updateSubject(long aiSubjectId, Long aiAreaId, String name, String number) {
        AIKnowledgePlatform.updateSubject(aiSubjectId, aiAreaId, name, number);
    }

    /**
     * Removes several subjects of one area in one platform call.
     */
    public static void deleteSubjectForBatching(Long aiAreaId, List<Long> aiSubjectIds) {
        AIKnowledgePlatform.deleteSubjects(aiAreaId, aiSubjectIds);
    }

    /**
     * Removes questions under a given area and subject in one call.
     */
    public static void deleteQuestionForBatching(Long aiAreaId, Long aiSubjectId, List<Long> aiQuestionIds) {
        AIKnowledgePlatform.deleteQuestions(aiAreaId, aiSubjectId, aiQuestionIds);
    }

    /**
     * 用这组引导语替换AI上的全部引导语
     */
    public static void saveAllLeadingWords(List<String> words) {
        AIKnowledgePlatform.saveAllLeadingWords(words);
    }
}
