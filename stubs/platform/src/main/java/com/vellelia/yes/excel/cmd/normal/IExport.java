// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.excel.cmd.normal;

import com.vellelia.yes.struct.filedata.FileData;

public interface IExport {

	FileData exportData() throws Throwable;
}
