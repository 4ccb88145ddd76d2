// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.mid.file.provider;

import com.vellelia.yigo.mid.base.DefaultContext;

public interface IAttachmentProvider {

	String upload(DefaultContext context, String fileName, String formKey, long SOID, String oldPath, String seriesPath,
			byte[] data, boolean deleteOld) throws Throwable;

	String uploadLarge(DefaultContext context, String fileName, String formKey, long SOID, String seriesPath,
			byte[] data) throws Throwable;

	byte[] download(DefaultContext context, String formKey, String path) throws Throwable;

	void delete(DefaultContext context, String formKey, String path) throws Throwable;

	String getUploadPath(DefaultContext context, String fileName, String formKey, long SOID, String seriesPath)
			throws Throwable;
}
