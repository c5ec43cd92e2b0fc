/*
 * Verification response: BaseEntity fields plus a nested CheckVerifyD that holds one verify
 * string.
 */
package com.lorvinex.entity;

/**
 * 验证码验证
 */
public class CheckVerify extends BaseEntity {

	public static class CheckVerifyD {
		public String getVerify() {
			return verify;
		}

		public void setVerify(String verify) {
			this.verify = verify;
		}

		String verify;
	}

	private CheckVerifyD d;

	public CheckVerifyD getD() {
		return d;
	}

	public void setD(CheckVerifyD d) {
		this.d = d;
	}
}
