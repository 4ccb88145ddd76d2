// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.mid.file.util;

import com.vellelia.yes.mid.base.CoreSetting;
import com.vellelia.yigo.meta.factory.IMetaFactory;
import com.vellelia.yigo.meta.form.MetaForm;

import java.io.File;

public class AttachmentUtil {

	/**
	 * The project's data path, else the solution's, else SolutionPath/Data.
	 */
	public static String getAttachDataPath(String formKey, IMetaFactory metaFactory) {
		MetaForm form = metaFactory.getMetaForm(formKey);
		String path = form == null || form.getProject() == null ? null : form.getProject().getDataPath();
		if (path == null || path.trim().isEmpty()) {
			path = metaFactory.getSolution().getDataPath();
		}
		if (path == null || path.trim().isEmpty()) {
			path = CoreSetting.getInstance().getSolutionPath() + File.separator + "Data";
		}
		return path;
	}
}
