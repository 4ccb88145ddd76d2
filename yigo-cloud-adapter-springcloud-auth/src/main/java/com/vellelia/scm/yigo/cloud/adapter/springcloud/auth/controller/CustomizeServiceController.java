/*
 * Reads and writes per-client settings under /customize, keyed by clientID: a preference with
 * menuLayout and multiTab, a per-menuKey collect flag, and query customizations identified by
 * type, formKey, tableKey and id. Every handler forwards its parameters to the injected
 * CustomizeService and wraps the result in a Response. A CommonException is turned into a Response
 * with the exception's code and message. Handlers without a result return an empty Response once
 * the service call completes.
 */
package com.vellelia.scm.yigo.cloud.adapter.springcloud.auth.controller;

import com.vellelia.scm.yigo.exchange.auth.CustomizeService;
import com.gitlab.summercattle.commons.exception.CommonException;
import com.gitlab.summercattle.commons.resp.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path="/customize")
public class CustomizeServiceController {

	@Autowired
	private CustomizeService customizeService;
	
	/**
	 * The service's String is returned unchanged, with no JSON serialization, as in
	 * getCollectMenus.
	 */
	@PostMapping(path="/getPreference", produces=MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public Response<String> getPreference(@RequestParam(value="clientID") String clientID) {
		try {
			return new Response<String>(customizeService.getPreference(clientID));
		} catch (CommonException e) {
			return new Response<String>(e.getCode(), e.getMessage());
		}
	}
	
	@PostMapping(path="/savePreference", produces=MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public Response<Void> savePreference(@RequestParam(value="clientID") String clientID,
								@RequestParam(value="menuLayout") String menuLayout,
								@RequestParam(value="multiTab") boolean multiTab) {
		try {
			// Success yields an empty Response; nothing is read back after saving.
			customizeService.savePreference(clientID, menuLayout, multiTab);
			return new Response<Void>();
		} catch (CommonException e) {
			return new Response<Void>(e.getCode(), e.getMessage());
		}
	}
	
	@PostMapping(path="/setMenuCollect", produces=MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public Response<Void> setMenuCollect(@RequestParam(value="clientID") String clientID, @RequestParam(value="menuKey") String menuKey, @RequestParam(value="collect") boolean collect) {
		try {
			customizeService.setMenuCollect(clientID, menuKey, collect);
			return new Response<Void>();
		} catch (CommonException e) {
			return new Response<Void>(e.getCode(), e.getMessage());
		}
	}
	
	@PostMapping(path="/getCollectMenus", produces=MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public Response<String> getCollectMenus(@RequestParam(value="clientID") String clientID) {
		try {
			return new Response<String>(customizeService.getCollectMenus(clientID));
		} catch (CommonException e) {
			return new Response<String>(e.getCode(), e.getMessage());
		}
	}
	
	/**
	 * id is optional and reaches the service as null when omitted, as does tableKey. type is a
	 * required int, so a non-numeric value fails in Spring.
	 */
	@PostMapping(path="/saveQueryCustomize", produces=MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public Response<Long> saveQueryCustomize(@RequestParam(value="clientID") String clientID, @RequestParam(value="type") int type,
												@RequestParam(value="id", required=false) Long id, @RequestParam(value="name") String name,
												@RequestParam(value="formKey") String formKey, @RequestParam(value="tableKey", required=false) String tableKey,
												@RequestParam(value="columnKeys") String columnKeys) {
		
		try {
			// All seven request values are passed through in declaration order, and the service's
			// Long result is wrapped unchanged.
			return new Response<Long>(customizeService.saveQueryCustomize(clientID, type, id, name, formKey, tableKey, columnKeys));
		} catch (CommonException e) {
			return new Response<Long>(e.getCode(), e.getMessage());
		}
	}
	
	/**
	 * tableKey is the only optional parameter; when it is absent the service receives null for it.
	 */
	@PostMapping(path="/getQueryCustomize", produces=MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public Response<String> getQueryCustomize(@RequestParam(value="clientID") String clientID, @RequestParam(value="type") int type, @RequestParam(value="formKey") String formKey, @RequestParam(value="tableKey", required=false) String tableKey) {
		
		try {
			return new Response<String>(customizeService.getQueryCustomize(clientID, type, formKey, tableKey));
		} catch (CommonException e) {
			return new Response<String>(e.getCode(), e.getMessage());
		}
	}
	
	/**
	 * Here id is required, so unlike saveQueryCustomize a request without it fails before the
	 * service is called.
	 */
	@PostMapping(path="/deleteQueryCustomize", produces=MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public Response<Long> deleteQueryCustomize(@RequestParam(value="clientID") String clientID, @RequestParam(value="type") int type, @RequestParam(value="id") Long id) {
		
		try {
			return new Response<Long>(customizeService.deleteQueryCustomize(clientID, type, id));
		} catch (CommonException e) {
			return new Response<Long>(e.getCode(), e.getMessage());
		}
	}
	
	/**
	 * type, id and formKey are required and tableKey is optional, the same key parameters that
	 * getQueryCustomize takes.
	 */
	@PostMapping(path="/setDefaultQueryCustomize", produces=MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public Response<Void> setDefaultQueryCustomize(@RequestParam(value="clientID") String clientID, @RequestParam(value="type") int type, @RequestParam(value="id") Long id, @RequestParam(value="formKey") String formKey, @RequestParam(value="tableKey", required=false) String tableKey) {
		
		try {
			customizeService.setDefaultQueryCustomize(clientID, type, id, formKey, tableKey);
			return new Response<Void>();
		} catch (CommonException e) {
			return new Response<Void>(e.getCode(), e.getMessage());
		}
	}
}
