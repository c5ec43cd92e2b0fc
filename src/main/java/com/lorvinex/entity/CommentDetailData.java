/*
 * Response wrapper for comment details: the BaseEntity fields plus a D that pairs one topComment
 * with a list of MovieCommentInfo entries. Either value may be null if the payload leaves it out.
 */
package com.lorvinex.entity;

import com.lorvinex.ttkvod.usercomment.MovieCommentInfo;

import java.util.List;

public class CommentDetailData extends BaseEntity {

	public static class D {
		public MovieCommentInfo getTopComment() {
			return topComment;
		}

		public void setTopComment(MovieCommentInfo topComment) {
			this.topComment = topComment;
		}

		public List<MovieCommentInfo> getList() {
			return list;
		}

		public void setList(List<MovieCommentInfo> list) {
			this.list = list;
		}

		MovieCommentInfo topComment;
		List<MovieCommentInfo> list;

	}

	D d;

	public D getD() {
		return d;
	}

	public void setD(D d) {
		this.d = d;
	}
}
