/*
 * Post-processes ExportFile responses by uploading the exported local file and rewriting its path
 * in the response. It reads data.filePath and data.fileName from the response JSON. It then loads
 * a TransferHandle subtype through ClassUtils, instantiates it and uploads the file bytes through
 * it. A path that does not exist leaves the response untouched.
 */
package com.vellelia.scm.yigo.process.interceptor.data;

import com.vellelia.scm.eapp.exception.CommonException;
import com.vellelia.scm.eapp.utils.auxiliary.StreamUtils;
import com.vellelia.scm.eapp.utils.reflect.ClassUtils;
import com.vellelia.scm.yigo.process.data.DataInterceptor;
import com.vellelia.scm.yigo.process.data.DataInterceptorInfo;
import com.vellelia.scm.yigo.transfer.TransferHandle;
import com.vellelia.yigo.common.struct.StringHashMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONObject;

@DataInterceptorInfo(serviceIds="ExportFile/*")
public class ExportFileInterceptor implements DataInterceptor {

	@Override
	public Object process(StringHashMap<Object> arguments, Object data) throws CommonException {
		JSONObject jsonObj = (JSONObject) data;
		
		JSONObject dataJson = jsonObj.getJSONObject("data");
		String filePath = dataJson.getString("filePath");
		String fileName = dataJson.getString("fileName");
		File file = new File(filePath);
		if(!file.exists()) {
			return jsonObj;
		}
		// With no handle class the error is thrown before the file is opened, so the local file is
		// not deleted on this path.
		Class<TransferHandle> transferHandleClass = ClassUtils.getSubTypesOfByLoadLevel(TransferHandle.class);
		if(null == transferHandleClass) {
			throw new CommonException("交换数据处理类为空");
		}
		TransferHandle transferHandle = ClassUtils.instance(transferHandleClass);
		// Upload the local file and replace its path with the uploaded one; the local file is removed afterwards
		try (FileInputStream fis = new FileInputStream(file)){
			byte[] bytes = StreamUtils.inputStream2Bytes(fis);
			String newFilePath = transferHandle.uploadFile(fileName, bytes);
			// dataJson is the nested object inside jsonObj, so updating it in place changes the
			// response that is returned.
			dataJson.put("filePath", newFilePath);
		} catch (FileNotFoundException e) {
			throw CommonException.wrap(e);
		} catch (IOException e) {
			throw CommonException.wrap(e);
		} catch (Throwable e) {
			throw CommonException.wrap(e);
		} finally {
			// The local file is deleted in finally, so it is removed even when reading or
			// uploading fails; the result of delete is ignored.
			file.delete();
		}

		return jsonObj;
	}

}
