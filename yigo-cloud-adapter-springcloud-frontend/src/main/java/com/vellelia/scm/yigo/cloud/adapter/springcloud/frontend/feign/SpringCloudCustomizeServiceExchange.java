/*
 * Feign client for per-client preferences, menu favourites and saved query customizations under
 * /customize on the service named by yigo.cloud.master-node-name. CustomizeServiceExchangeImpl
 * delegates every call here unchanged.
 */
package com.vellelia.scm.yigo.cloud.adapter.springcloud.frontend.feign;

import com.gitlab.summercattle.commons.resp.Response;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * The contextId keeps this client distinct from the other clients that point at the same service.
 */
@FeignClient(name = "${yigo.cloud.master-node-name}", contextId = "customizeServiceExchange")
public interface SpringCloudCustomizeServiceExchange {

	@PostMapping(path = "/customize/getPreference")
	public Response<String> getPreference(@RequestParam(name = "clientID") String clientID);
	
	@PostMapping(path = "/customize/savePreference")
	public Response<Void> savePreference(@RequestParam(name = "clientID") String clientID, @RequestParam(name = "menuLayout") String menuLayout, @RequestParam(name = "multiTab") boolean multiTab);
	
	@PostMapping(path = "/customize/setMenuCollect")
	public Response<Void> setMenuCollect(@RequestParam(name = "clientID") String clientID, @RequestParam(name = "menuKey") String menuKey, @RequestParam(name = "collect") boolean collect);
	
	@PostMapping(path = "/customize/getCollectMenus")
	public Response<String> getCollectMenus(@RequestParam(name = "clientID") String clientID);
	
	/**
	 * Only id and tableKey are optional here, so a null for either is allowed, while every other
	 * parameter is declared required. The Long result is passed back unchanged to the caller.
	 */
	@PostMapping(path = "/customize/saveQueryCustomize")
	public Response<Long> saveQueryCustomize(@RequestParam(name = "clientID") String clientID, @RequestParam(name = "type") int type, @RequestParam(name = "id", required = false) Long id, @RequestParam(name = "name") String name, @RequestParam(name = "formKey") String formKey, @RequestParam(name = "tableKey", required = false) String tableKey, @RequestParam(name = "columnKeys") String columnKeys);
	
	/**
	 * Unlike saving, this lookup needs no id and selects by type, formKey and the optional
	 * tableKey.
	 */
	@PostMapping(path = "/customize/getQueryCustomize")
	public Response<String> getQueryCustomize(@RequestParam(name = "clientID") String clientID, @RequestParam(name = "type") int type, @RequestParam(name = "formKey") String formKey, @RequestParam(name = "tableKey", required = false) String tableKey);
	
	/**
	 * Here id is declared required, unlike in saveQueryCustomize.
	 */
	@PostMapping(path = "/customize/deleteQueryCustomize")
	public Response<Long> deleteQueryCustomize(@RequestParam(name = "clientID") String clientID, @RequestParam(name = "type") int type, @RequestParam(name = "id") Long id);
	
	/**
	 * The formKey and optional tableKey are sent together with the id.
	 */
	@PostMapping(path = "/customize/setDefaultQueryCustomize")
	public Response<Void> setDefaultQueryCustomize(@RequestParam(name = "clientID") String clientID, @RequestParam(name = "type") int type, @RequestParam(name = "id") Long id, @RequestParam(name = "formKey") String formKey, @RequestParam(name = "tableKey", required = false) String tableKey);
}
