/*
 * Serves read requests for the login front end: the RSA public key, a JSON description of the
 * login screen built from solution metadata and AuthProperties, the logged-in operator's name, and
 * details of a menu entry the user may open. Metadata and database work runs inside
 * SessionUtils.processWithContext, which supplies a context carrying the environment, the metadata
 * factory and the database manager. A lost session is reported as a CommonException with
 * YigoConstants.NOT_SESSION_EXCEPTION.
 */
package com.vellelia.scm.yigo.auth.impl;

import com.vellelia.scm.yigo.api.auth.LoginUserInfoResult;
import com.vellelia.scm.yigo.api.constants.YigoConstants;
import com.vellelia.scm.yigo.auth.configure.AuthProperties;
import com.vellelia.scm.yigo.exchange.auth.CommonService;
import com.vellelia.scm.yigo.extend.utils.DataUtils;
import com.vellelia.scm.yigo.extend.utils.SessionUtils;
import com.vellelia.yes.mid.rights.IRightsProvider;
import com.vellelia.yes.mid.rights.RightsProviderFactory;
import com.vellelia.yes.mid.web.WebException;
import com.vellelia.yes.struct.rights.EntryRights;
import com.vellelia.yigo.meta.dataobject.MetaColumn;
import com.vellelia.yigo.meta.dataobject.MetaTable;
import com.vellelia.yigo.meta.entry.MetaEntryItem;
import com.vellelia.yigo.meta.factory.IMetaFactory;
import com.vellelia.yigo.meta.setting.MetaLoginSetting;
import com.vellelia.yigo.meta.setting.MetaSession;
import com.vellelia.yigo.meta.setting.MetaSessionPara;
import com.vellelia.yigo.meta.setting.MetaSetting;
import com.vellelia.yigo.meta.solution.MetaSolution;
import com.vellelia.yigo.meta.strings.MetaStringTable;
import com.vellelia.yigo.meta.util.MetaUtil;
import com.vellelia.yigo.mid.para.SysPara;
import com.vellelia.yigo.mid.session.ISessionInfo;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.env.Env;
import com.gitlab.summercattle.commons.aop.context.SpringContext;
import com.gitlab.summercattle.commons.exception.CommonException;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.stereotype.Service;

@Service
public class CommonServiceImpl implements CommonService {

    @Override
    public String getPublicKey() throws CommonException {
        // Read from system parameters on each call and passed through DataUtils.toJsonString
        // before it is returned.
        String publicKeyStr = SysPara.getInstance().get("PublicKey");
        return DataUtils.toJsonString(publicKeyStr);
    }

    @Override
    public String getLoginDef(String locale, String language) throws CommonException {
        return SessionUtils.processWithContext((ctx) -> {
            // The language is applied only together with a locale. A language sent without a
            // locale is ignored.
            if (StringUtils.isNotBlank(locale)) {
                ctx.getEnv().setLocale(locale);
                if (StringUtils.isNotBlank(language)) {
                    ctx.getEnv().setLanguage(language);
                }
            }
            JSONObject jsonObj = new JSONObject();
            IMetaFactory metaFactory = ctx.getVE().getMetaFactory();
            MetaSolution solution = metaFactory.getSolution();
            MetaStringTable strings = solution.getStrings();
            MetaSetting setting = metaFactory.getSetting();
            // Each metadata section is optional. When setting, login or session is null, the
            // related keys are left out of the JSON rather than set to null.
            if (setting != null) {
                MetaLoginSetting loginSetting = setting.getLogin();
                if (loginSetting != null) {
                    jsonObj.put("sessionPara", loginSetting.isSessionPara());
                    jsonObj.put("multiLang", loginSetting.isMultiLang());
                }
                MetaSession session = setting.getSession();
                if (session != null) {
                    String paraKey = session.getSessionParaKey();
                    jsonObj.put("sessionParaKey", paraKey);
                    jsonObj.put("provider", session.getSessionParaItemsProvider());
                    Env env = ctx.getEnv();
                    // Titles are looked up in the Login string group by parameter key and fall
                    // back to the generic ParaTitle entry when blank. For example, a key with no
                    // string of its own gets the ParaTitle text.
                    String title = strings.getString(env, "Login", paraKey);
                    if (StringUtils.isBlank(title)) {
                        title = strings.getString(env, "Login", "ParaTitle");
                    }
                    jsonObj.put("paraTitle", title);
                    // paras is added only when the session defines at least one parameter, so a
                    // client must treat its absence as an empty list.
                    if (session.size() > 0) {
                        JSONArray jsonArray = new JSONArray();
                        MetaSessionPara sessionPara = null;
                        for (int i = 0, size = session.size(); i < size; i++) {
                            sessionPara = session.get(i);
                            JSONObject paraJson = new JSONObject();
                            paraKey = sessionPara.getParaKey();
                            paraJson.put("paraKey", paraKey);
                            title = strings.getString(env, "Login", paraKey);
                            if (StringUtils.isBlank(title)) {
                                title = strings.getString(env, "Login", "ParaTitle");
                            }
                            paraJson.put("paraTitle", title);
                            paraJson.put("provider", sessionPara.getProvider());
                            jsonArray.put(paraJson);
                        }
                        jsonObj.put("paras", jsonArray);
                    }
                }
            }
            // Looked up from the Spring context on each call, because this class holds no injected
            // fields.
            AuthProperties authProperties = SpringContext.getBean(AuthProperties.class);
            jsonObj.put("phoneLogin", StringUtils.isNotBlank(authProperties.getPhoneField()));
            jsonObj.put("alwaysShowValidate", authProperties.isAlwaysShowValidate());
            // The raw type number is sent, and the client decides how to present each value.
            jsonObj.put("showTwoFactorCaptcha",
                    authProperties.getTwoFactorCaptchaType());
            jsonObj.put("showSendTwoFactorCaptcha",
                    (authProperties.getTwoFactorCaptchaType() == 1
                            || authProperties.getTwoFactorCaptchaType() == 2)
                            && !authProperties.isUseTotpAuthenticator());
            return DataUtils.toJsonString(jsonObj);
        });
    }

    @Override
    public LoginUserInfoResult queryLoginUserInfo(String clientID) throws CommonException {
        // The session is checked before a context is opened, so an expired client ID fails with
        // NOT_SESSION_EXCEPTION, which a client can tell apart from other errors.
        ISessionInfo sessionInfo = SessionUtils.getLoginSession(clientID);
        if (sessionInfo == null) {
            throw new CommonException(YigoConstants.NOT_SESSION_EXCEPTION, "会话已经无效");
        }
        long operatorID = sessionInfo.getOperatorID();
        return SessionUtils.processWithContext(clientID, (ctx) -> {
            // The SQL is built from metadata bindings rather than fixed names, so it follows
            // whatever physical table and columns the Operator data object maps to. Only the
            // operator ID is a bound parameter.
            MetaTable operatorMetaTable = ctx.getVE().getMetaFactory().getDataObject("Operator")
                    .getTableCollection().get("SYS_Operator");
            MetaColumn oidMetaColumn = operatorMetaTable.getOIDColumn();
            MetaColumn nameMetaColumn = operatorMetaTable.get("Name");
            String sql = "select " + nameMetaColumn.getBindingDBColumnName() + " from "
                    + operatorMetaTable.getBindingDBTableName()
                    + " where " + oidMetaColumn.getBindingDBColumnName() + "=?";
            DataTable dt = ctx.getDBManager().execPrepareQuery(sql, operatorID);
            // first() is false when no row matches the ID. That case gives a plain
            // CommonException, not a session error.
            if (!dt.first()) {
                throw new CommonException("没有找到操作员用户Id'" + operatorID + "'的记录");
            }
            // The name is read using the same bound column name that appears in the select list.
            return new LoginUserInfoResult(operatorID,
                    dt.getString(nameMetaColumn.getBindingDBColumnName()),
                    sessionInfo.getSessionParas());
        });
    }

    @Override
    public String getEntryInfo(String locale, String language, String clientID, String path) throws CommonException {
        return SessionUtils.processWithContext(clientID, ctx -> {
            if (StringUtils.isNotBlank(locale)) {
                ctx.getEnv().setLocale(locale);
                if (StringUtils.isNotBlank(language)) {
                    ctx.getEnv().setLanguage(language);
                }
            }
            // A user ID of -1 marks a context without a logged-in user, and that case is reported
            // as a session error.
            if (ctx.getUserID() == -1L) {
                throw new CommonException(YigoConstants.NOT_SESSION_EXCEPTION, "会话已经失效");
            } else {
                IRightsProvider operatorRights = RightsProviderFactory.getInstance().newRightsProvider(ctx);
                EntryRights entryRights = operatorRights.getEntryRights();
                // Rights are checked before the metadata lookup. An unauthorized path therefore
                // yields WebException code 1 with the path as the message argument, even when no
                // such entry exists.
                boolean hasRights = entryRights.hasEntryRights(path);
                if (!hasRights) {
                    throw new WebException(1, WebException.formatMessage((WebException) null, 1, new Object[]{path}));
                } else {

                    IMetaFactory metaFactory = ctx.getVE().getMetaFactory();
                    MetaEntryItem metaEntryItem = metaFactory.getMetaEntryItem(path);
                    // An authorized path with no entry metadata returns null rather than raising
                    // an error.
                    if (metaEntryItem == null) {
                        return null;
                    }
                    String formKey = metaEntryItem.getFormKey();
                    String parameters = metaEntryItem.getParameters();
                    // The string key replaces each slash in the path with an underscore, so path
                    // A/B looks up Entry string A_B. The metadata caption is passed as the last
                    // argument. Only the locale is passed here, not the language.
                    String caption = MetaUtil.getString(metaFactory, locale, metaEntryItem.getProject(), "Entry", path.replace('/', '_'), metaEntryItem.getCaption());
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("entryKey", metaEntryItem.getKey());
                    jsonObj.put("entryCaption", caption);
                    jsonObj.put("formKey", formKey);
                    jsonObj.put("parameters", parameters);
                    // Uses toString directly, unlike getLoginDef and getPublicKey, which go
                    // through DataUtils.toJsonString.
                    return jsonObj.toString();
                }
            }
        });
    }
}
