/*
 * Mid-layer function that empties the YBS_AccessLog_Deploy cache and refills its keys from the
 * current document's YBS_AccessLog_Deploy table, so getDeployForm then sees the edited rows
 * without querying the database.
 */
package com.vellelia.scm.yigo.accesslog.mid;

import com.vellelia.yigo.cache.CacheFactory;
import com.vellelia.yigo.cache.ICache;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.parser.BaseMidFunctionImpl;
import com.vellelia.yigo.parser.IExecutor;
import com.vellelia.yigo.struct.datatable.DataTable;

import java.util.ArrayList;
import java.util.List;

/**
 * 中间层函数: 重新载入列表缓存。<br>
 *
 */
public class DeployCache extends BaseMidFunctionImpl {

	public Object evalImpl(String name, DefaultContext context, Object[] args, IExecutor executor) throws Throwable {
		ICache<Object> cache = CacheFactory.getInstance().createCache("YBS_AccessLog_Deploy");
		List<String> keyList = new ArrayList<>();
		keyList.addAll(cache.getKeys());
		cache.removeAll(keyList); // 清除缓存
		// The current document must hold this table; each row's FormKey becomes a key with an
		// empty value.
		DataTable deployData = context.getDocument().get("YBS_AccessLog_Deploy");
		deployData.beforeFirst();
		while(deployData.next()) {
			cache.put(deployData.getString("FormKey"),""); // 初始化缓存
		}
		return null;
	}

}
