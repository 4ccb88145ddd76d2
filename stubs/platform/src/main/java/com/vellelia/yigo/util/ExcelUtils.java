// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.util;

import com.vellelia.yigo.meta.factory.IMetaFactory;

import java.io.File;

public class ExcelUtils {

	/**
	 * Where an export of the form is kept: <DataPath>/Export/<formKey>.xlsx.
	 */
	public static String getExportFilePath(IMetaFactory metaFactory, String formKey) {
		return metaFactory.getSolution().getDataPath() + File.separator + "Export" + File.separator + formKey + ".xlsx";
	}
}
