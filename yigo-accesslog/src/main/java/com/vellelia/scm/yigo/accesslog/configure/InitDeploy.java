/*
 * At application startup, empties the "YBS_AccessLog_Deploy" cache and refills it from the
 * database. If the first YBS_AccessLog_Deril row has isAll = 1, a single "all" marker is stored.
 * If it has isNone = 1, the cache is left empty. Otherwise each YBS_AccessLog_Deploy row is stored
 * with its FormKey as the key and its OID, as a string, as the value.
 */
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

/**
 * @ClassName: InitDeploy
 * @Description: 访问日志配置初始化类
 */
@Component
public class InitDeploy implements ApplicationRunner {

    @Override
    public void run(ApplicationArguments args) throws Exception {
        final ICache<Object> cache = CacheFactory.getInstance().createCache("YBS_AccessLog_Deploy");
        List<String> keyList = new ArrayList<String>();
        // Keys are gathered into a new list and removed in one call, so the cache starts empty
        // before it is reloaded.
        keyList.addAll(cache.getKeys());
        cache.removeAll(keyList);
        // The queries run inside a context supplied by SessionUtils. The cache is final so the
        // anonymous runnable can capture it.
        SessionUtils.processWithContext(new YigoRunnable<Void>() {
            @Override
            public Void run(DefaultContext context) throws Throwable {
                DataTable derilData = context.getDBManager().execPrepareQuery("select isAll,isNone from YBS_AccessLog_Deril", new Object[]{});
                // Only the first row of the switch table is read; with no row at all, loading
                // falls through to the per-form entries.
                if(derilData.first()) {
                    // isAll is checked first, so it wins when both flags are 1.
                    if(derilData.getInt("isAll") == 1) {
                        cache.put("all", "");
                        return null;
                    }else if(derilData.getInt("isNone") == 1) {
                        return null;
                    }
                }
                DataTable formData = context.getDBManager().execPrepareQuery("select OID,FormKey from YBS_AccessLog_Deploy", new Object[0]);
                // beforeFirst resets the cursor so next() visits every row, starting with the
                // first.
                for (formData.beforeFirst(); formData.next();) {
                    cache.put(formData.getString("FormKey"), TypeConvertor.toString(formData.getLong("OID")));
                }
                return null;
            }
        });
    }
}
