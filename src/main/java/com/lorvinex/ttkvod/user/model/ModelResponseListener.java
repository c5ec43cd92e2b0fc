package com.lorvinex.ttkvod.user.model;

/**
 * 供 View 层 Presenter 层 实现
 */
public interface ModelResponseListener {

	/**
	 * The success flag comes with varargs. On failure the models pass a BaseEntity carrying
	 * err_str; on success they pass call-specific values.
	 */
	void onResponse(boolean success, Object... result);
}
