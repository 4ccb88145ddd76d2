package com.vellelia.scm.yigo.accesslog.configure;

import com.vellelia.scm.yigo.extend.utils.SessionUtils;
import com.vellelia.scm.yigo.extend.utils.YigoRunnable;
import com.vellelia.yigo.cache.CacheFactory;
import com.vellelia.yigo.cache.ICache;
import com.vellelia.yigo.common.util.TypeConvertor;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.struct.datatable.DataTable;

import java.util.ArrayList;
import java.util.List;

import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Component;

@Component
public class InitDeploy implements ApplicationRunner{
	
	@Override
	public void run(ApplicationArguments args) throws Exception {
		@SuppressWarnings("unchecked")
		ICache<Object> cache = (ICache<Object>) CacheFactory.getInstance().createCache("YBS_AccessLog_Deploy");
		// The key set is copied into a list before removal so the cache is not cleared through a
		// live view of its own keys.
		List<String> keyList = new ArrayList<>();
		keyList.addAll(cache.getKeys());
		cache.removeAll(keyList);
		SessionUtils.processWithContext(new YigoRunnable<Void>() {

			@Override
			public Void run(DefaultContext ctx) throws Throwable {
				DataTable derilData = ctx.getDBManager().execPrepareQuery("select isAll,isNone from YBS_AccessLog_Deril", new Object[]{});
				if(derilData.first()) {
					if(derilData.getInt("isAll") == 1) {
						// The "all" key alone marks every form as logged; per-form rows are not
						// loaded in that case.
						cache.put("all", "");
						return null;
					}else if(derilData.getInt("isNone") == 1) {
						return null;
					}
				}
				DataTable formData = ctx.getDBManager().execPrepareQuery("select OID,FormKey from YBS_AccessLog_Deploy", new Object[]{});
				formData.beforeFirst();
				while(formData.next()) {
					// Keyed by FormKey with the row OID as text; a duplicate FormKey keeps the
					// last row's OID.
					cache.put(formData.getString("FormKey"), TypeConvertor.toString(formData.getLong("OID")));
				}
				return null;
			}
			
		});
	}

}
