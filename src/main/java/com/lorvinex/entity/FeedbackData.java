/*
 * Response wrapper whose d object carries a list of FeedbackMessage items. Both levels use private
 * fields, and the getters return the stored references, which may be null.
 */
package com.lorvinex.entity;

import java.util.List;

public class FeedbackData extends BaseEntity {
    private FeedbackDataD d;

    public FeedbackDataD getD() {
        return d;
    }

    public void setD(FeedbackDataD d) {
        this.d = d;
    }

    public static class FeedbackDataD{
        private List<FeedbackMessage> data;

        public List<FeedbackMessage> getData() {
            return data;
        }

        public void setData(List<FeedbackMessage> data) {
            this.data = data;
        }
    }
}
