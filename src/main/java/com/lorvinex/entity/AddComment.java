/*
 * Response wrapper for adding a comment: it holds the status fields inherited from BaseEntity plus
 * a nested D carrying the new comment's commid.
 */
package com.lorvinex.entity;

public class AddComment extends BaseEntity {

	public static class D {

		public int getCommid() {
			return commid;
		}

		public void setCommid(int commid) {
			this.commid = commid;
		}

		@Override
		public String toString() {
			// Prints only commid, since it is D's only field.
			return "D{" + "commid=" + commid + '}';
		}

		int commid;

	}

	D d;

	public D getD() {
		return d;
	}

	public void setD(D d) {
		this.d = d;
	}

	@Override
	public String toString() {
		return "AddComment{" + "d=" + d + '}';
	}
}
