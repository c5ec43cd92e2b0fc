/*
 * Response wrapper for amounts: D holds four int amounts and a Tip with two text fields, quick_tip
 * and stage_tip, whose names match quick_money and stage_money. Every accessor is a plain get or
 * set with no defaults.
 */
package com.lorvinex.entity;

public class GetMoneyData extends BaseEntity{
    D d;

    public D getD() {
        return d;
    }

    public void setD(D d) {
        this.d = d;
    }

    @Override
    public String toString() {
        // D does not override toString, so this shows d only as a class name and hash, not the
        // amounts it holds.
        return "GetMoneyData{" +
                "d=" + d +
                '}';
    }

    public static class D{
        /**
         * These ints read as 0 when never set, so a missing amount and a zero amount look the same
         * to callers.
         */
        int money;
        int stage_money;
        int quick_money;
        int gold_money;
        Tip tip;

        public int getStage_money() {
            return stage_money;
        }

        public void setStage_money(int stage_money) {
            this.stage_money = stage_money;
        }

        public Tip getTip() {
            return tip;
        }

        public void setTip(Tip tip) {
            this.tip = tip;
        }

        public int getMoney() {
            return money;
        }

        public void setMoney(int money) {
            this.money = money;
        }

        public int getGold_money() {
            return gold_money;
        }

        public void setGold_money(int gold_money) {
            this.gold_money = gold_money;
        }

        public int getQuick_money() {
            return quick_money;
        }

        public void setQuick_money(int quick_money) {
            this.quick_money = quick_money;
        }
    }

    /**
     * Declared as a static class beside D rather than inside it, so it is referred to as
     * GetMoneyData.Tip. It has no toString either.
     */
    public static class Tip{
        String quick_tip;
        String stage_tip;

        public String getStage_tip() {
            return stage_tip;
        }

        public void setStage_tip(String stage_tip) {
            this.stage_tip = stage_tip;
        }

        public String getQuick_tip() {
            return quick_tip;
        }

        public void setQuick_tip(String quick_tip) {
            this.quick_tip = quick_tip;
        }
    }
}
