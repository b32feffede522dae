/*
 * Fetches app-wide data: version and splash data, channel lists, app config, run type, site info,
 * points data, subscriptions and open-app reports, and it also downloads files. Most calls send a
 * params map to a relative service path with the BaseDao config. Others fetch JSON from a URL
 * taken from params or built from config, and then set the success flag from the content itself,
 * such as a non-empty id. downloadFiles calls downloadFile once for each URL and stops at the
 * first failure.
 */
package com.solmelio.gansu.dao.remote;

import android.content.Context;
import android.text.TextUtils;

import com.solmelio.gansu.common.base.CommonResponse;
import com.solmelio.gansu.common.network.http.HttpRequest;
import com.solmelio.gansu.common.network.http.RequestConfig;
import com.solmelio.gansu.common.network.http.model.HttpMethod;
import com.solmelio.gansu.common.network.http.model.HttpParam;
import com.solmelio.gansu.common.network.dao.BaseDao;
import com.solmelio.gansu.common.network.progress.ProgressSupport.Callbacks.ProgressListener;
import com.solmelio.gansu.common.utils.LogUtil;
import com.solmelio.gansu.dao.manager.AppConfigManager;
import com.solmelio.gansu.dao.parser.ResponseParser;
import com.solmelio.gansu.dao.model.params.main.ChannelInfoParams;
import com.solmelio.gansu.dao.model.params.main.ChannelListParams;
import com.solmelio.gansu.dao.model.params.main.NewsVersionParams;
import com.solmelio.gansu.dao.model.params.main.OpenAppParams;
import com.solmelio.gansu.dao.model.params.main.RequestSplashADParam;
import com.solmelio.gansu.dao.model.params.main.VersionUpdateParams;
import com.solmelio.gansu.dao.model.params.subscribe.CommonParams;
import com.solmelio.gansu.dao.model.params.user.IntegralDetailParams;
import com.solmelio.gansu.dao.model.params.user.IntegralRuleParams;
import com.solmelio.gansu.dao.model.params.user.PersonalIntegralParams;
import com.solmelio.gansu.dao.model.response.ChannelListResult;
import com.solmelio.gansu.dao.model.response.config.AppConfigBean;
import com.solmelio.gansu.dao.model.response.main.ChannelInfoResponse;
import com.solmelio.gansu.dao.model.response.main.NewsVersionResponse;
import com.solmelio.gansu.dao.model.response.main.RequestSiteInfoResult;
import com.solmelio.gansu.dao.model.response.main.RunTypeJsonResponse;
import com.solmelio.gansu.dao.model.response.main.SplashADResult;
import com.solmelio.gansu.dao.model.response.main.VersionUpdateResult;
import com.solmelio.gansu.dao.model.response.user.IntegralDetailBaseResponse;
import com.solmelio.gansu.dao.model.response.user.IntegralRuleResponse;
import com.solmelio.gansu.dao.model.response.user.PersonalIntegralResponse;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class MainDao extends BaseDao {
    public MainDao(Context context, RequestConfig config) {
        super(context, config);
    }

    /**
     * The body is fetched as a raw string with GET and handed to
     * ResponseParser.parseVersionUpdate, not deserialized by HttpRequest.
     */
    public VersionUpdateResult checkVersionUpdate(VersionUpdateParams params) {
        HttpRequest httpRequest = new HttpRequest(params.getJsonUrl(), config);
        String response = httpRequest.requestString("", HttpMethod.GET);
        return ResponseParser.parseVersionUpdate(response);
    }

    /**
     * With no JSON path, the channel API is posted with the params map; otherwise the static JSON
     * at that path is fetched with GET and no params, and it counts as a success only when it
     * carries a non-empty id.
     */
    public ChannelListResult loadChannelList(ChannelListParams params) {
        if (TextUtils.isEmpty(params.getJsonPath())) {
            HttpRequest request = new HttpRequest("configapi/api/config/channel/getChannelList", config);
            return request.request(ChannelListResult.class, HttpMethod.POST, params.getMap());
        } else {
            HttpRequest request = new HttpRequest(params.getJsonPath(), config);
            ChannelListResult response = request.request(ChannelListResult.class, HttpMethod.GET, null);
            response.set_success(!TextUtils.isEmpty(response.getId()));
            return response;
        }
    }

    /**
     * 获取系统配置
     *
     * @return 系统配置
     */
    public AppConfigBean loadAppConfig() {
        // Only a default CommonParams map is sent, so the result doesn't depend on any caller
        // input.
        HttpRequest request = new HttpRequest("configapi/api/config/appTpl/getClienttplData", config);
        return request.request(AppConfigBean.class, HttpMethod.POST, new CommonParams().getMap());
    }

    public SplashADResult loadSplashAd(RequestSplashADParam param) {
        HttpRequest request = new HttpRequest(param.getJsonUrl(), config);
        // The same raw-string pattern as the version check: the text is fetched by GET from the
        // params' URL and parsed by ResponseParser.parseSplashAd.
        String response = request.requestString("", HttpMethod.GET);
        return ResponseParser.parseSplashAd(response);
    }

    public RunTypeJsonResponse loadRunType() {
        // Relies on AppConfigManager already holding a config, since its base URL is dereferenced
        // with no null check.
        String url = AppConfigManager.getInstance().getConfig().getBaseUrl() + "json/runType.json";
        HttpRequest request = new HttpRequest(url, config);
        RunTypeJsonResponse response = request.request(RunTypeJsonResponse.class, HttpMethod.GET, null);
        // Success is true only when runType equals "high" ignoring case: "HIGH" gives true, while
        // "low" or a null runType gives false.
        response._success = "high".equalsIgnoreCase(response.getRunType());
        return response;
    }


    /**
     * Returns true when the download succeeds or the file already exists, and false for a null
     * path or URL, a nonzero execute result, or any exception, which is logged.
     */
    public boolean downloadFile(String path, String url, ProgressListener progressListener) {
        try {

            if (path == null || url == null) {
                return false;
            }

            File file = new File(path);

            // 文件已存在时直接回报下载完成
            if (file.exists()) {
                if (progressListener != null) {
                    progressListener.onProgress(100, 100, true);
                }
                return true;
            }
            // At most one trailing slash is removed: "a/b/" becomes "a/b", and "a/b//" becomes
            // "a/b/".
            String fileUrl = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
            HttpRequest request = new HttpRequest(fileUrl, config);

            HttpParam fileParam = request.param("file", file);
            HttpParam callbackParam = request.param("callback", progressListener);
            // The download writes to the given file and reports progress through the callback
            // parameter; a result of 0 counts as success.
            int result = request.execute("", HttpMethod.DOWNLOAD, fileParam, callbackParam);
            return result == 0;
        } catch (Exception e) {
            LogUtil.e("MainDao " + e.getMessage());
            return false;
        }
    }

    public boolean downloadFiles(String path, List<String> files, ProgressListener progressListener) {
        if (files == null || files.isEmpty()) {
            return false;
        }
        boolean result = false;
        // 任一文件下载失败即停止
        for (String file : files) {
            result = downloadFile(path + file.substring(file.lastIndexOf("/")), file, progressListener);
            if (!result) {
                break;
            }
        }
        return result;
    }

    /**
     * 获取频道信息
     *
     * @param params 参数
     * @return 频道信息
     */
    public ChannelInfoResponse loadChannelInfo(ChannelInfoParams params) {
        HttpRequest request = new HttpRequest("configapi/api/config/channel/getChannelById", config);
        return request.request(ChannelInfoResponse.class, HttpMethod.POST, params.getMap());
    }

    public ChannelListResult loadChildChannelList(ChannelListParams params) {
        if (TextUtils.isEmpty(params.getJsonPath())) {
            // In the API branch, items that arrive in children are moved into list and children is
            // cleared. The static JSON branch, like loadChannelList, judges success by a non-empty
            // id.
            HttpRequest request = new HttpRequest("configapi/api/config/channel/getChildChannelListByCode", config);
            ChannelListResult result = request.request(ChannelListResult.class, HttpMethod.POST, params.getMap());
            if (result.getChildren() != null) {
                result.setList(result.getChildren());
                result.setChildren(null);
            }
            return result;
        } else {
            HttpRequest request = new HttpRequest(params.getJsonPath(), config);
            ChannelListResult response = request.request(ChannelListResult.class, HttpMethod.GET, null);
            response.set_success(!TextUtils.isEmpty(response.getId()));
            return response;
        }
    }

    public RequestSiteInfoResult loadSiteInfo(boolean useJson) {
        // When true, a fixed static site JSON is read with GET and succeeds only if its id is
        // non-empty; otherwise the site info API is called with GET and a default CommonParams
        // map.
        if (useJson) {
            HttpRequest request = new HttpRequest("https://media-portal.example/json/config/site.sitejson", config);
            RequestSiteInfoResult result = request.request(RequestSiteInfoResult.class, HttpMethod.GET, null);
            result._success = !TextUtils.isEmpty(result.getId());
            return result;
        } else {
            HttpRequest request = new HttpRequest("configapi/api/config/site/getSiteInfo", config);
            return request.request(RequestSiteInfoResult.class, HttpMethod.GET, new CommonParams().getMap());
        }
    }
    public CommonResponse subscribe(CommonParams params) {
        HttpRequest request = new HttpRequest("memberapi/api/member/subscribe", config);
        return request.request(CommonResponse.class, HttpMethod.POST, params.getMap());
    }

    /**
     * 获取积分明细
     *
     * @param params 参数
     * @return 积分明细
     */
    public IntegralDetailBaseResponse loadIntegralDetail(IntegralDetailParams params) {
        HttpRequest request = new HttpRequest("integralapi/api/integral/detail/list",config);
        return request.request(IntegralDetailBaseResponse.class, HttpMethod.POST, params.getMap());
    }

    /**
     * 获取个人积分
     *
     * @param params 参数
     * @return 个人积分
     */
    public PersonalIntegralResponse loadPersonalIntegral(PersonalIntegralParams params) {
        HttpRequest request = new HttpRequest("integralapi/api/integral/user/query", config);
        return request.request(PersonalIntegralResponse.class, HttpMethod.POST, params.getMap());
    }

    /**
     * 获取积分细则
     *
     * @param params 参数
     * @return 积分细则
     */
    public IntegralRuleResponse loadIntegralRule(IntegralRuleParams params) {
        HttpRequest request = new HttpRequest("integralapi/api/integral/rule/display", config);
        return request.request(IntegralRuleResponse.class, HttpMethod.POST, params.getMap());
    }

    /**
     * 上传启动信息
     *
     * @param params 参数
     * @return 信息
     */
    public CommonResponse reportOpenApp(OpenAppParams params) {
        // The open-app report is sent with GET, not POST as the other reporting-style calls here
        // are.
        HttpRequest request = new HttpRequest("operationapi/api/operation/statistics/openApp", config);
        return request.request(CommonResponse.class, HttpMethod.GET, params.getMap());
    }

    public NewsVersionResponse loadNewsVersion(NewsVersionParams params) {
        // The response is fetched by GET from the caller's JSON path with no params.
        HttpRequest request = new HttpRequest(params.getJsonPath(), config);
        NewsVersionResponse response = request.request(NewsVersionResponse.class, HttpMethod.GET, null);
        // Success is set when any of getC, getS or getL is nonzero: values 0, 0, 3 count as a
        // success, and all three at 0 count as a failure.
        response.set_success(response.getC() != 0
                || response.getS() != 0
                || response.getL() != 0);
        return response;
    }
}
