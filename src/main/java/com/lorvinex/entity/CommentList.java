/*
 * Response wrapper for a comment page. Alongside the BaseEntity fields, its D carries three
 * CommentInfo lists (data, last and hot), an UpdateInfo summary and an ad typed as HomeCate. The
 * getters return the stored lists themselves, so changes made by a caller affect this entity.
 */
package com.lorvinex.entity;

import java.util.List;

public class CommentList extends BaseEntity {

	/**
	 * Summary counters and flags that accompany the comment lists. Only point is a float; the
	 * other fields are ints used as 0/1 flags or counts.
	 */
	public static class UpdateInfo {

		public float getPoint() {
			return point;
		}

		public void setPoint(float point) {
			this.point = point;
		}

		public int getIs_point() {
			return is_point;
		}

		public void setIs_point(int is_point) {
			this.is_point = is_point;
		}

		public int getComm_num() {
			return comm_num;
		}

		public void setComm_num(int comm_num) {
			this.comm_num = comm_num;
		}

		public int getIs_favorite() {
			return is_favorite;
		}

		public void setIs_favorite(int is_favorite) {
			this.is_favorite = is_favorite;
		}

		@Override
		public String toString() {
			// Leaves out point, so a rating change won't show up in logs built from this string.
			return "UpdateInfo{" +
					"comm_num=" + comm_num +
					", is_point=" + is_point +
					", is_favorite=" + is_favorite +
					'}';
		}

		/**
		 * point 详情，评分
		 */
		float point;
		/**
		 * comm_num int 评论数
		 */
		int comm_num;
		/**
		 * is_point int 是否已点评(0否1是)
		 */
		int is_point;
		/**
		 * is_favorite int 是否收藏(0否1是)
		 */
		int is_favorite;
	}

	public static class D {

		public HomeCate getAd() {
			return ad;
		}

		public void setAd(HomeCate ad) {
			this.ad = ad;
		}

		public UpdateInfo getInfo() {
			return info;
		}

		public void setInfo(UpdateInfo info) {
			this.info = info;
		}

		public List<CommentInfo> getData() {
			return data;
		}

		public void setData(List<CommentInfo> data) {
			this.data = data;
		}

		public List<CommentInfo> getHot() {
			return hot;
		}

		public void setHot(List<CommentInfo> hot) {
			this.hot = hot;
		}

		public List<CommentInfo> getLast() {
			return last;
		}

		public void setLast(List<CommentInfo> last) {
			this.last = last;
		}

		@Override
		public String toString() {
			// Leaves out ad, so the HomeCate payload never appears in this output.
			return "D{" +
					"data=" + data +
					", last=" + last +
					", hot=" + hot +
					", info=" + info +
					'}';
		}

		/**
		 * 热门评论
		 */
		List<CommentInfo> data;
		/**
		 * 最新评论
		 */
		List<CommentInfo> last;

		List<CommentInfo> hot;
		UpdateInfo info;
		HomeCate ad;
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
		// Does not call super.toString, so the inherited s, err_str and tag are missing from this
		// output.
		return "CommentList{" + "d=" + d + '}';
	}
}
