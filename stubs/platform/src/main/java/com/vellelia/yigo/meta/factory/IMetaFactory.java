// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.meta.factory;

import com.vellelia.yigo.meta.dataobject.MetaDataObjectList;
import com.vellelia.yigo.meta.enhance.MetaEnhance;
import com.vellelia.yigo.meta.midsetting.MetaMidSetting;
import com.vellelia.yigo.meta.setting.MetaSetting;
import com.vellelia.yigo.meta.solution.MetaSolution;

public interface IMetaFactory {

	MetaSolution getSolution() throws Throwable;

	MetaSetting getSetting();

	MetaEnhance getEnhance(String project) throws Throwable;

	MetaMidSetting getMidSetting() throws Throwable;

	MetaDataObjectList getDataObjectList() throws Throwable;

	void initParaTable() throws Throwable;

	void preLoadEntity() throws Throwable;
}
