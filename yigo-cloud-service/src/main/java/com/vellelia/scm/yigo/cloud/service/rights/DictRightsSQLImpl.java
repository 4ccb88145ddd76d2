/*
 * Builds a dictionary rights filter by asking the master node's rights service instead of
 * computing it locally. Callers set the VE and item key, then call getSQL, which fetches the
 * filter and stores the matching dictionary IDs for getParas. Calling getParas before getSQL
 * returns null. newInstance creates a fresh object, so each caller gets its own ve, itemKey and
 * paras fields.
 */
package com.vellelia.scm.yigo.cloud.service.rights;

import com.vellelia.scm.yigo.cloud.api.auth.ViewDictRightsData;
import com.vellelia.scm.yigo.cloud.exchange.auth.RightsServiceExchange;
import com.vellelia.scm.yigo.cloud.service.configure.CloudServiceProperties;
import com.vellelia.yes.common.util.SerializeUtil;
import com.vellelia.yes.mid.rights.IDictRightsSQL;
import com.vellelia.yigo.struct.env.Env;
import com.vellelia.yigo.tools.ve.VE;
import com.gitlab.summercattle.commons.aop.context.SpringContext;
import com.gitlab.summercattle.commons.exception.CommonException;
import com.gitlab.summercattle.commons.resp.Response;

import java.util.List;

import org.apache.commons.codec.binary.Base64;

public class DictRightsSQLImpl implements IDictRightsSQL {

    private VE ve;

    private String itemKey;

    private List<Object> paras;

    @Override
    public String getSQL() throws Throwable {
        Env env = ve.getEnv();
        Long userID = env.getUserID();
        List<Long> roleIDs = env.getRoleIDList();
        
        // If no rights exchange bean is available, the null check below raises a CommonException.
        RightsServiceExchange rightsServiceExchange = SpringContext.getBean(RightsServiceExchange.class, false);
        if (rightsServiceExchange == null) {
            throw new CommonException("权限服务为空");
        }
        
        CloudServiceProperties cloudServiceProperties = SpringContext.getBean(CloudServiceProperties.class);
        
        // Role IDs are serialized with SerializeUtil and Base64-encoded to travel as a string, and
        // the response data is decoded the same way in reverse. A failed response rethrows the
        // remote error code and message.
        Response<String> dictRightsResp = rightsServiceExchange.getDictRights(cloudServiceProperties.getMasterNodeName(),
                userID, this.itemKey, Base64.encodeBase64String(SerializeUtil.serialize(roleIDs)));
        if (!dictRightsResp.isSuccess()) {
            throw new CommonException(dictRightsResp.getErrorCode(), dictRightsResp.getMessage());
        }

        ViewDictRightsData viewDictRightsData = (ViewDictRightsData) SerializeUtil.unSerialize(Base64.decodeBase64(dictRightsResp.getData()));
        // paras is set only after a successful call, so a failed getSQL leaves the value from any
        // earlier call.
        this.paras = viewDictRightsData.getDictIDs();
        return viewDictRightsData.getFilter();
    }

    @Override
    public List<Object> getParas() {
        return this.paras;
    }

    @Override
    public IDictRightsSQL newInstance() {
        return new DictRightsSQLImpl();
    }

    @Override
    public void setVE(VE ve) {
        this.ve = ve;
    }

    @Override
    public void setItemKey(String itemKey) {
        this.itemKey = itemKey;
    }

}
