/*
 * Wraps the remote message-board endpoints: each method builds an HttpRequest for a fixed absolute
 * endpoint with the config held by BaseDao, sends the parameter object's map, and returns the
 * response deserialized into the class it names. The methods keep no state of their own and don't
 * depend on each other, so any of them can be called on its own and in any order. The HTTP method
 * depends on the endpoint: detail, leader, statistics, department, type and list lookups use GET;
 * domain, search, add, edit and delete use POST; image upload uses POSTFILE.
 */
package com.solmelio.gansu.dao.remote;

import android.content.Context;

import com.solmelio.gansu.common.base.CommonResponse;
import com.solmelio.gansu.common.network.http.HttpRequest;
import com.solmelio.gansu.common.network.http.RequestConfig;
import com.solmelio.gansu.common.network.http.model.HttpMethod;
import com.solmelio.gansu.common.network.http.model.HttpParam;
import com.solmelio.gansu.common.network.dao.BaseDao;
import com.solmelio.gansu.dao.model.params.subscribe.CommonParams;
import com.solmelio.gansu.dao.model.params.sxpolitics.BoradEditParams;
import com.solmelio.gansu.dao.model.params.sxpolitics.BoradListParams;
import com.solmelio.gansu.dao.model.params.sxpolitics.BoradSerchParams;
import com.solmelio.gansu.dao.model.params.sxpolitics.BoradUpLoadParams;
import com.solmelio.gansu.dao.model.params.sxpolitics.GovDetailParams;
import com.solmelio.gansu.dao.model.response.sxpolitics.BoardDomainResponse;
import com.solmelio.gansu.dao.model.response.sxpolitics.BoardTypeResponse;
import com.solmelio.gansu.dao.model.response.sxpolitics.BoradDeptResponse;
import com.solmelio.gansu.dao.model.response.sxpolitics.BoradLeaderResponse;
import com.solmelio.gansu.dao.model.response.sxpolitics.BoradListResponse;
import com.solmelio.gansu.dao.model.response.sxpolitics.BoradSerchResponse;
import com.solmelio.gansu.dao.model.response.sxpolitics.BoradStatisticsResponse;
import com.solmelio.gansu.dao.model.response.sxpolitics.BoradUpLoadResponse;
import com.solmelio.gansu.dao.model.response.sxpolitics.GovDetailResponse;

public class GovBoardDao extends BaseDao {
    /**
     * The config passed here is kept by BaseDao as the `config` field, and every request built in
     * this class is created with it.
     */
    public GovBoardDao(Context context, RequestConfig config) {
        super(context, config);
    }

    /**
     * The image goes as a file part under the name "file", and the rest of the params map is sent
     * with it, both through POSTFILE; the upload result is read as BoradUpLoadResponse.
     */
    public BoradUpLoadResponse uploadBoardImage(BoradUpLoadParams params) {
        HttpRequest request = new HttpRequest("https://media-portal.example/govapi/api/app/image/upload", config);
        HttpParam fileParam = request.param("file", params.getFile());
        return request.request(BoradUpLoadResponse.class, HttpMethod.POSTFILE, params.getMap(), fileParam);
    }

    /**
     * The detail is looked up with GET, so the params map is sent with the request rather than as
     * a posted body.
     */
    public GovDetailResponse loadBoardDetail(GovDetailParams params) {
        HttpRequest request = new HttpRequest("https://media-portal.example/govapi/api/getAppMessageBoradContent", config);
        return request.request(GovDetailResponse.class, HttpMethod.GET, params.getMap());
    }

    /**
     * Unlike the other board lookups, which use GET, the domain list is requested with POST, even
     * though it takes the same CommonParams type.
     */
    public BoardDomainResponse loadBoardDomain(CommonParams params) {
        HttpRequest request = new HttpRequest("https://media-portal.example/govapi/api/getAppMessageBoradDomain", config);
        return request.request(BoardDomainResponse.class, HttpMethod.POST, params.getMap());
    }

    /**
     * Leaders, statistics, departments and types below follow the same form: a CommonParams map
     * sent by GET to a separate endpoint, each parsed into its own response class.
     */
    public BoradLeaderResponse loadBoardLeaders(CommonParams params) {
        HttpRequest request = new HttpRequest("https://media-portal.example/govapi/api/getAppMessageBoradLeaderList", config);
        return request.request(BoradLeaderResponse.class, HttpMethod.GET, params.getMap());
    }

    public BoradStatisticsResponse loadBoardStatistics(CommonParams params) {
        HttpRequest request = new HttpRequest("https://media-portal.example/govapi/api/appMessageBoradStatistics", config);
        return request.request(BoradStatisticsResponse.class, HttpMethod.GET, params.getMap());
    }

    public BoradDeptResponse loadBoardDepts(CommonParams params) {
        HttpRequest request = new HttpRequest("https://media-portal.example/govapi/api/getAppMessageBoradDeptList", config);
        return request.request(BoradDeptResponse.class, HttpMethod.GET, params.getMap());
    }

    public BoardTypeResponse loadBoardTypes(CommonParams params) {
        HttpRequest request = new HttpRequest("https://media-portal.example/govapi/api/getAppMessageBoardType", config);
        return request.request(BoardTypeResponse.class, HttpMethod.GET, params.getMap());
    }

    /**
     * Editing and adding take the same BoradEditParams type and both read back a plain
     * CommonResponse; only the endpoint differs between the two.
     */
    public CommonResponse editBoard(BoradEditParams params) {
        HttpRequest request = new HttpRequest("https://media-portal.example/govapi/api/editAppMessageBorad", config);
        return request.request(CommonResponse.class, HttpMethod.POST, params.getMap());
    }

    public BoradListResponse loadBoardList(BoradListParams params) {
        HttpRequest request = new HttpRequest("https://media-portal.example/govapi/api/getAppMessageBoradList", config);
        return request.request(BoradListResponse.class, HttpMethod.GET, params.getMap());
    }

    /**
     * Search is posted rather than sent by GET as the plain list is, and its result comes back as
     * BoradSerchResponse rather than BoradListResponse.
     */
    public BoradSerchResponse searchBoards(BoradSerchParams params) {
        HttpRequest request = new HttpRequest("https://media-portal.example/govapi/api/getAppMessageBoradSearchList", config);
        return request.request(BoradSerchResponse.class, HttpMethod.POST, params.getMap());
    }

    public CommonResponse addBoard(BoradEditParams params) {
        HttpRequest request = new HttpRequest("https://media-portal.example/govapi/api/addAppMessageBorad", config);
        return request.request(CommonResponse.class, HttpMethod.POST, params.getMap());
    }

    /**
     * The id from params is joined straight onto the end of the endpoint path with no separator,
     * and the full params map is still posted with it.
     */
    public CommonResponse deleteBoard(GovDetailParams params) {
        HttpRequest request = new HttpRequest("https://media-portal.example/govapi/api/deleteAppMessageBorad" + params.getId(), config);
        return request.request(CommonResponse.class, HttpMethod.POST, params.getMap());
    }
}
