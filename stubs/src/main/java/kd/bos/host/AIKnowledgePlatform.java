// Stand-in for the outside AI knowledge platform (a remote server) that the product's
// AIMetaDataSynchrnizedUtil talks to: keeps the areas, subjects, questions and leading words it is
// sent and hands out new ids. A batch delete of ids it does not hold counts as done; an update of an
// id it does not hold (or a subject for an area it does not hold), a delete of an area or subject
// that still holds subjects or questions, or a blank leading word fails with a KDException.
package kd.bos.host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public final class AIKnowledgePlatform {

    private static final String[] KINDS = {"areas", "subjects", "questions"};
    private static final Map<String, Map<Long, Map<String, Object>>> HELD = new LinkedHashMap<>();
    private static final List<String> LEADING_WORDS = new ArrayList<>();
    private static long nextId;

    static {
        reset(null);
    }

    private AIKnowledgePlatform() {
    }

    /** Empties the platform, then holds the given content ({"areas": [{"id": …}], "subjects": [{"id",
     *  "areaId", …}], "questions": [{"id", "areaId", "subjectId", …}], "leadingWords": […]}). */
    @SuppressWarnings("unchecked")
    public static synchronized void reset(Map<String, Object> content) {
        HELD.clear();
        LEADING_WORDS.clear();
        nextId = 900001L;
        for (String kind : KINDS) {
            Map<Long, Map<String, Object>> held = new LinkedHashMap<>();
            HELD.put(kind, held);
            List<Object> given = content == null ? null : (List<Object>) content.get(kind);
            for (Object one : given == null ? new ArrayList<>() : given) {
                Map<String, Object> item = new LinkedHashMap<>((Map<String, Object>) one);
                long id = Values.toLong(item.get("id"));
                item.put("id", id);
                held.put(id, item);
                nextId = Math.max(nextId, Math.max(id, Values.toLong(item.get("qaId"))) + 1);
            }
        }
        if (content != null && content.get("leadingWords") != null) {
            ((List<Object>) content.get("leadingWords")).forEach(w -> LEADING_WORDS.add(Values.toText(w)));
        }
    }

    /** What the platform holds, in the shape that reset takes. */
    public static synchronized Map<String, Object> content() {
        Map<String, Object> content = new LinkedHashMap<>();
        HELD.forEach((kind, held) -> content.put(kind, new ArrayList<>(held.values())));
        content.put("leadingWords", new ArrayList<>(LEADING_WORDS));
        return content;
    }

    /** Adds an area with its question-answering base; answers {"id": area id, "qaId": its base's id}. */
    public static synchronized Map<String, Long> addArea(String name, String number, String description,
                                                         Map<Long, String> orgs, Map<String, String> roles) {
        Map<String, Object> area = new LinkedHashMap<>();
        area.put("id", nextId++);
        area.put("qaId", nextId++);
        HELD.get("areas").put((Long) area.get("id"), area);
        setArea(area, name, number, description, orgs, roles);
        Map<String, Long> ids = new LinkedHashMap<>();
        ids.put("id", (Long) area.get("id"));
        ids.put("qaId", (Long) area.get("qaId"));
        return ids;
    }

    public static synchronized void updateArea(long id, String name, String number, String description,
                                               Map<Long, String> orgs, Map<String, String> roles) {
        setArea(held("areas", id), name, number, description, orgs, roles);
    }

    private static void setArea(Map<String, Object> area, String name, String number, String description,
                                Map<Long, String> orgs, Map<String, String> roles) {
        area.put("name", name);
        area.put("number", number);
        area.put("description", description);
        area.put("orgs", new LinkedHashMap<>(orgs));
        area.put("roles", new LinkedHashMap<>(roles));
    }

    public static synchronized void deleteAreas(List<Long> ids) {
        deleteHeld("areas", null, 0L, ids, "subjects", "areaId");
    }

    public static synchronized long addSubject(Long areaId, String name, String number) {
        Map<String, Object> subject = new LinkedHashMap<>();
        subject.put("id", nextId++);
        setSubject(subject, areaId, name, number);
        HELD.get("subjects").put((Long) subject.get("id"), subject);
        return (Long) subject.get("id");
    }

    public static synchronized void updateSubject(long id, Long areaId, String name, String number) {
        setSubject(held("subjects", id), areaId, name, number);
    }

    private static void setSubject(Map<String, Object> subject, Long areaId, String name, String number) {
        held("areas", Values.toLong(areaId));
        subject.put("areaId", areaId);
        subject.put("name", name);
        subject.put("number", number);
    }

    public static synchronized void deleteSubjects(Long areaId, List<Long> ids) {
        deleteHeld("subjects", "areaId", Values.toLong(areaId), ids, "questions", "subjectId");
    }

    public static synchronized void deleteQuestions(Long areaId, Long subjectId, List<Long> ids) {
        List<Long> inSubject = new ArrayList<>();
        for (Long id : ids) {
            Map<String, Object> question = HELD.get("questions").get(Values.toLong(id));
            if (question != null && Values.toLong(question.get("subjectId")) == Values.toLong(subjectId)) {
                inSubject.add(id);
            }
        }
        deleteHeld("questions", "areaId", Values.toLong(areaId), inSubject, null, null);
    }

    /** Replaces the whole list of leading words. */
    public static synchronized void saveAllLeadingWords(List<String> words) {
        for (String word : words) {
            if (word == null || word.trim().isEmpty()) {
                throw new KDException(new ErrorCode("ai.invalid", "AI: a leading word may not be empty"));
            }
        }
        LEADING_WORDS.clear();
        LEADING_WORDS.addAll(words);
    }

    private static Map<String, Object> held(String kind, long id) {
        Map<String, Object> item = HELD.get(kind).get(id);
        if (item == null) {
            throw new KDException(new ErrorCode("ai.notfound", "AI: no " + kind.substring(0, kind.length() - 1) + " with id " + id));
        }
        return item;
    }

    /** Deletes the held items of the ids (under the parent, when given); fails, deleting nothing, when
     *  one still holds children. */
    private static void deleteHeld(String kind, String parentKey, long parentId, List<Long> ids, String children,
                                   String childKey) {
        List<Long> found = new ArrayList<>();
        for (Long id : ids) {
            Map<String, Object> item = HELD.get(kind).get(Values.toLong(id));
            if (item != null && (parentKey == null || Values.toLong(item.get(parentKey)) == parentId)) {
                found.add(Values.toLong(id));
            }
        }
        for (Long id : found) {
            if (children != null && HELD.get(children).values().stream()
                    .anyMatch(child -> Values.toLong(child.get(childKey)) == id)) {
                throw new KDException(new ErrorCode("ai.notempty", "AI: " + kind.substring(0, kind.length() - 1) + " " + id + " still holds " + children));
            }
        }
        found.forEach(HELD.get(kind)::remove);
    }
}
