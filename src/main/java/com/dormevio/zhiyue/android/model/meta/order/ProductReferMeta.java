/*
 * Splits the posts that refer to a product into two ReferMeta lists, owner and observer. Both
 * lists stay null until they are set and are kept as the reference passed in.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import java.io.Serializable;
import java.util.List;

/**
 * 商品的相关帖子：店主的与其他人的
 */
public class ProductReferMeta implements Serializable {

	List<ReferMeta> owner;
	List<ReferMeta> observer;

	public List<ReferMeta> getOwner() {
		return owner;
	}

	public void setOwner(List<ReferMeta> owner) {
		this.owner = owner;
	}

	public List<ReferMeta> getObserver() {
		return observer;
	}

	public void setObserver(List<ReferMeta> observer) {
		this.observer = observer;
	}
}
