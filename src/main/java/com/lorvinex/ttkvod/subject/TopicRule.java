/*
 * A TopicAble that holds only an id, image URL and title; view count, time and movie count are
 * always 0.
 */
package com.lorvinex.ttkvod.subject;

import org.apache.commons.lang.math.RandomUtils;

public class TopicRule implements TopicAble {
	private int id;
	private String picUrl;
	private String desc;
	public TopicRule() {
	}
	public TopicRule(int id) {
		this.id = id;
	}
	/**
	 * 构造一个随机id
	 * @param pic
	 * @param desc
	 */
	public TopicRule(String pic,String desc) {
		// RandomUtils.nextInt(10000000) yields 0..9999999, so the id lands in 1..10000000 and is
		// positive, which the topic list treats as a real topic.
		this.id = RandomUtils.nextInt(10000000) + 1;
		this.picUrl = pic;
		this.desc = desc;
	}
	public void setId(int id) {
		this.id = id;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public void setTitle(String desc) {
		this.desc = desc;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public String getPicUrl() {
		return picUrl;
	}

	@Override
	public String getTitle() {
		return desc;
	}
	@Override
	public int getView() {
		return 0;
	}
	@Override
	public int getTime() {
		return 0;
	}
	@Override
	public int getMovieNum() {
		return 0;
	}

}
