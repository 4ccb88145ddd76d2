// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.base;

import com.vellelia.yigo.meta.deploy.MetaDeploy;

import java.util.ArrayList;
import java.util.List;

public class ServerSetting {

	private static final ServerSetting INSTANCE = new ServerSetting();

	private boolean encryptDSN;
	private String dsnPKL;
	private boolean fileSessionPKL;
	private String sessionPKL;
	private final List<Integer> validateLevels = new ArrayList<>();
	private int securityLevel;
	private String validateCreator;
	private String certificatePath;
	private String certificateWarehouseCreator;
	private long sessionKeepTime;
	private long ticketIDClearPeriod;
	private String passwordRule;
	private boolean supportHotDeploy;
	private boolean allowHotDeployTest;
	private boolean useVariant;
	private boolean master = true;
	private boolean masterOnly = true;
	private String nodePort;
	private String statusReceiverPort;
	private String nodeInstanceID;
	private MetaDeploy deploy;

	public static ServerSetting getInstance() {
		return INSTANCE;
	}

	public boolean isEncryptDSN() {
		return encryptDSN;
	}

	public void setEncryptDSN(boolean encryptDSN) {
		this.encryptDSN = encryptDSN;
	}

	public String getDSNPKL() {
		return dsnPKL;
	}

	public void setDSNPKL(String dsnPKL) {
		this.dsnPKL = dsnPKL;
	}

	public void setFileSessionPKL(boolean fileSessionPKL) {
		this.fileSessionPKL = fileSessionPKL;
	}

	public void setSessionPKL(String sessionPKL) {
		this.sessionPKL = sessionPKL;
	}

	public void addValidateLevel(int level) {
		validateLevels.add(level);
	}

	public void setSecurityLevel(int securityLevel) {
		this.securityLevel = securityLevel;
	}

	public void setValidateCreator(String validateCreator) {
		this.validateCreator = validateCreator;
	}

	public void setCertificatePath(String certificatePath) {
		this.certificatePath = certificatePath;
	}

	public void setCertificateWarehouseCreator(String certificateWarehouseCreator) {
		this.certificateWarehouseCreator = certificateWarehouseCreator;
	}

	public void setSessionKeepTime(long sessionKeepTime) {
		this.sessionKeepTime = sessionKeepTime;
	}

	public void setTicketIDClearPeriod(long ticketIDClearPeriod) {
		this.ticketIDClearPeriod = ticketIDClearPeriod;
	}

	public void setPasswordRule(String passwordRule) {
		this.passwordRule = passwordRule;
	}

	public void setSupportHotDeploy(boolean supportHotDeploy) {
		this.supportHotDeploy = supportHotDeploy;
	}

	public void setAllowHotDeployTest(boolean allowHotDeployTest) {
		this.allowHotDeployTest = allowHotDeployTest;
	}

	public boolean isUseVariant() {
		return useVariant;
	}

	public void setUseVariant(boolean useVariant) {
		this.useVariant = useVariant;
	}

	public boolean isMaster() {
		return master;
	}

	public void setMaster(boolean master) {
		this.master = master;
	}

	public void setMasterOnly(boolean masterOnly) {
		this.masterOnly = masterOnly;
	}

	public void setNodePort(String nodePort) {
		this.nodePort = nodePort;
	}

	public void setStatusReceiverPort(String statusReceiverPort) {
		this.statusReceiverPort = statusReceiverPort;
	}

	public void setNodeInstanceID(String nodeInstanceID) {
		this.nodeInstanceID = nodeInstanceID;
	}

	public MetaDeploy getDeploy() {
		return deploy;
	}

	public void setDeploy(MetaDeploy deploy) {
		this.deploy = deploy;
	}
}
