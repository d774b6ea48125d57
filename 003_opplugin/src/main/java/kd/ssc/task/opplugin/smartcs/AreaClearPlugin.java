/*
 * Clears knowledge areas inside the operation transaction. For the selected areas it reads their
 * knowledge items and area records, then removes the matching questions, subjects and areas on the
 * AI side through AIMetaDataSynchrnizedUtil. It deletes the local detail rows by direct SQL and
 * finally deletes the area records. Only areas whose aiareaid is non-null and non-zero take part,
 * and the rest stay in place. clearKnowledge builds three maps from three queries, then deletes in
 * order: questions, subjects, detail rows, AI areas, area records.
 */
package kd.ssc.task.opplugin.smartcs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.ssc.smartcs.util.AIMetaDataSynchrnizedUtil;
import kd.ssc.task.util.AlgUtil;

public class AreaClearPlugin extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().add("craeteorg");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        clearKnowledge(e);
    }

    private void clearKnowledge(BeginOperationTransactionArgs e) {
        String infoAlgoKey = "clearKnowledge#info";
        String areaAlgoKey = "clearKnowledge#area";
        // Maps AI area id to AI subject id to the AI question ids under that subject, and is
        // filled from the joined rows.
        Map<Long, Map<Long, Set<Long>>> areaSubjectInfo = new HashMap<>();
        // Maps area id to AI area id for areas with a non-zero AI area id only, and it gates every
        // later step.
        Map<Long, Long> areaMap = new HashMap<>(64);
        // Maps AI area id to the AI subject ids of its subject-bearing items.
        Map<Long, Set<Long>> aiSubSet = new HashMap<>(16);
        // Distinct ids of the area records being operated on, used as the filter for every query.
        Object[] areaIds = Arrays.stream(e.getDataEntities()).map(d -> d.getLong("id")).distinct().toArray();
        List<Long> deletingKnowIds = new ArrayList<>(64);
        try (DataSet rows = QueryServiceHelper
                .queryDataSet(infoAlgoKey,
                        "som_knowledge_info",
                        "id,area,aisubjectid,aiquestionid,group",
                        new QFilter("area", "in", areaIds).toArray(),
                        null)) {

            // Self-join: each item is paired with the item whose id equals its group and takes
            // aisubjectid from that right-hand row, so a question row carries its group's subject
            // id.
            try (DataSet rs = rows.join(rows).on("group", "id")
                    .select(new String[]{"id", "area", "aiquestionid", "group"}, new String[]{"aisubjectid"})
                    .finish()) {

                try (DataSet areas = QueryServiceHelper
                        .queryDataSet(areaAlgoKey, "som_knowledge_area", "id,aiareaid",
                                new QFilter("id",
                                        "in",
                                        areaIds).toArray(),
                                null)) {

                    try (DataSet subjects = QueryServiceHelper
                            .queryDataSet(areaAlgoKey,
                                    "som_knowledge_info",
                                    "id,area,aisubjectid",
                                    new QFilter("area",
                                            "in",
                                            areaIds).toArray(),
                                    null)) {


                        for (Row area : areas) {
                            Long aiAreaId = area.getLong("aiareaid");
                            // Example: area 1 with aiareaid 10 and area 2 with aiareaid 0 give
                            // areaMap {1=10}, so area 2's items are skipped below and its record
                            // is not deleted.
                            if (aiAreaId != null && aiAreaId != 0) {
                                areaMap.put(area.getLong("id"), aiAreaId);
                            }
                        }

                        for (Row subject : subjects) {
                            Long aiSubjId = subject.getLong("aisubjectid");
                            Long areaId = subject.getLong("area");
                            // Items without a non-zero AI subject id, or in an area missing from
                            // areaMap, are neither deleted nor sent to the AI side.
                            if (!(aiSubjId != null && aiSubjId != 0) || !areaMap.containsKey(areaId)) {
                                continue;
                            }
                            deletingKnowIds.add(subject.getLong("id"));
                            Long aiAreaId = areaMap.get(areaId);
                            Set<Long> aiSubjIds = aiSubSet.computeIfAbsent(aiAreaId, k -> new HashSet<>());
                            aiSubjIds.add(aiSubjId);

                        }

                        for (Row r : rs) {
                            Long areaId = r.getLong("area");
                            Long aiQuesId = r.getLong("aiquestionid");
                            Long aiSubjId = r.getLong("aisubjectid");
                            Long aiAreaId = areaMap.get(areaId);
                            // Only rows whose area has an AI area id are collected, keyed by AI
                            // area and then by the group's subject id.
                            if (aiAreaId != null) {
                                deletingKnowIds.add(r.getLong("id"));
                                Map<Long, Set<Long>> subjectInfo = areaSubjectInfo.computeIfAbsent(aiAreaId, k -> new HashMap<>());
                                Set<Long> ques = subjectInfo.computeIfAbsent(aiSubjId, k -> new HashSet<>());
                                ques.add(aiQuesId);
                            }
                        }

                        // Each subject's question ids go to the AI side as one batch per area and
                        // subject.
                        areaSubjectInfo.forEach((area, sub) -> sub.forEach((k, v) -> {
                            AIMetaDataSynchrnizedUtil.deleteQuestionForBatching(area, k, new ArrayList<>(v));
                        }));

                        // Subjects are removed after their questions, with one call per AI area.
                        aiSubSet.forEach((k, v) -> {
                            AIMetaDataSynchrnizedUtil.deleteSubjectForBatching(k, new ArrayList<>(v));
                        });
                        if (!deletingKnowIds.isEmpty()) {
                            areaSubjectInfo.forEach((area, sub) -> sub.forEach((k, v) -> {
                                AIMetaDataSynchrnizedUtil.deleteQuestionForBatching(area, k, new ArrayList<>(v));
                            }));
                            // batch delete t_tk_scs_detail
                            AlgUtil.splitList(deletingKnowIds, 5000).forEach(list -> {
                                String ids = list.stream().map(Object::toString).collect(Collectors.joining(","));
                                String sql = "DELETE FROM t_tk_scs_detail WHERE fid in (" + ids + ");";
                                String sql_l = "DELETE FROM t_tk_scs_detail_l WHERE fid in (" + ids + ");";
                                DB.execute(DBRoute.of("fi"), sql);
                                DB.execute(DBRoute.of("fi"), sql_l);
                            });
                        }
                        // The AI areas go last on the AI side, after their questions and subjects.
                        AIMetaDataSynchrnizedUtil.deleteAreaForBatching(new ArrayList<>(areaMap.values()));
                    // Only areas present in areaMap are deleted here, looked up by their area ids.
                    DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType("som_knowledge_area"),
                            areaMap.keySet().toArray(new Long[0]));

                    }
                }
            }
        }
    }
}
