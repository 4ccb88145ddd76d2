// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.meta.factory;

import com.vellelia.yigo.meta.entry.MetaEntry;
import com.vellelia.yigo.meta.entry.MetaEntryItem;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.dataobject.MetaDataObjectList;
import com.vellelia.yigo.meta.enhance.MetaEnhance;
import com.vellelia.yigo.meta.form.MetaForm;
import com.vellelia.yigo.meta.form.MetaFormList;
import com.vellelia.yigo.meta.midsetting.MetaMidSetting;
import com.vellelia.yigo.meta.setting.MetaSetting;
import com.vellelia.yigo.meta.solution.MetaSolution;

public interface IMetaFactory {

	MetaSolution getSolution();

	MetaSetting getSetting();

	MetaEnhance getEnhance(String project);

	MetaMidSetting getMidSetting();

	MetaDataObjectList getDataObjectList();

	MetaDataObject getDataObject(String key);

	MetaForm getMetaForm(String key);

	MetaFormList getMetaFormList();

	MetaForm getMetaForm(String key, String templateKey);

	void initParaTable() throws Throwable;

	void preLoadEntity() throws Throwable;

	MetaEntryItem getMetaEntryItem(String path);

	MetaEntry getEntryList(String appKey);

	MetaEntry getMetaEntry(String projectKey);

	boolean hasAllDictRights(String itemKey);

	boolean hasAllFormRights(String formKey);

	void reloadMetaForm(String key) throws Throwable;

	void reloadDataObject(String key) throws Throwable;
}
