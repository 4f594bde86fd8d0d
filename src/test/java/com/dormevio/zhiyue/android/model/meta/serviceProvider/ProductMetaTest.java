package com.dormevio.zhiyue.android.model.meta.serviceProvider;

import static org.junit.Assert.assertEquals;

import com.dormevio.zhiyue.android.api.model.parser.MetaParser;
import com.dormevio.zhiyue.android.utils.json.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Job 33's favourite services (ServiceCollectionsActivity sorts each page by the products' own order): what
 * can be bought comes first, then what is under review, then what was taken off sale; the server's order
 * stays within each group.
 */
public class ProductMetaTest {

	@Test
	public void buyableThenUnderReviewThenOffSale() throws Exception {
		List<ProductMeta> page = new MetaParser(new JsonParser()).toProductMetas(("{'data':["
				+ "{'product_id':'a','suspended':'1'},{'product_id':'b','status':2},{'product_id':'c','status':1},"
				+ "{'product_id':'d','status':2,'suspended':'1'},{'product_id':'e','status':0}]}").replace('\'', '"'))
				.getData();
		Collections.sort(page);
		List<String> ids = new ArrayList<String>();
		for (ProductMeta p : page)
			ids.add(p.getProduct_id());
		assertEquals("[c, e, b, a, d]", ids.toString());
	}
}
