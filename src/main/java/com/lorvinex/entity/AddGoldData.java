/*
 * Response wrapper for a gold award: it holds the inherited BaseEntity fields plus a nested D with
 * the fields ret, gold and is_tip.
 */
package com.lorvinex.entity;

public class AddGoldData extends BaseEntity {

	public static class D {
		int ret;
		int gold;

		/**
		 * 0显示完整东西，1 只显示金币数
		 */
		int is_tip;

		public int getIs_tip() {
			return is_tip;
		}

		public void setIs_tip(int is_tip) {
			this.is_tip = is_tip;
		}

		public int getGold() {
			return gold;
		}

		public void setGold(int gold) {
			this.gold = gold;
		}

		public int getRet() {
			return ret;
		}

		public void setRet(int ret) {
			this.ret = ret;
		}
	}

	D d;

	public D getD() {
		return d;
	}

	public void setD(D d) {
		this.d = d;
	}

}
