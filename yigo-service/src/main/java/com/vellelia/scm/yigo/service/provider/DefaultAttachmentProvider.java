/*
 * Stores form attachments as files under a per-form data directory taken from the form's metadata,
 * and writes, appends, reads, hashes, range-reads and deletes them by a path relative to that
 * directory. Each operation joins the data directory and the relative path into a File, then uses
 * isWithinDirectory to check that its canonical location stays under that directory; if not, it
 * returns null, returns an empty FileInfo or does nothing. getUploadPath builds the relative path
 * and creates its folders, and upload and uploadLarge write there. Subclasses can refuse an upload
 * or download by returning a non-blank message from the check hooks, which is thrown as a
 * MidCoreException with code 37.
 */
package com.vellelia.scm.yigo.service.provider;

import com.vellelia.scm.yigo.service.utils.AttachmentUtils;
import com.vellelia.yes.common.log.LogSvr;
import com.vellelia.yigo.common.util.FileUtil;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.factory.IMetaFactory;
import com.vellelia.yigo.meta.form.MetaForm;
import com.vellelia.yigo.meta.util.MetaUtil;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.base.MidCoreException;
import com.vellelia.yigo.mid.file.util.AttachmentUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class DefaultAttachmentProvider implements IAttachmentProvider {
	@Override
	public String upload(DefaultContext context, String fileName, String formKey, long SOID, String oldPath,
			String seriesPath, byte[] bytes, boolean deleteOld) throws Throwable {
		// The hook runs before any path is built or any file is touched, so a refused upload
		// leaves the disk unchanged.
		String check = this.checkBeforeUpload(context, fileName, formKey, SOID, seriesPath, bytes);
		if (StringUtils.isNotBlank(check)) {
			throw new MidCoreException(37,
					MidCoreException.formatMessage(null, 37, new Object[] { check }));
		}

		String attachmentDataPath = FileUtil
				.removeSlant(AttachmentUtil.getAttachDataPath(formKey, context.getVE().getMetaFactory()));
		String attachmentFilePath = this.getUploadPath(context, fileName, formKey, SOID, seriesPath);
		File destFile = new File(attachmentDataPath + File.separator + attachmentFilePath);
		// Backslashes are normalised only after destFile is built; isWithinDirectory canonicalises
		// the base again, so both sides are compared in the platform's own form.
		attachmentDataPath = attachmentDataPath.replaceAll("\\\\", "/");
		// A relative path that resolves outside the data directory, such as a fileName containing
		// "../", gives null rather than an exception.
		if (!isWithinDirectory(attachmentDataPath, destFile)) {
			return null;
		}
		// 更新文档时，先删除之前的文件再上传新的
		if (deleteOld && StringUtils.isNotBlank(oldPath)) {
			// oldPath is relative to the same data directory, and it is deleted only when it
			// resolves inside that directory.
			File f = new File(attachmentDataPath + File.separator + oldPath);
			if (isWithinDirectory(attachmentDataPath, f) && f.exists()) {
				f.delete();
			}
		}

		String fileNameWithOutExt = fileName;
		String fileNameExt = "";
		// lastIndexOf keeps any earlier dots in the stem: "a.b.txt" gives stem "a.b" and extension
		// ".txt"; a name with no dot keeps an empty extension.
		int dotIndex = fileName.lastIndexOf(".");
		if (dotIndex != -1) {
			fileNameWithOutExt = fileName.substring(0, dotIndex);
			fileNameExt = fileName.substring(dotIndex);  
		}

		// 文件已存在时依次尝试 name(1).ext、name(2).ext ...
		int i = 1;
		// If 42/report.pdf exists, 42/report(1).pdf is tried, then 42/report(2).pdf, and so on;
		// the returned path names the file actually written, so callers must store it rather than
		// the requested name.
		while (destFile.exists()) {
			String tempName = fileNameWithOutExt + "(" + i + ")";
			// getUploadPath joins its parts with "/", so the last slash splits the folder from the
			// file name; if no separator is found, replaceIndex stays -1 and the whole path
			// becomes the new name.
			int replaceIndex = attachmentFilePath.lastIndexOf("/");
			if (replaceIndex == -1) {
				replaceIndex = attachmentFilePath.lastIndexOf("\\");
			}

			attachmentFilePath = attachmentFilePath.substring(0, replaceIndex + 1) + tempName + fileNameExt;
			String filePath = attachmentDataPath + File.separator + attachmentFilePath;
			destFile = new File(filePath);

			i++;
		}

		try (FileOutputStream fos = new FileOutputStream(destFile)) {
			fos.write(bytes);
			fos.flush();
		}

		return attachmentFilePath;
	}

	@Override
	public String uploadLarge(DefaultContext context, String fileName, String formKey, long SOID, String seriesPath,
			byte[] bytes) throws Throwable {
		String attachmentDataPath = FileUtil
				.removeSlant(AttachmentUtil.getAttachDataPath(formKey, context.getVE().getMetaFactory()));
		String attachmentFilePath = this.getUploadPath(context, fileName, formKey, SOID, seriesPath);
		
		File destFile = new File(attachmentDataPath + File.separator + attachmentFilePath);
		attachmentDataPath = attachmentDataPath.replaceAll("\\\\", "/");
		if (!isWithinDirectory(attachmentDataPath, destFile)) {
			return null;
		}
		
		// Append mode adds each call's bytes to the end of the same file with no renaming, so
		// chunks of one file must arrive in order; no check hook runs here.
		try (FileOutputStream fos = new FileOutputStream(destFile, true)) {
			fos.write(bytes);
			fos.flush();
		}
		return attachmentFilePath;
	}

	@Override
	public byte[] download(DefaultContext context, String formKey, String path) throws Throwable {
		String attachmentDataPath = FileUtil
				.removeSlant(AttachmentUtil.getAttachDataPath(formKey, context.getVE().getMetaFactory()));
		// A missing file and a path outside the data directory both yield null; only an existing,
		// contained file reaches the download check.
		File file = new File(attachmentDataPath + File.separator + path);
		if (!file.exists()) {
			return null;
		}
		attachmentDataPath = attachmentDataPath.replaceAll("\\\\", "/");
		if (!isWithinDirectory(attachmentDataPath, file)) {
			return null;
		}
		String check = this.checkBeforeDownload(context, formKey, path, file);
		if (StringUtils.isNotBlank(check)) {
			throw new MidCoreException(37,
					MidCoreException.formatMessage(null, 37, new Object[] { check }));
		}
		// The whole file is read into memory at once.
		return FileUtil.File2byte(file);
	}

	/**
	 * 删除文件
	 */
	@Override
	public void delete(DefaultContext context, String formKey, String path) throws Throwable {
		// A blank path returns before anything is logged.
		if (StringUtils.isBlank(path)) {
			return;
		}
		LogSvr.getInstance().info("delete attachment : " + path + " formKey: " + formKey);
		String attachmentDataPath = FileUtil
				.removeSlant(AttachmentUtils.getAttachDataPath(formKey, context.getVE().getMetaFactory()));
		File file = new File(attachmentDataPath + "/" + path);
		attachmentDataPath = attachmentDataPath.replaceAll("\\\\", "/");
		if (!isWithinDirectory(attachmentDataPath, file)) {
			return;
		}
		if (file.exists() && file.isFile()) {
			file.delete();
		}
		// After the file is removed, its parent folder, normally the per-SOID folder, is removed
		// too once empty; only that one level is cleaned up.
		File directoryFile = new File(file.getParent());
		if (directoryFile.exists() && directoryFile.listFiles().length == 0) {
			directoryFile.delete();
		}
	}

	@Override
	public String getUploadPath(DefaultContext context, String fileName, String formKey, long SOID, String seriesPath)
			throws Throwable {
		IMetaFactory metaFactory = context.getVE().getMetaFactory();
		// The relative path depends on the form's data object: with SOID 42, series "s" and data
		// object key "Order", the result is "s/Order/42/a.pdf"; with no data object, it is
		// "s/42/a.pdf".
		MetaForm metaForm = metaFactory.getMetaForm(formKey);
		MetaDataObject metaDataObject = MetaUtil.getDataObject(metaFactory, metaForm);
		String attachmentDataPath = FileUtil.removeSlant(AttachmentUtils.getAttachDataPath(formKey, metaFactory));
		seriesPath = FileUtil.removeSlant(seriesPath);
		String strSOID = String.valueOf(SOID);
		String path = "";
		if (metaDataObject == null) {
			path = strSOID;
			if (StringUtils.isNotBlank(seriesPath)) {
				path = seriesPath + "/" + strSOID;
			}
		} else {
			path = metaDataObject.getKey() + "/" + strSOID;
			if (StringUtils.isNotBlank(seriesPath)) {
				path = seriesPath + "/" + metaDataObject.getKey() + "/" + strSOID;
			}
		}

		String uploadPath = attachmentDataPath + "/" + path;
		// Creating the folders here lets upload open its output stream directly on the returned
		// path; the mkdirs result is not checked.
		new File(uploadPath).mkdirs();
		return path + "/" + fileName;
	}

	@Override
	public FileInfo getInfo(DefaultContext context, String formKey, String path) throws Throwable {
		// A missing file or a path outside the data directory gives size 0 and leaves the MD5
		// unset.
		FileInfo fileInfo = new FileInfo();
		String attachmentDataPath = FileUtil
				.removeSlant(AttachmentUtil.getAttachDataPath(formKey, context.getVE().getMetaFactory()));
		File file = new File(attachmentDataPath + File.separator + path);
		if (!file.exists()) {
			fileInfo.setSize(0);
			return fileInfo;
		}
		attachmentDataPath = attachmentDataPath.replaceAll("\\\\", "/");
		if (!isWithinDirectory(attachmentDataPath, file)) {
			fileInfo.setSize(0);
			return fileInfo;
		}
		fileInfo.setSize(file.length());
		String md5;
		FileInputStream fis = null;
		
		try {
			fis = new FileInputStream(file);
			// The digest is computed by streaming the file, so it is not loaded into memory whole.
			md5 = DigestUtils.md5Hex(fis);
		} finally {
			IOUtils.closeQuietly(fis);
		}
		
		fileInfo.setMd5(md5);
		return fileInfo;
	}

	@Override
	public RangeFileData downloadRange(DefaultContext context, String formKey, String path, String range)
			throws Throwable {
		// Stays null when the file does not exist, so callers get null in that case.
		RangeFileData rangeFileData = null;
		String attachmentDataPath = FileUtil
				.removeSlant(AttachmentUtil.getAttachDataPath(formKey, context.getVE().getMetaFactory()));
		File file = new File(attachmentDataPath + File.separator + path);
		if (file.exists()) {
			rangeFileData = new RangeFileData();
			rangeFileData.setFileName(file.getName());
			attachmentDataPath = attachmentDataPath.replaceAll("\\\\", "/");
			if (!isWithinDirectory(attachmentDataPath, file)) {
				return null;
			}
			int flag = 0;

			long start = 0;
			long readLength = 0;
			long fileLength = file.length();
			try (FileInputStream fis = new FileInputStream(file);
					BufferedInputStream bis = new BufferedInputStream(fis);){
				if (StringUtils.isNotBlank(range)) {
					// bytes=start-
					// bytes=0-1024 start-endindex
					// bytes=1024-
					String rangeValue = range.replaceAll("bytes=", "");
					// Open-ended form: "bytes=1024-" on a 5000-byte file gives start 1024,
					// readLength 3976 and content range "bytes 1024-4999/5000".
					if (rangeValue.endsWith("-")) {
						flag = 1;
						String startStr = rangeValue.substring(0, rangeValue.indexOf("-"));
						// bytes=1024-
						start = Long.parseLong(startStr);
						readLength = fileLength - start;
					} else {
						// bytes=开始索引-结束索引
						flag = 2;
						String startStr = rangeValue.substring(0, rangeValue.indexOf("-"));
						rangeValue = rangeValue.substring(rangeValue.indexOf("-") + 1, rangeValue.length());
						start = Long.parseLong(startStr); 
						// Both ends of "bytes=a-b" are inclusive, hence the +1: "bytes=0-1023"
						// gives readLength 1024. An end past the last byte is clamped to it.
						readLength = Math.min(Long.parseLong(rangeValue), fileLength - 1) - start +  1;
					}
				} else { // 如果没有
					readLength = fileLength;
				}

				// The length sent is readLength as computed above; without a range it is the whole
				// file.
				rangeFileData.setContentLength(readLength);
				if (flag == 1) {
					// 如果以-结尾 bytes:start索引开始-endIndex结束，size大小
					String contentRange = "bytes " + String.valueOf(start) + "-" + String.valueOf(fileLength - 1) + "/"
							+ String.valueOf(fileLength);
					rangeFileData.setContentRange(contentRange);
					bis.skip(start);
				} else if (flag == 2) {
					// e.g. "bytes=0-1023" becomes "bytes 0-1023/5000"; "bytes=0-9999" on that file
					// becomes "bytes 0-4999/5000".
					String contentRange = "bytes " + String.valueOf(start) + "-" + String.valueOf(start + readLength - 1) + "/" + String.valueOf(fileLength);
					rangeFileData.setContentRange(contentRange);
					bis.skip(start);
				} else {
					// 如果没有-，bytes 0-文件总大小-1 /文件总大小
					String contentRange = "bytes 0-" + String.valueOf(fileLength - 1) + "/" + fileLength;
					rangeFileData.setContentRange(contentRange);
				}

				try (ByteArrayOutputStream baos = new ByteArrayOutputStream();) {
					long len = 0;
					int length;
					byte[] buff = new byte[1024];
					// For an explicit range, only readLength bytes are copied: full 1024-byte
					// blocks while at least one block remains, then one partial read. For example,
					// readLength 2500 reads 1024, then 1024, then 452. The other cases copy until
					// end of stream.
					if (flag == 2) {
						while (len <= readLength - buff.length) {
							length = bis.read(buff);
							len += length;
							baos.write(buff, 0, length);
						}
						if (len <= readLength) {
							length = bis.read(buff, 0, (int) (readLength - len));
							baos.write(buff, 0, length);
						}
					} else {
						while ((length = bis.read(buff)) != -1) {
							baos.write(buff, 0, length);
						}
					}

					baos.flush();
					rangeFileData.setData(baos.toByteArray());
				}
			}
		}
		return rangeFileData;
	}

	/**
	 * The default accepts every upload; subclasses return a non-blank message to refuse one.
	 */
	protected String checkBeforeUpload(DefaultContext context, String fileName, String formKey, long sOID,
			String seriesPath, byte[] bytes) {
		return null;
	}

	/**
	 * The default accepts every download; the file passed in already exists and lies inside the
	 * data directory.
	 */
	protected String checkBeforeDownload(DefaultContext context, String formKey, String path, File file) {
		return null;
	}

	/**
	 * Canonical paths resolve ".." and symbolic links; the trailing separator stops a sibling such
	 * as "/data/att2" from matching the base "/data/att".
	 */
	private static boolean isWithinDirectory(String basePath, File file) throws IOException {
		String base = new File(basePath + File.separator).getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}
}
