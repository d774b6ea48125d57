// Stand-in for the platform's SelectsModel: a titled list of options in an AI reply.
package kd.bos.ai.model;

import java.util.List;

public class SelectsModel {

    private final String title;
    private final List<SelectItem> selects;

    public SelectsModel(String title, List<SelectItem> selects) {
        this.title = title;
        this.selects = selects;
    }

    public String getTitle() {
        return title;
    }

    public List<SelectItem> getSelects() {
        return selects;
    }

    public static class SelectItem {

        private final String value;
        private final String text;

        public SelectItem(String value, String text) {
            this.value = value;
            this.text = text;
        }

        public String getValue() {
            return value;
        }

        public String getText() {
            return text;
        }
    }
}
