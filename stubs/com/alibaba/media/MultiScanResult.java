/*
 * Stand-in for the Alibaba media server SDK class com.alibaba.media.MultiScanResult: the body of a
 * scan reply, parsed by fastjson: one result per scanned resource.
 */
package com.alibaba.media;

import java.util.List;

public class MultiScanResult {
    private List<ScanResult> result;

    public List<ScanResult> getResult() {
        return result;
    }

    public void setResult(List<ScanResult> result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return String.valueOf(result);
    }

    /** One resource's result: its label ("normal", "sexy", "porn"; "ad"), the rate in percent, and whether a person reviewed it. */
    public static class ScanResult {
        private String resource;
        private String label;
        private int rate;
        private boolean reviewed;

        public String getResource() {
            return resource;
        }

        public void setResource(String resource) {
            this.resource = resource;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public int getRate() {
            return rate;
        }

        public void setRate(int rate) {
            this.rate = rate;
        }

        public boolean isReviewed() {
            return reviewed;
        }

        public void setReviewed(boolean reviewed) {
            this.reviewed = reviewed;
        }

        @Override
        public String toString() {
            return resource + ": " + label + " " + rate + "%" + (reviewed ? " (reviewed)" : "");
        }
    }
}
