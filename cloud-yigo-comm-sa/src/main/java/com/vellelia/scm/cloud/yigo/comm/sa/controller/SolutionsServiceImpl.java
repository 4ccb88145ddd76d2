/*
 * Serves two solution-path lookups as JSON POST endpoints under /solutions. One reads the path
 * held by the CoreSetting singleton at call time, and the other returns a path string injected
 * from configuration at startup.
 */
package com.vellelia.scm.cloud.yigo.comm.sa.controller;

import com.vellelia.scm.cloud.yigo.comm.api.SolutionsService;
import com.vellelia.scm.eapp.Response;
import com.vellelia.yes.mid.base.CoreSetting;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/solutions")
public class SolutionsServiceImpl implements SolutionsService {

    /**
     * Bound from the yigo.solution.path property; with no default given, the property must be
     * resolvable for this bean to be created.
     */
    @Value("${yigo.solution.path}")
    private String relativeSoluthPath;

    @PostMapping(path = "/getPath", produces = MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody
    Response<String> getSolutionsPath(@RequestParam("clientId") String clientId) {
        return new Response<>(CoreSetting.getInstance().getSolutionPath());
    }

    @PostMapping(path = "/getRelativeSoluthPath", produces = MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody
    Response<String> getRelativeSoluthPath(@RequestParam("clientId") String clientId) {
        return new Response<>(relativeSoluthPath);
    }

}
